package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * Shows a rules text under a title, with a button that closes it. The text may hold simple HTML.
 */
public class RankRuleDialog extends Dialog {
    private final String mContent;
    private final String mTitle;

    public RankRuleDialog(Context context, String content, String title) {
        super(context, R.style.CommonDialogStyle);
        mContent = content;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rank_rule);
        ((TextView) findViewById(R.id.tv_rule_title)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_rule_content)).setText(mContent == null ? "" : Html.fromHtml(mContent));
        findViewById(R.id.tv_rule_close).setOnClickListener(v -> dismiss());
    }
}
