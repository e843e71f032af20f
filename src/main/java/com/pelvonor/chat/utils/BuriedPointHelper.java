package com.pelvonor.chat.utils;

import com.pelvonor.chat.MyApplication;
import com.umeng.analytics.MobclickAgent;

/** Tracking points, sent to analytics by their id. */
public class BuriedPointHelper {
    public static void doBuriedPoint(String pointId) {
        MobclickAgent.onEvent(MyApplication.applicationContext, "buried_point", pointId);
    }
}
