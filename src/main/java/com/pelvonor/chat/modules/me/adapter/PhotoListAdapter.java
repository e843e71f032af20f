/*
 * Shows a user's photos in a three-column grid. The public backing list changes through addAll,
 * clear and removePhoto, and each of them triggers a full refresh. Binding shows the cover or the
 * full file depending on showLayer. It shows an overlay for photos whose public_at is not
 * positive, and a lock for unpaid photos only while showLayer is on. Each holder sizes its image
 * to a third of the screen width after two gaps.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    public ArrayList<Photo> data;
    private Context context;
    /**
     * Defaults to true. showLayer only stores the flag, so rows already on screen change at their
     * next bind or refresh.
     */
    private boolean showLayer = true;

    public PhotoListAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    public void showLayer(boolean isShowLayer) {
        showLayer = isShowLayer;
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Photo> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes the photo at index des_id and returns its id. An index at or past the end returns 0
     * and changes nothing.
     */
    public long removePhoto(int des_id) {
        if (data == null) return 0;
        if (data.size() <= des_id) return 0;

        long removeId = data.get(des_id).getId();
        data.remove(des_id);

        notifyDataSetChanged();
        return removeId;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.me_photos_list_item, null);
        PhotoViewHolder vh = new PhotoViewHolder(v);
        return vh;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public Photo getItem(final int position) {
        if (data == null) return null;
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        Photo photo = getItem(position);

        // A public_at above 0 hides the check overlay; 0 or below shows it.
        holder.check_bg.setVisibility(photo.getPublic_at() > 0 ? View.GONE : View.VISIBLE);

        // With the layer on, the cover shows and a pay of 0 shows the lock. With it off, the full
        // file shows and the lock stays hidden.
        if (showLayer) {
            holder.img.setImageURI(OtherUtils.getFileUrl(photo.getCover()));
            holder.check_lock_image.setVisibility(photo.getPay() == 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.img.setImageURI(OtherUtils.getFileUrl(photo.getFilename()));
            holder.check_lock_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView img;
        View check_bg;
        ImageView check_lock_image;
        /**
         * Screen width minus two gaps, split into three. If the screen is 1080 px and dip2px(2)
         * gives 6, each side is (1080 - 12) / 3 = 356 px.
         */
        int imgSize = (OtherUtils.getScreenWidth(context) - ScreenUtil.dip2px(2) * 2) / 3;

        PhotoViewHolder(View convertView) {
            super(convertView);

            img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            params.width = imgSize;
            params.height = imgSize;
            img.setLayoutParams(params);

            check_bg = convertView.findViewById(R.id.check_bg);
            check_lock_image = (ImageView) convertView.findViewById(R.id.check_lock_image);
            // Stores the holder as the view's tag so that code holding the view can reach its
            // holder.
            convertView.setTag(this);
        }
    }
}
