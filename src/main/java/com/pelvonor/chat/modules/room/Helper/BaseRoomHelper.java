package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.stub.im.RoomImChannel;
import com.pelvonor.stub.stream.StreamEngine;

import org.json.JSONObject;

/**
 * What the open room screen does with the server and the streaming engine: starting the show,
 * the mic and its seats, video, leaving. It holds the room's presenter and its PK helper.
 */
public class BaseRoomHelper {
    private Activity activity;
    private final ARoomPresenter presenter;
    private final PkRoomHelper pkRoomHelper;
    private TalkUserList micList;
    /**
     * The mic state the user chose (on or muted) while publishing.
     */
    private boolean userMicToggle = true;
    private boolean videoPlaying;

    public BaseRoomHelper(Activity activity, ARoomPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        this.pkRoomHelper = new PkRoomHelper(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ARoomPresenter getBaseRoomPresenter() {
        return presenter;
    }

    /**
     * Null unless this is a live room.
     */
    public LiveRoomPresenter getLiveRoomPresenter() {
        return presenter instanceof LiveRoomPresenter ? (LiveRoomPresenter) presenter : null;
    }

    /**
     * Null unless this is a voice room.
     */
    public VoiceRoomPresenter getVoiceRoomPresenter() {
        return presenter instanceof VoiceRoomPresenter ? (VoiceRoomPresenter) presenter : null;
    }

    public PkRoomHelper getPkRoomHelper() {
        return pkRoomHelper;
    }

    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    // ------------------------------------------------------------------ start / close

    public void showLoading() {
        PopLoading.getInstance().show(activity);
    }

    /**
     * Starts the anchor's show of the given type. The server refuses it while the room has no
     * cover; a start without a cover set in the panel showed the loading view, which is hidden on
     * the reply.
     */
    public void startLive(boolean setCover, String from, String startType) {
        String url = ApiUtils.getApiRoomStartLive("&type=" + startType);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!setCover) {
                PopLoading.getInstance().hide(activity);
            }
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            RoomStateInfo state = JSON.parseObject(response.toString(), RoomStateInfo.class);
            RoomController.getInstance().getRoomManager().setRoomStateInfo(state);
            StreamEngine.getInstance().startPublish(getRoomId());
            StreamEngine.getInstance().enableMic(userMicToggle);
            presenter.onLiveStarted();
        }, error -> {
            PopLoading.getInstance().hide(activity);
            MySingleton.showVolleyError(activity, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Closes the start-live panel of an anchor who came from their voice room.
     */
    public void closeFromVoice() {
        presenter.hideStartLive();
    }

    /**
     * Leaves the room: the server is told, the channel and streams stop.
     */
    public void onClose() {
        if (RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getBaseRoomHelper() != this) {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomOut("&id=" + getRoomId()), null,
                response -> {
                }, error -> {
        });
        MySingleton.getInstance().addToRequestQueue(request);
        RoomImChannel.getInstance().leave();
        RoomGiftsManager.getInstance().detach();
        GiftPickerView.clear();
        StreamEngine.getInstance().stopPublish();
        StreamEngine.getInstance().stopPlay();
        RoomController.getInstance().onRoomClosed(RoomController.getInstance().getRoomManager());
    }

    /** Whether gift effects play; the room has no switch for them, so they always do. */
    public boolean isEffectOn() {
        return true;
    }

    public void showBeautyPanel() {
        presenter.getWidgetsHelper().showBeautyPanel();
    }

    /**
     * No follow prompt is scheduled in this app, so there is none to take back.
     */
    public void removeShowFavAnchorDialogMsg() {
    }

    // ------------------------------------------------------------------ mic

    public void setUserMicToggle(boolean on) {
        userMicToggle = on;
    }

    public boolean isUserMicToggle() {
        return userMicToggle;
    }

    public void toggleMic(boolean on) {
        StreamEngine.getInstance().enableMic(on);
    }

    /**
     * The user publishes with the mic open.
     */
    public boolean isMicOn() {
        return StreamEngine.getInstance().isPublishing() && StreamEngine.getInstance().isMicEnabled();
    }

    public boolean isOnMic() {
        return getSeat() >= 0;
    }

    /**
     * The user's seat on the voice room's mic (0-based), or -1.
     */
    public int getSeat() {
        long me = PreferenceManager.getInstance().getUserId();
        if (micList != null && micList.getTalk_user() != null) {
            for (int i = 0; i < micList.getTalk_user().size(); i++) {
                if (micList.getTalk_user().get(i).getUid() == me) {
                    return i;
                }
            }
        }
        return -1;
    }

    public TalkUserList getMicList() {
        return micList;
    }

    /**
     * A new list of mic users (from entering or from the channel): the user publishes while on
     * it, and the seats are redrawn.
     */
    public void setMicList(TalkUserList micList) {
        this.micList = micList;
        if (!RoomController.getInstance().isAnchor()) {
            if (isOnMic() && !StreamEngine.getInstance().isPublishing()) {
                StreamEngine.getInstance().startPublish(getRoomId() + "_" + PreferenceManager.getInstance().getUserId());
                StreamEngine.getInstance().enableMic(userMicToggle);
            } else if (!isOnMic() && StreamEngine.getInstance().isPublishing()) {
                StreamEngine.getInstance().stopPublish();
            }
        }
        presenter.onMicListChanged(micList);
    }

    /**
     * Takes a seat (a listener on a free-talk room, or the anchor putting a requester up).
     */
    public void doUpMic(long uid) {
        micRequest(ApiUtils.getApiRoomUpMic("&id=" + getRoomId() + "&uid=" + uid));
    }

    /**
     * Leaves a seat (one's own, or the anchor taking someone down).
     */
    public void closeUserMic(long uid) {
        micRequest(ApiUtils.getApiRoomDownMic("&id=" + getRoomId() + "&uid=" + uid));
    }

    private void micRequest(String url) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            setMicList(JSON.parseObject(response.toString(), TalkUserList.class));
        }, error -> MySingleton.showVolleyError(activity, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    // ------------------------------------------------------------------ video (mic users)

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public void startVideo(int position) {
        videoPlaying = true;
    }

    public void endVideo(int position) {
        videoPlaying = false;
    }

    /**
     * Reads the mic list that the room reply carries.
     */
    public void initMicList(JSONObject roomReply) {
        if (roomReply.has("talk_user")) {
            setMicList(JSON.parseObject(roomReply.toString(), TalkUserList.class));
        }
    }
}
