package com.pelvonor.chat.modules.room.model;

/**
 * The user's PK profile for the invite dialog: the rule text, the blood strand (JSON text of a PKBlood), the PK rank name and stars, and the user's face and live level.
 */
public class PkInvite {
    private String pk_rule;
    private String pk_blood;
    private String pk_level_name;
    private String pk_level_star;
    private String avatar;
    private String nickname;
    private String live_level;

    public String getPk_rule() {
        return pk_rule;
    }

    public void setPk_rule(String pk_rule) {
        this.pk_rule = pk_rule;
    }

    public String getPk_blood() {
        return pk_blood;
    }

    public void setPk_blood(String pk_blood) {
        this.pk_blood = pk_blood;
    }

    public String getPk_level_name() {
        return pk_level_name;
    }

    public void setPk_level_name(String pk_level_name) {
        this.pk_level_name = pk_level_name;
    }

    public String getPk_level_star() {
        return pk_level_star;
    }

    public void setPk_level_star(String pk_level_star) {
        this.pk_level_star = pk_level_star;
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

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }
}
