package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list whose edges fade out where more items lie beyond them.
 */
public class HorizontalFadingRecyclerView extends RecyclerView {
    public HorizontalFadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalFadingEdgeEnabled(true);
    }

    /**
     * The list was moved back to its start: only the end edge fades now.
     */
    public void onScrolledToTop() {
        invalidate();
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return canScrollHorizontally(-1) ? 1f : 0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return canScrollHorizontally(1) ? 1f : 0f;
    }
}
