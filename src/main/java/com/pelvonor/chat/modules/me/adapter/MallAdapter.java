/*
 * Shows mall items in one of two modes, chosen at construction. When isBag is true, each row
 * offers a use button; otherwise it offers buy and send buttons. Each bind sets the buttons'
 * visibility, picks the day label's background by layout direction, tags each button with its
 * position and attaches one shared click listener. That listener ignores repeat taps within 500
 * ms, asks for confirmation on buy and opens the conversion screen on send.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.me.MallConversionActivity;
import com.pelvonor.chat.utils.OtherUtils;

public class MallAdapter extends RecyclerView.Adapter<MallAdapter.MallHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Fixed for the adapter's life; decides which buttons every row shows.
     */
    private boolean isBag;

    public MallAdapter(Context mContext, boolean isBag) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.isBag = isBag;
    }

    @Override
    public MallHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MallHolder(mInflater.inflate(R.layout.adapter_mall,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(MallHolder holder, int i) {
        if (isBag) {
            holder.mTvUseBtn.setVisibility(View.VISIBLE);
            // In bag mode, buy and send are INVISIBLE rather than GONE, so they keep their space
            // in the layout. In shop mode, the use button is GONE.
            holder.mTvBuyBtn.setVisibility(View.INVISIBLE);
            holder.mTvSendBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.mTvUseBtn.setVisibility(View.GONE);
            holder.mTvBuyBtn.setVisibility(View.VISIBLE);
            holder.mTvSendBtn.setVisibility(View.VISIBLE);
        }
        // Right-to-left layouts get the mirrored drawable so that the day label's background
        // matches the text direction.
        holder.mTvDay.setBackgroundResource(OtherUtils.isRTL() ? R.drawable.mall_item_day_right_bg : R.drawable.mall_item_day_left_bg);
        // The tag carries the row position to the shared click handler.
        holder.mTvUseBtn.setTag(i);
        holder.mTvUseBtn.setOnClickListener(mNoDoubleClickListener);
        holder.mTvBuyBtn.setTag(i);
        holder.mTvBuyBtn.setOnClickListener(mNoDoubleClickListener);
        holder.mTvSendBtn.setTag(i);
        holder.mTvSendBtn.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    /**
     * One listener instance serves every button of every row and tells them apart by view id.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_buy_btn) {
                // PopConfirmView is used as a single instance. Each buy tap sets its layout, texts
                // and yes handler again before showing it in mContext.
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                        .setNoText(mContext.getString(R.string.cancel))
                        .setYesText(mContext.getString(R.string.comfrim))
                        .setText(mContext.getString(R.string.mall_buy_hint))
                        .setYesClickListener(view -> {
                        })
                        .show(mContext);
            } else if (id == R.id.tv_send_btn) {
                mContext.startActivity(new Intent(mContext, MallConversionActivity.class));
            }
        }
    };

    public class MallHolder extends RecyclerView.ViewHolder{

        public TextView mTvUseBtn;
        public TextView mTvBuyBtn;
        public TextView mTvSendBtn;
        public TextView mTvDay;

        public MallHolder(View itemView) {
            super(itemView);
            mTvUseBtn = (TextView) itemView.findViewById(R.id.tv_use_btn);
            mTvBuyBtn = (TextView) itemView.findViewById(R.id.tv_buy_btn);
            mTvSendBtn = (TextView) itemView.findViewById(R.id.tv_send_btn);
            mTvDay = (TextView) itemView.findViewById(R.id.tv_day);
        }
    }
}
