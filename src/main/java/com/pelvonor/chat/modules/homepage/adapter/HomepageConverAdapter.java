/*
 * Shows a list of images and lets a tap on one pick it as the background. onBindViewHolder stores
 * the bound position in the holder, and the holder's click listener reads that position to get the
 * image's filename. The tap sends a Volley JSON request to a URL that carries the filename. On
 * success the loading popup is hidden, and when the context is a HomepageConverActivity the
 * filename is returned under "bg" with RESULT_OK and the activity finishes. On error only the
 * popup is hidden.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomepageConverAdapter extends RecyclerView.Adapter<HomepageConverAdapter.ViewHoder> {

    private Context context;
    /**
     * Backing rows: starts empty, grows through addAll and is emptied by clear.
     */
    private List<Image> mDatas = new ArrayList<>();

    public HomepageConverAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<Image> list) {
        // The size before appending is where the inserted range starts; for example, 4 existing
        // images plus 3 new ones notifies positions 4 to 6.
        int originSize = mDatas.size();
        // List.addAll returns false for an empty argument, so nothing is notified in that case.
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(originSize, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // Notifies a full change even when the list was already empty.
        notifyDataSetChanged();
    }

    public Image getItem(int pos) {
        return mDatas.get(pos);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the root's own layout_width and layout_height
        // attributes are not applied.
        View convertView = View.inflate(context, R.layout.homepage_conver_item, null);
        ViewHoder viewholder = new ViewHoder(convertView);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHoder viewHoder, final int pos) {
        // The click listener is created once per holder and reused across rebinds, so it relies on
        // this field to resolve the image currently shown.
        viewHoder.setPos(pos);
        OtherUtils.displayImage(context, getItem(pos).getFilename(), viewHoder.img);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHoder extends RecyclerView.ViewHolder {

        private ImageView img;
        private int pos;

        public void setPos(final int pos) {
            this.pos = pos;
        }

        public ViewHoder(final View convertView) {
            super(convertView);
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    return true;
                }
            });
            img = (ImageView) convertView.findViewById(R.id.img);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen image's filename is passed to the background endpoint as a query
                    // parameter.
                    String url = ApiUtils.getApiBackgroundCreate("&filename=" + getItem(pos).getFilename());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(context);
                                // The result is only delivered, and the screen only closed, when
                                // the adapter is hosted by that activity.
                                if (context instanceof HomepageConverActivity) {
                                    ((HomepageConverActivity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("bg", getItem(pos).getFilename()));
                                    ((HomepageConverActivity) context).finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PopLoading.getInstance().hide(context);
                        }
                    });
                    // 5000 ms timeout, 3 retries, and Volley's default backoff multiplier.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The shared request queue sends the request, and Volley calls the listeners
                    // above on the main thread.
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }
            });

        }
    }
}
