/*
 * Sets up the chat-background layout and a title bar titled from a string resource, with the
 * activity itself, through BaseActivity, as the bar's click listener.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * Picks a chat background (extra "type": "speek" for a voice room's background).
 */
public class ChatBackgroundActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background);
        TitleBarLayout titleBar = findViewById(R.id.titleBar);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarTitle(getString(R.string.chat_background));
    }
}
