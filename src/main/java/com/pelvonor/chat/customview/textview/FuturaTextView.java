/*
 * Forces a bold italic style onto whatever typeface the text view starts with.
 */
package com.pelvonor.chat.customview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The combo count text: bold italic digits.
 */
public class FuturaTextView extends AppCompatTextView {
    public FuturaTextView(Context context) {
        super(context);
        // getTypeface() keeps the family already set, which comes from XML in the two-argument
        // form; if that family has no bold italic face, the view fakes bold and skew.
        setTypeface(getTypeface(), Typeface.BOLD_ITALIC);
    }

    public FuturaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD_ITALIC);
    }
}
