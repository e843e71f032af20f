/*
 * Shows a level badge: a level name drawn with gradient text and a star row. setData compares each
 * of the icon, name and star strings with the last value it stored and redraws only the parts that
 * changed. The icon value picks the gradient and shadow colours of the name text, and the star
 * value chooses between five full, half or grey stars and a single star with a multiplier.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.CustomGradientTextView;

/**
 * Inflates its own layout and looks up its children in init, so all three constructors produce a
 * usable view.
 */
public class PKLevelView extends ConstraintLayout {

    private CustomGradientTextView tv_name;
    private ImageView iv_icon;
    private ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5, iv_star_more;
    private CustomGradientTextView tv_star_more;
    /**
     * The last values given to setData start as null, so a first call with null values redraws
     * nothing, because TextUtils.equals treats two nulls as equal.
     */
    private String icon;
    private String name;
    private String star;

    public PKLevelView(Context context) {
        super(context);
        init();
    }

    public PKLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PKLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_level, this, true);
        tv_name = findViewById(R.id.tv_name);
        iv_icon = findViewById(R.id.iv_icon);
        iv_star_1 = findViewById(R.id.iv_star_1);
        iv_star_2 = findViewById(R.id.iv_star_2);
        iv_star_3 = findViewById(R.id.iv_star_3);
        iv_star_4 = findViewById(R.id.iv_star_4);
        iv_star_5 = findViewById(R.id.iv_star_5);
        iv_star_more = findViewById(R.id.iv_star_more);
        tv_star_more = findViewById(R.id.tv_star_more);
    }

    /**
     * Each of the three values is compared and stored on its own, so changing only the name leaves
     * the colours and stars untouched.
     */
    public void setData(String icon,String name, String star) {
        if (!TextUtils.equals(this.icon, icon)) {
            this.icon = icon;
            setLevelIcon(icon);
        }
        if (!TextUtils.equals(this.name, name)) {
            this.name = name;
            setLevelName(name);
        }
        if (!TextUtils.equals(this.star, star)) {
            this.star = star;
            setLevelStar(star);
        }
    }

    /**
     * Levels "1" to "7" each get their own gradient stops and shadow colour; null or any other
     * value gets plain white.
     */
    private void setLevelIcon(String levelStar) {
        int[] endColor;
        int textShadowColor;
        // Null is mapped to the empty string because switching on a null String throws
        // NullPointerException; it then falls into the default branch.
        switch (levelStar == null ? "" : levelStar) {
            case "5":
                endColor = new int[]{0xFFBDFFFF, 0xFFE8B4FF, 0xFFD4F9FF, 0xFFDE9BF8};
                textShadowColor = Color.parseColor("#B438E7");
                break;
            case "4":
                endColor = new int[]{0xFFFBFAFE, 0xFFCEFCFE, 0xFFFBFAFE, 0xFF7CCCFF};
                textShadowColor = Color.parseColor("#6E72E3");
                break;
            case "3":
                endColor = new int[]{0xFFFFFFFD, 0xFFFFF139, 0xFFFFFFFD, 0xFFFFF242};
                textShadowColor = Color.parseColor("#E46D39");
                break;
            case "2":
                endColor = new int[]{0xFFEAEEFF, 0xFF82D6FF, 0xFFF8F9FD, 0xFF85D7FF};
                textShadowColor = Color.parseColor("#3E6DA1");
                break;
            case "1":
                endColor = new int[]{0xFFFEF1C9, 0xFFEFB752, 0xFFFCEABA, 0xFFFACC78};
                textShadowColor = Color.parseColor("#D46400");
                break;
            case "6":
                endColor = new int[]{0xFFE3ECFF, 0xFF39EFFF, 0xFFEFF9FF, 0xFF43F3FF};
                textShadowColor = Color.parseColor("#2046BA");
                break;
            case "7":
                endColor = new int[]{0xFFFFFEDB, 0xFFFFE38E, 0xFFFF7D9B, 0xFFFFE38D, 0xFFFF95A4, 0xFFFFE8A2};
                textShadowColor = Color.parseColor("#AF2C0F");
                break;
            default:
                endColor = new int[]{0xFFFFFFFF, 0xFFFFFFFF};
                textShadowColor = Color.parseColor("#FFFFFF");
                break;
        }
        // Draws a shadow of radius 1, offset 2 px down, behind the name in the level's colour.
        tv_name.setShadowLayer(1, 0, 2, textShadowColor);
        tv_name.setColors(endColor);
    }

    private void setLevelName(String levelName) {
        tv_name.setText(levelName);
    }

    /**
     * The star text must parse as a number; a null star counts as 0. Above 5 a single star is
     * shown next to the raw text, e.g. "8" gives "×8".
     */
    private void setLevelStar(String levelStar) {
        float newLevelStar = levelStar == null ? 0 : Float.valueOf(levelStar);
        if (newLevelStar > 5) {
            iv_star_1.setVisibility(GONE);
            iv_star_2.setVisibility(GONE);
            iv_star_3.setVisibility(GONE);
            iv_star_4.setVisibility(GONE);
            iv_star_5.setVisibility(GONE);
            iv_star_more.setVisibility(VISIBLE);
            tv_star_more.setVisibility(VISIBLE);
            tv_star_more.setText("×" + levelStar);
        } else {
            iv_star_more.setVisibility(GONE);
            tv_star_more.setVisibility(GONE);
            iv_star_1.setVisibility(VISIBLE);
            iv_star_2.setVisibility(VISIBLE);
            iv_star_3.setVisibility(VISIBLE);
            iv_star_4.setVisibility(VISIBLE);
            iv_star_5.setVisibility(VISIBLE);
            // The value is turned into tenths of a star and truncated; e.g. 3.5 gives 35.
            int starLevelNum = (int) (newLevelStar * 10);
            int[] imgResStar = new int[5];
            // For 35 the differences are 25, 15 and 5 (full), then -5 and -15 for stars 4 and 5.
            for (int i = 0; i < 5; i++) {
                // 相对第 i+1 颗星的差值（以 0.1 星为单位）
                int starDiff = starLevelNum - (i + 1) * 10;
                if (starDiff >= 0) {
                    imgResStar[i] = R.drawable.icon_duanwei_xingxing;
                } else {
                    // A star is half only when the value is exactly half a star short of it: -5 +
                    // 5 = 0 makes star 4 half at 3.5, while 3.7 gives -3 + 5 = 2 and a grey star;
                    // zero or negative values make all five grey.
                    starDiff = starDiff + 5;
                    if (starDiff == 0) {
                        imgResStar[i] = R.drawable.icon_duanwei_xingxing_ban;
                    } else {
                        imgResStar[i] = R.drawable.icon_duanwei_xingxing_hui;
                    }
                }
            }
            iv_star_1.setImageResource(imgResStar[0]);
            iv_star_2.setImageResource(imgResStar[1]);
            iv_star_3.setImageResource(imgResStar[2]);
            iv_star_4.setImageResource(imgResStar[3]);
            iv_star_5.setImageResource(imgResStar[4]);
        }
    }
}
