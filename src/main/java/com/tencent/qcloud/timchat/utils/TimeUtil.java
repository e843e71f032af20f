/*
 * Formats a message time more briefly the closer it is to now, comparing year and then day of year
 * in the default time zone.
 */
package com.tencent.qcloud.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 聊天时间：今天 HH:mm，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
     */
    public static String getChatTimeStrMill(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        String pattern;
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        // A new formatter is built for each call, so no formatter is shared between callers.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
