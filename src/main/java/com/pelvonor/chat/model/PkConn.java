/*
 * Models a PK invite as two PkUser records and a timeout; PKInfo also reuses PkUser for both sides
 * of a running PK.
 */
package com.pelvonor.chat.model;

/**
 * A PK invite between two anchors: who asks, who is asked, and how many seconds the asked one has
 * to answer.
 */
public class PkConn {
    private PkUser from_user;
    private PkUser to_user;
    /**
     * 0 when the reply leaves it out, since an int field defaults to 0.
     */
    private int timeout;

    public static class PkUser {
        /**
         * A String uid, unlike the long uid of TalkUser and RankListData rows, so matching across
         * them needs a conversion such as Long.parseLong.
         */
        private String uid;
        private String avatar;
        private String nickname;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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
    }

    public PkUser getFrom_user() {
        return from_user;
    }

    public void setFrom_user(PkUser from_user) {
        this.from_user = from_user;
    }

    public PkUser getTo_user() {
        return to_user;
    }

    public void setTo_user(PkUser to_user) {
        this.to_user = to_user;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
