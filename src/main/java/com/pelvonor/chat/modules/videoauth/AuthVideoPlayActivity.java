package com.pelvonor.chat.modules.videoauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** Plays a user's verification video. */
public class AuthVideoPlayActivity extends BaseActivity {
    public static void play(Activity activity, String uid, String filename, String avatar, boolean limit) {
        activity.startActivity(new Intent(activity, AuthVideoPlayActivity.class).putExtra("uid", uid)
                .putExtra("filename", filename).putExtra("avatar", avatar).putExtra("limit", limit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_auth_video));
        titleBar.setOnBarClickListener(this);
    }
}
