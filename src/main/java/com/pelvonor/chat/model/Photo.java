package com.pelvonor.chat.model;

/**
 * An album photo: id, publish time (0 or less while under review), cover, full file and whether it is paid for (pay 0 = locked).
 */
public class Photo {
    private long id;
    private long public_at;
    private String cover;
    private String filename;
    private int pay;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPublic_at() {
        return public_at;
    }

    public void setPublic_at(long public_at) {
        this.public_at = public_at;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }
}
