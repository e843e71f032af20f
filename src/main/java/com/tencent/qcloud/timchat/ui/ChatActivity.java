package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * 单聊，extra：identify 对方id，nickname，avatar
 */
public class ChatActivity extends BaseActivity {

    public static void navToChat(Context context, String identify) {
        navToChat(context, identify, "", "");
    }

    public static void navToChat(Context context, String identify, String nickname, String avatar) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_titlebar);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        String nickname = getIntent().getStringExtra("nickname");
        titleBar.setBarTitle(TextUtils.isEmpty(nickname) ? getIntent().getStringExtra("identify") : nickname);
        titleBar.setOnBarClickListener(this);
    }
}
