/*
 * Shows a popup menu of room actions centred just above a tapped view. showPopUp inflates the
 * layout, and initView routes every item's clicks back to this class and picks which items show,
 * and which icons and labels they use, from the current room state read through the RoomController
 * singleton. onClick passes each item to a BaseRoomHelper or RoomManager action or opens a screen,
 * and most items then close the popup. showPopUp must run first, because it sets the activity,
 * share listener and window that onClick and dismiss rely on; dismiss clears the window so that
 * repeated calls do nothing.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.MoreActionItemView;
import com.pelvonor.chat.modules.room.widgets.RoomAdminListDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;

/**
 * 直播间底部弹窗
 */
public class LiveRoomBottomPopupWindow implements IRoomBottomPopupWindow, View.OnClickListener {

    /**
     * Set by showPopUp; used as the context for the admin dialog and the background screen.
     */
    private Activity activity;
    /**
     * Non-null only between showPopUp and dismiss; dismiss checks it before closing.
     */
    private PopupWindow mPopupWindow;

    /**
     * Kept as a field so onClick can refresh the mic icon and label after toggling the mic.
     */
    private MoreActionItemView micView;

    /**
     * The share listener may be null; onClick checks it before calling.
     */
    public void showPopUp(Activity activity, View clickView, OnShareClickListener shareClickListener) {
        this.activity = activity;
        this.mOnShareClickListener = shareClickListener;
        // Inflated with no parent, so the popup is sized by the measure call below and not by
        // parent layout params.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_live_room_bottom, null, false);
        initView(contentView);

        // A focusable popup, so the popup receives touches and the back key rather than the window
        // beneath it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background is set so outside touches can dismiss the popup on platform versions that
        // need one for that.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.anim.bottom_in);

        mPopupWindow.setOutsideTouchable(true);
        // The popup is not laid out yet, so it is measured unconstrained to get the size that the
        // position below needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
// 获得PopupWindow布局的宽和高
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        // 获得点击View在屏幕上的位置
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // Centres the popup horizontally over clickView and places its bottom 4 dp above
        // clickView's top; e.g. view at (300,1500), 100 wide, popup 400x200, 4 dp as 12 px gives x
        // = 300-200+50 = 150, y = 1500-200-12 = 1288.
        mPopupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, location[0] - popupWidth / 2 + clickView.getWidth() / 2, location[1] - popupHeight - OtherUtils.dpToPx(4));
    }

    private void initView(View contentView) {
        View root = contentView.findViewById(R.id.root);
        View cameraView = contentView.findViewById(R.id.camera);
        View beautyView = contentView.findViewById(R.id.beauty);
        View shareView = contentView.findViewById(R.id.share);
        View adminView = contentView.findViewById(R.id.admin);
        View wheatView = contentView.findViewById(R.id.wheat);
        View action_update_bg = contentView.findViewById(R.id.action_update_bg);
        MoreActionItemView action_set_room_pwd = contentView.findViewById(R.id.action_set_room_pwd);
        ImageView videoView = contentView.findViewById(R.id.video);
        micView = contentView.findViewById(R.id.mic);

        cameraView.setOnClickListener(this);
        beautyView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        micView.setOnClickListener(this);
        adminView.setOnClickListener(this);
        wheatView.setOnClickListener(this);
        action_set_room_pwd.setOnClickListener(this);
        action_update_bg.setOnClickListener(this);

        // Without a room helper these items keep the visibility and images set in the layout.
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            wheatView.setVisibility(showHandUpIcon() ? View.VISIBLE : View.GONE);
            adminView.setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
            videoView.setVisibility(showVideoIcon() ? View.VISIBLE : View.GONE);
            // Camera and beauty appear only outside voice rooms, and there only for the anchor or
            // while video is playing.
            cameraView.setVisibility(!isVoiceRoom() && (isAnchor() || isVideoPlaying()) ? View.VISIBLE : View.GONE);
            beautyView.setVisibility(!isVoiceRoom() && (isAnchor() || isVideoPlaying()) ? View.VISIBLE : View.GONE);
            videoView.setImageResource(isVideoPlaying() ? R.drawable.live_more_video_on : R.drawable.live_more_video_off);
            micView.setImageResource(isMicOn() ? R.drawable.live_more_mic_on : R.drawable.live_more_mic_off);
            micView.setText(isMicOn() ? R.string.mute_voice : R.string.muted_voice);
            // Password and background items are for a voice-room anchor only; the label reads
            // "set" when getRoomPwd returns an empty string and "update" otherwise.
            if (isVoiceRoom() && isAnchor()) {
                action_set_room_pwd.setVisibility(View.VISIBLE);
                action_update_bg.setVisibility(View.VISIBLE);
                action_set_room_pwd.setText(TextUtils.isEmpty(getRoomPwd()) ? R.string.set_voice_room_pwd : R.string.update_voice_room_pwd);
            } else {
                action_set_room_pwd.setVisibility(View.GONE);
                action_update_bg.setVisibility(View.GONE);
            }
        }
        root.setBackgroundResource(R.drawable.room_more_pop_bg);
        // Mic visibility is decided even when there is no room helper: the anchor always sees it,
        // others only while RoomManager reports isJoinPublish.
        if (isAnchor()) {//不管公麦还是私麦
            micView.setVisibility(View.VISIBLE);
        } else {
            if (RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isJoinPublish()) {
                micView.setVisibility(View.VISIBLE);
            } else {
                micView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns false, so whenever a room helper exists the hand-up item is hidden.
     */
    private boolean showHandUpIcon() {
        return false;
    }

    /**
     * Returns false, so whenever a room helper exists the video item is hidden.
     */
    private boolean showVideoIcon() {
        return false;
    }


    /**
     * Every wired item lands here and is chosen by view id; all items except camera close the
     * popup afterwards.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_set_room_pwd:
                setVoiceRoomPwd();
                dismiss();
                break;
            case R.id.action_update_bg:
                setRoomBackground();
                dismiss();
                break;
            case R.id.admin:
                // Opens the admin list for the current room id.
                new RoomAdminListDialog(activity).show(activity, RoomController.getInstance().getRoomManager().getRoomId());
                dismiss();
                break;
            case R.id.share:
                if (mOnShareClickListener != null) {
                    mOnShareClickListener.onShareClick();
                }
                // Runs after the share callback, and closes the window without clearing the field.
                mPopupWindow.dismiss();
                break;
            case R.id.video:
                // The anchor passes -1 as the position; any other user passes the seat that the
                // room helper reports.
                switchVideo(isAnchor() ? -1 : RoomController.getInstance().getBaseRoomHelper().getSeat());
                dismiss();
                break;
            case R.id.mic: {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    // Reads the current state, stores the inverted value as the user's toggle,
                    // then applies the stored toggle, so one tap turns the mic on when it is off
                    // and off when it is on.
                    boolean micOn = isMicOn();
                    baseRoomHelper.setUserMicToggle(!micOn);
                    baseRoomHelper.toggleMic(baseRoomHelper.isUserMicToggle());
                    // Icon and label are read again after the toggle, before the popup closes.
                    micView.setImageResource(isMicOn() ? R.drawable.live_more_mic_on : R.drawable.live_more_mic_off);
                    micView.setText(isMicOn() ? R.string.mute_voice : R.string.muted_voice);
                }
                dismiss();
                break;
            }
            case R.id.camera: {
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    // Camera switches without closing the popup.
                    roomManager.switchCamera();
                }
                break;
            }
            case R.id.beauty: {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    // The beauty panel is reached through the room presenter's widgets helper.
                    baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
                }
                mPopupWindow.dismiss();
                break;
            }
            case R.id.wheat: {
                // Closes the mic of the current user, using the user id from the preferences.
                long accountId = PreferenceManager.getInstance().getUserId();
                RoomController.getInstance().getBaseRoomHelper().closeUserMic(accountId);
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Ends video if it is playing and starts it otherwise, at the given position; does nothing
     * when there is no room helper.
     */
    public void switchVideo(int position) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(position);
            } else {
                baseRoomHelper.startVideo(position);
            }
        }
    }

    @Override
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    /**
     * Room-type checks put the literal first, so a null room type gives false rather than
     * throwing.
     */
    private boolean isPartyRoom() {
        return "party".equals(RoomController.getInstance().getRoomManager().getRoomType());
    }

    private boolean isLiveRoom() {
        return "live".equals(RoomController.getInstance().getRoomManager().getRoomType());
    }

    private boolean isVoiceRoom() {
        return "voice".equals(RoomController.getInstance().getRoomManager().getRoomType());
    }

    private boolean isAnchor() {
        return RoomController.getInstance().isAnchor();
    }

    /**
     * This and the two state getters after it report false when there is no room helper.
     */
    private boolean isVideoPlaying() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isVideoPlaying();
        } else {
            return false;
        }
    }

    private boolean isOnMic() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isOnMic();
        } else {
            return false;
        }
    }

    private boolean isMicOn() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isMicOn();
        } else {
            return false;
        }
    }

    /**
     * Returns an empty string outside voice rooms or without a helper, which initView shows as the
     * "set password" label.
     */
    private String getRoomPwd() {
        if (isVoiceRoom()) {
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                return baseRoomHelper.getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().getLockedPassword();
            }
        }
        return "";
    }


    /**
     * Starts the seat view's lock-password flow; does nothing outside voice rooms or without a
     * helper.
     */
    private void setVoiceRoomPwd() {
        if (isVoiceRoom()) {
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                baseRoomHelper.getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setLockPwd();
            }
        }
    }

    /**
     * Opens the chat background screen with the "type" extra set to "speek", only in voice rooms.
     */
    private void setRoomBackground() {
        if (isVoiceRoom()) {
            Intent intent = new Intent(activity, ChatBackgroundActivity.class);
            intent.putExtra("type", "speek");
            activity.startActivity(intent);

        }
    }

    /**
     * Invoked when the share item is tapped.
     */
    public interface OnShareClickListener {
        void onShareClick();
    }

    /**
     * Set by showPopUp and may be null.
     */
    private OnShareClickListener mOnShareClickListener;

}
