/*
 * A ViewPager adapter over a fixed fragment list with a parallel title list. Position indexes
 * both, so titles needs at least as many entries as fragments.
 */
package com.pelvonor.chat.modules.index.adpater;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages are the given fragments in list order, titled by the matching entry of titles.
 */
public class IndexVpAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<? extends CharSequence> titles;

    public IndexVpAdapter(FragmentManager fm, List<Fragment> fragments, List<? extends CharSequence> titles) {
        // Uses the one-argument FragmentPagerAdapter constructor, so the default lifecycle
        // behaviour applies, unlike the resume-only-current setting in the other pager adapters.
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * Returns the very list the adapter holds, so callers reach the page fragments themselves.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
