package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;

/**
 * Keeps the views of the open room that the gift effects play in.
 */
public class RoomGiftsManager {
    private static final RoomGiftsManager instance = new RoomGiftsManager();
    private RoomCommonAwardView localRoomCommonAwardView;

    public static RoomGiftsManager getInstance() {
        return instance;
    }

    public void setLocalRoomCommonAwardView(RoomCommonAwardView view) {
        this.localRoomCommonAwardView = view;
    }

    public RoomCommonAwardView getLocalRoomCommonAwardView() {
        return localRoomCommonAwardView;
    }
}
