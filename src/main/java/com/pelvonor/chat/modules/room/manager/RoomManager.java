package com.pelvonor.chat.modules.room.manager;

import android.text.TextUtils;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.stub.stream.StreamEngine;

/**
 * One room: its id (the owner's uid), the state the server gave on entering, and the camera of
 * the streaming engine.
 */
public class RoomManager {
    private final String roomId;
    /**
     * The type an anchor opens their own room as ("live" or "voice"); null when visiting.
     */
    private final String anchorRoomType;
    private RoomStateInfo roomStateInfo;
    private String room_cover;
    private String room_enter_cover;

    public RoomManager(String roomId, String anchorRoomType) {
        this.roomId = roomId;
        this.anchorRoomType = anchorRoomType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getHostUid() {
        return roomId;
    }

    public boolean isAnchor() {
        return TextUtils.equals(roomId, String.valueOf(PreferenceManager.getInstance().getUserId()));
    }

    public String getAnchorRoomType() {
        return anchorRoomType;
    }

    /**
     * "live", "voice" or "party", as the server says; before that, what the anchor asked for.
     */
    public String getRoomType() {
        if (roomStateInfo != null && !TextUtils.isEmpty(roomStateInfo.getRoom_type())) {
            return roomStateInfo.getRoom_type();
        }
        return anchorRoomType;
    }

    public RoomStateInfo getRoomStateInfo() {
        return roomStateInfo;
    }

    public void setRoomStateInfo(RoomStateInfo roomStateInfo) {
        this.roomStateInfo = roomStateInfo;
    }

    public RoomStateType getRoomStateType() {
        if (roomStateInfo != null && "1".equals(roomStateInfo.getFree_talk_closed())) {
            return RoomStateType.ROOM_WANT_TALK;
        }
        return RoomStateType.ROOM_FREE_TALK;
    }

    /**
     * Clean mode (the room's widgets slid away) has no switch in this app, so it is never on.
     */
    public boolean isCleanMode() {
        return false;
    }

    /**
     * The user publishes a stream (hosts a started show, or sits on a voice room's mic).
     */
    public boolean isJoinPublish() {
        return StreamEngine.getInstance().isPublishing();
    }

    public void switchCamera() {
        StreamEngine.getInstance().switchCamera();
    }

    public void pauseCamera() {
        StreamEngine.getInstance().pauseCamera();
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }
}
