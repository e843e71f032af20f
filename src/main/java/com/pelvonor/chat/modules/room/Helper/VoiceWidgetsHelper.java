/*
 * Wires up the voice-room widgets once a root view is supplied: setRootView runs initViews, which
 * looks up the seat view, mic controls, award views, follow button and check-in icon and attaches
 * their click handlers. The handlers read room and user state from the RoomController singleton
 * and PreferenceManager. Mic actions go to the BaseRoomHelper or the VoiceRoomPresenter. Check-in
 * and follow are Volley requests whose success handlers update the shared RoomStateInfo and hide
 * the button that started them, and the check-in request can pass through a captcha dialog and
 * resend itself with the result.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallBoomAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomMyHandleListener;
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomUserList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.CurrentConnectMicListDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Voice-room form of AWidgetsHelper; every view field stays null until setRootView has run
 * initViews, so the getters return null before that.
 */
public class VoiceWidgetsHelper extends AWidgetsHelper {

    private SimpleDraweeView user_sign_in;

    private ImageView ivVoiceRoomBg;

    private VoiceRoomSeatView voiceRoomSeatView;


    private View up_mic;
    private ImageView iv_up_mic;
    private ConstraintLayout connectMicLayout;
    private SimpleDraweeView connectMicAvatar;
    private SimpleDraweeView sdv_wait_up_mic_avatar;
    private View iv_wait_up_mic_icon;
    private View viewFans;
    private View iv_fav;


    private VoiceRoomUserList roomUserList;



    private View roomAwardLayout;
    private DragonBallBoomAnimationView dragonBallBoomAnimationView;

    private RoomCommonAwardView room_common_award_view_big;


    /**
     * Written by setOpenQueue; while true, a non-anchor tapping up_mic always sends a mic request
     * rather than taking a seat directly.
     */
    private boolean isOpenQueue = false;

    private RoomFansGroupDialog fansGroupDialog;


    /**
     * The presenter supplies the Activity for dialogs and is cast to VoiceRoomPresenter in
     * getRoomUserList, so it must be one by the time that list is used.
     */
    public VoiceWidgetsHelper(ARoomPresenter presenter) {
        super();
        this.aRoomPresenter = presenter;
    }

    @Override
    public void setRootView(View rootView) {
        // initViews calls findViewById, so it has to run after the base class has stored the root
        // view.
        super.setRootView(rootView);
        initViews();
    }


