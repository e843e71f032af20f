package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.common.share.GalaShareDialog;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.widget.LiveRoomBottomPopupWindow;
import com.pelvonor.chat.modules.protect.WardDialogFragment;
import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.PkAnswerDialog;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.luckybag.LuckyBagDialog;
import com.pelvonor.chat.modules.turntable.AppTurntableDialog;
import com.pelvonor.chat.modules.luckybag.LuckyBagDialog;

/**
 * Runs one room screen of a type (live or voice): builds its views once the room state is known,
 * and passes the room's channel messages to them.
 */
public abstract class ARoomPresenter {
    /**
     * Channel message types: a friend's PK invite; the room's audience; a fan club reviewed or
     * joined; the room's club settings changed; a horn blown in the room ({uid, nickname, content, end_in}).
     */
    public static final String MSG_PK_APPLY = "pk_apply";
    public static final String MSG_ROOM_USER_LIST = "room_user_list";
    public static final String MSG_CLUB_REVIEW = "club_review";
    public static final String MSG_CLUB_JOIN = "club_join";
    public static final String MSG_ROOM_UPDATE = "room_update";
    public static final String MSG_ROOM_SPEAKER = "room_speaker";

    protected final Activity activity;
    private StartLiveLayout startLiveLayout;

    public ARoomPresenter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract AWidgetsHelper getWidgetsHelper();

    /**
     * Inflates the room's layout into the container and fills it from the room state.
     */
    public abstract void initRoom(ViewGroup container, RoomStateInfo state);

    /**
     * The bottom bar: the more-menu, the games the room offers (turntable, lucky bag), leaving; and
     * the anchor bar's guard entry.
     */
    protected void initBottomBar(RoomStateInfo state) {
        // The more-menu's share shares the room, i.e. its owner.
        getWidgetsHelper().findViewById(R.id.iv_more).setOnClickListener(v ->
                new LiveRoomBottomPopupWindow().showPopUp(activity, v, () -> GalaShareDialog.newInstance(state.getId())
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), "room_share")));
        View turntable = getWidgetsHelper().findViewById(R.id.iv_turntable);
        turntable.setVisibility(state.getShow_turnplate() == 1 ? View.VISIBLE : View.GONE);
        turntable.setOnClickListener(v -> new AppTurntableDialog(activity).show());
        View luckyBag = getWidgetsHelper().findViewById(R.id.iv_lucky_bag);
        luckyBag.setVisibility(state.getShow_lucky_bag() == 1 ? View.VISIBLE : View.GONE);
        luckyBag.setOnClickListener(v -> new LuckyBagDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), "lucky_bag"));
        getWidgetsHelper().findViewById(R.id.iv_close_room).setOnClickListener(v -> activity.finish());
        getWidgetsHelper().findViewById(R.id.tv_ward).setOnClickListener(v -> new WardDialogFragment(activity).show(String.valueOf(state.getId()),
                state.getNickname(), state.getAvatar(), String.valueOf(CreateInType.ROOM.getValue())));
    }

    /**
     * One message of the room's channel.
     */
    public void onImMessage(String type, String data) {
        if (MSG_PK_APPLY.equals(type)) {
            PkAnswerDialog dialog = new PkAnswerDialog(activity);
            dialog.show();
            dialog.setInfo(new PKApplyEntity(CommonChatEntity.UIType.VIDEO, RoomController.getInstance().getRoomManager().getRoomId(), data));
        } else if (MSG_ROOM_SPEAKER.equals(type)) {
            RoomHornEntity horn = new RoomHornEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                    RoomController.getInstance().getRoomManager().getRoomId(), data);
            horn.setEnd_in(JSON.parseObject(data).getIntValue("end_in"));
            getWidgetsHelper().showHorn(horn);
        } else if (getWidgetsHelper().getRoomMessageList() != null) {
            getWidgetsHelper().getRoomMessageList().onRoomMessage(type, data);
        }
    }

    /**
     * The anchor's own room before the show starts: the start-live panel over it.
     */
    public void showStartLive(ViewGroup container, String from) {
        container.setVisibility(View.VISIBLE);
        startLiveLayout = new StartLiveLayout(activity, container);
        startLiveLayout.setFrom(from);
    }

    public void hideStartLive() {
        if (startLiveLayout != null) {
            startLiveLayout.setVisibility(View.GONE);
        }
    }

    public StartLiveLayout getStartLiveLayout() {
        return startLiveLayout;
    }

    public void onLiveStarted() {
        hideStartLive();
    }

    public void onMicListChanged(TalkUserList micList) {
    }
}
