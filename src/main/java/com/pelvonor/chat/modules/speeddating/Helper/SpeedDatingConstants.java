package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;

import com.pelvonor.chat.MyApplication;

/**
 * The speed-dating state of the app.
 */
public class SpeedDatingConstants {

    /**
     * Ends the user's speed dating, then runs onEnded.
     */
    public static void endDating(Context context, Runnable onEnded) {
        MyApplication.SpeedDatingState = 0;
        onEnded.run();
    }
}
