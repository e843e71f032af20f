/*
 * Holds the rows of a user list and redraws them after each refresh. The fav screens call refresh
 * with replace set only for page 1. Each row shows the user's avatar, nickname and visit time.
 * Rows are built from item_fav_user, and tapping one opens HomepageActivity with that row's uid.
 */
package com.pelvonor.chat.modules.fav.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.IndexFavListModel;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of users (followed users, fans, visitors): avatar, nickname and the time of a visit when there
 * is one. A tap opens the user's homepage.
 */
public class FavListAdapter extends RecyclerView.Adapter<FavListAdapter.Holder> {
    private final List<IndexFavListModel.FavListBean> list = new ArrayList<>();

    /**
     * Replaces the rows (replace) or adds them at the end.
     */
    public void refresh(boolean replace, List<IndexFavListModel.FavListBean> rows) {
        // The row list is kept inside this adapter. Clearing it here and then adding the new rows
        // makes the result equal to just this page.
        if (replace) {
            list.clear();
        }
        // rows must not be null. Its entries are added in order after the rows already held.
        list.addAll(rows);
        // Both replacing and adding redraw every row, so even an appended page rebinds the rows
        // above it.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fav_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IndexFavListModel.FavListBean item = list.get(position);
        holder.avatar.setImageURI(OtherUtils.getFileUrl(item.avatar));
        holder.name.setText(item.nickname);
        // A row without a visit time gets null text, which shows as an empty time line.
        holder.time.setText(item.viewed_at);
        // The listener is set again on each bind and holds this position's item, so a recycled row
        // opens the user it shows now.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), HomepageActivity.class);
            // The user id goes in the "uid" extra, the same key that VoiceRoomSeatView uses when
            // it opens this screen.
            intent.putExtra("uid", item.uid);
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.sdv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
