package com.pelvonor.chat.modules.chatroom.model;

/**
 * How a listener gets onto a voice room's mic: freely, or by asking the anchor (the room's
 * free_talk_closed is "1").
 */
public enum RoomStateType {
    ROOM_FREE_TALK,
    ROOM_WANT_TALK
}
