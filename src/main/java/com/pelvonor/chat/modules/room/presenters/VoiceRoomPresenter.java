/*
 * Drives a voice room screen. initRoom inflates the voice layout, hands it to the
 * VoiceWidgetsHelper, and fills the queue flag, background, favourite button, audience list and
 * bottom bar from the room state. Getting onto the mic has two sides: a listener calls
 * doRequestMic, which shows a waiting face once the server response passes its check, and the
 * anchor's screen reveals a connect prompt when a mic_request message arrives. talk_list messages
 * are stored as the BaseRoomHelper's mic list. onMicListChanged redraws the seats and hides the
 * waiting face once that helper reports the user on the mic.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ClubData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomUserList;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * A voice room: the seats of its mic, its top bar, and how listeners get onto the mic.
 */
public class VoiceRoomPresenter extends ARoomPresenter {
    /**
     * Channel message types of a voice room: the mic users changed; a listener asks for the mic.
     */
    public static final String MSG_TALK_LIST = "talk_list";
    public static final String MSG_MIC_REQUEST = "mic_request";

    private final VoiceWidgetsHelper widgetsHelper;

    public VoiceRoomPresenter(Activity activity) {
        super(activity);
        widgetsHelper = new VoiceWidgetsHelper(this);
    }

    @Override
    public VoiceWidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }

    @Override
    public void initRoom(ViewGroup container, RoomStateInfo state) {
        View root = LayoutInflater.from(activity).inflate(R.layout.room_voice_layout, container, true);
        widgetsHelper.setRootView(root);
        widgetsHelper.initRoomGiftsManager();
        widgetsHelper.initHornView(state);
        // A queue value of 1 means the room's mic queue is open; any other value, including 0,
        // counts as closed.
        widgetsHelper.setOpenQueue(state.getQueue() == 1);
        // A null or empty background leaves the layout's own background; otherwise the stored path
        // is turned into a full file URL before it is shown.
        if (state.getRoom_background() != null && !state.getRoom_background().isEmpty()) {
            OtherUtils.displayImage(activity, OtherUtils.getFileUrl(state.getRoom_background()), widgetsHelper.getIvVoiceRoomBg());
        }
        // The favourite button is hidden both when the room is already a favourite and for the
        // anchor in their own room, so only visitors who have not saved the room see it.
        widgetsHelper.getIv_fav().setVisibility(state.is_fav() || RoomController.getInstance().isAnchor() ? View.GONE : View.VISIBLE);
        VoiceRoomUserList roomUserList = widgetsHelper.getRoomUserList();
        roomUserList.initData();
        roomUserList.initFansData(state.getId());
        initBottomBar(state);
    }

    /**
     * Asks the anchor for a seat; the user's face shows as waiting until the anchor answers.
     */
    public void doRequestMic(String roomId, long uid) {
        // The room id and uid go as query text appended to the request-mic endpoint; for example
        // room 1001 and uid 42 give "&id=1001&uid=42".
        String url = ApiUtils.getApiRoomRequestMic("&id=" + roomId + "&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // When showErrorCode returns true the handler stops here, so the waiting face only
            // shows after a response that passes that check.
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            widgetsHelper.getSdv_wait_up_mic_avatar().setVisibility(View.VISIBLE);
            widgetsHelper.getIv_wait_up_mic_icon().setVisibility(View.VISIBLE);
        }, error -> MySingleton.showVolleyError(activity, error));
        // A five-second timeout with zero retries: a failed request is reported once through
        // showVolleyError and never sent again, so the server does not get a second mic request
        // from a retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onMicListChanged(TalkUserList micList) {
        widgetsHelper.getVoiceRoomSeatView().setMicList(micList);
        // The seats are redrawn on every change, but the waiting face is only cleared once the
        // user is on the mic; through other changes it stays shown.
        if (RoomController.getInstance().getBaseRoomHelper().isOnMic()) {
            widgetsHelper.getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
            widgetsHelper.getIv_wait_up_mic_icon().setVisibility(View.GONE);
        }
    }

    @Override
    public void onImMessage(String type, String data) {
        VoiceRoomUserList roomUserList = widgetsHelper.getRoomUserList();
        switch (type) {
            case MSG_ROOM_USER_LIST: {
                JSONObject json = JSON.parseObject(data);
                roomUserList.refreshUserList(json.getIntValue("count"), data);
                roomUserList.updateAllOnline(json.getString("view_count"));
                break;
            }
            case MSG_TALK_LIST:
                // The payload is parsed whole into a TalkUserList and stored on the
                // BaseRoomHelper; the seats themselves are redrawn in onMicListChanged.
                RoomController.getInstance().getBaseRoomHelper().setMicList(JSON.parseObject(data, TalkUserList.class));
                break;
            case MSG_MIC_REQUEST:
                // Only the anchor reacts; on listeners' screens the message is ignored. The prompt
                // shows the newest requester's avatar and replaces any earlier one.
                if (RoomController.getInstance().isAnchor()) {
                    JSONObject requester = JSON.parseObject(data);
                    widgetsHelper.getConnectMicLayout().setVisibility(View.VISIBLE);
                    widgetsHelper.getConnectMicAvatar().setImageURI(OtherUtils.getFileUrl(requester.getString("avatar")));
                }
                break;
            case MSG_CLUB_REVIEW: {
                ClubData club = JSON.parseObject(data, ClubData.class);
                // As in the live room, the last argument false is fixed for reviews that come from
                // the channel.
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
                // Other types go to the base class, which handles PK invites and horns and passes
                // the rest to the room message list.
                super.onImMessage(type, data);
                break;
        }
    }
}
