/*
 * A scaling title view with 6 dp of padding on both sides, except that the first title has none on
 * its start side and so sits flush with the row's start. isAllTitleBold returns false, and the
 * enter and leave style hooks are overridden with empty bodies.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class GiftPickerTransitionPagerTitleView extends DefaultScaleTransitionPagerTitleView {

    public GiftPickerTransitionPagerTitleView(Context context, int index) {
        super(context, index);

        int paddingPx = UIUtil.dip2px(context, 6);
        if (index == 0) {
            setPadding(0, 0, paddingPx, 0);
        } else {
            setPadding(paddingPx, 0, paddingPx, 0);
        }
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
