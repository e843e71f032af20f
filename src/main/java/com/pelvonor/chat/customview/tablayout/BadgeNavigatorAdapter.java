/*
 * Builds navigator titles in which the base adapter's styled title is wrapped in a
 * BadgePagerTitleView, plus a short rounded line indicator. The wrapper is what lets
 * GalaTabLayout.showOnlineNoticeRedDot attach a red dot.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;
import android.graphics.Color;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.utils.OtherUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class BadgeNavigatorAdapter extends NavigatorAdapter {

    public BadgeNavigatorAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new IndexLiveTransitionPagerTitleView(context, index);
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
        // super.getTitleView calls back into initPageTitleView here and applies the text, colours,
        // sizes and click handling before the title is wrapped.
        badgePagerTitleView.setInnerPagerTitleView(super.getTitleView(context, index));
        return badgePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineWidth(OtherUtils.dpToPx(16));
        indicator.setLineHeight(OtherUtils.dpToPx(2));
        indicator.setRoundRadius(OtherUtils.dpToPx(20));
        indicator.setColors(Color.parseColor("#F43454"));
        // MODE_EXACTLY keeps the line at the 16 dp width set above instead of matching the title's
        // width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        return indicator;
    }
}
