/*
 * Binds the task rows. TaskFragment2 passes the list through setData, and each row shows the title
 * and top_desc. The button's state comes from a scan of the task's reward list. Taps call back
 * into the fragment: showDialog for the description, and prizeTask with the chosen reward's id.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.me.fragment.TaskFragment2;
import com.pelvonor.chat.modules.me.model.TaskResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Quality-anchor tasks, one row each: title, description (a tap shows it in the rules popup) and
 * a claim button for the first reward that can be claimed.
 */
public class TaskAdapter2 extends RecyclerView.Adapter<TaskAdapter2.TaskHolder> {
    private final TaskFragment2 mFragment;
    private final LayoutInflater mInflater;
    /**
     * The adapter's own list: setData clears and refills it, so later changes to the caller's list
     * do not show until setData runs again.
     */
    private final List<TaskResponse.TaskItem> mData = new ArrayList<>();

    public TaskAdapter2(TaskFragment2 fragment, Activity activity) {
        mFragment = fragment;
        mInflater = LayoutInflater.from(activity);
    }

    public void setData(List<TaskResponse.TaskItem> data) {
        mData.clear();
        // A null list simply empties the adapter.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskHolder(mInflater.inflate(R.layout.item_task2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        TaskResponse.TaskItem item = mData.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDesc.setText(item.getTop_desc());
        // An empty description ignores the tap instead of opening an empty dialog.
        holder.tvDesc.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(item.getTop_desc())) {
                mFragment.showDialog(item.getTop_desc());
            }
        });
        TaskResponse.Reward claimable = null;
        // Starts true only for a non-empty list, so a task with no rewards never counts as fully
        // claimed.
        boolean allClaimed = item.getList() != null && !item.getList().isEmpty();
        if (item.getList() != null) {
            for (TaskResponse.Reward reward : item.getList()) {
                // Keeps the first reward, in list order, whose button_click is 1; any later ones
                // are ignored.
                if (claimable == null && reward.getButton_click() == 1) {
                    claimable = reward;
                }
                // Any reward whose button_click is not 2 makes this false. For example, rewards
                // [2, 2] give true, while [2, 1] give false and the 1 becomes claimable.
                allClaimed &= reward.getButton_click() == 2;
            }
        }
        TaskResponse.Reward finalClaimable = claimable;
        // Hidden only when no reward has button_click 1 and the rewards are not all 2, an empty
        // list included. When all are 2, the button shows disabled with the have-got text.
        holder.tvGet.setVisibility(claimable != null || allClaimed ? View.VISIBLE : View.GONE);
        holder.tvGet.setText(claimable != null ? R.string.claim : R.string.have_got_gift);
        holder.tvGet.setEnabled(claimable != null);
        // Set on every bind. When finalClaimable is null the button was just disabled above, so
        // the tap never reaches this listener.
        holder.tvGet.setOnClickListener(v -> mFragment.prizeTask(finalClaimable.getId()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Finds the three views once per inflated row, so binding does not have to search for them
     * again.
     */
    static class TaskHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvDesc;
        final TextView tvGet;

        TaskHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_task2_title);
            tvDesc = itemView.findViewById(R.id.tv_task2_desc);
            tvGet = itemView.findViewById(R.id.tv_task2_get);
        }
    }
}
