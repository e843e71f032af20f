/*
 * Parsed greet_setting reply: the user's preset greetings in server order.
 */
package com.pelvonor.chat.modules.new_user.model;

import java.util.List;

/**
 * 打招呼设置：预设的招呼语
 */
public class AccostInfoModel {
    private List<AccostItem> greet_setting;

    public List<AccostItem> getGreet_setting() {
        return greet_setting;
    }

    public void setGreet_setting(List<AccostItem> greet_setting) {
        this.greet_setting = greet_setting;
    }

    /**
     * One greeting: id is sent as greet_id by AccostChatDialog, and content is the text shown in
     * rows; JSON reads and writes it through these accessors.
     */
    public static class AccostItem {
        private String id;
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
