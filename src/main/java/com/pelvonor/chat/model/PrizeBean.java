package com.pelvonor.chat.model;

/**
 * One prize: its picture and how many were given.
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
