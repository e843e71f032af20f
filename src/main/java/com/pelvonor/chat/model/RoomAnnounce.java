/*
 * Wraps the announcement text in one field, null until set.
 */
package com.pelvonor.chat.model;

/**
 * The room's announcement.
 */
public class RoomAnnounce {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
