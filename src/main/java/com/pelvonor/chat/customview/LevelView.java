package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * 等级标签：主播等级或财富等级
 */
public class LevelView extends AppCompatTextView {

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setPadding(OtherUtils.dpToPx(5), 0, OtherUtils.dpToPx(5), 0);
    }

    public void setLiveLevel(int level) {
        setLevel(level, 0xFF6A5BFF);
    }

    public void setWealthLevel(int level) {
        setLevel(level, 0xFFFF8A3D);
    }

    private void setLevel(int level, int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(OtherUtils.dpToPx(30));
        setBackground(bg);
        setText("Lv." + level);
    }
}
