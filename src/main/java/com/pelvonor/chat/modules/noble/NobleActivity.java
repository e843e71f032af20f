/*
 * Shows the nobility screen: a plain profile layout with a title_noble title bar whose clicks go
 * to this activity; it loads no data.
 */
package com.pelvonor.chat.modules.noble;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** The nobility screen. */
public class NobleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_noble));
        titleBar.setOnBarClickListener(this);
    }
}
