package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * One row of the profile editor: a label (attribute itemTitle), the current value and an arrow.
 * An empty value can be shown as "not filled in".
 */
public class BaseInfoEditItemLayout extends LinearLayout {

    private final TextView tvContent;
    private final View ivArrow;

    public BaseInfoEditItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.base_info_edit_item_layout, this);
        TextView tvTitle = findViewById(R.id.tv_item_title);
        tvContent = findViewById(R.id.tv_item_content);
        ivArrow = findViewById(R.id.iv_item_arrow);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseInfoEditItemLayout);
        tvTitle.setText(a.getString(R.styleable.BaseInfoEditItemLayout_itemTitle));
        a.recycle();
    }

    /** Shows the value; showArrow tells whether the row can be tapped to edit it. */
    public void setContent(String content, boolean showArrow) {
        tvContent.setText(content);
        tvContent.setSelected(true);
        ivArrow.setVisibility(showArrow ? VISIBLE : INVISIBLE);
    }

    /** Shows the "not filled in" hint in place of a value. */
    public void showNoEmpty(boolean show) {
        if (show) {
            tvContent.setText(R.string.info_not_filled);
            tvContent.setSelected(false);
        }
    }
}
