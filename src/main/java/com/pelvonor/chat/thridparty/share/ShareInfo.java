package com.pelvonor.chat.thridparty.share;

import java.io.Serializable;

/**
 * What a share carries (share_info): the page link, the url coded into the poster's QR code, the
 * sharer's nickname and avatar, the poster background, title and description; imagePath is set to
 * the saved poster when one is shared as a picture.
 */
public class ShareInfo implements Serializable {
    private String link = "";
    private String url = "";
    private String nickname = "";
    private String background = "";
    private String avatar = "";
    private String desc = "";
    private String title = "";
    private String imagePath = "";

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getBackground() { return background; }
    public void setBackground(String background) { this.background = background; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
