package com.pelvonor.chat.customview.numberflip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text (a digit) that flips to its new value: it turns away about its horizontal axis, takes the new text and
 * turns back. The flip listener hears the end of each flip.
 */
public class NumberFlipView extends AppCompatTextView {

    public interface OnFlipListener {
        void onFlipEnd();
    }

    private static final long HALF_FLIP_DURATION = 150;
    private OnFlipListener mFlipListener;

    public NumberFlipView(Context context) {
        this(context, null);
    }

    public NumberFlipView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NumberFlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFlipListener(OnFlipListener listener) {
        mFlipListener = listener;
    }

    /** Flips to the text. */
    public void setText(String text) {
        setText(text, true);
    }

    /** Shows the text, flipping to it when animate is true; a flip under way is dropped. */
    public void setText(String text, boolean animate) {
        animate().cancel();
        if (!animate) {
            setRotationX(0f);
            super.setText(text);
            return;
        }
        animate().rotationX(90f).setDuration(HALF_FLIP_DURATION).withEndAction(() -> {
            super.setText(text);
            setRotationX(-90f);
            animate().rotationX(0f).setDuration(HALF_FLIP_DURATION).withEndAction(() -> {
                if (mFlipListener != null) mFlipListener.onFlipEnd();
            });
        });
    }
}
