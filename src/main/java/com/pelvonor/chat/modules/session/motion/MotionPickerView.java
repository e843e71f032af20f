/*
 * A vertical panel wrapping a MotionView; tapping a motion there sends it to the current room over
 * HTTP. init inflates the layout and wires the tap. sendMotion builds the request from the motion
 * id and the room id, and on success closes the MotionDialogFragment set by the host.
 */
package com.pelvonor.chat.modules.session.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * The motion panel: a grid of motions (animated emoji). A tap sends the motion to the room, which
 * shows it to everyone in its chat, and closes the panel.
 */
public class MotionPickerView extends LinearLayout {
    private MotionView motionView;
    /**
     * Optional; without it, a successful send leaves the panel open.
     */
    private MotionDialogFragment motionDialogFragment;

    public MotionPickerView(Context context) {
        super(context);
        init();
    }

    public MotionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_motion_picker, this, true);
        motionView = findViewById(R.id.motion_view);
        motionView.setOnMotionClickListener(this::sendMotion);
    }

    public void setMotionDialogFragment(MotionDialogFragment motionDialogFragment) {
        this.motionDialogFragment = motionDialogFragment;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public MotionView getMotionView() {
        return motionView;
    }

    private void sendMotion(MotionList.MotionItem item) {
        // With no room manager there is no room id to send to, so the tap does nothing.
        if (RoomController.getInstance().getRoomManager() == null) {
            return;
        }
        String roomId = RoomController.getInstance().getRoomManager().getRoomId();
        // The query is appended as given; for example, motion 7 in room 1001 adds
        // "&id=7&roomid=1001".
        String url = ApiUtils.getApiRoomMotion("&id=" + item.getId() + "&roomid=" + roomId);
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(url, null, response -> {
            // The dialog is dismissed only on success and only while it is still added. On a
            // server error code or a network error it stays open and the error is shown.
            if (!MySingleton.showErrorCode(getContext(), response) && motionDialogFragment != null
                    && motionDialogFragment.isAdded()) {
                motionDialogFragment.dismiss();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error)));
    }
}
