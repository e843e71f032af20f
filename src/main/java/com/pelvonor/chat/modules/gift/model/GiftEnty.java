package com.pelvonor.chat.modules.gift.model;

/** One gift of a user's gift wall: the gift's image and name and how many were received. */
public class GiftEnty {
    private String img;
    private String name;
    private int num;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
