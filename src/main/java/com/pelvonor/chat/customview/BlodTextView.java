package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in bold through the paint, which also works for fonts without a bold face.
 */
public class BlodTextView extends AppCompatTextView {
    public BlodTextView(Context context) {
        super(context);
        getPaint().setFakeBoldText(true);
    }

    public BlodTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setFakeBoldText(true);
    }
}
