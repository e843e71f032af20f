/*
 * Builds the level and profile badge drawables used in the chat UI. Each level method fetches a
 * three-int array holding the icon resource id and two background colors, loads the icon and
 * passes it, the colors, the level and the height to LevelDrawable or LevelDrawableForHomePage.
 * The last constructor argument is 1 for live-level badges and 0 for wealth badges, which only
 * affects text color. The gender-and-age method just wraps GenderAndAgeDrawable.
 */
package com.pelvonor.chat.customview.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pelvonor.chat.utils.LevelResHelper;

public class AppDrawableBuilder {
    public static Drawable getLiveLevelDrawable(Context context, int level, int height) {
        int[] res = getLiveLevelRes(level);
        int iconResId = res[0];
        // Type 1 keeps the text white whatever the level; only type 0 above level 249 switches to
        // dark text.
        return new LevelDrawable(new int[]{res[1], res[2]}, level, ContextCompat.getDrawable(context, iconResId), height, 1);
    }

    public static Drawable getLiveLevelFullRoundDrawable(Context context, int level, int height) {
        int[] res = getLiveLevelRes(level);
        int iconResId = res[0];
        return new LevelDrawableForHomePage(new int[]{res[1], res[2]}, level, ContextCompat.getDrawable(context, iconResId), height, 1);
    }

    public static Drawable getWealthDrawable(Context context, int level, int height) {
        int[] res = getWealthLevelRes(level);
        int iconResId = res[0];
        return new LevelDrawable(new int[]{res[1], res[2]}, level, ContextCompat.getDrawable(context, iconResId), height, 0);
    }

    public static Drawable getWealthFullRoundDrawable(Context context, int level, int height) {
        int[] res = getWealthLevelRes(level);
        int iconResId = res[0];
        return new LevelDrawableForHomePage(new int[]{res[1], res[2]}, level, ContextCompat.getDrawable(context, iconResId), height, 0);
    }

    public static Drawable getGenderAndAgeDrawable(Context context, String gender, String age, int height) {
        return new GenderAndAgeDrawable(context, gender, age, height);
    }

    /**
     * Index 0 is the icon id; indexes 1 and 2 become the gradient's top and bottom stops, since
     * the level drawables use TOP_BOTTOM orientation.
     */
    private static int[] getWealthLevelRes(int level) {
        return new int[]{LevelResHelper.getUserLevelIcon(level),
                LevelResHelper.getUserLevelBgColors(level)[0],
                LevelResHelper.getUserLevelBgColors(level)[1]
        };
    }

    /**
     * Live levels have a single background color, fetched twice so the gradient gets two equal
     * stops and renders as a flat fill.
     */
    private static int[] getLiveLevelRes(int level) {
        return new int[]{LevelResHelper.getAnchorLevelIcon(level),
                LevelResHelper.getAnchorLevelBgColor(level),
                LevelResHelper.getAnchorLevelBgColor(level)
        };
    }
}
