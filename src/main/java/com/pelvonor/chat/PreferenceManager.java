package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's session and the app's switches, kept in SharedPreferences.
 */
public class PreferenceManager {
    /** Address of the app's API server; this machine's stand-in server by default. */
    public static final String DEFAULT_API_HOST = "http://127.0.0.1:8360";

    private static PreferenceManager instance;
    private final SharedPreferences sp;

    private PreferenceManager(Context context) {
        sp = context.getSharedPreferences("gala_user_pref", Context.MODE_PRIVATE);
    }

    /** Called by the Application before any screen. */
    public static synchronized void init(Context context) {
        instance = new PreferenceManager(context);
    }

    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager(MyApplication.applicationContext);
        }
        return instance;
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor e = sp.edit();
        if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, value == null ? null : String.valueOf(value));
        e.apply();
    }

    public String getApiHost() { return sp.getString("api_host", DEFAULT_API_HOST); }
    public void setApiHost(String host) { put("api_host", host); }
    public int getApiType() { return sp.getInt("api_type", 2); }
    public void setApiType(int apiType) { put("api_type", apiType); }

    public long getUserId() { return sp.getLong("user_id", 0); }
    public void setUserId(long uid) { put("user_id", uid); }
    public String getToken() { return sp.getString("token", ""); }
    public void setToken(String token) { put("token", token); }
    public boolean getUserIsCompleted() { return sp.getBoolean("user_is_completed", false); }
    public void setUserIsCompleted(boolean completed) { put("user_is_completed", completed); }
    public int getUserGender() { return sp.getInt("user_gender", 0); }
    public void setUserGender(int gender) { put("user_gender", gender); }
    public String getUserAvatar() { return sp.getString("user_avatar", ""); }
    public void setUserAvatar(String avatar) { put("user_avatar", avatar); }
    public String getUserNickName() { return sp.getString("user_nickname", ""); }
    public void setUserNickName(String nickname) { put("user_nickname", nickname); }

    /** Switches of the Me tab and beans screen; on unless switched off. */
    public boolean canWithdraw() { return sp.getBoolean("can_withdraw", true); }
    public boolean isShowExchange() { return sp.getBoolean("show_exchange", true); }
    public boolean isShowClub() { return sp.getBoolean("show_club", true); }
    public boolean isShowInvite() { return sp.getBoolean("show_invite", true); }
    public void setStaffUid(String staffUid) { put("staff_uid", staffUid); }
    /** The fan club whose badge the user wears. */
    public void setFansClubPick(String clubPick) { put("fans_club_pick", clubPick); }
    /** "1" when anchors' income is shown in rooms; it is, unless switched off. */
    public String getShowGirlIncome() { return sp.getString("show_girl_income", "1"); }

    /** True until the first login screen has asked for its permissions once. */
    public boolean getFirstInstall() {
        boolean first = sp.getBoolean("first_install", true);
        if (first) put("first_install", false);
        return first;
    }

    /** Speed-dating entry texts of the home list (JSON of DisplayConfig.IndexBean.DatingBean). */
    public String getIndexDating() { return sp.getString("index_dating", ""); }
    /** "new_bag" while the bag holds something the user has not looked at; never null. */
    public String getBagNewTip() { return sp.getString("bag_new_tip", ""); }
    public void setBagNewTip(String tip) { put("bag_new_tip", tip); }
    /** 1 when entrance cars play their sound. */
    public int getLimoSound() { return sp.getInt("limo_sound", 1); }
}
