/*
 * Binds the views every room screen shares under the root given to setRootView, so setRootView
 * must run before initViews, findViewById and initRoomGiftsManager. The horn banner is shown from
 * the room state on entry or from a later horn, and a handler hides it once the horn's remaining
 * seconds pass. The gift panel, motion panel and text input are made on first use and then reused.
 * They, the homepage and the beauty sheet all open on the activity of aRoomPresenter, which must
 * be set before any of them is called.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.widget.InputTextMsgDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomLabaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.stub.stream.StreamEngine;

/**
 * Binds the views of a room screen that every room type has (the message list, the horn banner)
 * below the root the presenter gives it; the room types add their own views.
 */
public abstract class AWidgetsHelper {
    /**
     * Its activity hosts every screen, panel and dialog opened here; nothing in this class assigns
     * it.
     */
    protected ARoomPresenter aRoomPresenter;
    private View rootView;
    private RoomMessageList roomMessageList;
    private RoomLabaView mRoomLaba;
    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;
    private GiftPickerDialogFragment giftPickerDialogFragment;
    private MotionDialogFragment motionDialogFragment;
    private InputTextMsgDialog inputTextMsgDialog;

    /**
     * hintHornRunnable is posted here, so the banner hides on the thread that built this helper.
     */
    private Handler handler = new Handler();

    /**
     * Sets the root that findViewById searches; subclasses then bind their views.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    protected void initViews() {
        roomMessageList = (RoomMessageList) findViewById(R.id.room_message_list);
        mRoomLaba = (RoomLabaView) findViewById(R.id.room_laba);
        roomGrandPrizeAnimationView = (RoomGrandPrizeAnimationView) findViewById(R.id.room_grand_prize_view);
        // The layout must hold iv_gift and iv_motion, since their views are used without a null
        // check.
        findViewById(R.id.iv_gift).setOnClickListener(v -> showGiftPickerView());
        findViewById(R.id.iv_motion).setOnClickListener(v -> showMotionPickerView());
    }

    public View findViewById(int id) {
        // Before setRootView the root is null, and this call throws.
        return rootView.findViewById(id);
    }

    /**
     * Where the gift effects of a room register their views.
     */
    public void initRoomGiftsManager() {
        RoomGiftsManager.getInstance().attach(rootView);
    }

    /**
     * Shows the horn that is running when the room is entered.
     */
    public void initHornView(RoomStateInfo state) {
        // A layout with no room_laba view leaves this null, so no horn is shown.
        if (getmRoomLaba() == null) {
            return;
        }
        try {
            String hornStr = state.getRoom_speaker();
            String room_speaker_end_in = state.getRoom_speaker_end_in();
            // Blank speaker text means no horn is running.
            if (hornStr == null || hornStr.trim().isEmpty()) {
                return;
            }
            //喇叭部分
            com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) JSON.parseObject(hornStr);
            // The horn's content is the string under "data"; its UI type follows whether the room
            // is a voice room.
            if (object != null && object.get("data") != null) {
                RoomHornEntity hornEntity = new RoomHornEntity(
                        RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                        String.valueOf(state.getId()),
                        object.getString("data")
                );
                // end_in is read as whole seconds; a null or non-numeric value throws, the catch
                // below takes it, and the horn is not shown.
                hornEntity.setEnd_in(Integer.valueOf(room_speaker_end_in));
                showHorn(hornEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHorn(RoomHornEntity mHornEntity) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null || roomManager.isCleanMode()) {
            // 如果处于纯净模式 无需展示
            return;
        }
        // Seconds become milliseconds: an end_in of 30 gives 30000 ms, both for the banner and for
        // the hide delay.
        int hornSeconds = mHornEntity.getEnd_in() * 1000;
        getmRoomLaba().setVisibility(View.VISIBLE);
        getmRoomLaba().showHorn(mHornEntity, hornSeconds);
        // Dropping the pending hide first lets a new horn restart the timer instead of being
        // hidden when an earlier horn ends.
        handler.removeCallbacks(hintHornRunnable);
        handler.postDelayed(hintHornRunnable, hornSeconds);
    }

    /**
     * Runs after the horn's time: the banner's content is destroyed and the view is taken off the
     * layout.
     */
    private Runnable hintHornRunnable = () -> {
        getmRoomLaba().destroy();
        getmRoomLaba().setVisibility(View.GONE);
    };

    public RoomLabaView getmRoomLaba() {
        return mRoomLaba;
    }

    public RoomMessageList getRoomMessageList() {
        return roomMessageList;
    }

    /**
     * A user tapped in the room: their homepage opens.
     */
    public void showUserInfoPopWindow(String uid, String nickname, String avatar) {
        Activity activity = aRoomPresenter.getActivity();
        Intent intent = new Intent(activity, HomepageActivity.class);
        // The uid is parsed as a long for the homepage extra; a non-numeric uid throws
        // NumberFormatException.
        intent.putExtra("uid", Long.parseLong(uid));
        activity.startActivity(intent);
    }

    /**
     * The beauty levels of the camera.
     */
    public void showBeautyPanel() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(aRoomPresenter.getActivity());
        // The item ids 0, 1 and 2 go straight to setBeautyLevel, so off, low and high are levels 0
        // to 2.
        builder.addItem(0, R.string.beauty_off);
        builder.addItem(1, R.string.beauty_low);
        builder.addItem(2, R.string.beauty_high);
        builder.setOnItemClickListener(id -> StreamEngine.getInstance().setBeautyLevel(id));
        builder.build().show();
    }

    /**
     * The room's gift panel, made once per room screen; it opens on the room's owner as the
     * recipient.
     */
    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        // Made once and kept, so every later call gets the same fragment with its presenter
        // already set.
        if (giftPickerDialogFragment == null) {
            giftPickerDialogFragment = new GiftPickerDialogFragment();
            giftPickerDialogFragment.setRoomPresenter(aRoomPresenter);
        }
        return giftPickerDialogFragment;
    }

    /** The gift button: the gift panel opens, and the grand-prize animation makes room for it. */
    public void showGiftPickerView() {
        // The host activity must be a FragmentActivity for this cast.
        FragmentActivity activity = (FragmentActivity) aRoomPresenter.getActivity();
        getGiftPickerDialogFragment().show(activity.getSupportFragmentManager(), "gift_picker", 0, "", "");
        // The grand-prize view is null when the layout has none.
        if (roomGrandPrizeAnimationView != null) {
            roomGrandPrizeAnimationView.toggleGiftPicker(true);
        }
    }

    public void hideGiftPickerView() {
        // Before the panel is first made there is nothing to hide.
        if (giftPickerDialogFragment != null) {
            giftPickerDialogFragment.hideGiftDialog();
        }
    }

    /** The motion button: the motion panel opens. */
    public void showMotionPickerView() {
        // Kept after the first opening, so the same fragment is shown each time.
        if (motionDialogFragment == null) {
            motionDialogFragment = new MotionDialogFragment();
        }
        motionDialogFragment.show(((FragmentActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "motion_picker");
    }

    public RoomGrandPrizeAnimationView getRoomGrandPrizeAnimationView() {
        return roomGrandPrizeAnimationView;
    }

    /** The room's text input, made once per room screen. */
    public InputTextMsgDialog getInputTextMsgDialog() {
        // Made on first request with the presenter's activity, then reused for the room screen.
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity());
        }
        return inputTextMsgDialog;
    }
}
