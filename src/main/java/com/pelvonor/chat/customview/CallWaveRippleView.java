/*
 * Draws three rounded pills that grow from the start size set by setStartSizes out to the full
 * view size, fading as they grow. startRipple drives one looping 0..1 progress, and each wave
 * reads it with its own offset. onDraw draws only while an animator exists. stopRipple, which also
 * runs on detach, drops the animator, so the next draw leaves the view blank.
 */
package com.pelvonor.chat.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Waves that keep spreading from a pill of the start size (centred in this view) out to the view's edges, fading
 * as they grow.
 */
public class CallWaveRippleView extends View {

    /**
     * The waves are spaced evenly in phase: with 3 of them they sit a third of a cycle apart.
     */
    private static final int WAVES = 3;
    private static final long WAVE_DURATION = 1800;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mColor = 0xfff43454;
    private int mStartWidth;
    private int mStartHeight;
    private float mProgress;
    private ValueAnimator mAnimator;

    public CallWaveRippleView(Context context) {
        this(context, null);
    }

    public CallWaveRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallWaveRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    /** The size (px) of the pill the waves start from. */
    public void setStartSizes(int width, int height) {
        mStartWidth = Math.max(0, width);
        mStartHeight = Math.max(0, height);
        invalidate();
    }

    public void startRipple() {
        // A running animator is kept as it is, so repeated calls don't stack several animators.
        if (mAnimator != null && mAnimator.isRunning()) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(WAVE_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopRipple() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRipple();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null animator means stopped, so nothing is drawn.
        if (mAnimator == null) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = 0; i < WAVES; i++) {
            // For example, progress 0.5 gives phases 0.5, 0.833 and 0.167; a wave that reaches the
            // edge wraps back to the start size.
            float p = (mProgress + (float) i / WAVES) % 1f;
            // Grows linearly: with a start width of 100, a view width of 300 and p 0.5, w is 200.
            float w = mStartWidth + (getWidth() - mStartWidth) * p;
            float h = mStartHeight + (getHeight() - mStartHeight) * p;
            mRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            mPaint.setColor(mColor);
            // Alpha falls as p grows and is capped at 60% of the colour's own alpha: for an opaque
            // colour at p 0.5 it is 255 * 0.5 * 0.6 = 76.
            mPaint.setAlpha((int) (Color.alpha(mColor) * (1f - p) * 0.6f));
            // A corner radius of half the height keeps the ends fully round.
            canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        }
    }
}
