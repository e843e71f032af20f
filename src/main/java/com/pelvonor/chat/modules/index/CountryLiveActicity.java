/*
 * Hosts one live-list fragment under a title bar; CountrySelectedActivity starts it with the
 * chosen country.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * 某个国家的直播列表，extra：type 国家代码，name 国家名
 */
public class CountryLiveActicity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_live);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getIntent().getStringExtra("name"));
        titleBar.setOnBarClickListener(this);
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, IndexLiveListChildFragment3.newInstance(getIntent().getStringExtra("type"), true))
                    .commit();
        }
    }
}
