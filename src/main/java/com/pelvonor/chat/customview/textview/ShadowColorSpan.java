/*
 * A character span whose shadow settings are copied onto the paint each time its text is drawn.
 */
package com.pelvonor.chat.customview.textview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * A span that draws its text with a shadow.
 */
public class ShadowColorSpan extends CharacterStyle {
    private float radius;
    private float dx;
    private float dy;
    private int color;

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }

    /**
     * Until setShadowLayer is called, all four values are zero, and a zero radius removes the
     * shadow, so a fresh span draws none.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setShadowLayer(radius, dx, dy, color);
    }
}
