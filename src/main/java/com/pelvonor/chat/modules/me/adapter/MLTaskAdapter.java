/*
 * Renders a list of tasks, each row with a title, a formatted description, one or two progress
 * strips and a horizontal strip of reward views. refresh replaces the whole list, and
 * onBindViewHolder hands each item to setupCommonTaskHolder. That method rebuilds the reward strip
 * from scratch and wires each reward's success callback to the listener set by
 * setCallbackListener. It may also scroll the strip toward a clickable reward. The top progress
 * block appears only when the item's top title is non-empty, and a spacer shows only under the
 * last row.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.MLTaskRewardView;
import com.pelvonor.chat.modules.me.listener.OnTaskClickListener;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.modules.me.widget.TaskProgressScrollView;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

public class MLTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private OnTaskClickListener mListener;
    /**
     * Rows in display order. refresh clears and refills this same list rather than keeping the
     * caller's list.
     */
    private List<TaskResponse.TaskItem> mData;

    public MLTaskAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
    }

    /**
     * Copies the given items, so later changes to the caller's list do not reach the adapter until
     * refresh is called again.
     */
    public void refresh(List<TaskResponse.TaskItem> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The listener may be null; each reward callback checks for null before forwarding.
     */
    public void setCallbackListener(OnTaskClickListener listener) {
        mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TaskCommonItemHolder(mInflater.inflate(R.layout.ml_adapter_task_common_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskResponse.TaskItem item = mData.get(position);
        TaskCommonItemHolder commonItemHolder = (TaskCommonItemHolder) holder;
        setupCommonTaskHolder(commonItemHolder, item);
        // Only the last row shows the bottom spacer. The GONE branch resets it for a recycled
        // holder that was last before.
        commonItemHolder.viewBottomPlaceHolder.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    private void setupCommonTaskHolder(TaskCommonItemHolder holder, final TaskResponse.TaskItem item) {
        holder.tvTaskTitle.setText(item.getTitle());
        // The description goes through WealthUtil.formatWealth, with 14 dp converted to pixels
        // passed for both size arguments.
        holder.tvTaskDesc.setText(WealthUtil.formatWealth(
                holder.tvTaskDesc.getContext(),
                item.getTop_desc(),
                OtherUtils.dpToPx(14),
                OtherUtils.dpToPx(14)));

        holder.tvProgressDesc.setText(item.getBottom_progress_desc());
        holder.scrollViewBottom.setData(item.getBottom_progress_list(), item.getBottom_progress_score());

        // A recycled holder still holds the reward views of its previous item, so the container is
        // emptied before new ones are added.
        holder.llRewardContainer.removeAllViews();
        int idx = 0;
        for (int i = 0; i < item.getList().size(); i++) {
            // Inflated with no parent so that it can be added to the container on the next line.
            final MLTaskRewardView rewardView = (MLTaskRewardView) mInflater.inflate(R.layout.task_reward_item, null);
            holder.llRewardContainer.addView(rewardView);
            rewardView.bindData(item.getList().get(i));

            // A successful reward claim is passed on as onReceiveAward so the owner of the adapter
            // can react.
            rewardView.setListener(new MLTaskRewardView.OnGetRewardListener() {
                @Override
                public void onGetRewardSuc() {
                    if (mListener != null) {
                        mListener.onReceiveAward();
                    }
                }
            });

            // idx takes the index of a reward whose button_click is 1. Since the check is idx ==
            // 0, a match at index 0 leaves idx at 0, and a later match can still replace it.
            if (idx == 0 && item.getList().get(i).getButton_click() == 1) {
                idx = i;
            }
        }

        // Scrolls only when idx is above 1, so the first two rewards keep the strip at its start.
        // The first reward view has not been laid out yet, so it is measured unconstrained, and
        // its width stands for every reward's width.
        if (idx > 1 && holder.llRewardContainer.getChildCount() > 0) {
            MLTaskRewardView rewardViewTmp = (MLTaskRewardView) holder.llRewardContainer.getChildAt(0);
            rewardViewTmp.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = rewardViewTmp.getMeasuredWidth();

            int finalIdx = idx;
            // Posted so that the scroll runs after layout. With idx 3 and a width of 200 px, it
            // scrolls to 3*200 - 100 = 500 px.
            holder.scrollView.post(() -> holder.scrollView.smoothScrollTo(finalIdx * width - width / 2, 0));
        }

        // A null or empty top title hides the top block; otherwise the block is shown and its
        // progress strip is filled.
        if (item.getTop_title() == null || item.getTop_title().isEmpty()) {
            holder.clTop.setVisibility(View.GONE);
        } else {
            holder.clTop.setVisibility(View.VISIBLE);
            holder.scrollViewTop.setData(item.getTop_progress_list(), item.getTop_progress_score());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Static holder that caches the views looked up from ml_adapter_task_common_item.
     */
    private static class TaskCommonItemHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskTitle;
        private TextView tvTaskDesc;
        private HorizontalScrollView scrollView;
        private LinearLayout llRewardContainer;
        private TextView tvProgressDesc;
        private TaskProgressScrollView scrollViewBottom;

        private View clTop;
        private TaskProgressScrollView scrollViewTop;
        private View viewBottomPlaceHolder;

        public TaskCommonItemHolder(View itemView) {
            super(itemView);
            this.tvTaskTitle = itemView.findViewById(R.id.tv_task_title);
            this.tvTaskDesc = itemView.findViewById(R.id.tv_task_desc);
            this.scrollView = itemView.findViewById(R.id.hsc_reward);
            this.llRewardContainer = itemView.findViewById(R.id.ll_reward_container);
            this.tvProgressDesc = itemView.findViewById(R.id.tv_progress_tip);
            this.scrollViewBottom = itemView.findViewById(R.id.hsv_bottom);
            this.clTop = itemView.findViewById(R.id.cl_top);
            this.scrollViewTop = itemView.findViewById(R.id.hsv_top);
            this.viewBottomPlaceHolder = itemView.findViewById(R.id.view_bottom);
        }
    }

}
