/*
 * Shows a level badge as an image drawable built by AppDrawableBuilder at a height of 16dp.
 * setLiveLevel uses the live-level drawable and setWealthLevel the wealth one; each call replaces
 * the image.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Shows a user's level as a pill badge: the anchor (live) level or the wealth level.
 */
public class LevelView extends AppCompatImageView {
    /**
     * One badge height, shared by both level kinds and converted to px with OtherUtils.dpToPx.
     */
    private static final int BADGE_HEIGHT_DP = 16;

    public LevelView(Context context) {
        super(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLiveLevel(int level) {
        setImageDrawable(AppDrawableBuilder.getLiveLevelDrawable(getContext(), level, OtherUtils.dpToPx(BADGE_HEIGHT_DP)));
    }

    public void setWealthLevel(int level) {
        setImageDrawable(AppDrawableBuilder.getWealthDrawable(getContext(), level, OtherUtils.dpToPx(BADGE_HEIGHT_DP)));
    }
}
