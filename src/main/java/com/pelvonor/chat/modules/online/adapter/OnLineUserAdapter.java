/*
 * Lists the users of one notice as nickname chips inside an OnlineNoticeAdapter row. Tapping a
 * chip marks that user as clicked, opens a chat with them from the application's top activity and
 * rebinds the chip, whose clicked state switches it to the selected background with white text.
 */
package com.pelvonor.chat.modules.online.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class OnLineUserAdapter extends RecyclerView.Adapter<OnLineUserAdapter.ViewHolder> {

    /**
     * Set by reference in refresh, so it is the caller's list, and clicked flags set on its items
     * persist across rebinding.
     */
    private List<OnlineUsers.UserItem> mList;

    public OnLineUserAdapter() {
        mList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_online_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OnlineUsers.UserItem item = mList.get(position);
        if (item.isClick()) {
            holder.mTvName.setBackgroundResource(R.drawable.online_user_select_bg);
            holder.mTvName.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
        } else {
            holder.mTvName.setBackgroundResource(R.drawable.online_user_item_bg);
            holder.mTvName.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.common_black));
        }
        holder.mTvName.setText(item.getNickname());

        // The listener is built with 500 and captures item and position as they were when this row
        // was bound.
        holder.itemView.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                item.setClick(true);
                ChatActivity.navToChat(MyApplication.getInstance().getTopAct(), item.getId(), item.getNickname(), item.getAvatar());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.mTvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every chip.
     */
    public void refresh(List<OnlineUsers.UserItem> user_list) {
        mList = user_list;
        notifyDataSetChanged();
    }
}
