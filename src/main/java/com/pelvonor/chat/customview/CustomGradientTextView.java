/*
 * Paints the text with a vertical gradient that spans the view's height. The shader is rebuilt
 * whenever the colours or the size change.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text painted with a top-to-bottom gradient of the given colours.
 */
public class CustomGradientTextView extends AppCompatTextView {
    private int[] colors;

    public CustomGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        applyGradient();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient();
    }

    private void applyGradient() {
        // A gradient needs at least two colours and a non-zero height; otherwise the shader is
        // cleared and the plain text colour is used. Before layout the height is 0, so
        // onSizeChanged builds the gradient later.
        if (colors == null || colors.length < 2 || getHeight() == 0) {
            getPaint().setShader(null);
            return;
        }
        // Null positions spread the colours evenly from top to bottom.
        getPaint().setShader(new LinearGradient(0, 0, 0, getHeight(), colors, null, Shader.TileMode.CLAMP));
    }
}
