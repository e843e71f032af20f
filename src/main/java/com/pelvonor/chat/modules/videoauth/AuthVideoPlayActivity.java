/*
 * Shows a user's avatar as a poster and plays their verification video over it. play packs the
 * file names into the intent. onCreate loads the avatar once. onResume sets the video path and
 * starts playback each time the screen comes forward, and onPause stops it, so the video never
 * plays while the screen is hidden.
 */
package com.pelvonor.chat.modules.videoauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.utils.OtherUtils;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/** Plays a user's verification video over their avatar; it plays while the screen is in front. */
public class AuthVideoPlayActivity extends BaseActivity {
    private PLVideoTextureView mVideoView;

    public static void play(Activity activity, String uid, String filename, String avatar, boolean limit) {
        activity.startActivity(new Intent(activity, AuthVideoPlayActivity.class).putExtra("uid", uid)
                .putExtra("filename", filename).putExtra("avatar", avatar).putExtra("limit", limit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_video_play);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_auth_video));
        titleBar.setOnBarClickListener(this);
        SimpleDraweeView sdvPoster = findViewById(R.id.sdv_poster);
        sdvPoster.setImageURI(OtherUtils.getFileUrl(getIntent().getStringExtra("avatar")));
        mVideoView = findViewById(R.id.video_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume rather than once in onCreate, so playback can begin again after
        // onPause stopped it.
        mVideoView.setVideoPath(OtherUtils.getFileUrl(getIntent().getStringExtra("filename")));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume.
        mVideoView.stopPlayback();
    }
}
