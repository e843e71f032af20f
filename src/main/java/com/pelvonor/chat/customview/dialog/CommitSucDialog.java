/*
 * Shows a fixed success layout whose text bindData fills and whose one button dismisses the dialog
 * and then calls the optional OnYesClick.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * Tells that a submission went through. Its button closes it and runs the caller's OnYesClick.
 */
public class CommitSucDialog extends Dialog {
    private TextView mTvText;
    /**
     * May be set before or after show(); the button reads it when tapped.
     */
    private OnYesClick mOnYesClick;

    public CommitSucDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commit_suc);
        // The back key and outside taps are ignored, so the button is the user's only way out.
        setCancelable(false);
        mTvText = findViewById(R.id.tv_commit_text);
        findViewById(R.id.tv_commit_yes).setOnClickListener(v -> {
            dismiss();
            if (mOnYesClick != null) {
                mOnYesClick.onYesClick();
            }
        });
    }

    /** Call after show(), which builds the views. */
    public void bindData(String text) {
        mTvText.setText(text);
    }

    public void setYesClick(OnYesClick onYesClick) {
        mOnYesClick = onYesClick;
    }

    public interface OnYesClick {
        void onYesClick();
    }
}
