package com.pelvonor.chat.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.me.adapter.VipGiftAdaptor;

import java.util.List;

/**
 * Shows the prizes of a claimed reward in a row, with a button that closes it.
 */
public class ReceiveRewardDialog extends Dialog {
    private final List<PrizeBean> mPrizes;

    public ReceiveRewardDialog(Activity activity, List<PrizeBean> prizes) {
        super(activity, R.style.CommonDialogStyle);
        mPrizes = prizes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receive_reward);
        RecyclerView rvPrize = findViewById(R.id.rv_prize);
        rvPrize.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        VipGiftAdaptor adaptor = new VipGiftAdaptor(getContext());
        rvPrize.setAdapter(adaptor);
        adaptor.addAll(mPrizes);
        findViewById(R.id.tv_reward_ok).setOnClickListener(v -> dismiss());
    }
}
