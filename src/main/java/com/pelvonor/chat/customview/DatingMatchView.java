/*
 * Pulses its content by scaling the whole container 1 → 1.1 → 1 in a 1.2 s animation that loops.
 * start creates and starts the animator, isRunning reports on it, and detaching from the window
 * cancels it.
 */
package com.pelvonor.chat.customview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 匹配中动画：内容循环缩放
 */
public class DatingMatchView extends FrameLayout {
    private ObjectAnimator mAnimator;

    public DatingMatchView(Context context) {
        this(context, null);
    }

    public DatingMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void start() {
        // Both axes run in one animator, so they stay in step; the view scales around its pivot.
        mAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.1f, 1f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.1f, 1f));
        mAnimator.setDuration(1200);
        // The animation repeats without end, so only cancel, here on detach, stops it.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
