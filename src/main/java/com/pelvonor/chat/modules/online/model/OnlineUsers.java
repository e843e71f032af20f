/*
 * One online notice as parsed from JSON: its creation time and the users who came online.
 * ConversationFragment joins these users' nicknames for its newest-notice text, and
 * OnlineUsersManager supplies the instance.
 */
package com.pelvonor.chat.modules.online.model;

import java.util.List;

/**
 * 一条上线通知：时间和上线的用户
 */
public class OnlineUsers {
    private long created_at_ms;
    private List<UserItem> user_list;

    public long getCreated_at_ms() {
        return created_at_ms;
    }

    public void setCreated_at_ms(long created_at_ms) {
        this.created_at_ms = created_at_ms;
    }

    public List<UserItem> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserItem> user_list) {
        this.user_list = user_list;
    }

    /**
     * One user in the notice; click is false for a freshly parsed item unless the data carries it.
     */
    public static class UserItem {
        private String id;
        private String nickname;
        private String avatar;
        private boolean click;//已点击（打开过聊天）

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }
    }
}
