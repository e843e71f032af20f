package com.pelvonor.chat.modules.room.Helper;

import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.widget.PKAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.PKLevelView;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;

/**
 * The live room's views: its top bar (with the follow button and the fan club entry), the horn
 * banner and the PK bar that a PK shows.
 */
public class WidgetsHelper extends AWidgetsHelper {
    private RoomUserList roomUserList;
    private View pkLayout;
    private PKAnimationView pkAnimationView;
    private PKLevelView pkLevelLeft;
    private PKLevelView pkLevelRight;
    private final Handler handler = new Handler();
    private final Runnable hintHornRunnable = () -> {
        getmRoomLaba().destroy();
        getmRoomLaba().setVisibility(View.GONE);
    };

    public WidgetsHelper(LiveRoomPresenter presenter) {
        this.aRoomPresenter = presenter;
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        roomUserList = (RoomUserList) findViewById(R.id.users_container);
        roomUserList.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        pkLayout = findViewById(R.id.pk_layout);
        pkAnimationView = (PKAnimationView) findViewById(R.id.pk_animation_view);
        pkLevelLeft = (PKLevelView) findViewById(R.id.pk_level_left);
        pkLevelRight = (PKLevelView) findViewById(R.id.pk_level_right);
    }

    public RoomUserList getRoomUserList() {
        return roomUserList;
    }

    /**
     * The follow button of the top bar.
     */
    public View getIv_fav() {
        return roomUserList.findViewById(R.id.button_Fav);
    }

    /**
     * The fan club entry of the top bar.
     */
    public View getViewFans() {
        return roomUserList.findViewById(R.id.fansGroupLayout);
    }

    /**
     * The horn running when the room is entered, as the voice room shows it.
     */
    @Override
    public void initHornView(RoomStateInfo state) {
        try {
            JSONObject object = JSON.parseObject(state.getRoom_speaker());
            if (object != null && object.get("data") != null) {
                RoomHornEntity hornEntity = new RoomHornEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(state.getId()), object.getString("data"));
                hornEntity.setEnd_in(Integer.valueOf(state.getRoom_speaker_end_in()));
                showHorn(hornEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the horn in the banner for its end_in seconds; a newer horn restarts the time.
     */
    @Override
    public void showHorn(RoomHornEntity hornEntity) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null || roomManager.isCleanMode()) return;
        int hornSeconds = hornEntity.getEnd_in() * 1000;
        getmRoomLaba().setVisibility(View.VISIBLE);
        getmRoomLaba().showHorn(hornEntity, hornSeconds);
        handler.removeCallbacks(hintHornRunnable);
        handler.postDelayed(hintHornRunnable, hornSeconds);
    }

    public void showPk(PKInfo pkInfo) {
        pkLayout.setVisibility(View.VISIBLE);
        pkLevelLeft.setData(pkInfo.getInfo1().getPk_level_icon(), pkInfo.getInfo1().getPk_level_name(), pkInfo.getInfo1().getPk_level_star());
        pkLevelRight.setData(pkInfo.getInfo2().getPk_level_icon(), pkInfo.getInfo2().getPk_level_name(), pkInfo.getInfo2().getPk_level_star());
        pkAnimationView.setData(pkInfo);
        pkAnimationView.playAnimation(false);
    }

    public void hidePk() {
        pkAnimationView.stopAnimation();
        pkLayout.setVisibility(View.GONE);
    }
}
