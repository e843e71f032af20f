/*
 * Shows only a title bar: onCreate loads the shared plain layout, sets the settings title and
 * registers this activity for the bar's clicks.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * Settings screen, opened from the Me menu.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.settings));
        titleBar.setOnBarClickListener(this);
    }
}
