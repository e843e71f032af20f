/*
 * One row of the home live list, marked with a ViewType from the preload helper. A banner row
 * holds the ad list, a live row holds one LiveList2Bean, and a rank row holds neither. The
 * constructor is private, so the three factories below are the only way to build an item, and each
 * one sets only its own payload.
 */
package com.pelvonor.chat.modules.index.model;

import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper.ViewType;

import java.util.List;

/**
 * 首页直播列表的一行：banner、直播或排行榜入口
 */
public class IndexLiveListItem {
    /**
     * Tells which getter returns data: getBannerList is null unless the type is TYPE_BANNER, and
     * getLiveItem is null unless it is TYPE_ITEM.
     */
    private ViewType type;
    private List<Ad_list.AdListBean> bannerList;
    private LiveList2Model.LiveList2Bean liveItem;

    private IndexLiveListItem(ViewType type) {
        this.type = type;
    }

    public static IndexLiveListItem newBannerItem(List<Ad_list.AdListBean> bannerList) {
        IndexLiveListItem item = new IndexLiveListItem(ViewType.TYPE_BANNER);
        item.bannerList = bannerList;
        return item;
    }

    public static IndexLiveListItem newLiveItem(LiveList2Model.LiveList2Bean liveItem) {
        IndexLiveListItem item = new IndexLiveListItem(ViewType.TYPE_ITEM);
        item.liveItem = liveItem;
        return item;
    }

    public static IndexLiveListItem newRankItem() {
        return new IndexLiveListItem(ViewType.TYPE_RANK);
    }

    public ViewType getType() {
        return type;
    }

    public List<Ad_list.AdListBean> getBannerList() {
        return bannerList;
    }

    public LiveList2Model.LiveList2Bean getLiveItem() {
        return liveItem;
    }
}
