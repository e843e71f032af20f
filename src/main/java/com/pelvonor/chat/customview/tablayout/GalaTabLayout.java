/*
 * A MagicIndicator that reads title colours and sizes from XML attributes, passes them to a
 * NavigatorAdapter and binds the result to that adapter's ViewPager. showOnlineNoticeRedDot only
 * has an effect after setAdapter, because the dot is attached to title views that the navigator
 * builds from the adapter. setAdjustMode can be called before setAdapter, because it changes the
 * navigator that setAdapter later installs.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.laolaiyue.meetlive.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

/**
 * @description 封装的tablayout，直接绑定viewpager
 */
public class GalaTabLayout extends MagicIndicator {

    /**
     * Created once in init and reused; setAdapter installs it as this indicator's navigator.
     */
    private CommonNavigator navigator;//magicindicator的导航器

    //标题的属性
    private int tabNormalTextColor;
    private int tabSelectedTextColor;
    private int tabNormalTextSize;
    private int tabSelectedTextSize;

    public GalaTabLayout(Context context) {
        this(context, null);
    }

    public GalaTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        navigator = new CommonNavigator(context);
        // The defaults are black, 16 and 18.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GalaTabLayout);
        tabNormalTextColor = typedArray.getColor(R.styleable.GalaTabLayout_galaNormalTextColor, Color.BLACK);
        tabSelectedTextColor = typedArray.getColor(R.styleable.GalaTabLayout_galaSelectedTextColor, Color.BLACK);
        // Sizes are read as plain integers and later passed to the title views' setTextSize.
        tabNormalTextSize = typedArray.getInteger(R.styleable.GalaTabLayout_galaNormalTextSize, 16);
        tabSelectedTextSize = typedArray.getInteger(R.styleable.GalaTabLayout_galaSelectedTextSize, 18);
        typedArray.recycle();
    }

    public void setAdjustMode(boolean adjustMode) {
        navigator.setAdjustMode(adjustMode);
    }


    public void setAdapter(NavigatorAdapter adapter) {
        //设置属性
        adapter.setup(tabNormalTextColor, tabSelectedTextColor, tabNormalTextSize, tabSelectedTextSize);
        //绑定adapter
        navigator.setAdapter(adapter);

        setNavigator(navigator);
        //绑定adapter和viewpager
        ViewPagerHelper.bind(this, adapter.getViewPager());
    }

    public void showOnlineNoticeRedDot(int index) {
        // If the title at index is missing or is not a BadgePagerTitleView, instanceof is false
        // and nothing happens; of the adapters here, only BadgeNavigatorAdapter produces that
        // wrapper.
        IPagerTitleView pagerTitleView = navigator.getPagerTitleView(index);
        if (pagerTitleView instanceof BadgePagerTitleView) {
            BadgePagerTitleView badgePagerTitleView = (BadgePagerTitleView) pagerTitleView;
            ImageView badgeView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.simple_red_dot_badge_layout, null);
            // The dot is inflated without a parent and set as the badge. It is placed 12 dp in
            // from the right edge of the text and 6 dp down from its top.
            badgePagerTitleView.setBadgeView(badgeView);
            // x,y坐标是相对标题文案的左上或右上角，视具体需求而定
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(getContext(), 12)));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, UIUtil.dip2px(getContext(), 6)));
        }
    }
}
