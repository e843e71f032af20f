package com.pelvonor.chat.modules.chatroom.model.chatEntity;

/**
 * A message of a room's channel: which kind of room it came from, the room, its type, sender and
 * text.
 */
public class CommonChatEntity {
    public enum UIType {
        AUDIO,
        VIDEO
    }

    protected UIType ui_type;
    protected String room_id;
    private String type;
    private long uid;
    private String senderName;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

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
