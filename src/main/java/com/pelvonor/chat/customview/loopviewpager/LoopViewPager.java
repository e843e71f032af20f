/*
 * Wraps the caller's adapter in LoopAdapter, which, with two or more pages, adds a page at each
 * end and maps inner position p to real position (p − 1) mod count. An internal listener added
 * through super sees inner positions and, when the pager rests on inner 0 or the last inner page,
 * jumps without animation to the matching real page. getCurrentItem, setCurrentItem, getAdapter
 * and caller listeners all translate to and from real positions. With fewer than two pages nothing
 * is added and positions pass through unchanged.
 */
package com.pelvonor.chat.customview.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that goes round: after the last page comes the first again, and before the first the
 * last. The adapter it is given is wrapped with one extra page at each end (a copy of the last page
 * before the first, of the first after the last); when the pager comes to rest on one of them it
 * jumps without animation to the real page. Positions seen by callers and listeners are those of
 * the given adapter.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Null until an adapter is set; it holds the observer registered on the caller's adapter.
     */
    private LoopAdapter loopAdapter;
    private boolean boundaryCaching;
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Last scroll state the internal listener saw; onPageSelected uses it to tell a direct jump
     * from a drag.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    private void init() {
        // Added through super so it receives inner positions, unlike caller listeners, which are
        // wrapped below.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    jumpFromEdge();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A move without animation reports no scroll state, so the jump is made here.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Posted, so the jump runs after the current selection callback has returned.
                    post(LoopViewPager.this::jumpFromEdge);
                }
            }
        });
    }

    private void jumpFromEdge() {
        if (loopAdapter == null || !loopAdapter.loops()) return;
        int inner = super.getCurrentItem();
        // With 3 real pages the inner count is 5 and last is 4: inner 0 shows real page 2 and
        // jumps to inner 3; inner 4 shows real page 0 and jumps to inner 1.
        int last = loopAdapter.getCount() - 1;
        if (inner == 0) {
            super.setCurrentItem(last - 1, false);
        } else if (inner == last) {
            super.setCurrentItem(1, false);
        }
    }

    /** With boundary caching on, every page is kept alive, so going round rebuilds none. */
    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        keepAllPages();
    }

    private void keepAllPages() {
        // The limit is only raised, never lowered, and uses the wrapped count at the time of the
        // call, so either call order of setAdapter and setBoundaryCaching works.
        if (boundaryCaching && loopAdapter != null && loopAdapter.getCount() > getOffscreenPageLimit()) {
            setOffscreenPageLimit(loopAdapter.getCount());
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            // Unregisters from the previous adapter so its changes no longer refresh this pager.
            loopAdapter.release();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        keepAllPages();
        if (loopAdapter != null && loopAdapter.loops()) {
            // Starts on inner 1, real page 0, so a page already exists before it to swipe back to.
            super.setCurrentItem(1, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter, whose count excludes the two extra pages.
        return loopAdapter == null ? null : loopAdapter.real;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter == null ? super.getCurrentItem() : loopAdapter.toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Shifts past the leading extra page: real item 0 → inner 1, real item 2 → inner 3.
        super.setCurrentItem(loopAdapter == null || !loopAdapter.loops() ? item : item + 1, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Always asks for a smooth scroll.
        setCurrentItem(item, true);
    }

    @Override
    public void addOnPageChangeListener(@NonNull final OnPageChangeListener listener) {
        OnPageChangeListener wrapped = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toReal(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        // Keyed by the caller's listener so removeOnPageChangeListener can find the wrapper.
        listeners.put(listener, wrapped);
        super.addOnPageChangeListener(wrapped);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        OnPageChangeListener wrapped = listeners.remove(listener);
        // A listener never wrapped here is passed on unchanged.
        super.removeOnPageChangeListener(wrapped != null ? wrapped : listener);
    }

    private int toReal(int position) {
        return loopAdapter == null ? position : loopAdapter.toReal(position);
    }

    /** The given adapter with an extra page at each end once it has two pages or more. */
    private static class LoopAdapter extends PagerAdapter {
        final PagerAdapter real;
        private final DataSetObserver observer;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            // Forwards the caller's notifyDataSetChanged to this wrapper, so the pager re-reads
            // the count including the extra pages.
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            };
            real.registerDataSetObserver(observer);
        }

        void release() {
            real.unregisterDataSetObserver(observer);
        }

        boolean loops() {
            return real.getCount() > 1;
        }

        int toReal(int position) {
            int count = real.getCount();
            if (!loops()) return position;
            // The double modulo keeps the result non-negative: count 3, inner 0 → ((−1 % 3) + 3) %
            // 3 = 2, inner 4 → 0.
            return ((position - 1) % count + count) % count;
        }

        @Override
        public int getCount() {
            // Zero or one page: the count passes through, so toReal and setCurrentItem do no
            // shifting.
            return loops() ? real.getCount() + 2 : real.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Both copies and the real page ask the caller's adapter for the same real position,
            // so it may be asked to build one position twice while both are alive.
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Passed through unchanged, so POSITION_NONE from the caller's adapter still drops the
            // page.
            return real.getItemPosition(object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            real.finishUpdate(container);
        }
    }
}
