package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that asks for its next page when scrolled to within preloadOffset items of its end, while its
 * status is STATUS_NORMAL and no page is loading; the caller ends a load with loadingComplete().
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public enum Status {STATUS_NONE, STATUS_NORMAL, STATUS_NO_MORE_DATA}

    public interface OnLoaMoreListener {
        void onLoadMore();
    }

    private Status status = Status.STATUS_NORMAL;
    private OnLoaMoreListener listener;
    private boolean loading;
    private int preloadOffset = 1;
    private int hintTextColor;

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setOnLoaMoreListener(OnLoaMoreListener listener) {
        this.listener = listener;
    }

    public void setPreloadOffset(int preloadOffset) {
        this.preloadOffset = preloadOffset;
    }

    /** Colour of the list's end hint; the dialogs with a dark background set a light one. */
    public void setHintTextColor(int color) {
        hintTextColor = color;
    }

    public void loadingComplete() {
        loading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter<?> adapter = getAdapter();
        if (dy <= 0 || loading || listener == null || status != Status.STATUS_NORMAL || adapter == null) return;
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last >= adapter.getItemCount() - preloadOffset) {
            loading = true;
            listener.onLoadMore();
        }
    }
}
