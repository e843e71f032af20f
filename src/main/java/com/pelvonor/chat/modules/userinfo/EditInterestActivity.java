/*
 * Screen for editing the user's interests. It shows the plain profile layout under a titled bar
 * whose clicks the activity handles itself.
 */
package com.pelvonor.chat.modules.userinfo;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** Edits the interests (extra "interest"). */
public class EditInterestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_edit_interest));
        titleBar.setOnBarClickListener(this);
    }
}
