package com.pelvonor.chat.customview;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks coming sooner than the interval after the last one it passed.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private final long interval;
    private long lastClickTime = -1;

    public NoDoubleClickListener(long intervalMs) {
        this.interval = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime < 0 || now - lastClickTime >= interval) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
