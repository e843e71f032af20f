// Stand-in for Umeng analytics (com.umeng.analytics): events go to the log only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String value) {
        Log.d("MobclickAgent", eventId + ": " + value);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        Log.d("MobclickAgent", eventId + ": " + values);
    }
}
