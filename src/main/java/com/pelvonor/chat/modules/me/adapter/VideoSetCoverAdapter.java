/*
 * Shows a list of local images, each cell loading the image from its stored filename and drawing a
 * highlight background when that image is marked selected. The selection flag lives on the Image
 * objects in the caller's list, so the highlight changes only after the caller updates them and
 * the adapter rebinds. Taps on an image go to an AdapterView.OnItemClickListener with the adapter
 * position.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class VideoSetCoverAdapter extends RecyclerView.Adapter<VideoSetCoverAdapter.ImgVh> {
    private Context context;
    /**
     * Kept as the caller's own list reference and may be null, which getItemCount treats as empty.
     */
    private List<Image> imgList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public VideoSetCoverAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, List<Image> imgList) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.imgList = imgList;
    }

    @NonNull
    @Override
    public ImgVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ImgVh(LayoutInflater.from(context).inflate(R.layout.item_me_video_set_cover_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImgVh holder, int position) {

        holder.setData(position);
    }

    @Override
    public int getItemCount() {

        return imgList == null ? 0 : imgList.size();
    }

    public class ImgVh extends RecyclerView.ViewHolder {
        private ImageView ivImg;
        private View vBg;

        public ImgVh(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.small_img);
            vBg = (View) itemView.findViewById(R.id.vBg);

        }

        public void setData(int position) {

            String url = "file://" + imgList.get(position).getFilename();

            if (imgList.get(position).isSelected()) {

                vBg.setBackgroundColor(Color.parseColor("#FE5F99"));
            } else {

                // Colour 0 is fully transparent, which clears a highlight left on a recycled view.
                vBg.setBackgroundColor(0);
            }
            OtherUtils.displayImage(context, url, ivImg);

            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickListener != null) {
                        // The parent and clicked views are passed as null and the position also
                        // fills the id argument, so listeners can rely only on the position.
                        onItemClickListener.onItemClick(null, null, position, position);
                    }
                }
            });
        }
    }
}
