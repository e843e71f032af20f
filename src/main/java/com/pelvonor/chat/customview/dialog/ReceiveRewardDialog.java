package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.me.adapter.VipGiftAdaptor;

import java.util.List;

/**
 * 领取奖励成功弹窗
 */
public class ReceiveRewardDialog extends Dialog {
    private final List<PrizeBean> mPrizes;

    /** The rank page's claim: prize is the reply's prize list as JSON text ({pic, number} each). */
    public ReceiveRewardDialog(Context context, String prizeName, String prizeType) {
        this(context, JSON.parseArray(prizeName, PrizeBean.class));
    }

    /** The prizes of a claimed task reward, each shown with its picture and count. */
    public ReceiveRewardDialog(Context context, List<PrizeBean> prizes) {
        super(context, R.style.RankDialog);
        mPrizes = prizes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receive_reward);
        RecyclerView list = findViewById(R.id.rv_prize);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        VipGiftAdaptor adaptor = new VipGiftAdaptor(getContext());
        list.setAdapter(adaptor);
        adaptor.addAll(mPrizes);
        findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }
}
