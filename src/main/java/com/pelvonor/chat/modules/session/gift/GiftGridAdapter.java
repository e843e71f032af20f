/*
 * Binds a list of GiftItem to grid cells showing picture, name and formatted price, and keeps a
 * single selected position. setData copies the list in. A tap on a cell moves the selection and
 * rebinds every cell, so the old cell clears. getSelected reads the gift at the selected position.
 */
package com.pelvonor.chat.modules.session.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a gift row: picture, name and price. A tap selects one gift.
 */
public class GiftGridAdapter extends RecyclerView.Adapter<GiftGridAdapter.Holder> {
    private final List<GiftList.GiftItem> items = new ArrayList<>();
    /**
     * Index into items; -1 means nothing is selected.
     */
    private int selected = -1;

    public void setData(List<GiftList.GiftItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The selection is kept by position, not by gift. If the new list is too short, for
        // example 3 items with index 5 selected, it resets to -1. Otherwise the same index now
        // points at whatever gift sits there.
        if (selected >= items.size()) {
            selected = -1;
        }
        notifyDataSetChanged();
    }

    /** The selected gift, or null. */
    public GiftList.GiftItem getSelected() {
        return selected >= 0 ? items.get(selected) : null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GiftList.GiftItem item = items.get(position);
        holder.icon.setImageURI(OtherUtils.getFileUrl(item.getFilename()));
        holder.name.setText(item.getName());
        holder.price.setText(OtherUtils.format3Num(item.getPrice()));
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's position at tap time rather than the bound position. If the
            // holder has no position, this is -1 and the selection clears.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;
        final TextView price;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sdv_gift_icon);
            name = itemView.findViewById(R.id.tv_gift_name);
            price = itemView.findViewById(R.id.tv_gift_price);
        }
    }
}
