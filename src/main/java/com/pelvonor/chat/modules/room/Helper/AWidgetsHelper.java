package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.widget.InputTextMsgDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomLabaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.stub.stream.StreamEngine;

/**
 * Binds the views of a room screen that every room type has (the message list, the horn banner)
 * below the root the presenter gives it; the room types add their own views.
 */
public abstract class AWidgetsHelper {
    protected ARoomPresenter aRoomPresenter;
    private View rootView;
    private RoomMessageList roomMessageList;
    private RoomLabaView mRoomLaba;
    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;
    private GiftPickerDialogFragment giftPickerDialogFragment;
    private MotionDialogFragment motionDialogFragment;
    private InputTextMsgDialog inputTextMsgDialog;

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
        findViewById(R.id.iv_gift).setOnClickListener(v -> showGiftPickerView());
        findViewById(R.id.iv_motion).setOnClickListener(v -> showMotionPickerView());
    }

    public View findViewById(int id) {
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
    }

    public void showHorn(RoomHornEntity hornEntity) {
    }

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
        intent.putExtra("uid", Long.parseLong(uid));
        activity.startActivity(intent);
    }

    /**
     * The beauty levels of the camera.
     */
    public void showBeautyPanel() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(aRoomPresenter.getActivity());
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
        if (giftPickerDialogFragment == null) {
            giftPickerDialogFragment = new GiftPickerDialogFragment();
            giftPickerDialogFragment.setRoomPresenter(aRoomPresenter);
        }
        return giftPickerDialogFragment;
    }

    /** The gift button: the gift panel opens, and the grand-prize animation makes room for it. */
    public void showGiftPickerView() {
        FragmentActivity activity = (FragmentActivity) aRoomPresenter.getActivity();
        getGiftPickerDialogFragment().show(activity.getSupportFragmentManager(), "gift_picker", 0, "", "");
        if (roomGrandPrizeAnimationView != null) {
            roomGrandPrizeAnimationView.toggleGiftPicker(true);
        }
    }

    public void hideGiftPickerView() {
        if (giftPickerDialogFragment != null) {
            giftPickerDialogFragment.hideGiftDialog();
        }
    }

    /** The motion button: the motion panel opens. */
    public void showMotionPickerView() {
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
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity());
        }
        return inputTextMsgDialog;
    }
}
