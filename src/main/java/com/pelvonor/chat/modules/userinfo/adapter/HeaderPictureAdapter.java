/*
 * Builds one pager page per header item: a full-size image from the photo's file, or from a
 * video's cover with a centred white play label on top. A main-thread Handler drives auto-advance:
 * startLoop posts a runnable that re-posts itself and moves the pager one page forward every
 * LOOP_DELAY ms, and stopLoop cancels it. Taps go to the listener with canClick set to the
 * opposite of the limit flag, for photos and videos alike.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.loopviewpager.LoopViewPager;
import com.pelvonor.chat.modules.userinfo.listener.OnBannerItemClickListener;
import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the homepage header: photos, and videos shown by their covers. While looping, the pager
 * moves on every few seconds. With the limit on, photos can't be opened (the click says so).
 */
public class HeaderPictureAdapter extends PagerAdapter {

    /**
     * Milliseconds between automatic page turns, and also before the first one.
     */
    private static final long LOOP_DELAY = 3000;

    private final LoopViewPager pager;
    private final Activity activity;
    private final List<UserHeaderPic> data = new ArrayList<>();
    private boolean limit;
    private OnBannerItemClickListener listener;
    /**
     * Bound to the main looper, so the runnable may move the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            // the pager goes round: after the last page comes the first
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            // Re-posting keeps the loop going until stopLoop removes it.
            handler.postDelayed(this, LOOP_DELAY);
        }
    };

    public HeaderPictureAdapter(LoopViewPager pager, Activity activity, List<UserHeaderPic> data) {
        this.pager = pager;
        this.activity = activity;
        // Copied, so later changes to the caller's list don't reach the pager until refresh.
        this.data.addAll(data);
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh(List<UserHeaderPic> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public List<UserHeaderPic> getData() {
        // The adapter's own list, not a copy. Editing it skips notifyDataSetChanged.
        return data;
    }

    public void startLoop() {
        // Clearing first means two startLoop calls still leave one chain of posts, not two chains
        // turning the page twice as often.
        stopLoop();
        // With zero or one page there is nothing to turn to, so no loop starts.
        if (data.size() > 1) handler.postDelayed(loop, LOOP_DELAY);
    }

    public void stopLoop() {
        handler.removeCallbacks(loop);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as gone, so refresh makes the pager rebuild all pages instead of
        // keeping stale ones.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        UserHeaderPic item = data.get(position);
        FrameLayout page = new FrameLayout(activity);
        SimpleDraweeView image = new SimpleDraweeView(activity);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (item.isPicture()) {
            image.setImageURI(OtherUtils.getFileUrl(item.getPhoto().getFilename()));
        } else {
            image.setImageURI(OtherUtils.getFileUrl(item.getVideo().getCover_filename()));
            TextView play = new TextView(activity);
            play.setText(R.string.hp_play_video);
            play.setTextColor(0xFFFFFFFF);
            page.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        page.setOnClickListener(v -> {
            // limit is read at tap time, so setLimit also applies to pages already built.
            if (listener != null) listener.onBannerItemClick(item, v, !limit);
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
