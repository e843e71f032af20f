package com.pelvonor.chat.model;

/** A recent post shown on the homepage strip: its image, kind and, for a video, its length in ms. */
public class NewDynamic {
    private String img;
    private String type;
    private long length;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
