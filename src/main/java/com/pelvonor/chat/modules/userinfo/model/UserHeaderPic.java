package com.pelvonor.chat.modules.userinfo.model;

import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;

/** One page of the homepage header: a photo, or a video shown by its cover. */
public class UserHeaderPic {
    private boolean picture;
    private Photo photo;
    private Video video;

    public boolean isPicture() {
        return picture;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
