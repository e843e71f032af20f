package com.pelvonor.chat.utils;

import android.util.Log;

public class LogUtil {
    public static void log(String msg) {
        Log.d("LogUtil", String.valueOf(msg));
    }
}
