/*
 * Holds one reply about a fan club in a single object: the owner's avatar and nickname, the shared
 * ClubData for state, name, count and rank, the rules in ClubIntro, and the asker's side in
 * join_club_data, the button texts and club_task. All four nested classes are static, so each can
 * be built or read without a FansGroupData. Every leaf value, counts and progress included, is a
 * String, so any arithmetic needs parsing first.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * A room owner's fan club as seen by the asking user: the owner, the club, its rules, its active
 * members, the asker's membership and the club tasks.
 */
public class FansGroupData {
    /**
     * The owner's picture and name sit here directly, not in a nested user object.
     */
    private String avatar;
    private String nickname;
    private ClubData club_data;
    private ClubIntro club_intro;
    /**
     * Each active member carries only an avatar; showing more would need fields added to ClubUser.
     */
    private List<ClubUser> club_act_user_list;
    /**
     * A name string separate from join_club_data's name; the two are read independently.
     */
    private String in_club_name;
    /**
     * Button labels come from the reply, so the client shows them as sent rather than building
     * them itself.
     */
    private String join_club_button_text;
    private JoinClubData join_club_data;
    /**
     * Kept as a String, exactly as sent.
     */
    private String club_coin;
    /**
     * Null on a fresh object, so check it before iterating.
     */
    private List<ClubTask> club_task;
    /**
     * Another button label from the reply, read the same way as join_club_button_text.
     */
    private String update_club_button_text;

    /**
     * detail_name sits beside intro, and both are plain Strings.
     */
    public static class ClubIntro {
        private String intro;
        private String detail_name;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
        }
    }

    /**
     * Kept separate from BriefUserInfo, so only the avatar is read for active members.
     */
    public static class ClubUser {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * The asker's membership: the club name when a member (empty otherwise) and when it ends.
     */
    public static class JoinClubData {
        /**
         * Test it with TextUtils.isEmpty, which covers both null and the empty value a non-member
         * gets.
         */
        private String name;
        private String end_at_text;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEnd_at_text() {
            return end_at_text;
        }

        public void setEnd_at_text(String end_at_text) {
            this.end_at_text = end_at_text;
        }
    }

    /**
     * One club task: what to do and how far the asker is.
     */
    public static class ClubTask {
        private String name;
        private String desc;
        /**
         * A String, so any number in it must be parsed before use.
         */
        private String progress;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }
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

    public ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubData club_data) {
        this.club_data = club_data;
    }

    public ClubIntro getClub_intro() {
        return club_intro;
    }

    public void setClub_intro(ClubIntro club_intro) {
        this.club_intro = club_intro;
    }

    public List<ClubUser> getClub_act_user_list() {
        return club_act_user_list;
    }

    public void setClub_act_user_list(List<ClubUser> club_act_user_list) {
        this.club_act_user_list = club_act_user_list;
    }

    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    public String getJoin_club_button_text() {
        return join_club_button_text;
    }

    public void setJoin_club_button_text(String join_club_button_text) {
        this.join_club_button_text = join_club_button_text;
    }

    public JoinClubData getJoin_club_data() {
        return join_club_data;
    }

    public void setJoin_club_data(JoinClubData join_club_data) {
        this.join_club_data = join_club_data;
    }

    public String getClub_coin() {
        return club_coin;
    }

    public void setClub_coin(String club_coin) {
        this.club_coin = club_coin;
    }

    public List<ClubTask> getClub_task() {
        return club_task;
    }

    public void setClub_task(List<ClubTask> club_task) {
        this.club_task = club_task;
    }

    public String getUpdate_club_button_text() {
        return update_club_button_text;
    }

    public void setUpdate_club_button_text(String update_club_button_text) {
        this.update_club_button_text = update_club_button_text;
    }
}
