package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import java.io.Serializable;

/**
 * Base of every room message shown in a room: chat lines and banners.
 */
public class ChatEntity implements Serializable {
}
