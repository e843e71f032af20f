package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * 规则说明弹窗
 */
public class RankRuleDialog extends Dialog {
    private String mContent;
    private String mTitle;

    public RankRuleDialog(Context context, String content, String title) {
        super(context, R.style.IndexRankDialog);
        mContent = content;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_index_rank_rule);
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        ((TextView) findViewById(R.id.rank_dialog_rule_tv)).setText(mContent);
        findViewById(R.id.rank_dialog_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.rank_dialog_root).setOnClickListener(v -> dismiss());
    }
}
