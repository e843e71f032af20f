/*
 * Scales and recolours a pager title by scroll progress: onEnter grows the title becoming selected
 * from mMinScale to 1 and onLeave shrinks the one leaving. Each blends between the normal and
 * selected colours, then calls a style hook, and the hooks swap the typeface only when
 * isAllTitleBold is false.
 */
package com.pelvonor.chat.customview.tablayout;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 缩放标题：选中的标题为原大小，其余按minScale缩小，滑动时颜色和大小随进度过渡
 */
public class DefaultScaleTransitionPagerTitleView extends SimplePagerTitleView {

    private float mMinScale = 0.75f;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public DefaultScaleTransitionPagerTitleView(Context context, int index) {
        super(context);
        // isAllTitleBold runs here during construction, so a subclass override is used before the
        // subclass's own fields are set and must not read them.
        if (isAllTitleBold()) {
            getPaint().setFakeBoldText(true);
        }
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    /**
     * true: 所有标题加粗；false: 只有选中的标题加粗（见onEnterTitleStyle/onLeaveTitleStyle）
     */
    public boolean isAllTitleBold() {
        return true;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) argbEvaluator.evaluate(enterPercent, mNormalColor, mSelectedColor));
        // With mMinScale 0.75 and enterPercent 0.4, the scale is 0.75 + 0.25 × 0.4 = 0.85.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
        onEnterTitleStyle(enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) argbEvaluator.evaluate(leavePercent, mSelectedColor, mNormalColor));
        setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
        onLeaveTitleStyle(leavePercent);
    }

    public void onEnterTitleStyle(float enterPercent) {
        if (!isAllTitleBold()) {
            // The entering title turns bold at 0.5 and the leaving one turns plain at 0.5, so the
            // two titles switch at the same point.
            setTypeface(enterPercent >= 0.5f ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void onLeaveTitleStyle(float leavePercent) {
        if (!isAllTitleBold()) {
            setTypeface(leavePercent < 0.5f ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
