package com.pelvonor.chat.modules;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.pelvonor.chat.config.AppConstants;

/**
 * The carrier's one-key login. Its answers reach the token listener with the request type:
 * TYPE_LOGIN for a login (resultCode, token), TYPE_PHONE_INFO for the pre-fetch of the number.
 */
public class OneKeyLoginHelper {
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_PHONE_INFO = 2;

    private static final OneKeyLoginHelper instance = new OneKeyLoginHelper();
    private AuthnHelper authnHelper;
    private TokenListener tokenListener;

    public static OneKeyLoginHelper getInstance() {
        return instance;
    }

    /** @param from the screen that uses it (0: the login screen) */
    public void init(Context context, int from) {
        authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    /** Asks the carrier ahead for the number, so the login page opens faster. */
    public void getPhoneInfo() {
        authnHelper.getPhoneInfo(AppConstants._CMCC_APP_ID_, AppConstants._CMCC_APP_KEY_, tokenListener, TYPE_PHONE_INFO);
    }

    /** Opens the carrier's login page; the token comes to the listener. */
    public void quickLogin() {
        authnHelper.loginAuth(AppConstants._CMCC_APP_ID_, AppConstants._CMCC_APP_KEY_, tokenListener, TYPE_LOGIN);
    }

    /** Closes the carrier's login page. */
    public void quit() {
        if (authnHelper != null) authnHelper.quitAuthActivity();
    }
}
