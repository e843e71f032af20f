/*
 * A scaling pager title with equal side padding, set once in the constructor.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 首页标题：左右各10dp间距
 */
public class IndexLiveTransitionPagerTitleView extends DefaultScaleTransitionPagerTitleView {

    public IndexLiveTransitionPagerTitleView(Context context, int index) {
        super(context, index);
        // dip2px turns 10 dp into pixels for the screen density, so the gap keeps its physical
        // size across densities.
        int paddingPx = UIUtil.dip2px(context, 10);
        setPadding(paddingPx, 0, paddingPx, 0);
    }
}
