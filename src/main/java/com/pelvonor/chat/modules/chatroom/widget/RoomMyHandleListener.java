package com.pelvonor.chat.modules.chatroom.widget;

/**
 * Told when the user taps their own seat in a voice room.
 */
public interface RoomMyHandleListener {
    void onMyClikeHandle();
}
