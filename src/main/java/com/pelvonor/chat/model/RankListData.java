/*
 * Carries a ranking page: list holds the rows in reply order, myself holds the asking user's row
 * separately and intro holds the rule text. Both row fields share the ListBean shape.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * One page of a ranking, the asking user's own row and the ranking's rule text.
 */
public class RankListData {
    /**
     * Kept apart from list; it is not taken from or checked against list here.
     */
    private ListBean myself;
    private List<ListBean> list;
    private String intro;

    public static class ListBean {
        /**
         * A long uid, while PkConn.PkUser and SimpleUserInfo keep uid as a String.
         */
        private long uid;
        private String avatar;
        private String nickname;
        /**
         * Rank and score are text, so "10" sorts before "9" when compared as strings; parse them
         * to order numerically.
         */
        private String rank;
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

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    public ListBean getMyself() {
        return myself;
    }

    public void setMyself(ListBean myself) {
        this.myself = myself;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
