package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.laolaiyue.meetlive.R;

/**
 * A screen's title bar: back on the left, the title in the middle, a text (or two) and a menu icon on
 * the right. The title may be given in XML as app:barTitle.
 */
public class TitleBarLayout extends RelativeLayout {

    public interface OnBarClickListener {
        void onBarBackClick();

        void onBarRightTextClick();

        void onBarRightTextClick2();

        void onBarRightMoreMenuClick();
    }

    private final TextView tvBack;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final TextView tvRight2;
    private final TextView tvMore;
    private OnBarClickListener listener;

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        tvBack = findViewById(R.id.tv_bar_back);
        tvTitle = findViewById(R.id.tv_bar_title);
        tvRight = findViewById(R.id.tv_bar_right);
        tvRight2 = findViewById(R.id.tv_bar_right2);
        tvMore = findViewById(R.id.tv_bar_more);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarLayout);
        tvTitle.setText(a.getString(R.styleable.TitleBarLayout_barTitle));
        a.recycle();
        tvBack.setOnClickListener(v -> { if (listener != null) listener.onBarBackClick(); });
        tvRight.setOnClickListener(v -> { if (listener != null) listener.onBarRightTextClick(); });
        tvRight2.setOnClickListener(v -> { if (listener != null) listener.onBarRightTextClick2(); });
        tvMore.setOnClickListener(v -> { if (listener != null) listener.onBarRightMoreMenuClick(); });
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        this.listener = listener;
    }

    public void setBarTitle(String title) {
        tvTitle.setText(title);
    }

    public void setBarTitle(int resId) {
        tvTitle.setText(resId);
    }

    public TextView getIvTitle() {
        return tvTitle;
    }

    public void setBarbackIcon(int drawableRes) {
        tvBack.setText("");
        tvBack.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setBarRightText(String text) {
        tvRight.setText(text);
    }

    public void showBarRightText(boolean show) {
        tvRight.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightTextColor(int colorRes) {
        tvRight.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void showRightText(boolean show) {
        tvRight2.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightTextColor2(int colorRes) {
        tvRight2.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void showRightMoreMenuIcon(boolean show) {
        tvMore.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightMenuIcon(int drawableRes) {
        tvMore.setText("");
        tvMore.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }
}
