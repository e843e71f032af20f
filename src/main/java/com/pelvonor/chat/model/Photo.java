package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * An album photo: id, publish time (0 or less while under review), cover, full file and whether it is paid for (pay 0 = locked).
 */
public class Photo implements Serializable {
    public long id;
    public long public_at;
    private String cover;
    public String filename;
    private int pay;
    /** review status: above 0 once the photo has passed */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
