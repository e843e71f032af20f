/*
 * Builds the second-level rank switch items as TextViews made in code. Each Children entry becomes
 * a 28dp-high item with 12dp side padding, and its pick flag chooses between the checked and
 * normal backgrounds. mColor is the text color used only for the picked item. getItemCount and
 * getItem expose the same list to SwitchViewAdapter.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.switchview.SwitchViewAdapter;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * 二级榜单切换项：选中的为白底主色字，其余为白字
 */
public class RankSwithAdapter extends SwitchViewAdapter {

    private Context mContext;
    private List<MenuConfigModel.Children> mData;
    private int mColor;

    public RankSwithAdapter(Context context, List<MenuConfigModel.Children> data, int color) {
        mContext = context;
        mData = data;
        mColor = color;
    }

    @Override
    protected View getView(int position, ViewGroup parent) {
        MenuConfigModel.Children children = mData.get(position);
        TextView textView = new TextView(mContext);
        textView.setText(children.getLabel());
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(OtherUtils.dpToPx(12), 0, OtherUtils.dpToPx(12), 0);
        // Only the exact string "1" counts as picked. Null or any other value gets the normal
        // look, and calling equals on the literal keeps a null pick from throwing.
        if ("1".equals(children.getPick())) {
            textView.setTextColor(mColor);
            textView.setBackgroundResource(R.drawable.sub_tab_checked_bg);
        } else {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.sub_tab_normal_bg);
        }
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(28)));
        return textView;
    }

    @Override
    protected int getItemCount() {
        // A null list reports zero items. getView and getItem index mData directly, so they rely
        // on this count never asking past the list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected Object getItem(int position) {
        return mData.get(position);
    }
}