    @Override
    protected void initViews() {
        super.initViews();

        ivVoiceRoomBg = (ImageView) findViewById(R.id.iv_voice_room_bg);
        voiceRoomSeatView = (VoiceRoomSeatView) findViewById(R.id.voice_seat_view);
        // Handles a tap on the current user's own seat with a bottom sheet: id 1 toggles the mic,
        // with its label chosen from the live mic state; id 3 leaves the mic; id 4 opens the
        // user's own homepage.
        voiceRoomSeatView.setRoomMyHandleListener(new RoomMyHandleListener() {

            @Override
            public void onMyClikeHandle() {
                Activity activity = aRoomPresenter.getActivity();
                // Read once when the seat is tapped and captured by the item handler for ids 3 and
                // 4.
                long uid = PreferenceManager.getInstance().getUserId();

                BSheetDialog.Builder builder = BSheetDialog.Builder(activity);
                builder.addItem(1, isMicOn() ? R.string.mute_voice : R.string.muted_voice);
                builder.addItem(3, R.string.down_mic);
                builder.addItem(4, R.string.view_homepage);
                builder.showCancelItem(false);
                // The branches are separate ifs, but each click delivers one id, so at most one
                // branch runs.
                builder.setOnItemClickListener((id) -> {
                    if (id == 1) {
                        toggleMic();
                    }
                    if (id == 3) {
                        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                    }
                    if (id == 4) {
                        Intent intent2 = new Intent(activity, HomepageActivity.class);
                        intent2.putExtra("uid", uid);
                        activity.startActivity(intent2);
                    }
                });
                builder.build().show();
            }
        });

        roomAwardLayout = findViewById(R.id.room_award_layout);
        dragonBallBoomAnimationView = (DragonBallBoomAnimationView) findViewById(R.id.dragonBallBoom);
        room_common_award_view_big = (RoomCommonAwardView) findViewById(R.id.room_common_award_view_big);
        // Registers the big award view with the gift manager; initRoomGiftsManager registers it
        // again after the base set-up.
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(room_common_award_view_big);

        up_mic = findViewById(R.id.up_mic);
        // The anchor gets the list of users waiting for the mic. Any other user must first pass
        // the audio-permission check. After that, an open queue or a room in ROOM_WANT_TALK sends
        // a mic request, and any other case calls doUpMic directly. For example, with the queue
        // closed and a room in any other state, the user goes straight onto the mic.
        up_mic.setOnClickListener(view -> {
            try {
                if (RoomController.getInstance().isAnchor()) {
                    new CurrentConnectMicListDialog(aRoomPresenter.getActivity()).show(aRoomPresenter.getActivity());
                } else {
                    // The cast requires the Activity to be a BaseActivity; a ClassCastException
                    // here, or a null manager or helper further on, is caught below, so the tap
                    // simply does nothing.
                    if (!RoomController.checkAudioPermissions((BaseActivity) aRoomPresenter.getActivity())) {
                        return;
                    }

                    if (isOpenQueue) {
                        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                                .doRequestMic(RoomController.getInstance().getRoomManager().getRoomId(),
                                        PreferenceManager.getInstance().getUserId());
                    } else {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null && roomManager.getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
                            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                                    .doRequestMic(RoomController.getInstance().getRoomManager().getRoomId(),
                                            PreferenceManager.getInstance().getUserId());
                        } else {
                            RoomController.getInstance().getBaseRoomHelper().doUpMic(PreferenceManager.getInstance().getUserId());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        iv_up_mic = (ImageView) findViewById(R.id.iv_up_mic);
        connectMicLayout = (ConstraintLayout) findViewById(R.id.connectMicLayout);
        connectMicAvatar = (SimpleDraweeView) findViewById(R.id.connectMicAvatar);

        sdv_wait_up_mic_avatar = (SimpleDraweeView) findViewById(R.id.sdv_wait_up_mic_avatar);
        // Shows the logged-in user's own avatar in the waiting-for-mic slot.
        sdv_wait_up_mic_avatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        iv_wait_up_mic_icon = findViewById(R.id.iv_wait_up_mic_icon);

        iv_fav = findViewById(R.id.iv_fav);
        iv_fav.setOnClickListener(view -> {
            doFav();
        });

        viewFans = findViewById(R.id.fansGroupLayout);

        user_sign_in = (SimpleDraweeView) findViewById(R.id.user_sign_in);
        initSignIn();
    }

    /**
     * The check-in icon is shown only when the room state's flag equals "1"; any other value, null
     * included, leaves the visibility set by the layout. A null room state throws inside the try
     * and is only printed.
     */
    private void initSignIn() {
        try {
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                user_sign_in.setVisibility(View.VISIBLE);

                // Builds a "res" scheme URI from the drawable's resource id so Fresco can autoplay
                // the animated resource. Passing the old controller lets Fresco reuse it.
                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.live_sign)).build())
                        .setAutoPlayAnimations(true).setOldController(user_sign_in.getController()).build();

                user_sign_in.setController(draweeController);

                // A 300 ms guard on the icon and a 1000 ms guard on the confirm button limit
                // repeated taps. Confirming calls initSign with empty strings, so the first
                // request carries no captcha parameters.
                user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        OtherUtils.clickAnimation(user_sign_in);
                        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                                .setTitle(MyApplication.getInstance().getTopAct().getString(R.string.sign_in))
                                .setText(MyApplication.getInstance().getTopAct().getString(R.string.will_get_diamond_rewards))
                                .setNoText(MyApplication.getInstance().getTopAct().getString(R.string.cancel))
                                .setYesText(MyApplication.getInstance().getTopAct().getString(R.string.confirm))
                                .setYesClickListener(new NoDoubleClickListener(1000) {
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                        initSign("", "", "", "", "");
                                    }
                                }).show(MyApplication.getInstance().getTopAct());
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the check-in request. It is called first with all arguments empty, and again from the
     * captcha callback with real values. A non-empty appid is the only switch for the c_
     * parameters. For example, room id 42 with no captcha gives "&id=42" before ApiUtils turns it
     * into the full URL.
     */
    private void initSign(String appid, String ticket, String randstr, String route, String key) {
        String apiUrl = "&id=" + getRoomId();
        if (!TextUtils.isEmpty(appid)) {
            apiUrl = apiUrl + "&c_id=" + appid + "&c_route=" + route + "&c_key=" + key + "&c_ticket=" + ticket + "&c_rand=" + randstr;
        }
        apiUrl = ApiUtils.getApiRoomCheckIn(apiUrl);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The error path needs "status" present and not "ok" and an "err_code"
                    // present. Any other response, including one with no "status", is treated as a
                    // successful check-in.
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        // The route and key from err_msg_detail are carried through the captcha
                        // dialog into the retry, so the resent request echoes what the server
                        // asked for. Each further need_captcha reply starts another captcha round.
                        if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                            JSONObject msg_detail = response.getJSONObject("err_msg_detail");
                            String route = msg_detail.getString("route");
                            String key = msg_detail.getString("key");

                            MySingleton.getInstance().showTCaptchaDialog(MyApplication.getInstance().getTopAct(), "", route, key, new CaptchaListener() {
                                @Override
                                public void onSuccess(String appid, String ticket, String randstr) {
                                    initSign(appid, ticket, randstr, route, key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), response);
                        }
                    } else {
                        // On success the local flag is set to "0" and the icon hidden, so a later
                        // initSignIn against this same room state would not show it again.
                        SignSuccessBean responses = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        RoomSignInDialog roomSignInDialog = new RoomSignInDialog(MyApplication.getInstance().getTopAct(), responses);
                        roomSignInDialog.show();
                        getRoomStateInfo().setRoom_show_check_in("0");
                        user_sign_in.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts are reported on the top Activity. The icon stays
                // visible, so the user can try again.
                MySingleton.showVolleyError(MyApplication.getInstance().getTopAct(), error);
            }
        });

        // 5000 ms timeout with zero retries, so each call sends the check-in at most once; the
        // backoff multiplier has no effect without retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private String getRoomId() {
        // Assumes the room manager is present; a null one throws a NullPointerException here.
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Sets the stored toggle to the opposite of the live mic state, then applies that stored
     * value. For example, with the mic on the toggle becomes false and toggleMic(false) runs.
     * Without a helper nothing happens.
     */
    private void toggleMic() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.setUserMicToggle(!isMicOn());
            baseRoomHelper.toggleMic(baseRoomHelper.isUserMicToggle());
        }
    }

