package com.pelvonor.chat.model;

/**
 * One level of a level table: its display text (number) and the level itself (code, an int string).
 */
public class LevelModel {
    private String number;
    private String code;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
