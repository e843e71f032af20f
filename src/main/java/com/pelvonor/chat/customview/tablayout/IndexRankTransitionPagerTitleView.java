/*
 * A scaling pager title with 12 dp side padding, where the typeface rather than a fake-bold paint
 * marks the selected title.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 榜单标题：左右各12dp间距，只有选中的标题加粗
 */
public class IndexRankTransitionPagerTitleView extends DefaultScaleTransitionPagerTitleView {

    public IndexRankTransitionPagerTitleView(Context context, int index) {
        super(context, index);
        int paddingPx = UIUtil.dip2px(context, 12);
        setPadding(paddingPx, 0, paddingPx, 0);
    }

    /**
     * Returning false keeps the base constructor from fake-bolding the paint and turns on the
     * typeface swap at the 0.5 midpoint.
     */
    @Override
    public boolean isAllTitleBold() {
        return false;
    }
}