    /**
     * Returns false when no helper exists, so the seat sheet then shows the muted_voice label.
     */
    private boolean isMicOn() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isMicOn();
        }

        return false;
    }

    /**
     * The flag is always stored, but only the anchor's views change. iv_up_mic is shown exactly
     * when the queue is open. connectMicLayout is hidden when the queue closes but is not shown
     * again when it opens.
     */
    public void setOpenQueue(boolean openQueue) {
        isOpenQueue = openQueue;
        if (RoomController.getInstance().isAnchor()) {
            if (getIv_up_mic() != null) {
                getIv_up_mic().setVisibility(openQueue ? View.VISIBLE : View.GONE);
            }
            if (getConnectMicLayout() != null && !openQueue) {
                getConnectMicLayout().setVisibility(View.GONE);
            }
        }
    }


    public RoomCommonAwardView getRoomCommonAwardViewBig() {
        return room_common_award_view_big;
    }

    @Override
    public void initRoomGiftsManager() {
        // The base set-up runs first, so this registration is the last one made and the gift
        // manager ends up holding this helper's view.
        super.initRoomGiftsManager();
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(getRoomCommonAwardViewBig());
    }


    public ImageView getIvVoiceRoomBg() {
        return ivVoiceRoomBg;
    }

    public VoiceRoomSeatView getVoiceRoomSeatView() {
        return voiceRoomSeatView;
    }


    /**
     * Looked up lazily on the first call, and the presenter is attached then; until that first
     * call, clearRoomUserListData does nothing.
     */
    public VoiceRoomUserList getRoomUserList() {
        if (roomUserList == null) {
            roomUserList = (VoiceRoomUserList) findViewById(R.id.users_container);
            roomUserList.setRoomPresenter((VoiceRoomPresenter) aRoomPresenter);
        }
        return roomUserList;
    }

    public void clearRoomUserListData() {
        if (roomUserList != null) {
            roomUserList.clearData();
        }
    }

    public View getRoomAwardLayout() {
        return roomAwardLayout;
    }

    public void showUserInfoPopWindow(long uid, String nickname, String from) {
        getVoiceRoomSeatView().showUserInfoPopWindow(uid);
    }

    /**
     * Returns true when the message list consumed the back press itself. Otherwise it returns
     * whether the list hid its message view, and false when there is no list.
     */
    public boolean onBackPressed() {
        if (getRoomMessageList() != null && getRoomMessageList().onBackPressed()) {
            return true;
        }
        if (getRoomMessageList() != null) {
            return getRoomMessageList().hideRoomMessageView();
        } else {
            return false;
        }
    }

    public DragonBallBoomAnimationView getDragonBallBoomAnimationView() {
        return dragonBallBoomAnimationView;
    }

    public View getUp_mic() {
        return up_mic;
    }

    public View getIv_up_mic() {
        return iv_up_mic;
    }

    public View getConnectMicLayout() {
        return connectMicLayout;
    }

    public SimpleDraweeView getConnectMicAvatar() {
        return connectMicAvatar;
    }

    public SimpleDraweeView getSdv_wait_up_mic_avatar() {
        return sdv_wait_up_mic_avatar;
    }

    public View getIv_wait_up_mic_icon() {
        return iv_wait_up_mic_icon;
    }

    public View getViewFans() {
        return viewFans;
    }

    public View getIv_fav() {
        return iv_fav;
    }

    /**
     * The room id fills fuid, roomid and created_in_id, so the follow targets the room's id. The
     * success steps run only when showErrorCode returns false. They mark the room as followed and
     * hide the follow button, show the fans-group entry when show_club is 1, and tell the message
     * list.
     */
    private void doFav() {
        String room_id = RoomController.getInstance().getRoomManager().getRoomId();

        String apiUrl = "&fuid=" + room_id + "&roomid=" + room_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id;
        apiUrl = ApiUtils.getApiUserFavCreate(apiUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, response -> {
            try {
                if (!MySingleton.showErrorCode(aRoomPresenter.getActivity(), response)) {
                    ToastUtils.getInstance().showToast(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getString(R.string.followed));
                    // Each room-state access is null-checked, so a missing state skips only the
                    // flag and fans-group update; the button is still hidden.
                    if (getRoomStateInfo() != null) {
                        getRoomStateInfo().setIs_fav(true);
                    }
                    iv_fav.setVisibility(View.GONE);
                    if (getRoomStateInfo() != null && getRoomStateInfo().getShow_club() == 1) {
                        viewFans.setVisibility(View.VISIBLE);
                    }
                    RoomMessageList roomMessageList = getRoomMessageList();
                    if (roomMessageList != null) {
                        roomMessageList.setFavOrFans(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(aRoomPresenter.getActivity(), error);
        });

        // Same single-attempt policy as the check-in request: 5000 ms and no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public RoomStateInfo getRoomStateInfo() {
        // Assumes the room manager is present. It can still return null, which doFav checks for
        // and initSignIn only catches.
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

}
