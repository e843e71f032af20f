/*
 * Serializable record of a user's video with its id, file names, review status and length, holding
 * only getters and setters with no checks, so any reference field may be null and any number 0
 * when never set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A user's video: its id, cover file and review status (1 = passed). Passed between screens as an extra.
 */
public class Video implements Serializable {
    private long id;
    private String cover_filename;
    private int status;
    private String cover;
    private String filename;
    /** duration in ms */
    private int length;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCover_filename() {
        return cover_filename;
    }

    public void setCover_filename(String cover_filename) {
        this.cover_filename = cover_filename;
    }

    /**
     * Kept as a plain int; values other than 1 are not named in this class.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    /**
     * Being milliseconds in an int, the length tops out at 2,147,483,647 ms, about 24.8 days.
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
