/*
 * Keeps one shared instance over its own preference file. It stores flags for pop-ups and tips the
 * user has closed. init replaces the instance with one built from the given context, and
 * getInstance builds one from the application context if init has not run yet. Writes use apply,
 * so they are saved asynchronously.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches of pop-ups and tips that the user has closed, kept in SharedPreferences.
 */
public class PreferenceManager2 {
    private static PreferenceManager2 instance;
    private final SharedPreferences sp;

    private PreferenceManager2(Context context) {
        sp = context.getSharedPreferences("gala_user_pref2", Context.MODE_PRIVATE);
    }

    /** Called by the Application before any screen. */
    public static synchronized void init(Context context) {
        instance = new PreferenceManager2(context);
    }

    public static synchronized PreferenceManager2 getInstance() {
        if (instance == null) {
            instance = new PreferenceManager2(MyApplication.applicationContext);
        }
        return instance;
    }

    public void setFirstPayClose(boolean closed) { sp.edit().putBoolean("first_pay_close", closed).apply(); }
    public void setAvchatMask(boolean mask) { sp.edit().putBoolean("avchat_mask", mask).apply(); }
    public void setAvchatMaskTips(boolean tips) { sp.edit().putBoolean("avchat_mask_tips", tips).apply(); }
    /**
     * Reads true until the flag is stored as false; this class has no setter for it.
     */
    public boolean getOtherRoomGrandPrizeJumpTips() { return sp.getBoolean("other_room_grand_prize_jump_tips", true); }
}
