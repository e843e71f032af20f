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
    /** The context the pop-up was shown over (a dialog's own context is a theme wrapper of it). */
    private Context owner;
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
            if (dialog != null && owner != context) dismiss();
            if (dialog == null) {
                owner = context;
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
            if (dialog != null && owner == context) dismiss();
        });
    }

    private void dismiss() {
        if (dialog.isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
