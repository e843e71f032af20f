/*
 * Holds a growing list of prize entries and shows each one as an image loaded from its picture
 * path plus its count text with surrounding spaces trimmed. The owner appends through addAll,
 * which reports only the inserted range so existing rows are not rebound. It empties the list
 * through clear, which redraws everything.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VipGiftAdaptor extends RecyclerView.Adapter<VipGiftAdaptor.Holder> {

    /**
     * Created here and only changed in place, so it is never null.
     */
    private List<PrizeBean> mDatas = new ArrayList<>();
    private Context context;

    public VipGiftAdaptor(Context context) {
        this.context = context;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public PrizeBean getItem(int i) {
        return mDatas.get(i);
    }

    public void addAll(List<PrizeBean> data) {
        // The size is read before adding so the insert range starts at the old end, e.g. 3 items
        // plus 2 new ones reports positions 3 and 4.
        int start = mDatas.size();
        // addAll returns false for an empty list, and then no change is reported.
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(start, data.size());
        }
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder viewHolder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_gift, parent, false));
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        if(mDatas!=null&&mDatas.size()!=0) {
            holder.iv_gift.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getPic()));
            holder.tv_gift_num.setText(mDatas.get(position).getNumber().trim());
        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public class Holder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_gift;
        private TextView tv_gift_num;


        public Holder(View itemView) {
            super(itemView);
            iv_gift = (SimpleDraweeView) itemView.findViewById(R.id.iv_gift);
            tv_gift_num = (TextView) itemView.findViewById(R.id.tv_gift_num);
        }
    }
}
