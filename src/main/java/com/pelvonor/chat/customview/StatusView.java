/*
 * Shows one of three states over its area: a centred spinner while loading, or a centred text when
 * empty or on error. It switches between them by toggling two children it creates itself. Every
 * show call goes through show(), which makes the view visible and shows exactly one of the two
 * children. Taps on the text reach the listener, if one is set.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * Covers a list while it loads, is empty or failed; a tap on the error (or empty) state calls the
 * listener, e.g. to load again.
 */
public class StatusView extends FrameLayout {

    public interface OnStatusViewClickListener {
        void onStatusViewClick();
    }

    private final ProgressBar progressBar;
    private final TextView tvStatus;
    private OnStatusViewClickListener listener;

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        tvStatus = new TextView(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(tvStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Only the text takes clicks, so nothing happens on a tap while loading, when the text is
        // gone.
        tvStatus.setOnClickListener(v -> { if (listener != null) listener.onStatusViewClick(); });
        // The view starts hidden until a show call.
        hide();
    }

    public void setOnStatusViewClickListener(OnStatusViewClickListener listener) {
        this.listener = listener;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showLoading() {
        // The text is empty because it is hidden while loading.
        show(true, "");
    }

    public void showEmptyStatus() {
        show(false, getContext().getString(R.string.status_empty));
    }

    public void showErrorStatus() {
        showErrorStatus(getContext().getString(R.string.status_error));
    }

    /**
     * Any message is shown the same way as the empty state.
     */
    public void showErrorStatus(String msg) {
        show(false, msg);
    }

    private void show(boolean loading, String text) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        tvStatus.setVisibility(loading ? View.GONE : View.VISIBLE);
        // The text is set on every show, so a message from an earlier state is never kept.
        tvStatus.setText(text);
    }
}
