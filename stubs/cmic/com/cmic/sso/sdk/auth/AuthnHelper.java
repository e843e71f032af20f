// Stand-in for the carrier one-key login SDK (com.cmic.sso.sdk): this host has no SIM card or carrier
// network, so every request is answered (on the main thread) with a failure and no token.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    public static final String CODE_NO_CARRIER = "-1";
    private static AuthnHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) instance = new AuthnHelper();
        return instance;
    }

    /** Pre-fetch of the phone number the carrier would log in with. */
    public void getPhoneInfo(String appId, String appKey, TokenListener listener, int requestCode) {
        answerNoCarrier(listener, requestCode);
    }

    /** Opens the carrier's login page and answers with a login token. */
    public void loginAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        answerNoCarrier(listener, requestCode);
    }

    /** Closes the carrier's login page (none is open here). */
    public void quitAuthActivity() {
    }

    private void answerNoCarrier(TokenListener listener, int requestCode) {
        main.post(() -> {
            JSONObject result = new JSONObject();
            try {
                result.put("resultCode", CODE_NO_CARRIER);
                result.put("desc", "no carrier network on this device");
            } catch (JSONException ignored) {
            }
            listener.onGetTokenComplete(requestCode, result);
        });
    }
}
