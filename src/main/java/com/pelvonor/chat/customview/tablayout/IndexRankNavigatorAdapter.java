/*
 * Gives each title an IndexRankTransitionPagerTitleView and a rounded line indicator whose colour
 * is set per instance. It returns no indicator when the count passed in is 1.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.utils.OtherUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class IndexRankNavigatorAdapter extends NavigatorAdapter {

    private int lineColor;
    private int count;

    public IndexRankNavigatorAdapter(int count, ViewPager viewPager) {
        // Chains with lineColor -1, which as an ARGB int is opaque white. The other constructor
        // leaves count at 0, so its instances always get a line.
        this(viewPager, -1);
        this.count = count;
    }

    public IndexRankNavigatorAdapter(ViewPager viewPager, int lineColor) {
        super(viewPager);
        this.lineColor = lineColor;
    }

    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new IndexRankTransitionPagerTitleView(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Only a count of exactly 1 returns null, so the navigator draws no line; 0 or any other
        // count gets one.
        if (count == 1) {
            return null;
        }
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineWidth(OtherUtils.dpToPx(16));
        indicator.setLineHeight(OtherUtils.dpToPx(2));
        indicator.setRoundRadius(OtherUtils.dpToPx(20));
        indicator.setColors(lineColor);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        return indicator;
    }
}
