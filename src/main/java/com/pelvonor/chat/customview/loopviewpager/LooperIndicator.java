/*
 * Keeps one ImageView dot per page of a LoopViewPager and swaps each dot's image between two
 * drawable ids when the pager reports a selected page. LoopViewPager hands its listeners real
 * positions and getAdapter returns the caller's adapter, so dot indexes match real pages.
 * setIndicators must come before setupViewPager, since dots get images only in select.
 */
package com.pelvonor.chat.customview.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.utils.OtherUtils;

/** A row of dots under a LoopViewPager: one per page, the current page's dot drawn focused. */
public class LooperIndicator extends LinearLayout {

    private int normalRes;
    private int focusedRes;
    private LoopViewPager pager;
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public LooperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIndicators(int normalRes, int focusedRes) {
        this.normalRes = normalRes;
        this.focusedRes = focusedRes;
    }

    public void setupViewPager(LoopViewPager viewPager) {
        // Detaches from a previous pager; LoopViewPager maps this listener to its wrapper, so the
        // removal reaches it.
        if (pager != null) pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = OtherUtils.dpToPx(3);
            addView(dot, lp);
        }
        // One page or none hides the row.
        setVisibility(count > 1 ? VISIBLE : GONE);
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? focusedRes : normalRes);
        }
    }
}
