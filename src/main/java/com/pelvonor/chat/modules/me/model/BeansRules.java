package com.pelvonor.chat.modules.me.model;

import java.util.List;

/**
 * One section of the withdrawal rules: a title and its lines (server key withdraw_rule).
 */
public class BeansRules {
    private String title;
    private List<String> rules_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getRules_list() {
        return rules_list;
    }

    public void setRules_list(List<String> rules_list) {
        this.rules_list = rules_list;
    }
}
