/*
 * Holds two lists of ad entries. The getters and setters store and return the given list reference
 * directly, with no copying or null checks, and the second field is declared after its accessors.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class LiveBanner {

    private List<Ad_list.AdListBean> live_banner_1;

    public List<Ad_list.AdListBean> getLive_banner_1() {
        return live_banner_1;
    }

    public void setLive_banner_1(List<Ad_list.AdListBean> live_banner_1) {
        this.live_banner_1 = live_banner_1;
    }

    public List<Ad_list.AdListBean> getLive_banner_2() {
        return live_banner_2;
    }

    public void setLive_banner_2(List<Ad_list.AdListBean> live_banner_2) {
        this.live_banner_2 = live_banner_2;
    }

    private List<Ad_list.AdListBean> live_banner_2;

}
