package com.pelvonor.chat.model;

/**
 * A guard (ward) badge; level names the guard tier.
 */
public class Ward_data {
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
