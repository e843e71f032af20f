/*
 * Opens the plain profile layout with the avatar verification title. Title bar clicks go to this
 * activity as its listener.
 */
package com.pelvonor.chat.modules.face;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** Avatar verification (extras "is_validate", "avatar"). */
public class AvatarAuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_avatar_auth));
        titleBar.setOnBarClickListener(this);
    }
}
