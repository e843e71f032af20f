package com.pelvonor.chat.modules.room.manager;

import com.pelvonor.chat.model.RoomStateInfo;

/**
 * One room: its id (the owner's uid) and the state the server gave on entering.
 */
public class RoomManager {
    private final String roomId;
    private RoomStateInfo roomStateInfo;

    public RoomManager(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public RoomStateInfo getRoomStateInfo() {
        return roomStateInfo;
    }
}
