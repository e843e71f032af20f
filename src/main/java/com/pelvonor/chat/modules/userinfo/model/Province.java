package com.pelvonor.chat.modules.userinfo.model;

/** A province, or a city of one: its code and name. */
public class Province {
    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
