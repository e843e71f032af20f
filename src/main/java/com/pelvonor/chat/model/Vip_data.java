package com.pelvonor.chat.model;

/**
 * The room owner's VIP badge.
 */
public class Vip_data {
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
