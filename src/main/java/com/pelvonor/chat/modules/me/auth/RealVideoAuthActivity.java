/*
 * Lets the user view and replace their verification video, showing its cover with a passed or
 * pending badge. The video and the real-person state come as intent extras. With no video extra,
 * initData fetches both from the user-info API, and initStatus redraws the badge. A cover tap
 * starts recording only when the state allows it. Otherwise it retries a failed fetch or sends the
 * user to identity verification, whose OK result triggers a fresh fetch.
 */
package com.pelvonor.chat.modules.me.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.videoauth.RecordVideoActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class RealVideoAuthActivity extends BaseActivity {
    private static final int STATUS_UNDER_VIEW = 1;
    private static final int STATUS_PASSED = 2;

    private static final int VIDEO_RECORDER = 110;
    private static final int UPDATE_AUTH = 111;

    private static final String REJECT_FORMAT = "<font color='#FF5B6F'>*</font>%s";

    private TitleBarLayout mTitleBar;
    private TextView mTvRejectTip;
    private ImageView mIvAdd;
    private TextView mTvStatus;
    private SimpleDraweeView mSdvCover;
    private int mRealPersonState;
    /**
     * Set when the state fetch fails and cleared on success, so the next cover tap reloads instead
     * of prompting.
     */
    private boolean mStateLoadFailed;

    private Video mVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_video_auth);

        if (getIntent().hasExtra("video")){
            mVideo = (Video) getIntent().getSerializableExtra("video");
        }
        // Defaults to 0, so tapping the cover asks for identity verification instead of recording;
        // after a failed load the tap reloads the state instead.
        mRealPersonState = getIntent().getIntExtra("real_person_state", 0);
        initView();

        // A video passed in skips the fetch, so the state then comes only from the intent extra.
        if (mVideo==null){
            initData();
        }
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle(R.string.video_upload);
        mTitleBar.setOnBarClickListener(this);
        mTvRejectTip = findViewById(R.id.tv_reject_tip);
        // The HTML template puts a coloured asterisk in front of the localized reject tip.
        mTvRejectTip.setText(Html.fromHtml(String.format(REJECT_FORMAT, getString(R.string.video_reject_tip))));
        mIvAdd = findViewById(R.id.iv_add);
        mTvStatus = findViewById(R.id.tv_status);
        mSdvCover = findViewById(R.id.sdv_cover);
        mSdvCover.setOnClickListener(v -> {
            // Recording starts only when the state is exactly 1. Otherwise a state that could not be
            // fetched is reloaded first.
            if (mRealPersonState == 1) {
                startRecord();
            } else if (mStateLoadFailed) {
                initData();
            } else {
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setText(getString(R.string.verify_your_identity_firstly)).setYesText(getString(R.string.go)).setYesClickListener(new NoDoubleClickListener(500) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // UPDATE_AUTH tags this result so onActivityResult reloads the state after
                        // verification.
                        startActivityForResult(new Intent(RealVideoAuthActivity.this, RealCertificationActivity.class), UPDATE_AUTH);
                    }
                }).show(this);
            }
        });

        // Draws the badge at once when a video came with the intent; otherwise nothing changes
        // until the fetch completes.
        initStatus();
    }


    private void initData() {
        PopLoading.getInstance().show(this);
        String api = ApiUtils.getApiUserInfo("real_person_state|video_list");
        JsonObjectRequest request = new JsonObjectRequest(api, null, response -> {
            PopLoading.getInstance().hide(this);
            user = JSON.parseObject(response.toString(), com.pelvonor.chat.model.User.class);
            // Only the first video is shown; an empty list keeps whatever video was already held.
            if (user.getVideo_list().size()>0) {
                mVideo = user.getVideo_list().get(0);
            }
            mRealPersonState = user.getReal_person_state();
            mStateLoadFailed = false;
            initStatus();
        }, error -> {
            PopLoading.getInstance().hide(this);
            mStateLoadFailed = true;
            error.printStackTrace();
        });
        // A 5000 ms initial timeout with up to 3 retries gives at most four attempts before the
        // error callback runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initStatus() {
        if (mVideo == null) return;
        mSdvCover.setImageURI(OtherUtils.getFileUrl(mVideo.getCover_filename()));
        mIvAdd.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        // Status 1 counts as passed and offers a change; every other value shows pending.
        if (mVideo.getStatus() == 1) {
            mTvStatus.setText(R.string.change);
            mTvStatus.setBackground(getStatusDrawable(STATUS_PASSED));
        } else {
            mTvStatus.setText(R.string.pending);
            mTvStatus.setBackground(getStatusDrawable(STATUS_UNDER_VIEW));
        }
    }

    private void startRecord() {
        // Recording is refused, with a toast, while the user is in a room or SpeedDatingState
        // equals 3.
        if ((RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) || MyApplication.SpeedDatingState == 3) {
            ToastUtils.getInstance().showToast(getString(R.string.out_room_or_dating_ann));
            return;
        }

        try {
            // createTempFile adds a unique part to the name, so each recording gets a new .mp4
            // file in the video cache directory.
            File outputFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            // The existing video id goes with the request; an empty string stands for no existing
            // video.
            if (mVideo != null) {
                RecordVideoActivity.start(this, outputFile.getAbsolutePath(), VIDEO_RECORDER, "auth_video", String.valueOf(mVideo.getId()));
            } else {
                RecordVideoActivity.start(this, outputFile.getAbsolutePath(), VIDEO_RECORDER, "auth_video", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Drawable getStatusDrawable(int status) {
        int[] colors;
        if (status == STATUS_UNDER_VIEW) {
            // Both stops share one colour, giving a flat fill for pending, while passed uses a
            // two-colour left-to-right gradient.
            colors = new int[]{0x912F3172, 0x912F3172};
        } else {
            colors = new int[]{0xFFD649FF, 0xFF9A51FF};
        }
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        float radius = OtherUtils.dpToPx(16);
        // only the bottom corners are rounded
        gd.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        return gd;
    }

    /**
     * Only the views change, from the returned cover path; mVideo is untouched, so the next
     * initStatus call follows fetched data.
     */
    private void handleUploadVideo(String coverPath) {
        mIvAdd.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        mSdvCover.setImageURI(OtherUtils.getFileUrl(coverPath));
        mTvStatus.setText(R.string.pending);
        mTvStatus.setBackground(getStatusDrawable(STATUS_UNDER_VIEW));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VIDEO_RECORDER) {
                handleUploadVideo(data.getStringExtra("video_cover"));
            } else if (requestCode == UPDATE_AUTH) {
                initData();
            }
        }
    }

    @Override
    public void onBarBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK, whether or not a video was recorded.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
