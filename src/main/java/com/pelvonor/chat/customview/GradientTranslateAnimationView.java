/*
 * Draws a rounded rectangle behind its children, filled with a horizontal mirrored gradient that
 * shifts according to the time within the duration. It asks for another frame about every 16 ms
 * while shown. The shader is built lazily in onDraw from the current width and colours, and it is
 * dropped whenever the colours or the size change, so the next draw rebuilds it.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container whose background is a colour gradient sliding sideways, one pass per duration.
 */
public class GradientTranslateAnimationView extends FrameLayout {

    private int[] colors = {0xFFFFFFFF, 0xFFFFFFFF};
    private int radius;
    private int duration = 3000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public GradientTranslateAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; this turns it on so the gradient is drawn.
        setWillNotDraw(false);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        paint.setShader(null);
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setDuration(int duration) {
        // Kept at 1 ms or more, so the modulo and the division in onDraw never divide by zero.
        this.duration = Math.max(1, duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        if (w > 0) {
            if (paint.getShader() == null) {
                paint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.MIRROR));
            }
            // The phase comes from the clock: with a duration of 3000 and an uptime of 7500, the
            // remainder is 1500, so the phase is 0.5.
            float phase = (SystemClock.uptimeMillis() % duration) / (float) duration;
            // With MIRROR the pattern repeats every 2w, so one full pass ends where it began, with
            // no jump. For example, a width of 200 at phase 0.5 shifts the gradient by 200 px.
            matrix.setTranslate(phase * w * 2, 0);
            paint.getShader().setLocalMatrix(matrix);
            rect.set(0, 0, w, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            // Frames stop being scheduled while the view isn't shown; the next draw starts them
            // again.
            if (isShown()) postInvalidateDelayed(16);
        }
        // The gradient is drawn in onDraw, and the children are drawn after it, so they sit on
        // top.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(null);
    }
}
