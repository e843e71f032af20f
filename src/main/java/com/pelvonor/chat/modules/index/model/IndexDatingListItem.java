/*
 * One row of the dating list, marked by an int type. A user row (type 2) carries a SimpleUserInfo.
 * The dating-info header row (type 3) starts empty and gets its two portrait strings and its
 * online count through the setters afterwards.
 */
package com.pelvonor.chat.modules.index.model;

import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.SimpleUserInfo;

import java.util.List;

/**
 * 相亲列表的一行：1 广告banner，2 用户，3 闪约头部
 */
public class IndexDatingListItem {
    private static final int TYPE_USER = 2;
    private static final int TYPE_DATING_INFO = 3;

    /**
     * Readers decide what to draw from this value. The public constructor accepts any int, so it
     * is not limited to the two constants below.
     */
    private int type;
    private SimpleUserInfo user;
    private List<Ad_list.AdListBean> adList;
    private String girl_portrait;
    private String man_portrait;
    private String online_count;

    public IndexDatingListItem(int type) {
        this.type = type;
    }

    /**
     * Leaves user, adList and the three header strings null; the caller fills the header strings
     * with the setters once it has them.
     */
    public static IndexDatingListItem newEmptyDatingInfoItem() {
        return new IndexDatingListItem(TYPE_DATING_INFO);
    }

    /**
     * The only path shown that sets user; an item built through the public constructor keeps it
     * null.
     */
    public static IndexDatingListItem newUserItem(SimpleUserInfo user) {
        IndexDatingListItem item = new IndexDatingListItem(TYPE_USER);
        item.user = user;
        return item;
    }

    public int getType() {
        return type;
    }

    public SimpleUserInfo getUser() {
        return user;
    }

    public List<Ad_list.AdListBean> getAdList() {
        return adList;
    }

    public String getGirl_portrait() {
        return girl_portrait;
    }

    public void setGirl_portrait(String girl_portrait) {
        this.girl_portrait = girl_portrait;
    }

    public String getMan_portrait() {
        return man_portrait;
    }

    public void setMan_portrait(String man_portrait) {
        this.man_portrait = man_portrait;
    }

    public String getOnline_count() {
        return online_count;
    }

    public void setOnline_count(String online_count) {
        this.online_count = online_count;
    }
}
