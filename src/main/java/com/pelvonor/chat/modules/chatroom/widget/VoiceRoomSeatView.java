/*
 * Builds the seat panel of a voice room and fills it from two sources. At construction it makes
 * SEATS item views inside the grid and reads the anchor's seat and the lock password, once, from
 * the room state held by RoomController. After that, setMicList places mic users into those seats
 * in list order. A tap on any seat goes to onSeatClick. onSeatClick sends taps on the current
 * user's own seat to the listener and opens the homepage for anyone else. setLockPwd and
 * saveLockPwd change the lock password on the server, then copy it into this view and into the
 * shared room state.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seats of a voice room: the anchor's and SEATS mic seats filled in order from the mic list.
 * A tap on one's own seat goes to the RoomMyHandleListener, a tap on another user's seat opens
 * their page.
 */
public class VoiceRoomSeatView extends LinearLayout {
    /**
     * setMicList reads this many grid children, and the constructor makes this many, so both must
     * use the same constant.
     */
    private static final int SEATS = 8;

    private final SimpleDraweeView anchorAvatar;
    private final TextView anchorName;
    private final GridLayout grid;
    private RoomMyHandleListener roomMyHandleListener;
    private String lockedPassword = "";

    public VoiceRoomSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.voice_room_seat_view, this, true);
        anchorAvatar = findViewById(R.id.seat_anchor_avatar);
        anchorName = findViewById(R.id.seat_anchor_name);
        grid = findViewById(R.id.seat_grid);
        // Each inflate appends one seat item to the grid, so seat item i is made in pass i of this
        // loop.
        for (int i = 0; i < SEATS; i++) {
            LayoutInflater.from(context).inflate(R.layout.item_voice_seat, grid, true);
        }
        // The room state is read only here. If there is no room manager or no state, the anchor
        // seat gets no name, no image and no click listener, and lockedPassword stays empty.
        RoomStateInfo state = RoomController.getInstance().getRoomManager() == null ? null
                : RoomController.getInstance().getRoomManager().getRoomStateInfo();
        if (state != null) {
            anchorAvatar.setImageURI(OtherUtils.getFileUrl(state.getAvatar()));
            anchorName.setText(state.getNickname());
            lockedPassword = state.getRoom_lock() == null ? "" : state.getRoom_lock();
            // The anchor's id goes through the same check as a mic seat, so the anchor tapping
            // their own seat reaches the listener.
            findViewById(R.id.seat_anchor).setOnClickListener(v -> onSeatClick(state.getId()));
        }
    }

    public void setRoomMyHandleListener(RoomMyHandleListener listener) {
        this.roomMyHandleListener = listener;
    }

    /**
     * This runs again on each mic-list update, and it redraws all SEATS seats each time. Users
     * past the eighth are not shown. A null list, or a list with a null user list, leaves every
     * seat free.
     */
    public void setMicList(TalkUserList micList) {
        List<TalkUserList.TalkUser> users = micList == null ? null : micList.getTalk_user();
        for (int i = 0; i < SEATS; i++) {
            // The seat at grid child i must be the seat item the constructor made in pass i.
            View seat = grid.getChildAt(i);
            SimpleDraweeView avatar = seat.findViewById(R.id.seat_avatar);
            TextView name = seat.findViewById(R.id.seat_name);
            if (users != null && i < users.size()) {
                TalkUserList.TalkUser user = users.get(i);
                avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                name.setText(user.getNickname());
                // The listener holds this user's uid, and it is set again on each update, so a
                // seat opens whoever sits in it now.
                seat.setOnClickListener(v -> onSeatClick(user.getUid()));
            } else {
                avatar.setImageURI((String) null);
                // Free seats are labeled with their number counted from one. For example, index 2
                // shows seat 3.
                name.setText(getContext().getString(R.string.seat_free, i + 1));
                // The listener is cleared so that a seat just left empty does not still open the
                // last person who sat in it.
                seat.setOnClickListener(null);
            }
        }
    }

    private void onSeatClick(long uid) {
        // The seat's uid is compared with the id of the logged-in user. A match with no listener
        // set does nothing.
        if (uid == PreferenceManager.getInstance().getUserId()) {
            if (roomMyHandleListener != null) {
                roomMyHandleListener.onMyClikeHandle();
            }
        } else {
            showUserInfoPopWindow(uid);
        }
    }

    /**
     * The tapped user's homepage opens as a new activity, with the id in the "uid" extra.
     */
    public void showUserInfoPopWindow(long uid) {
        Intent intent = new Intent(getContext(), HomepageActivity.class);
        intent.putExtra("uid", uid);
        getContext().startActivity(intent);
    }

    /**
     * The password the anchor locked the room with; empty when it is open.
     */
    public String getLockedPassword() {
        return lockedPassword;
    }

    /**
     * Asks the anchor for the room's password; the server keeps it, and visitors then need it to
     * enter. An empty one opens the room again.
     */
    public void setLockPwd() {
        EditText input = new EditText(getContext());
        // Only numeric entry is allowed. The field starts with the current password, and the title
        // depends on whether the password is empty.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(lockedPassword);
        new AlertDialog.Builder(getContext())
                .setTitle(lockedPassword.isEmpty() ? R.string.set_voice_room_pwd : R.string.update_voice_room_pwd)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (d, w) -> saveLockPwd(input.getText().toString().trim()))
                .show();
    }

    private void saveLockPwd(String password) {
        Map<String, String> params = new HashMap<>();
        // The user-set endpoint gets a key/value pair with the key room_lock.
        params.put("key", "room_lock");
        params.put("value", password);
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getApiUserSet(), response -> {
            // If showErrorCode returns true, the handler stops here. Neither the local copy nor
            // the room state changes, so the old password stays in place.
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            lockedPassword = password;
            RoomStateInfo state = RoomController.getInstance().getRoomManager() == null ? null
                    : RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (state != null) {
                // The shared room state is updated too, so a seat view built later reads the new
                // password in its constructor.
                state.setRoom_lock(password);
            }
        }, error -> MySingleton.showVolleyError(getContext(), error), params);
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
