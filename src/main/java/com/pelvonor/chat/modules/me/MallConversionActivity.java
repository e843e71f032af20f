/*
 * Shows only a title bar: onCreate loads the shared plain layout, sets the mall conversion title
 * and registers this activity as the bar's click listener.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * Mall item conversion screen, opened from a mall row's send button.
 */
public class MallConversionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.mall_conversion));
        titleBar.setOnBarClickListener(this);
    }
}
