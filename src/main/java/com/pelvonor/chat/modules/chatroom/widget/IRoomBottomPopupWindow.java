package com.pelvonor.chat.modules.chatroom.widget;

/**
 * A popup of a room's bottom bar.
 */
public interface IRoomBottomPopupWindow {
    void dismiss();
}
