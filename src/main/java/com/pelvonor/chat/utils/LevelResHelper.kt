/*
 * Maps a user or anchor level to tiered background colours, rounded gradient drawables and icon
 * resources. The drawable builders reuse the colour lookups, so moving a tier boundary in a colour
 * function also changes the drawable. For each kind, the icon tiers use the same boundaries as the
 * colour tiers.
 */
package com.pelvonor.chat.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.laolaiyue.meetlive.R

object LevelResHelper {
    @JvmStatic
    fun getUserLevelBgColors(level: Int) = when {
        level < 10 -> intArrayOf(-12591644, -13521171)
        level < 20 -> intArrayOf(-949574, -1297268)
        level < 50 -> intArrayOf(-3852834, -6814543)
        level < 100 -> intArrayOf(-6019634, -11462463)
        level < 150 -> intArrayOf(-472752, -2400483)
        level < 200 -> intArrayOf(-680339, -569600)
        level < 250 -> intArrayOf(-963752, -2613730)
        level < 2000 -> intArrayOf(-10084, -1131924)
        else -> intArrayOf(-10084, -1131924)
    }

    @JvmStatic
    fun getUserLevelBgDrawable(level: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
        drawable.cornerRadius = OtherUtils.dpToPx(60).toFloat()
        drawable.setColors(getUserLevelBgColors(level))
        return drawable
    }

    @JvmStatic
    fun getAnchorLevelBgColor(level: Int) = when {
        level < 10 -> -10071809
        level < 50 -> -7968513
        level < 100 -> -2266881
        level < 200 -> -43338
        level < 2000 -> -1095596
        else -> -10071809
    }

    @JvmStatic
    fun getAnchorLevelBgDrawable(level: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
        drawable.cornerRadius = OtherUtils.dpToPx(60).toFloat()
        val color = getAnchorLevelBgColor(level)
        // Passing the same colour twice gives a solid fill through the gradient API.
        drawable.setColors(intArrayOf(color, color))
        return drawable
    }

    @JvmStatic
    fun getUserLevelIcon(level: Int) = when {
        level < 10 -> R.drawable.userlevel_1
        level < 20 -> R.drawable.userlevel_2
        level < 50 -> R.drawable.userlevel_3
        level < 100 -> R.drawable.userlevel_4
        level < 150 -> R.drawable.userlevel_5
        level < 200 -> R.drawable.userlevel_6
        level < 250 -> R.drawable.userlevel_7
        level < 2000 -> R.drawable.userlevel_8
        else -> R.drawable.userlevel_1
    }

    @JvmStatic
    fun getAnchorLevelIcon(level: Int) = when {
        level < 10 -> R.drawable.anchorlevel_1
        level < 50 -> R.drawable.anchorlevel_2
        level < 100 -> R.drawable.anchorlevel_3
        level < 200 -> R.drawable.anchorlevel_4
        level < 2000 -> R.drawable.anchorlevel_5
        else -> R.drawable.anchorlevel_1
    }
}
