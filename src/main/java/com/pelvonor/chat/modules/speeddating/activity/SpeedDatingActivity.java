/*
 * Opens the video speed-dating screen, showing its layout under a titled bar whose clicks the
 * activity handles itself. start launches it from any BaseActivity.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import android.content.Intent;
import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * Video speed dating (extra "from": where it was started).
 */
public class SpeedDatingActivity extends BaseActivity {

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SpeedDatingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dating);
        TitleBarLayout titleBar = findViewById(R.id.titleBar);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarTitle(getString(R.string.speed_dating));
    }
}
