/*
 * Binds a list of prize beans to rows of item_room_sign_in_prize: each row's image is the prize's
 * pic turned into a full URL by OtherUtils.getFileUrl, and its text is "x" followed by the prize
 * count. Each Holder finds its two views once.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * The prizes of a check-in that gave more than one: picture and count of each.
 */
public class RoomSignInAdapter extends RecyclerView.Adapter<RoomSignInAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference, not copied, and read again on every getItemCount and bind. Changes to the
     * caller's list show only after the adapter is notified.
     */
    private final List<PrizeBean> prizes;

    public RoomSignInAdapter(Context context, List<PrizeBean> prizes) {
        this.context = context;
        this.prizes = prizes;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_room_sign_in_prize, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.pic.setImageURI(OtherUtils.getFileUrl(prizes.get(position).getPic()));
        // The count is appended after "x", so a number of 3 shows as "x3".
        holder.number.setText("x" + prizes.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return prizes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView pic;
        final TextView number;

        Holder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.prize_pic);
            number = itemView.findViewById(R.id.prize_number);
        }
    }
}
