/*
 * Data of one video-chat invite: who invites, in UserDataBean, and how the popup behaves, in
 * PopParamBean. It holds only getters and setters, and PopVideoChatHelper keeps one instance until
 * the invite is handled.
 */
package com.pelvonor.chat.modules.avchat.model;

/**
 * 视频通话邀请弹窗的数据：邀请的用户和弹窗参数
 */
public class RoomPopVideoChat {
    /**
     * Either part stays null until set, and nothing in this class checks for that.
     */
    private UserDataBean user_data;
    private PopParamBean pop_param;

    public UserDataBean getUser_data() {
        return user_data;
    }

    public void setUser_data(UserDataBean user_data) {
        this.user_data = user_data;
    }

    public PopParamBean getPop_param() {
        return pop_param;
    }

    public void setPop_param(PopParamBean pop_param) {
        this.pop_param = pop_param;
    }

    /**
     * The inviting user as the popup shows them; id and gender are held as text, age as a number.
     */
    public static class UserDataBean {
        private String id;
        private String nickname;
        private String avatar;
        private String gender;
        /**
         * An int, so an age that is never set reads 0.
         */
        private int age;
        private String video_gif_filename;//动态封面
        /**
         * Kept as a String, so the price is shown as given rather than computed.
         */
        private String video_chat_price_text;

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

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getVideo_gif_filename() {
            return video_gif_filename;
        }

        public void setVideo_gif_filename(String video_gif_filename) {
            this.video_gif_filename = video_gif_filename;
        }

        public String getVideo_chat_price_text() {
            return video_chat_price_text;
        }

        public void setVideo_chat_price_text(String video_chat_price_text) {
            this.video_chat_price_text = video_chat_price_text;
        }
    }

    /**
     * Popup settings; display_time is in seconds, so 15 means a 15 s popup, and a value never set
     * reads 0.
     */
    public static class PopParamBean {
        private int display_time;//弹窗显示时长（秒）

        public int getDisplay_time() {
            return display_time;
        }

        public void setDisplay_time(int display_time) {
            this.display_time = display_time;
        }
    }
}
