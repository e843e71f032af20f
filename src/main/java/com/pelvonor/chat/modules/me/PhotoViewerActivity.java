/*
 * Sets up only the title bar on the plain profile layout; onCreate reads neither the "id" nor the
 * "photo_list" extra.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** Shows a user's photos (extras "id", "photo_list"). */
public class PhotoViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_plain);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_photo_viewer));
        titleBar.setOnBarClickListener(this);
    }
}
