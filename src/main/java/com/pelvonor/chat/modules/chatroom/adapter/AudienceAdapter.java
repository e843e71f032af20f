/*
 * RecyclerView adapter that shows one avatar per room member. Rows change through refresh, which
 * notifies the view, or through setList, which does not. Taps and long taps on a row go to an
 * optional listener with the row's current position.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of a room's audience in its top bar.
 */
public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.Holder> {
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    private final Context context;
    /**
     * Starts as the caller's own list object, so refresh and clear change that list too until
     * setList swaps in a copy.
     */
    private List<ChatRoomMemberList.ChatRoomMember> list;
    private OnRecyclerViewListener onRecyclerViewListener;

    public AudienceAdapter(Context context, List<ChatRoomMemberList.ChatRoomMember> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        this.onRecyclerViewListener = listener;
    }

    /**
     * Replaces the rows (replace) or adds them at the end.
     */
    public void refresh(boolean replace, List<ChatRoomMemberList.ChatRoomMember> members) {
        // With replace false the members are appended; notifyDataSetChanged redraws every row
        // either way.
        if (replace) {
            list.clear();
        }
        list.addAll(members);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public List<ChatRoomMemberList.ChatRoomMember> getList() {
        return list;
    }

    /**
     * Takes the list as it is; the caller tells the changes.
     */
    public void setList(List<ChatRoomMemberList.ChatRoomMember> list) {
        // Copies the list, so later changes to the argument never reach the adapter; the view is
        // not told, so the caller must notify.
        this.list = new ArrayList<>(list);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_room_audience, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.avatar.setImageURI(OtherUtils.getFileUrl(list.get(position).getAvatar()));
        // The position is read at tap time, not captured at bind, so a row moved by later changes
        // reports where it is now; RecyclerView gives NO_POSITION (-1) for a row just removed.
        holder.itemView.setOnClickListener(v -> {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(holder.getAdapterPosition());
            }
        });
        // Returns false without a listener, leaving the long press unconsumed.
        holder.itemView.setOnLongClickListener(v -> onRecyclerViewListener != null
                && onRecyclerViewListener.onItemLongClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.audience_avatar);
        }
    }
}
