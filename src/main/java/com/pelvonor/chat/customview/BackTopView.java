/*
 * A text view that stays hidden until the attached list has scrolled further than its own height.
 * A tap jumps the list to its first item, hides the button and notifies the listener. Without
 * setRecyclerView no scroll listener is added, so the button never appears.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 返回顶部按钮：列表滑过一屏后显示，点击回到顶部并通知监听
 */
public class BackTopView extends AppCompatTextView {

    private RecyclerView mRecyclerView;
    private OnBackTopListener mListener;

    public BackTopView(Context context) {
        this(context, null);
    }

    public BackTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from creation, so nothing shows before the list is scrolled.
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (mRecyclerView != null) {
                // Jumps straight to the first item, with no smooth scroll.
                mRecyclerView.scrollToPosition(0);
            }
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onBackTop();
            }
        });
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Compares the scroll offset with the list's own height: on a 1000 px tall list
                // the button shows at an offset of 1001 and hides again at 1000 or below.
                setVisibility(recyclerView.computeVerticalScrollOffset() > recyclerView.getHeight() ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setOnBackTopListener(OnBackTopListener listener) {
        mListener = listener;
    }

    public interface OnBackTopListener {
        void onBackTop();
    }
}
