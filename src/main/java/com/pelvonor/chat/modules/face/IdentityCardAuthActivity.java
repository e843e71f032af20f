/*
 * Opens the plain me layout with the ID card verification title. Title bar clicks are handled by
 * this activity, which is passed as their listener.
 */
package com.pelvonor.chat.modules.face;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/**
 * ID card verification screen, named by the real-name verification screen.
 */
public class IdentityCardAuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.identity_card_auth));
        titleBar.setOnBarClickListener(this);
    }
}
