/*
 * Holds one process-wide helper with the cached User and a single login listener. Each login route
 * fills its own form parameters and hands them to login. login shows a loading pop-up and posts to
 * the route's URL. On success it writes the returned session fields to PreferenceManager, then
 * tells the listener, then runs the optional callback. refreshUserInfo fetches the profile
 * separately and replaces the cached User.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.os.Build;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user: the login routes (phone, carrier one-key, WeChat) against the API, the session
 * they store, and the user's data. Every login ends in the OnLoginListener.
 */
public class UserHelper {
    private static final UserHelper instance = new UserHelper();
    /**
     * Starts as an empty User, so getUser does not return null; refreshUserInfo replaces it
     * wholesale.
     */
    private User user = new User();
    /**
     * A single slot: setting a listener replaces the previous one, and a login answer that arrives
     * while it is null goes unheard.
     */
    private OnLoginListener onLoginListener;

    public static UserHelper getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }

    /** Tells the API which client this is (channel, version, device). */
    public void getSetClient() {
        Map<String, String> params = new HashMap<>();
        params.put("channel", MyApplication.CHANNEL_NAME);
        params.put("version", String.valueOf(OtherUtils.getVersionCode(MyApplication.applicationContext)));
        params.put("os", "android");
        params.put("model", Build.MODEL);
        // Both callbacks ignore their result, so the report is fire-and-forget.
        MySingleton.getInstance().sendRequest(new NormalPostRequest(ApiUtils.getApiClientSet(), r -> { }, e -> { }, params));
    }

    /** Login with the phone number and the SMS code sent to it; onLoggedIn runs after the listener. */
    public void phoneLogin(Activity activity, String phone, String smsCode, Runnable onLoggedIn) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The country code is fixed at 86 for every phone login.
        params.put("phone_code", "86");
        params.put("sms_code", smsCode);
        login(activity, ApiUtils.phoneLogin(), params, onLoggedIn);
    }

    /** Login with the carrier's one-key token. */
    public void quickLogin(Activity activity, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        login(activity, ApiUtils.quickLogin(), params, null);
    }

    /** Login with the code WeChat handed back. */
    public void wechatLogin(Activity activity, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        login(activity, ApiUtils.wechatLogin(), params, null);
    }

    private void login(Activity activity, String url, Map<String, String> params, Runnable onLoggedIn) {
        PopLoading.getInstance().show(activity);
        MySingleton.getInstance().sendRequest(new NormalPostRequest(url, response -> {
            PopLoading.getInstance().hide(activity);
            // When showErrorCode returns true, nothing is saved and neither the listener nor
            // onLoggedIn runs.
            if (MySingleton.showErrorCode(activity, response)) return;
            PreferenceManager pm = PreferenceManager.getInstance();
            // The opt getters give 0 or "" for absent fields, so a reply without uid stores user
            // id 0, and one without is_complete stores the user as not completed.
            pm.setUserId(response.optLong("uid"));
            pm.setToken(response.optString("token"));
            pm.setUserIsCompleted(response.optInt("is_complete") == 1);
            pm.setUserNickName(response.optString("nickname"));
            pm.setUserAvatar(response.optString("avatar"));
            pm.setUserGender(response.optInt("gender"));
            // Only is_new_user equal to 1 gives onComplete(true). The listener always runs before
            // onLoggedIn.
            if (onLoginListener != null) onLoginListener.onComplete(response.optInt("is_new_user") == 1);
            if (onLoggedIn != null) onLoggedIn.run();
        }, error -> {
            // On a network error the listener and callback are never called; only the error is
            // shown.
            PopLoading.getInstance().hide(activity);
            MySingleton.showVolleyError(activity, error);
        }, params));
    }

    /** Loads the user's data; name, avatar and gender also go to the preferences. */
    public void refreshUserInfo() {
        // The pipe-separated list asks for just these five fields.
        String url = ApiUtils.getApiUserInfo("uid|nickname|avatar|gender|coins");
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(url, null, response -> {
            // Any status other than "ok" leaves both the cached user and the preferences
            // unchanged; failures are ignored as well.
            if (!"ok".equals(response.optString("status"))) return;
            user = JSONUtil.fromJSON(response, User.class);
            PreferenceManager pm = PreferenceManager.getInstance();
            // A null name or avatar is stored as "", so the preference getters keep returning
            // non-null.
            pm.setUserNickName(user.getNickname() == null ? "" : user.getNickname());
            pm.setUserAvatar(user.getAvatar() == null ? "" : user.getAvatar());
            pm.setUserGender(user.getGender());
        }, error -> { }));
    }
}
