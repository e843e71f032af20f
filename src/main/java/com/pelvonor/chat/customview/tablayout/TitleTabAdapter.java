/*
 * Gives each title a TitleTabView and draws a fixed 16 dp by 2 dp rounded line under the selected
 * title. Text, colours, sizes and clicks come from NavigatorAdapter.getTitleView.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;
import android.graphics.Color;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.utils.OtherUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TitleTabAdapter extends NavigatorAdapter {
    public TitleTabAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new TitleTabView(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineWidth(OtherUtils.dpToPx(16));
        indicator.setLineHeight(OtherUtils.dpToPx(2));
        indicator.setRoundRadius(OtherUtils.dpToPx(20));
        indicator.setColors(Color.parseColor("#F43454"));
        // MODE_EXACTLY keeps the line at 16 dp instead of matching the title's width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        return indicator;
    }
}
