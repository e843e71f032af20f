/*
 * Gives each title a GiftPickerTransitionPagerTitleView and returns no indicator, so the navigator
 * draws titles only. Text, colours, sizes and clicks come from NavigatorAdapter.getTitleView.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class GiftPickerNavigatorAdapter extends NavigatorAdapter {
    public GiftPickerNavigatorAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new GiftPickerTransitionPagerTitleView(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        return null;
    }
}
