/*
 * Shows a recommended video-date invitation in a non-cancelable dialog pinned to the top end
 * corner, with a cover, name, gender and age, price and a seconds countdown. bindData fills the
 * views from a RoomPopVideoChat and starts a one-second tick on a main-thread handler; each tick
 * decrements delayTime until it reaches zero, and then the dialog cancels itself. The hang-up
 * button, the pick-up area and the cover go through onClick to handUp or pickUp. Every path that
 * closes the dialog ends in doCancel, which stops the ticks, clears the PopVideoChatHelper showing
 * flag, dismisses the dialog and restarts the helper if it still holds a pop.
 */
package com.pelvonor.chat.modules.recdating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.preference.ChatPreferenceManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class RecommendDatingDialog extends Dialog implements View.OnClickListener {
    private static final int MSG_COUNT_DOWN = 1;
    private SimpleDraweeView sdvCover;
    private TextView tvName;
    private GenderAndAgeView genderAndAgeView;
    private TextView tvPrice;
    private TextView tvDelayTime;
    private RoomPopVideoChat data;
    /**
     * Seconds left, set from the pop's display time in bindData and lowered by one on each tick.
     */
    private int delayTime = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Example: a display time of 3 shows (3s), the next ticks show (2s) and (1s), and the
            // third tick shows (0s) and calls autoCancel instead of scheduling another tick.
            if (msg.what == MSG_COUNT_DOWN) {
                delayTime--;
                setCountDownText(delayTime);
                if (delayTime <= 0) {
                    autoCancel();
                } else {
                    doCountDown();
                }
            }
        }
    };

    public RecommendDatingDialog(Context context) {
        super(context, R.style.RecommendDatingDialog);
    }

    public RecommendDatingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RecommendDatingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend_dating);
        // The back key and outside touches leave the dialog open, so it closes only through its
        // buttons or the countdown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.END | Gravity.TOP;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DatingDialog);
        initView();
    }

    /**
     * Needs onCreate to have run first, because initView binds the view fields there. data, its
     * user data and its pop params must be non-null. A non-empty video gif name is used instead of
     * the avatar and plays as an auto-playing animation.
     */
    public void bindData(RoomPopVideoChat data) {
        this.data = data;
        RoomPopVideoChat.UserDataBean user_data = data.getUser_data();
        if (TextUtils.isEmpty(user_data.getVideo_gif_filename())) {
            sdvCover.setImageURI(OtherUtils.getFileUrl(user_data.getAvatar()));
        } else {
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(user_data.getVideo_gif_filename()))
                    .setAutoPlayAnimations(true)
                    .setOldController(sdvCover.getController())
                    .build();
            sdvCover.setController(draweeController);
        }
        tvName.setText(user_data.getNickname());
        genderAndAgeView.setData(user_data.getGender(), String.valueOf(user_data.getAge()));
        tvPrice.setText(user_data.getVideo_chat_price_text());
        delayTime = data.getPop_param().getDisplay_time();
        setCountDownText(delayTime);
        startCountDown();
    }

    private void startCountDown() {
        // Each message is one tick, and handleMessage posts the next one, so removing
        // MSG_COUNT_DOWN ends the chain.
        Message msg = mHandler.obtainMessage(MSG_COUNT_DOWN);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void doCountDown() {
        startCountDown();
    }

    /**
     * The rejection is counted first. The server cancel request names the user of the pop this
     * dialog shows (doCancel has already released the helper's pop).
     */
    private void handUp() {
        ChatPreferenceManager.getInstance().updatePopVideoRejectCount();
        doCancel();
        if (data == null) {
            return;
        }
        String params = "&to_uid=" + data.getUser_data().getId();
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCoinPopChatCancel(params),
                null, response -> MySingleton.showErrorCode(getContext(), response),
                error -> {
                });
        MySingleton.getInstance().sendRequest(request);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, so the helper reports the pop as showing only once the dialog is
        // up; doCancel clears the flag again.
        PopVideoChatHelper.getInstance().setPopVideoShowing(true);
    }

    private void pickUp() {
        // When a call is not idle, a room is floating or a room still exists, only a toast is
        // shown, and the dialog and its countdown keep running.
        if (AVChatController.AVChatStatus.eAVChatIdle != AVChatController.getInstance().mAvChatStatus || RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(getContext().getString(R.string.out_room_ann));
            return;
        }
        // The call goes to the user of the helper's current pop rather than to data, and only when
        // SpeedDatingState is 0; doCancel below runs either way.
        if (MyApplication.SpeedDatingState == 0 && PopVideoChatHelper.getInstance().getRoomPopVideoChat() != null) {
            AVChatController.getInstance().startVideoChat(MyApplication.getInstance().getTopAct(),
                    PopVideoChatHelper.getInstance().getRoomPopVideoChat().getUser_data().getId(),
                    CreateInType.POP_DATING.getValue(), null);
        }
        doCancel();
    }

    private void autoCancel() {
        // Counts a timeout as no response before closing, kept apart from the rejection count that
        // handUp updates.
        ChatPreferenceManager.getInstance().updatePopVideoNoRespCount();
        doCancel();
    }

    private void doCancel() {
        delayTime = 0;
        mHandler.removeMessages(MSG_COUNT_DOWN);
        PopVideoChatHelper.getInstance().setPopVideoShowing(false);
        // dismiss can throw IllegalArgumentException, and catching it lets the helper restart
        // below still run.
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (PopVideoChatHelper.getInstance().getRoomPopVideoChat() == null) {
            return;
        }
        redo();
    }

    private void redo() {
        PopVideoChatHelper.getInstance().restart();
    }

    private void initView() {
        sdvCover = findViewById(R.id.sdv_dating_cover);
        tvName = findViewById(R.id.tv_dating_name);
        genderAndAgeView = findViewById(R.id.genderview_dating);
        tvPrice = findViewById(R.id.tv_price_dating);
        tvDelayTime = findViewById(R.id.tv_delay_time);
        findViewById(R.id.iv_end_call).setOnClickListener(this);
        findViewById(R.id.ll_pick_up).setOnClickListener(this);
        sdvCover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_end_call) {
            handUp();
        } else if (id == R.id.ll_pick_up || id == R.id.sdv_dating_cover) {
            pickUp();
        }
    }

    private void setCountDownText(int delayTime) {
        // Formats 5 seconds left as (5s).
        tvDelayTime.setText("(" + delayTime + "s)");
    }
}
