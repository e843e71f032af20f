package com.pelvonor.chat.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PrizeBean;

import java.util.List;

/**
 * 领取奖励成功弹窗
 */
public class ReceiveRewardDialog extends Dialog {
    private String mPrizeName;

    public ReceiveRewardDialog(Context context, String prizeName, String prizeType) {
        super(context, R.style.RankDialog);
        mPrizeName = prizeName;
    }

    /** The prizes of a claimed task reward, shown by their amount texts. */
    public ReceiveRewardDialog(Activity activity, List<PrizeBean> prizes) {
        this(activity, joinNumbers(prizes), null);
    }

    private static String joinNumbers(List<PrizeBean> prizes) {
        StringBuilder sb = new StringBuilder();
        for (PrizeBean prize : prizes) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(prize.getNumber().trim());
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receive_reward);
        ((TextView) findViewById(R.id.tv_prize)).setText(mPrizeName);
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }
}
