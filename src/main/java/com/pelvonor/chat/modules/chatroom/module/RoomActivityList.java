package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.view.View;

import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * The strip of room events in a live room's top bar; it shows while the room has events.
 */
public class RoomActivityList {
    private final View container;

    public RoomActivityList(Activity activity, View container) {
        this.container = container;
    }

    public void showActivityList() {
        RoomStateInfo state = RoomController.getInstance().getRoomManager() == null ? null
                : RoomController.getInstance().getRoomManager().getRoomStateInfo();
        boolean any = state != null && state.getRoom_icon_list() != null && !state.getRoom_icon_list().isEmpty();
        container.setVisibility(any ? View.VISIBLE : View.GONE);
    }
}
