/*
 * Holds the fields lists show for a user, with defaults that keep the id and both levels non-null
 * on a fresh object.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The few fields of a user that lists show: id, avatar, nickname, gender (2 = female) and the live
 * and wealth levels.
 */
public class BriefUserInfo implements Serializable {
    /**
     * Defaults to an empty string rather than null.
     */
    private String id = "";
    private String avatar;
    private String nickname;
    /**
     * 0 when never set; the class comment names only the value 2.
     */
    private int gender;
    /**
     * Both levels are Strings that default to "0", so any numeric use needs parsing.
     */
    private String liveLevel = "0";
    private String wealthLevel = "0";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getLiveLevel() { return liveLevel; }
    public void setLiveLevel(String liveLevel) { this.liveLevel = liveLevel; }
    public String getWealthLevel() { return wealthLevel; }
    public void setWealthLevel(String wealthLevel) { this.wealthLevel = wealthLevel; }
}
