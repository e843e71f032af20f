package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * One loading pop-up over the current screen; show and hide may be called from any thread. A text set
 * with setText is shown with the next show only.
 */
public class PopLoading {
    private static final PopLoading instance = new PopLoading();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private String text = "";

    public static PopLoading getInstance() {
        return instance;
    }

    public PopLoading setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public void show(Context context) {
        final String shownText = text;
        text = "";
        runOnMain(() -> {
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            if (dialog != null && dialog.getContext() != context) dismiss();
            if (dialog == null) {
                dialog = new Dialog(context, R.style.PopLoadingStyle);
                dialog.setContentView(R.layout.pop_loading);
                dialog.setCancelable(false);
            }
            TextView tv = dialog.findViewById(R.id.tv_loading_text);
            tv.setText(shownText);
            tv.setVisibility(TextUtils.isEmpty(shownText) ? View.GONE : View.VISIBLE);
            if (!dialog.isShowing()) dialog.show();
        });
    }

    /** Hides the pop-up if it was shown over this context. */
    public void hide(Context context) {
        runOnMain(() -> {
            if (dialog != null && dialog.getContext() == context) dismiss();
        });
    }

    private void dismiss() {
        if (dialog.isShowing() && !(dialog.getContext() instanceof Activity && ((Activity) dialog.getContext()).isDestroyed())) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
