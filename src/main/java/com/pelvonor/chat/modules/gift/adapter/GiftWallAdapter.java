/*
 * Shows a list of GiftEnty entries as rows of image, name and count. The adapter keeps the list it
 * was given instead of a copy, so any change the caller makes to that list shows up once the
 * caller notifies the adapter. Rows are inflated with the context passed to the constructor, not
 * the parent's.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/** The gift wall: each received gift with its image, name and count. */
public class GiftWallAdapter extends RecyclerView.Adapter<GiftWallAdapter.GiftHolder> {

    private final Context context;
    /**
     * This is the caller's list, held by reference. It may be null.
     */
    private final List<GiftEnty> gifts;

    public GiftWallAdapter(Context context, List<GiftEnty> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(LayoutInflater.from(context).inflate(R.layout.adapter_gift_wall_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftHolder holder, int position) {
        GiftEnty gift = gifts.get(position);
        holder.sdvGift.setImageURI(OtherUtils.getFileUrl(gift.getImg()));
        holder.tvName.setText(gift.getName());
        // The count gets a leading x. For example, a num of 3 shows as "x3".
        holder.tvNum.setText("x" + gift.getNum());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called on it.
        return gifts == null ? 0 : gifts.size();
    }

    static class GiftHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView sdvGift;
        final TextView tvName;
        final TextView tvNum;

        GiftHolder(View itemView) {
            super(itemView);
            sdvGift = itemView.findViewById(R.id.sdv_gift);
            tvName = itemView.findViewById(R.id.tv_gift_name);
            tvNum = itemView.findViewById(R.id.tv_gift_num);
        }
    }
}
