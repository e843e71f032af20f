/*
 * Lists help entries by title; tapping one opens its link in a web view through
 * AppChromeActivity.showWebView. The list passed to the constructor or to refresh is held by
 * reference, not copied, and refresh rebinds every row.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.me.model.WorkOrderData;

import java.util.List;

public class QueriesAdapter extends RecyclerView.Adapter<QueriesAdapter.QueriesViewHolder> {

    private Context context;
    private LayoutInflater mInflater;

    /**
     * Shared with the caller. Changes made to it outside the adapter show only after a notify
     * call.
     */
    public List<WorkOrderData.ListBean> mList;

    public QueriesAdapter(Context context, List<WorkOrderData.ListBean> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public QueriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueriesViewHolder(mInflater.inflate(R.layout.querier_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(QueriesViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        holder.mTitle.setText(mList.get(position).getTitle());

        // The 1000 ms guard ignores repeat taps within a second, so a double tap opens one page.
        // Title and link are read from the list at tap time, using the position captured at bind.
        holder.mRlContainer.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                AppChromeActivity.showWebView(context, mList.get(position).getTitle(), mList.get(position).getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class QueriesViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private View mRlContainer;

        public QueriesViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mRlContainer = itemView.findViewById(R.id.rl_container);
        }
    }

    public void refresh(List<WorkOrderData.ListBean> list) {
        // Swaps in the new list reference. It must be non-null, because getItemCount calls size on
        // it.
        mList = list;
        notifyDataSetChanged();
    }
}
