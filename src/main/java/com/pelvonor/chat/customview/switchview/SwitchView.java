/*
 * Lays out a horizontal, scrollable row of items supplied by a SwitchViewAdapter and tracks which
 * one is selected. setAdapter rebuilds the row, wiring each item's click to onSwitchClick and
 * choosing the starting selection from the items' pick flag. A click on a different position
 * restyles the old and new items, notifies the listener, and only then stores the new position.
 * setSelectedColor should be called before any click, because the newly selected item takes that
 * colour at the moment of the click.
 */
package com.pelvonor.chat.customview.switchview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.utils.OtherUtils;

public class SwitchView extends HorizontalScrollView {
    private OnSwitchItemClickListener listener;//切换监听
    private LinearLayout switchContainer;//item容器
    private SwitchViewAdapter adapter;//提供item的adapter
    private int selectedColor;
    /**
     * Index of the selected child in switchContainer; onSwitchClick restyles the child at this
     * index back to the normal look.
     */
    private int currentFocusPos = 0;//当前选中的位置

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        switchContainer = new LinearLayout(getContext());
        // The container wraps its content in width, so the row can grow wider than this view and
        // scroll; it is the scroll view's single child.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(switchContainer, params);
    }

    public void setOnSwitchItemClickListener(OnSwitchItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(SwitchViewAdapter adapter) {
        this.adapter = adapter;
        buildSwitchItem();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    /**
     * 构建item view
     */
    private void buildSwitchItem() {
        // Needs a non-null adapter. Old items are removed first, so calling setAdapter again
        // replaces the whole row.
        switchContainer.removeAllViews();
        if (adapter.getItemCount() == 0) {
            return;
        }
        // Keeps an earlier selection from pointing past the new list, e.g. position 4 with only 3
        // items becomes 0.
        if (currentFocusPos >= adapter.getItemCount()) {
            currentFocusPos = 0;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = adapter.getView(i, switchContainer);
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwitchClick(position);
                }
            });
            if (i < adapter.getItemCount() - 1) {
                // Every item except the last gets an 8 dp end margin as a gap, so with 3 items,
                // items 0 and 1 get it. The cast requires getView to return a view that already
                // holds LinearLayout.LayoutParams.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.setMarginEnd(OtherUtils.dpToPx(8));
            }
            switchContainer.addView(view);
            // The first selection is the item whose getPick() is "1", ignoring case, and the last
            // such item wins. If none match, currentFocusPos keeps its previous value, which
            // starts at 0 and is reset to 0 when it is past the new item count.
            if (adapter.getItem(i) instanceof MenuConfigModel.Children) {
                if ("1".equalsIgnoreCase(((MenuConfigModel.Children) adapter.getItem(i)).getPick())) {
                    currentFocusPos = i;
                }
            }
        }
    }

    /**
     * 切换点击
     *
     * @param position 点击位置
     */
    private void onSwitchClick(int position) {
        if (currentFocusPos == position) {
            return;
        }
        // Both children are cast to TextView, so the adapter's views must be TextViews.
        // buildSwitchItem applies no styling, so until the first click the selected item looks
        // however getView made it.
        TextView tvLast = (TextView) switchContainer.getChildAt(currentFocusPos);
        TextView tvCurrent = (TextView) switchContainer.getChildAt(position);

        tvLast.setTextColor(Color.WHITE);
        tvLast.setBackgroundResource(R.drawable.sub_tab_normal_bg);
        tvCurrent.setTextColor(selectedColor);
        tvCurrent.setBackgroundResource(R.drawable.sub_tab_checked_bg);
        if (listener != null) {
            listener.onSwitchItemClick(position);
        }
        // The position is stored after the listener call, so inside the callback currentFocusPos
        // still holds the previous position.
        currentFocusPos = position;
    }

    public interface OnSwitchItemClickListener {
        void onSwitchItemClick(int position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
