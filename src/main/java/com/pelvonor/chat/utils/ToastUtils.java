package com.pelvonor.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvonor.chat.MyApplication;

/**
 * Short toasts; safe to call from any thread (shown on the main thread).
 */
public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ToastUtils getInstance() {
        return instance;
    }

    public void showToast(String msg) {
        showToast(MyApplication.applicationContext, msg);
    }

    public void showToast(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        Context ctx = context != null ? context.getApplicationContext() : MyApplication.applicationContext;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            main.post(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /** Makes the toast; the caller shows it. */
    public Toast showToast(Context context, String msg, int duration) {
        return Toast.makeText(context, msg, duration);
    }
}
