/*
 * Carries one multiplier award as five String fields. RoomMessageList fills it with fastjson from
 * a "room_multiple" message and hands it to RoomGiftsManager.showMultipleAward; it never reaches
 * the chat list.
 */
package com.pelvonor.chat.modules.chatroom.model;

import java.io.Serializable;

/**
 * A multiplier award: who won it with which gift, and the multiple.
 */
public class RoomMultipleModel implements Serializable {
    private String nickname;
    private String avatar;
    private String gift_name;
    private String gift_filename;
    /**
     * A String, as in GiftModel, so the value is passed on as received and never parsed as a
     * number.
     */
    private String multiple;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_filename() {
        return gift_filename;
    }

    public void setGift_filename(String gift_filename) {
        this.gift_filename = gift_filename;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }
}
