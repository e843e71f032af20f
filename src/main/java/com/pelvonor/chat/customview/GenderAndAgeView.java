package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * 性别和年龄标签，gender "2"为女
 */
public class GenderAndAgeView extends AppCompatTextView {

    public GenderAndAgeView(Context context) {
        this(context, null);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setPadding(OtherUtils.dpToPx(5), 0, OtherUtils.dpToPx(5), 0);
    }

    public void setData(String gender, String age) {
        boolean female = "2".equals(gender);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(female ? 0xFFFF5C93 : 0xFF3FA9FF);
        bg.setCornerRadius(OtherUtils.dpToPx(30));
        setBackground(bg);
        setText((female ? "\u2640" : "\u2642") + age);
    }
}
