/*
 * A scaling title view with 16 dp of padding on both sides of every title. isAllTitleBold returns
 * false, and the enter and leave style hooks are left empty.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class TitleTabView extends DefaultScaleTransitionPagerTitleView {
    public TitleTabView(Context context, int index) {
        super(context, index);
        int paddingPx = UIUtil.dip2px(context, 16);
        setPadding(paddingPx, 0, paddingPx, 0);
    }

    @Override
    public boolean isAllTitleBold() {
        return false;
    }

    @Override
    public void onLeaveTitleStyle(float leavePercent) {

    }

    @Override
    public void onEnterTitleStyle(float enterPercent) {

    }
}
