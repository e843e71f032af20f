/*
 * Base adapter that turns a ViewPager's pages into styled, clickable MagicIndicator titles. The
 * page count and titles are read from the pager's adapter on each call, so they follow its current
 * contents. setup must run before any titles are built, as GalaTabLayout.setAdapter ensures.
 * Subclasses supply the title view type through initPageTitleView and the indicator through
 * getIndicator.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public abstract class NavigatorAdapter extends CommonNavigatorAdapter {

    private int normalColor;//标题的常规颜色
    private int selectedColor;//标题的选中颜色
    private int normalSize;//标题的常规字体大小
    private int selectedSize;//标题的选中字体大小
    private ViewPager viewPager;//绑定的viewpager

    public NavigatorAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        // getCount and getTitleView call the pager's adapter without a null check, so a pager
        // without one is rejected here with IllegalArgumentException.
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager must be set a adapter before setupViewPager");
        }
    }

    public void setup(int normalColor, int selectedColor, int normalSize, int selectedSize) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.normalSize = normalSize;
        this.selectedSize = selectedSize;
    }

    @Override
    public int getCount() {
        return viewPager.getAdapter().getCount();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        SimplePagerTitleView pagerTitleView = initPageTitleView(context, index);
        pagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
        // Titles are laid out at the selected size and scaled down for the normal state. With
        // sizes 16 and 18 the minimum scale is 16/18, about 0.89.
        pagerTitleView.setTextSize(selectedSize);//设置成最大值，用来计算出normalSize/selectedSize
        pagerTitleView.setNormalColor(normalColor);
        pagerTitleView.setSelectedColor(selectedColor);
        // A tap moves the pager to this title's page, and the indicator follows through the
        // ViewPagerHelper binding.
        pagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
        if (pagerTitleView instanceof DefaultScaleTransitionPagerTitleView) {
            ((DefaultScaleTransitionPagerTitleView) pagerTitleView).setMinScale((float) normalSize / selectedSize);
        }
        return pagerTitleView;
    }

    public abstract SimplePagerTitleView initPageTitleView(Context context, int index);

}
