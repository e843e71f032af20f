/*
 * Users suggested for a quick greeting, read from a JSON response by property name, so
 * recommend_user, uid, nickname and avatar must match the response keys.
 */
package com.pelvonor.chat.modules.index.model;

import java.util.List;

/**
 * 推荐打招呼的用户
 */
public class RecommendUser {

    /**
     * Stays null until it is set, for example when the response has no recommend_user key.
     */
    private List<RecommendUserItem> recommend_user;

    public List<RecommendUserItem> getRecommend_user() {
        return recommend_user;
    }

    public void setRecommend_user(List<RecommendUserItem> recommend_user) {
        this.recommend_user = recommend_user;
    }

    /**
     * One suggested user; uid is held as a String, just as the response gives it.
     */
    public static class RecommendUserItem {
        private String uid;
        private String nickname;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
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
}
