package com.pelvonor.chat.modules.me.fansclub.model;

/**
 * One joined fan club: the owner (uid, avatar), the club title, its end-time and honey texts, and
 * whether the owner is in a room or live ("1").
 */
public class FansClubModel {
    private long uid;
    private String avatar;
    private String title;
    private String text;
    private String text2;
    private String in_room;
    private String is_live;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }
}
