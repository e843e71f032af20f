/*
 * Shows gender and age as one drawable, built by AppDrawableBuilder at a 12dp text height and set
 * as this image. Each setData call replaces the image.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Shows the gender icon and the age in one pill badge ("2" is female, anything else male).
 */
public class GenderAndAgeView extends AppCompatImageView {
    /**
     * Given in dp and converted to px with OtherUtils.dpToPx before it is passed on.
     */
    private static final int TEXT_HEIGHT_DP = 12;

    public GenderAndAgeView(Context context) {
        super(context);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(String gender, String age) {
        // A new drawable is built on every call; nothing is cached here.
        setImageDrawable(AppDrawableBuilder.getGenderAndAgeDrawable(getContext(), gender, age, OtherUtils.dpToPx(TEXT_HEIGHT_DP)));
    }
}
