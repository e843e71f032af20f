/*
 * Shows the room's enter cover, asks the server to enter RoomController's current room, and on
 * success builds the room from the returned state. The answer picks the live or voice presenter
 * and registers a BaseRoomHelper with RoomController. It then starts publishing or playing the
 * stream and joins the message channel. A locked room loops through a password dialog back into
 * enterRoom, and any server or network error closes the screen. onDestroy hands the room back to
 * RoomController whether or not entering succeeded.
 */
package com.pelvonor.chat.modules.room.activities;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnnEntity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.stub.im.RoomImChannel;
import com.pelvonor.stub.stream.StreamEngine;

/**
 * The room screen of RoomController's room. It enters the room on the server, then builds the
 * live or voice room that the server's state names, and joins the room's message channel.
 */
public class RoomActivity extends BaseRoomActivity {
    private RoomManager roomManager;
    private BaseRoomHelper roomHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        roomManager = RoomController.getInstance().getRoomManager();
        // Without a current room in RoomController there is nothing to enter, so the screen closes
        // at once.
        if (roomManager == null) {
            finish();
            return;
        }
        // While the room loads, its enter cover shows (its cover when it has none).
        SimpleDraweeView cover = findViewById(R.id.room_enter_cover);
        String enterCover = TextUtils.isEmpty(roomManager.getRoom_enter_cover()) ? roomManager.getRoom_cover() : roomManager.getRoom_enter_cover();
        if (!TextUtils.isEmpty(enterCover)) {
            cover.setImageURI(OtherUtils.getFileUrl(enterCover));
        }
        // The first attempt sends an empty password. A locked room answers need_pwd, and
        // askPassword then retries with what the user types.
        enterRoom(roomManager, "");
    }

    /**
     * @param password the password of a locked voice room, as the user typed it
     */
    private void enterRoom(RoomManager roomManager, String password) {
        // The password is URL-encoded, so room 1001 with no password gives "&id=1001&pwd=". type
        // is added only when entering one's own room, where RoomController passes "voice" or
        // "live".
        String query = "&id=" + roomManager.getRoomId() + "&pwd=" + Uri.encode(password);
        if (roomManager.getAnchorRoomType() != null) {
            query += "&type=" + roomManager.getAnchorRoomType();
        }
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomIn(query), null, response -> {
            // Drops a late answer if the screen is closing or RoomController has since moved to
            // another room, because this state would then belong to the wrong room.
            if (isFinishing() || RoomController.getInstance().getRoomManager() != roomManager) {
                return;
            }
            // Checked before the generic error check so a locked room is not treated as a failure;
            // err_msg becomes the dialog title.
            if ("need_pwd".equals(response.optString("err_code"))) {
                askPassword(roomManager, response.optString("err_msg"));
                return;
            }
            if (MySingleton.showErrorCode(this, response)) {
                finish();
                return;
            }
            RoomStateInfo state = JSON.parseObject(response.toString(), RoomStateInfo.class);
            // Stored before anything else is built, which makes RoomController.isRoomInSuc true
            // from here on.
            roomManager.setRoomStateInfo(state);
            // Any room type other than "live" gets the voice presenter.
            ARoomPresenter presenter = "live".equals(roomManager.getRoomType())
                    ? new LiveRoomPresenter(this) : new VoiceRoomPresenter(this);
            roomHelper = new BaseRoomHelper(this, presenter);
            // Registering the helper makes RoomController.isExistZegoRoom true, so a later start
            // of the same room brings this screen to the front instead of rebuilding it.
            RoomController.getInstance().setBaseRoomHelper(roomHelper);
            presenter.initRoom((ViewGroup) findViewById(R.id.room_container), state);
            if (state.getRoom_ann() != null) {
                // The announcement becomes the first message, in audio style for voice rooms and
                // video style otherwise.
                presenter.getWidgetsHelper().getRoomMessageList().addMessage(new RoomAnnEntity(
                        RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, state.getRoom_ann()));
            }
            roomHelper.initMicList(response);
            if (roomManager.isAnchor()) {
                // An is_live of 1 makes the anchor publish right away; any other value shows the
                // start-live panel instead.
                if (response.optInt("is_live") == 1) {
                    StreamEngine.getInstance().startPublish(roomManager.getRoomId());
                } else {
                    presenter.showStartLive((ViewGroup) findViewById(R.id.start_live_container), "live");
                }
            } else {
                // Viewers only play the room's stream.
                StreamEngine.getInstance().startPlay(roomManager.getRoomId());
            }
            // Polling starts from the im_last value of the enter answer (0 when absent), and each
            // message goes to the presenter.
            RoomImChannel.getInstance().join(ApiUtils.getApiImPoll("&room=" + roomManager.getRoomId()),
                    response.optLong("im_last"), presenter::onImMessage);
        }, error -> {
            MySingleton.showVolleyError(this, error);
            finish();
        });
        // A 5 second timeout with no retries, so a failed enter reaches the error handler once and
        // closes the screen.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void askPassword(RoomManager roomManager, String message) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The input takes digits only. The dialog can end only through its buttons: cancel leaves
        // the room, and confirm sends the trimmed text back through enterRoom, which may ask
        // again.
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setView(input)
                .setNegativeButton(R.string.cancel, (d, w) -> finish())
                .setPositiveButton(R.string.confirm, (d, w) -> enterRoom(roomManager, input.getText().toString().trim()))
                .setCancelable(false)
                .show();
    }

    /**
     * The open gift panel takes the back press first (it closes what it has open, and the panel
     * goes), then the voice room's message list; else the room is left.
     */
    @Override
    public void onBackPressed() {
        GiftPickerView giftPicker = RoomGiftsManager.getInstance().getGiftPickerView();
        if (roomHelper != null && giftPicker != null && giftPicker.isShown() && giftPicker.onBackPressed()) {
            roomHelper.getBaseRoomPresenter().getWidgetsHelper().getGiftPickerDialogFragment().dismiss();
            return;
        }
        if (roomHelper != null && roomHelper.getVoiceRoomPresenter() != null
                && roomHelper.getVoiceRoomPresenter().getWidgetsHelper().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no helper (the enter failed or was cancelled), RoomController is told directly so
        // it drops this room. onRoomClosed ignores a manager that another room has already
        // replaced.
        if (roomHelper != null) {
            roomHelper.onClose();
        } else if (roomManager != null) {
            RoomController.getInstance().onRoomClosed(roomManager);
        }
    }
}
