/*
 * Lists the users on the mic as TalkUser rows of uid, nickname and avatar.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * The users on a voice room's mic, in seat order.
 */
public class TalkUserList {
    /**
     * Index 0 is the first seat and index 1 the second, following list order.
     */
    private List<TalkUser> talk_user;

    public static class TalkUser {
        /**
         * A long uid, so compare with == rather than equals; 0 when absent.
         */
        private long uid;
        private String nickname;
        private String avatar;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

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
    }

    public List<TalkUser> getTalk_user() {
        return talk_user;
    }

    public void setTalk_user(List<TalkUser> talk_user) {
        this.talk_user = talk_user;
    }
}
