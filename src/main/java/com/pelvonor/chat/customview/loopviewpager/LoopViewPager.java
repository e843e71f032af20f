package com.pelvonor.chat.customview.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages go round: next() after the last page comes back to the first. With
 * boundary caching on, every page is kept alive so going round rebuilds none.
 */
public class LoopViewPager extends ViewPager {

    private boolean boundaryCaching;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        keepAllPages();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        keepAllPages();
    }

    private void keepAllPages() {
        if (boundaryCaching && getAdapter() != null && getAdapter().getCount() > getOffscreenPageLimit()) {
            setOffscreenPageLimit(getAdapter().getCount());
        }
    }

    /** Shows the next page, the first one after the last. */
    public void next() {
        if (getAdapter() == null || getAdapter().getCount() < 2) return;
        int next = (getCurrentItem() + 1) % getAdapter().getCount();
        setCurrentItem(next, next != 0);
    }
}
