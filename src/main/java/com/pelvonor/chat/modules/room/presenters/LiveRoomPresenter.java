/*
 * Drives a live room screen. initRoom inflates the live layout into the container and attaches it
 * to the WidgetsHelper, then sets up gifts, the horn view, the audience list and the bottom bar
 * from the server's room state. Channel messages arrive in onImMessage. It routes audience counts,
 * anchor PK invites, PK start and end, and club changes to the audience list or to the PK helper
 * reached through RoomController. Any other type goes to the base class. Every message is dropped
 * while the helper has no audience list.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.ClubData;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * A live room: the anchor's video, its top bar, the PK bar and the bottom bar.
 */
public class LiveRoomPresenter extends ARoomPresenter {
    /**
     * Channel message types of a live room: an anchor's PK invite, a PK started or ended.
     */
    public static final String MSG_PK_CONN = "pk_conn";
    public static final String MSG_PK_START = "pk_start";
    public static final String MSG_PK_END = "pk_end";

    private final WidgetsHelper widgetsHelper;

    public LiveRoomPresenter(Activity activity) {
        super(activity);
        // The helper is built once here and kept for the presenter's life; it only gets its views
        // later, when initRoom passes it the inflated root.
        widgetsHelper = new WidgetsHelper(this);
    }

    @Override
    public WidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }

    @Override
    public void initRoom(ViewGroup container, RoomStateInfo state) {
        // With attachToRoot true the layout is added to the container at once, and inflate returns
        // the container itself, which then serves as the helper's root.
        View root = LayoutInflater.from(activity).inflate(R.layout.room_live_layout, container, true);
        // The root has to be set before the init calls below, since they find their views through
        // it.
        widgetsHelper.setRootView(root);
        widgetsHelper.initRoomGiftsManager();
        widgetsHelper.initHornView(state);
        // The audience list loads its own data first, then the fans of the room keyed by
        // state.getId().
        RoomUserList roomUserList = widgetsHelper.getRoomUserList();
        roomUserList.initData();
        roomUserList.initFansData(state.getId());
        initBottomBar(state);
    }

    @Override
    public void onImMessage(String type, String data) {
        RoomUserList roomUserList = widgetsHelper.getRoomUserList();
        // No audience list means every message is dropped, not queued, including PK messages and
        // the types the base class would handle.
        if (roomUserList == null) {
            return;
        }
        switch (type) {
            case MSG_ROOM_USER_LIST: {
                // The payload carries both a count and a view_count text; for example
                // {"count":12,"view_count":"150"} refreshes the list with 12 and shows 150 as the
                // total online, and a missing count reads as 0.
                JSONObject json = JSON.parseObject(data);
                roomUserList.refreshUserList(json.getIntValue("count"), data);
                roomUserList.updateAllOnline(json.getString("view_count"));
                break;
            }
            case MSG_PK_CONN:
                roomUserList.handleInvitePk(data);
                break;
            case MSG_PK_START:
                // PK start and end go to the PK helper of the room-wide BaseRoomHelper, not to
                // this presenter's widgets; the start payload is parsed whole into a PKInfo.
                RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().startPk(JSON.parseObject(data, PKInfo.class));
                break;
            case MSG_PK_END:
                RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().endPk();
                break;
            case MSG_CLUB_REVIEW: {
                ClubData club = JSON.parseObject(data, ClubData.class);
                // The review's name, state and number go to the list, with the last argument fixed
                // to false for reviews that come from the channel.
                roomUserList.refreshReviewClub(club.getName(), club.getState(), club.getNumber(), false);
                break;
            }
            case MSG_CLUB_JOIN:
                roomUserList.refreshJoinClubNotice(JSON.parseObject(data).getString("number"));
                break;
            case MSG_ROOM_UPDATE:
                roomUserList.roomUpdate(JSON.parseObject(data, RoomUpdate.class));
                break;
            default:
                // Types not handled here, such as pk_apply and room_speaker, fall to the base
                // class, which passes any type it does not know on to the room message list.
                super.onImMessage(type, data);
                break;
        }
    }
}
