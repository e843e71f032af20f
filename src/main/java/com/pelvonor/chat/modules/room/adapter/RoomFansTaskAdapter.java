/*
 * Lists fan club tasks with their name, description and progress text. Tasks only arrive through
 * addAll, which appends them to the ones already held and redraws the whole list.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.FansGroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a fan club's tasks: what to do, and how far the user is.
 */
public class RoomFansTaskAdapter extends RecyclerView.Adapter<RoomFansTaskAdapter.Holder> {
    private final List<FansGroupData.ClubTask> list = new ArrayList<>();

    public void addAll(List<FansGroupData.ClubTask> tasks) {
        // Nothing here clears the list, so a second addAll keeps the earlier tasks ahead of the
        // new ones.
        list.addAll(tasks);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is used because this adapter holds none of its own.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_fans_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FansGroupData.ClubTask task = list.get(position);
        holder.name.setText(task.getName());
        holder.desc.setText(task.getDesc());
        holder.progress.setText(task.getProgress());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;
        final TextView progress;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_task_name);
            desc = itemView.findViewById(R.id.tv_task_desc);
            progress = itemView.findViewById(R.id.tv_task_progress);
        }
    }
}
