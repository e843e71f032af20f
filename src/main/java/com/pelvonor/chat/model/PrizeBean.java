package com.pelvonor.chat.model;

/**
 * One prize of a reward: its picture and the amount text.
 */
public class PrizeBean {
    private String pic;
    private String number;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
