/*
 * Plain holder for one row of the homepage list. The row type is fixed in the constructor. The
 * other fields (a user, a title, flags, a sub-type, and lists of tags, gifts, videos, photos and
 * header pages) are filled through setters as the row needs them. Unset fields stay null, false or
 * 0.
 */
package com.pelvonor.chat.modules.userinfo.model;

import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.gift.model.GiftEnty;

import java.util.List;

/** One row of the homepage list; its type picks the row's layout in UserHomePageAdapter. */
public class UserHomePageItem {
    /**
     * Final, so a row keeps the layout chosen at creation.
     */
    private final int type;
    private User user;
    private boolean me;
    private String title;
    private boolean showArrow;
    private int subType;
    private List<UserTag> interests;
    private List<UserTag> tags;
    private List<GiftEnty> gifts;
    private List<Video> videos;
    private List<Photo> photos;
    private boolean limitVideo;
    private boolean limitPhoto;
    /**
     * Setters keep the passed lists by reference, so later edits to those lists show in the row.
     */
    private List<UserHeaderPic> headerPics;

    public UserHomePageItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public List<UserTag> getInterests() {
        return interests;
    }

    public void setInterests(List<UserTag> interests) {
        this.interests = interests;
    }

    public void setTags(List<UserTag> tags) {
        this.tags = tags;
    }

    public List<GiftEnty> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftEnty> gifts) {
        this.gifts = gifts;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public boolean isLimitVideo() {
        return limitVideo;
    }

    public void setLimitVideo(boolean limitVideo) {
        this.limitVideo = limitVideo;
    }

    public boolean isLimitPhoto() {
        return limitPhoto;
    }

    public List<UserHeaderPic> getHeaderPics() {
        return headerPics;
    }

    public void setHeaderPics(List<UserHeaderPic> headerPics) {
        this.headerPics = headerPics;
    }
}
