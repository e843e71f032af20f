/*
 * Draws three stroked circles that spread from the centre out to half the view's smaller side and
 * fade as they grow. startRipple starts a looping two-second 0..1 progress that repaints the view
 * on each frame, and each circle reads that progress with its own offset. Detaching cancels the
 * animator; isRippling reports whether it is still running.
 */
package com.pelvonor.chat.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 向外扩散的圆形水波纹
 */
public class CircleWaveRippleView extends View {
    private static final int WAVE_COUNT = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public CircleWaveRippleView(Context context) {
        this(context, null);
    }

    public CircleWaveRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#FF4D81"));
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp, converted to px with the screen density.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public boolean isRippling() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void startRipple() {
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the smaller side, so the largest circle fits inside the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < WAVE_COUNT; i++) {
            // For example, progress 0.9 puts the circles at 0.9, 0.233 and 0.567. Before
            // startRipple the progress is 0, so the circles still draw at 0, 1/3 and 2/3.
            float fraction = (mProgress + (float) i / WAVE_COUNT) % 1f;
            // Alpha falls from 255 to 0 as a circle grows: fraction 0.25 gives 191.
            mPaint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
        }
    }
}
