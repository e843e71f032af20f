package com.pelvonor.chat.config.preference;

import com.laolaiyue.meetlive.R;

/**
 * Drawables of levels and badges.
 */
public class ImageRes {
    /** The VIP badge of a VIP level ("1" and up). */
    public static int getVipLevel(String level) {
        return R.drawable.icon_vip_level;
    }
}
