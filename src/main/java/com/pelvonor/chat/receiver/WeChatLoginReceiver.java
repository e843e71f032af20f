package com.pelvonor.chat.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.UserHelper;

/** Gets the code WeChat handed back (ACTION_LOGIN_CODE) and logs in with it over the given screen. */
public class WeChatLoginReceiver extends BroadcastReceiver {
    private final Activity activity;

    public WeChatLoginReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra("code");
        if (code != null && !code.isEmpty()) UserHelper.getInstance().wechatLogin(activity, code);
    }
}
