/*
 * Grid or list adapter that shows each video's cover image and its length. setData swaps in a new
 * list and refreshes the view. getView reuses recycled rows through a ViewHolder stored in the
 * view's tag, so each row is inflated only once.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class HomepageProfileVideoAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Public and replaced wholesale by setData, so callers and the adapter share the same list
     * object.
     */
    public ArrayList<Video> data = new ArrayList<>();


    public HomepageProfileVideoAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up at the next refresh.
     */
    public void setData(ArrayList<Video> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }

    }

    @Override
    public Video getItem(int position) {
        if (data.get(position) != null) {
            return data.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and gets a holder; a recycled row already has its holder in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.me_homepage_video_photo_list_item, null);
            holder = new ViewHolder(convertView);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.img.setImageURI(OtherUtils.getFileUrl(OtherUtils.getFileUrl(getItem(position).getCover())));
        // The length is divided by 1000 before formatting, so 65000 becomes 65. Zero or negative
        // lengths show 00:00.
        holder.length.setText(getItem(position).getLength() > 0 ? OtherUtils.getTimeStr2(getItem(position).getLength() / 1000) : "00:00");
        return convertView;
    }

    public class ViewHolder {
        SimpleDraweeView img;
        TextView length;

        public ViewHolder(View convertView) {
            img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            length = (TextView) convertView.findViewById(R.id.length);
            // Storing the holder in the tag is what lets getView fetch it again for a recycled
            // row.
            convertView.setTag(this);
        }
    }

}
