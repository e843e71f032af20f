package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

/**
 * 领取奖励成功弹窗
 */
public class ReceiveRewardDialog extends Dialog {
    private String mPrizeName;

    public ReceiveRewardDialog(Context context, String prizeName, String prizeType) {
        super(context, R.style.IndexRankDialog);
        mPrizeName = prizeName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_index_receive_reward);
        ((TextView) findViewById(R.id.tv_prize)).setText(mPrizeName);
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }
}
