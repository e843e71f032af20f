package com.pelvonor.chat.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.stub.captcha.CaptchaService;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

/**
 * The app's one Volley queue, and how replies and errors of the API are shown.
 */
public class MySingleton {
    private static MySingleton instance;
    private final RequestQueue requestQueue;

    private MySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /** Called by the Application before any screen; a queue of an earlier Application is stopped. */
    public static synchronized void init(Context context) {
        if (instance != null) instance.requestQueue.stop();
        instance = new MySingleton(context);
    }

    public static synchronized MySingleton getInstance() {
        if (instance == null) instance = new MySingleton(MyApplication.applicationContext);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }

    public void sendRequest(Request<?> req) {
        requestQueue.add(req);
    }

    /**
     * True when the reply is an error (status other than "ok"); its err_msg is then shown, except
     * for uid_or_token_err, which is not shown.
     */
    public static boolean showErrorCode(Context context, JSONObject json) {
        if (json != null && "ok".equals(json.optString("status"))) {
            return false;
        }
        String code = json == null ? "" : json.optString("err_code");
        if (!"uid_or_token_err".equals(code)) {
            String msg = json == null ? "" : json.optString("err_msg");
            ToastUtils.getInstance().showToast(context, TextUtils.isEmpty(msg) ? code : msg);
        }
        return true;
    }

    /**
     * Asks the user to pass the captcha the server named (route, key); the listener hears the
     * ticket on success.
     */
    public void showTCaptchaDialog(Context context, String appId, String route, String key, CaptchaListener listener) {
        CaptchaService.verify(context, route, key, (appid, ticket, randstr) -> listener.onSuccess(appid, ticket, randstr));
    }

    public static void showVolleyError(Context context, VolleyError error) {
        ToastUtils.getInstance().showToast(context, getVolleyErrorDesc(error));
    }

    public static String getVolleyErrorDesc(VolleyError error) {
        if (error instanceof TimeoutError) return "网络超时，请重试";
        if (error instanceof NoConnectionError) return "网络连接失败，请检查网络";
        if (error instanceof ServerError && error.networkResponse != null) {
            return "服务器错误 " + error.networkResponse.statusCode;
        }
        return "网络错误，请重试";
    }
}
