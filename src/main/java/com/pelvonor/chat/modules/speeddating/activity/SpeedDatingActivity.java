package com.pelvonor.chat.modules.speeddating.activity;

import android.content.Intent;
import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * 视频速配
 */
public class SpeedDatingActivity extends BaseActivity {

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SpeedDatingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_titlebar);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.speed_dating));
        titleBar.setOnBarClickListener(this);
    }
}
