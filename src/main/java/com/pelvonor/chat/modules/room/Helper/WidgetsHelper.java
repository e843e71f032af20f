/*
 * Binds the live room's top bar and PK bar views once a root view is given, and shows or hides the
 * PK bar on request. setRootView must come before any other call, because every field is found in
 * initViews and stays null until then. PkRoomHelper calls showPk and hidePk and switches the top
 * bar between PK and live mode around them.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.view.View;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.modules.chatroom.widget.PKAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.PKLevelView;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;

/**
 * The live room's views: its top bar (with the follow button and the fan club entry) and the PK
 * bar that a PK shows.
 */
public class WidgetsHelper extends AWidgetsHelper {
    private RoomUserList roomUserList;
    private View pkLayout;
    private PKAnimationView pkAnimationView;
    private PKLevelView pkLevelLeft;
    private PKLevelView pkLevelRight;

    public WidgetsHelper(LiveRoomPresenter presenter) {
        this.aRoomPresenter = presenter;
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        // initViews runs after super.setRootView so that its lookups search the new root.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        roomUserList = (RoomUserList) findViewById(R.id.users_container);
        // The cast always holds because the only constructor takes a LiveRoomPresenter.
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
        // Looked up inside the top bar on each call, so this works only after initViews has set
        // roomUserList.
        return roomUserList.findViewById(R.id.button_Fav);
    }

    /**
     * The fan club entry of the top bar.
     */
    public View getViewFans() {
        return roomUserList.findViewById(R.id.fansGroupLayout);
    }

    public void showPk(PKInfo pkInfo) {
        pkLayout.setVisibility(View.VISIBLE);
        // info1 fills the left level badge and info2 the right one, so both must be non-null or
        // this throws.
        pkLevelLeft.setData(pkInfo.getInfo1().getPk_level_icon(), pkInfo.getInfo1().getPk_level_name(), pkInfo.getInfo1().getPk_level_star());
        pkLevelRight.setData(pkInfo.getInfo2().getPk_level_icon(), pkInfo.getInfo2().getPk_level_name(), pkInfo.getInfo2().getPk_level_star());
        pkAnimationView.setData(pkInfo);
        pkAnimationView.playAnimation(false);
    }

    public void hidePk() {
        // The animation is stopped before the bar is hidden so that it does not keep running
        // unseen.
        pkAnimationView.stopAnimation();
        pkLayout.setVisibility(View.GONE);
    }
}
