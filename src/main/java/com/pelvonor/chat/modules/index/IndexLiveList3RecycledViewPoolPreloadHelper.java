/*
 * Holds the view types and the two view holders that IndexLiveListItemAdapter uses for the home
 * live list. ItemViewHolder only caches the child views of a live card; the adapter binds them and
 * sets the tags. BannerViewHolder rebuilds its ViewFlipper from scratch on every bind, with one
 * image per ad, and only auto-flips when there is more than one.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * 首页直播列表的条目类型和ViewHolder
 */
public class IndexLiveList3RecycledViewPoolPreloadHelper {

    /**
     * ordinal()即adapter的viewType
     */
    public enum ViewType {
        /**
         * The adapter compares viewType with ordinal(), so reordering or inserting constants
         * changes every type's number, e.g. TYPE_ITEM is 3 now.
         */
        TYPE_BANNER, TYPE_COUNTRY, TYPE_RANK, TYPE_ITEM
    }

    /**
     * 直播条目：itemView的tag为位置，fl_content的tag为该条直播数据
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View flContent;
        public SimpleDraweeView sdvCover;
        public TextView tvNickname;
        public TextView tvLiveCount;
        /**
         * The adapter empties and hides this container on each bind, so a recycled card never
         * shows an earlier preview.
         */
        public FrameLayout flVideoContainer;//预览视频容器

        public ItemViewHolder(View itemView) {
            super(itemView);
            flContent = itemView.findViewById(R.id.fl_content);
            sdvCover = itemView.findViewById(R.id.sdv_cover);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvLiveCount = itemView.findViewById(R.id.tv_live_count);
            flVideoContainer = itemView.findViewById(R.id.fl_video_container);
        }
    }

    /**
     * banner：多张图片轮播
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private ViewFlipper vfBanner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            vfBanner = itemView.findViewById(R.id.vf_banner);
        }

        public void bindViewHolder(List<Ad_list.AdListBean> list, Context context) {
            // Stopping and clearing first keeps a recycled banner from flipping old images; a null
            // list leaves it empty and still.
            vfBanner.stopFlipping();
            vfBanner.removeAllViews();
            if (list == null) {
                return;
            }
            for (Ad_list.AdListBean bean : list) {
                // The images are built in code, so every bind allocates new views.
                SimpleDraweeView image = new SimpleDraweeView(context);
                // The ad title is also used as the image's accessibility description.
                image.setContentDescription(bean.getTitle());
                image.setImageURI(OtherUtils.getFileUrl(bean.getFilename()));
                vfBanner.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // With one image or none the banner stays still; two or more rotate every 3000 ms.
            if (list.size() > 1) {
                vfBanner.setFlipInterval(3000);
                vfBanner.startFlipping();
            }
        }
    }
}
