/*
 * Shows the Me tab menu from a list of MeMenuItem. Each row shows the item's icon resource and
 * title. A tap passes the item and its current adapter position to the listener set through
 * setMenuItemClickListener. refreshData replaces the whole list.
 */
package com.pelvonor.chat.modules.me.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.me.model.MeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Me tab's menu rows (icon and title). A tap reports the row's item and position.
 */
public class MeMenuAdapter extends RecyclerView.Adapter<MeMenuAdapter.MenuHolder> {
    private final LayoutInflater mInflater;
    /**
     * Filled from the constructor's list and replaced as a whole by refreshData. Both need a
     * non-null list, because addAll throws on null.
     */
    private final List<MeMenuItem> mData = new ArrayList<>();
    /**
     * May stay null, and taps are then ignored.
     */
    private MeMenuItemClickListener mListener;

    public MeMenuAdapter(Context context, List<MeMenuItem> menus) {
        mInflater = LayoutInflater.from(context);
        mData.addAll(menus);
    }

    public void setMenuItemClickListener(MeMenuItemClickListener listener) {
        mListener = listener;
    }

    public void refreshData(List<MeMenuItem> menus) {
        mData.clear();
        mData.addAll(menus);
        // Rebinds every row, since no per-item difference is worked out.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(mInflater.inflate(R.layout.item_me_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        MeMenuItem item = mData.get(position);
        holder.ivIcon.setImageResource(item.getIconRes());
        holder.tvTitle.setText(item.getTitle());
        // The item is captured at bind time. Because rows are rebound whenever the list changes,
        // it stays in step with the row.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read at tap time rather than at bind, so it reflects moves since
                // binding. It is NO_POSITION (-1) while the row is being removed.
                mListener.onMeMenuClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Finds the icon and title views once per inflated row, so binding does not have to search for
     * them again.
     */
    static class MenuHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvTitle;

        MenuHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_menu_icon);
            tvTitle = itemView.findViewById(R.id.tv_menu_title);
        }
    }

    /**
     * Receives the tapped row's item together with its position at the moment of the tap.
     */
    public interface MeMenuItemClickListener {
        void onMeMenuClick(MeMenuItem menu, int position);
    }
}
