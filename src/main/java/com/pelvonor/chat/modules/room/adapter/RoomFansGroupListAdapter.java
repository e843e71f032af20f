/*
 * Shows fan club members in a RecyclerView, using the same row layout as the room rankings. Each
 * row's place is worked out from its position. addAll either replaces the list or appends more
 * members, then redraws every row.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a fan club's members: place, face, name and intimacy.
 */
public class RoomFansGroupListAdapter extends RecyclerView.Adapter<RoomFansGroupListAdapter.Holder> {
    private final Context context;
    private final List<FansGroupListData.ListBean> list = new ArrayList<>();

    public RoomFansGroupListAdapter(Context context) {
        this.context = context;
    }

    /**
     * With clearFirst true the rows are replaced, and with false the members are appended after
     * the current ones. members must be non-null.
     */
    public void addAll(boolean clearFirst, List<FansGroupListData.ListBean> members) {
        if (clearFirst) {
            list.clear();
        }
        list.addAll(members);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // and leaves attaching to RecyclerView.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_room_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FansGroupListData.ListBean member = list.get(position);
        // The place is position + 1, so the first member shows 1. It follows list order, not any
        // field of the member.
        holder.rank.setText(String.valueOf(position + 1));
        holder.avatar.setImageURI(OtherUtils.getFileUrl(member.getAvatar()));
        holder.name.setText(member.getNickname());
        holder.score.setText(member.getScore());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView rank;
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView score;

        Holder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.tv_rank);
            avatar = itemView.findViewById(R.id.sdv_avatar);
            name = itemView.findViewById(R.id.tv_nickname);
            score = itemView.findViewById(R.id.tv_score);
        }
    }
}
