/*
 * Lists room ranking rows and opens HomepageActivity for the user of a tapped row. Unlike the fan
 * club list, the place shown comes from each row's own rank value, not its position. refresh
 * replaces or extends the rows, and a null list only clears the rows or redraws them.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.RankListData;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a room ranking: place, face, name and score. A tap opens the user's page.
 */
public class RoomRankAdapter extends RecyclerView.Adapter<RoomRankAdapter.Holder> {
    private final Activity activity;
    private final Fragment fragment;
    private final List<RankListData.ListBean> list = new ArrayList<>();

    public RoomRankAdapter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * With clearFirst true and null rows the list is emptied. With false and null rows the list is
     * only redrawn.
     */
    public void refresh(boolean clearFirst, List<RankListData.ListBean> rows) {
        if (clearFirst) {
            list.clear();
        }
        if (rows != null) {
            list.addAll(rows);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_room_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RankListData.ListBean row = list.get(position);
        // The rank comes from the row data, so ties or gaps show exactly as given.
        holder.rank.setText(row.getRank());
        holder.avatar.setImageURI(OtherUtils.getFileUrl(row.getAvatar()));
        holder.name.setText(row.getNickname());
        holder.score.setText(row.getScore());
        // A new listener is set on each bind so that a recycled row opens the user it now shows,
        // not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, HomepageActivity.class);
            // The tapped user's uid goes under the "uid" key.
            intent.putExtra("uid", row.getUid());
            // Started from the fragment, which must still be attached; the activity serves only as
            // the intent's context.
            fragment.startActivity(intent);
        });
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
