/*
 * Builds the pages of the top-level rank tabs. The constructor creates one IndexRankChildFragment
 * for each rank and keeps them in a list, so getItem hands back the same instance every time. Page
 * titles come from the matching rank's label, and the same position indexes both lists.
 */
package com.pelvonor.chat.modules.rank.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.rank.fragment.IndexRankChildFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级榜单的页面，每个榜单一个IndexRankChildFragment，创建后复用同一实例
 */
public class IndexRankHeaderVpAdapter extends FragmentPagerAdapter {

    private List<MenuConfigModel.Rank> mRankList;
    private List<IndexRankChildFragment> mFragments = new ArrayList<>();

    public IndexRankHeaderVpAdapter(FragmentManager fm, List<MenuConfigModel.Rank> rankList, String roomId, int from) {
        // With BEHAVIOR_SET_USER_VISIBLE_HINT the pager reports which page is showing through
        // setUserVisibleHint instead of capping off-screen pages at a lower lifecycle state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mRankList = rankList;
        for (MenuConfigModel.Rank rank : rankList) {
            // Fragments are added in rankList order, so fragment i and rank i always describe the
            // same tab. Each fragment gets the room id.
            mFragments.add(IndexRankChildFragment.newInstance(rank, roomId));
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mRankList.get(position).getLabel();
    }
}
