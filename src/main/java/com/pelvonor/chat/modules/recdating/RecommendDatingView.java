/*
 * Shows a floating invitation card whose countdown is driven by one Runnable on a main-looper
 * Handler. bindData fills the avatar, name and starting seconds, shows the view and restarts the
 * tick. Each tick takes off a second, redraws the label and reposts itself until the count reaches
 * zero. At zero hideWhileIsInvalidate stops the tick and hides the view. delayTime is the state
 * shared by the tick, the binder and getDelayTime.
 */
package com.pelvonor.chat.modules.recdating;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 悬浮的视频通话邀请：头像、昵称和倒计时，倒计时结束后隐藏
 */
public class RecommendDatingView extends FrameLayout {
    private SimpleDraweeView sdvCover;
    private TextView tvName;
    private TextView tvDelayTime;
    private int delayTime = 0;
    /**
     * Uses the main looper, so each tick updates the TextView on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            delayTime--;
            tvDelayTime.setText("(" + delayTime + "s)");
            // Example: display_time 3 shows "(3s)", then the ticks show 2, 1 and 0, and the 0 tick
            // hides the view about three seconds after binding. A starting value of 0 or less
            // hides the view on the first tick.
            if (delayTime <= 0) {
                hideWhileIsInvalidate();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public RecommendDatingView(Context context) {
        this(context, null);
    }

    public RecommendDatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_recommend_dating, this);
        sdvCover = findViewById(R.id.sdv_dating_cover);
        tvName = findViewById(R.id.tv_dating_name);
        tvDelayTime = findViewById(R.id.tv_delay_time);
    }

    /**
     * 剩余秒数，0为没有进行中的倒计时
     */
    public int getDelayTime() {
        return delayTime;
    }

    public void bindData(RoomPopVideoChat data) {
        RoomPopVideoChat.UserDataBean userData = data.getUser_data();
        sdvCover.setImageURI(OtherUtils.getFileUrl(userData.getAvatar()));
        tvName.setText(userData.getNickname());
        delayTime = data.getPop_param().getDisplay_time();
        tvDelayTime.setText("(" + delayTime + "s)");
        setVisibility(VISIBLE);
        // Removing the pending tick first keeps a second bindData from running two tick chains,
        // which would count down twice as fast.
        mHandler.removeCallbacks(mCountDown);
        mHandler.postDelayed(mCountDown, 1000);
    }

    /**
     * 邀请失效：停止倒计时并隐藏
     */
    public void hideWhileIsInvalidate() {
        mHandler.removeCallbacks(mCountDown);
        // Resetting to 0 makes getDelayTime report that no countdown is running.
        delayTime = 0;
        setVisibility(GONE);
    }
}
