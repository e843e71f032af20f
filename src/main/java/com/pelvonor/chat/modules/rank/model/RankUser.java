/*
 * Holds one ranked user's display data as a serializable bean, and RankModel uses it both for
 * entries of its list and for its myself entry. Every field, including rank, score and the level
 * values, is kept as a String, so a caller has to parse a value before comparing or computing with
 * it. Each field has a plain getter and setter with no checks, so any value stays null until it is
 * set.
 */
package com.pelvonor.chat.modules.rank.model;

import java.io.Serializable;

public class RankUser implements Serializable {
    private String uid;
    private String nickname;
    private String avatar;
    private String gender;
    /**
     * Nothing in this class checks rank against the user's position in a list.
     */
    private String rank;
    private String text;
    private String score;
    private String prize;
    /**
     * button_text and button_click are stored as given, and nothing in this class reads or acts on
     * them.
     */
    private String button_text;
    private String button_click;
    /**
     * The four level fields are independent strings, and this class does not link them.
     */
    private String wealth_level;
    private String live_level;
    private String vip_level;
    private String noble_level;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(String wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }
}
