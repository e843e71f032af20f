package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;

import com.pelvonor.chat.MyApplication;

/**
 * 视频速配
 */
public class SpeedDatingConstants {

    /**
     * 结束速配（回到空闲状态）后回调
     */
    public static void endDating(Context context, Runnable onEnd) {
        MyApplication.SpeedDatingState = 0;
        if (onEnd != null) {
            onEnd.run();
        }
    }
}
