/*
 * Holds one page of club members as ListBean rows, in the order the list gives them.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * One page of a fan club's members, most intimate first.
 */
public class FansGroupListData {
    /**
     * Null on a fresh object.
     */
    private List<ListBean> list;

    public static class ListBean {
        /**
         * A long, unlike the String id in BriefUserInfo, so converting between the two needs
         * parsing; it is 0 when never set.
         */
        private long uid;
        private String avatar;
        private String nickname;
        /**
         * A String, so sorting or summing scores needs parsing first.
         */
        private String score;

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

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }
}
