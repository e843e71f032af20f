/*
 * Inflates a title-and-arrow row into this LinearLayout; bindData is its only input, setting the
 * text and the arrow's visibility on each call.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/** Section title of the homepage list, with an optional arrow. */
public class UserInfoCommonTitleLayout extends LinearLayout {

    private final TextView tvTitle;
    private final View ivArrow;

    public UserInfoCommonTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.user_info_common_title_layout, this);
        tvTitle = findViewById(R.id.tv_title);
        ivArrow = findViewById(R.id.iv_arrow);
    }

    public void bindData(String title, boolean showArrow) {
        tvTitle.setText(title);
        // GONE, not INVISIBLE, so a hidden arrow leaves no gap beside the title.
        ivArrow.setVisibility(showArrow ? VISIBLE : GONE);
    }
}
