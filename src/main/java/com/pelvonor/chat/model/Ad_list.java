/*
 * Holds the ad slot list of a reply, one AdListBean per slot.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * 广告位列表
 */
public class Ad_list {

    /**
     * Null on a fresh object, so check it for null when the reply may lack the key.
     */
    private List<AdListBean> ad_list;

    public List<AdListBean> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<AdListBean> ad_list) {
        this.ad_list = ad_list;
    }

    /**
     * Both fields are plain Strings, each null until set.
     */
    public static class AdListBean {
        private String title;
        private String filename;//图片

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
