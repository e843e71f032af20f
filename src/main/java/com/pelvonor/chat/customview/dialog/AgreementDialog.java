/*
 * Builds the agreement text from a format string with both document titles inserted, turns each
 * title into a colored tappable span that opens its page in AppChromeActivity, and closes through
 * the agree button.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * Shows the user agreement and privacy policy (their titles open the pages); the button closes it and
 * tells the listener.
 */
public class AgreementDialog extends Dialog {

    public interface DialogClickListener {
        void onAgree();
    }

    private DialogClickListener listener;

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        // The back key and outside taps do nothing, so the user leaves through the agree button.
        setCancelable(false);
        String user = getContext().getString(R.string.user_agreement);
        String privacy = getContext().getString(R.string.privacy_agreement);
        String text = getContext().getString(R.string.agreement_dialog_content, user, privacy);
        SpannableString s = new SpannableString(text);
        link(s, text, user, ApiUtils.getApiUserAgreement());
        link(s, text, privacy, ApiUtils.getApiUserPrivacyAgreement());
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(s);
        // ClickableSpan taps are delivered only when the TextView has a link movement method.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_agree).setOnClickListener(v -> {
            // Dismissed first, so onAgree runs with the dialog already closed.
            dismiss();
            if (listener != null) listener.onAgree();
        });
    }

    private void link(SpannableString s, String text, String title, String url) {
        // indexOf finds the first match only; if the title also appears earlier in the surrounding
        // text, that earlier place gets the link.
        int i = text.indexOf(title);
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(getContext(), title, url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super is not called, so the link takes this color but not the default underline.
                ds.setColor(Color.parseColor("#FF3A5A"));
            }
        }, i, i + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
