package com.pelvonor.chat.model;

/** The user's extra profile details: height and relationship status, as display texts. */
public class UserDetail {
    private String height;
    private String mate;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMate() {
        return mate;
    }

    public void setMate(String mate) {
        this.mate = mate;
    }
}
