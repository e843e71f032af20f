/*
 * Holds one gift event as plain fields behind getters and setters, with no logic of its own.
 * fastjson fills it from JSON: GiftChatEntity reads it from a message's "gift_log" object, or from
 * the whole message when that object is absent, and RoomMessageList reads it straight from a
 * "room_grand_prize" message. Each JSON key therefore has to match a property name here, and
 * renaming a setter silently leaves that value unset. RoomMessageList compares from_uid with the
 * current user's id to decide whether the room gift effect or the user's own award plays.
 */
package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Vip_data;

import java.io.Serializable;

/**
 * A gift as sent or won in a room: the gift-log row of a send reply, a room gift message, or an
 * award built from a system message.
 */
public class GiftModel implements Serializable {
    /** Effect kind of an award: 1 banner, 2 long banner, 3 full screen. */
    private int type;
    /**
     * Room of the gift as a long; the chat entities keep their room id as a String instead.
     */
    private long roomid;
    /**
     * Sender's user id. GiftChatEntity copies it into the chat line's uid. RoomMessageList skips
     * the room gift effect when it equals the current user, since that effect already played on
     * send. It shows an award from a system message only when it matches.
     */
    private long from_uid;
    /**
     * Becomes the sender name that is coloured at the start of the gift chat line.
     */
    private String from_nickname;
    private String from_avatar;
    private long to_uid;
    /**
     * Fills the [to_nickname] slot of the gift chat line built in GiftChatEntity.
     */
    private String to_nickname;
    private String to_avatar;
    /**
     * A long here, while RoomRoadEntity keeps its gift_id as a String.
     */
    private long gift_id;
    /**
     * Fills the [gift] slot of the gift chat line.
     */
    private String gift_name;
    private String gift_img;
    /**
     * Read as a long, so a price with a fraction in the JSON cannot be held exactly.
     */
    private long gift_price;
    /**
     * Fills the [number] slot of the chat line; an int, unlike gift_number below, which stays a
     * String.
     */
    private int number;
    /** Combo count of this send; a higher one within 5 s wins on the combo banner. */
    private int seq;
    private long created_at;
    private String effect;
    /** Animated WebP of the gift; empty for a gift without one, never null. */
    private String effect_pic = "";
    private String effect_audio;
    private long effect_length;
    private int luxury;
    private int combo;
    private String pack;
    private int user_wealth_level;
    /**
     * Kept as a String, so no numeric conversion happens when it is read.
     */
    private String user_wealth_level_percent;
    /**
     * Nested object mapped by fastjson into Vip_data; it stays null when the key is absent.
     */
    private Vip_data user_vip_data;
    private String room_money;
    private int to_user_live_level;
    private int to_user_live_next_level;
    /**
     * Kept as a String, like user_wealth_level_percent.
     */
    private String to_user_live_level_percent;
    /**
     * A long, the same width as gift_price.
     */
    private long win_coin;
    private int show_more_than_level;
    private String pk_lucky_text;
    /**
     * A String, as in RoomMultipleModel, so the multiple is never parsed as a number here.
     */
    private String multiple;
    private int egg_id;
    /**
     * A String, separate from the int number above.
     */
    private String gift_number;
    private String show_text;
    /**
     * Exposed as isEgg/setEgg, so its JSON property name stays "egg".
     */
    private boolean egg;
    private boolean box;
    /** 1 for a firework award. */
    private int giftFrom;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public String getTo_avatar() {
        return to_avatar;
    }

    public void setTo_avatar(String to_avatar) {
        this.to_avatar = to_avatar;
    }

    public long getGift_id() {
        return gift_id;
    }

    public void setGift_id(long gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_img() {
        return gift_img;
    }

    public void setGift_img(String gift_img) {
        this.gift_img = gift_img;
    }

    public long getGift_price() {
        return gift_price;
    }

    public void setGift_price(long gift_price) {
        this.gift_price = gift_price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_audio() {
        return effect_audio;
    }

    public void setEffect_audio(String effect_audio) {
        this.effect_audio = effect_audio;
    }

    public long getEffect_length() {
        return effect_length;
    }

    public void setEffect_length(long effect_length) {
        this.effect_length = effect_length;
    }

    public int getLuxury() {
        return luxury;
    }

    public void setLuxury(int luxury) {
        this.luxury = luxury;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public int getUser_wealth_level() {
        return user_wealth_level;
    }

    public void setUser_wealth_level(int user_wealth_level) {
        this.user_wealth_level = user_wealth_level;
    }

    public String getUser_wealth_level_percent() {
        return user_wealth_level_percent;
    }

    public void setUser_wealth_level_percent(String user_wealth_level_percent) {
        this.user_wealth_level_percent = user_wealth_level_percent;
    }

    public Vip_data getUser_vip_data() {
        return user_vip_data;
    }

    public void setUser_vip_data(Vip_data user_vip_data) {
        this.user_vip_data = user_vip_data;
    }

    public String getRoom_money() {
        return room_money;
    }

    public void setRoom_money(String room_money) {
        this.room_money = room_money;
    }

    public int getTo_user_live_level() {
        return to_user_live_level;
    }

    public void setTo_user_live_level(int to_user_live_level) {
        this.to_user_live_level = to_user_live_level;
    }

    public int getTo_user_live_next_level() {
        return to_user_live_next_level;
    }

    public void setTo_user_live_next_level(int to_user_live_next_level) {
        this.to_user_live_next_level = to_user_live_next_level;
    }

    public String getTo_user_live_level_percent() {
        return to_user_live_level_percent;
    }

    public void setTo_user_live_level_percent(String to_user_live_level_percent) {
        this.to_user_live_level_percent = to_user_live_level_percent;
    }

    public long getWin_coin() {
        return win_coin;
    }

    public void setWin_coin(long win_coin) {
        this.win_coin = win_coin;
    }

    public int getShow_more_than_level() {
        return show_more_than_level;
    }

    public void setShow_more_than_level(int show_more_than_level) {
        this.show_more_than_level = show_more_than_level;
    }

    public String getPk_lucky_text() {
        return pk_lucky_text;
    }

    public void setPk_lucky_text(String pk_lucky_text) {
        this.pk_lucky_text = pk_lucky_text;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public int getEgg_id() {
        return egg_id;
    }

    public void setEgg_id(int egg_id) {
        this.egg_id = egg_id;
    }

    public String getGift_number() {
        return gift_number;
    }

    public void setGift_number(String gift_number) {
        this.gift_number = gift_number;
    }

    public String getShow_text() {
        return show_text;
    }

    public void setShow_text(String show_text) {
        this.show_text = show_text;
    }

    public boolean isEgg() {
        return egg;
    }

    public void setEgg(boolean egg) {
        this.egg = egg;
    }

    public boolean isBox() {
        return box;
    }

    public void setBox(boolean box) {
        this.box = box;
    }

    public int getGiftFrom() {
        return giftFrom;
    }

    public void setGiftFrom(int giftFrom) {
        this.giftFrom = giftFrom;
    }
}
