package com.pelvonor.chat.modules.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** A user's posts. */
public class UserDynamicListActivity extends BaseActivity {
    public static void start(Context context, String uid) {
        context.startActivity(new Intent(context, UserDynamicListActivity.class).putExtra("uid", uid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_user_dynamic));
        titleBar.setOnBarClickListener(this);
    }
}
