// Stand-in for LRecyclerView (com.github.jdsjlzx): a RecyclerView with a pull-to-refresh state.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class LRecyclerView extends RecyclerView {
    private boolean mPullRefreshEnabled = true;
    /**
     * Nothing here ever sets this true: pulling the list starts no refresh, unlike the library.
     */
    private boolean mRefreshing;

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
        if (!enabled) {
            mRefreshing = false;
        }
    }

    /** Ends a refresh in progress. */
    public void refreshComplete() {
        mRefreshing = false;
    }
}
