package com.pelvonor.chat.modules.chatroom.model.chatEntity;

/**
 * A message of a room's channel: which kind of room it came from, the room, its sender and text.
 */
public class CommonChatEntity {
    public enum UIType {
        AUDIO,
        VIDEO
    }

    protected UIType ui_type;
    protected String room_id;
    private String senderName;
    private String content;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
