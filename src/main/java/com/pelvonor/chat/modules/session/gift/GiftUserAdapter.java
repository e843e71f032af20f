/*
 * Lists the recipients of a gift and tracks who it goes to: one picked uid in currentUid, or every
 * uid in giftUserMap when allSelected is set. setData fills the rows either from a mic list or
 * with a single user built from GiftPickerView's static name and avatar. A tap picks one user,
 * clears the all-selection and reports through the listener. getGiftUser turns the current choice
 * into the uid string that a send uses.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recipients row of the gift panel: the users on the mic (or only the current recipient). A tap
 * picks one user; "all" selects every user on the mic.
 */
public class GiftUserAdapter extends RecyclerView.Adapter<GiftUserAdapter.Holder> {

    /**
     * Called after a tap on a row, with that row's uid, nickname and avatar.
     */
    public interface IOnClickItemListener {
        void onDistoryView(long uid, String nickname, String avatar);
    }

    private final Context context;
    private final List<TalkUserList.TalkUser> users = new ArrayList<>();
    /** The users on the mic, by uid; empty when only the current recipient is listed. */
    private final Map<Long, TalkUserList.TalkUser> giftUserMap = new LinkedHashMap<>();
    private long currentUid;
    /**
     * When true, every row shows as selected and getGiftUser names every mic user; a tap on any
     * row clears it.
     */
    private boolean allSelected;
    private IOnClickItemListener listener;

    public GiftUserAdapter(Context context, GiftPickerView giftPickerView) {
        this.context = context;
    }

    public void setOnClickItemListener(IOnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Neither setData calls notifyDataSetChanged, so the caller must refresh the adapter, for
     * example through selectAll, for the rows to change.
     */
    public void setData(TalkUserList micList, long currentUid) {
        this.currentUid = currentUid;
        users.clear();
        giftUserMap.clear();
        // A uid appearing twice in the mic list gets two rows but one map entry, so an all-send
        // names it once.
        for (TalkUserList.TalkUser user : micList.getTalk_user()) {
            users.add(user);
            giftUserMap.put(user.getUid(), user);
        }
    }

    /** Lists only the current recipient. */
    public void setData(long currentUid) {
        this.currentUid = currentUid;
        users.clear();
        giftUserMap.clear();
        // The map is left empty here, so with all selected getGiftUser joins no uids and returns
        // an empty string.
        TalkUserList.TalkUser user = new TalkUserList.TalkUser();
        user.setUid(currentUid);
        user.setNickname(GiftPickerView.nick_name);
        user.setAvatar(GiftPickerView.avator);
        users.add(user);
    }

    public void selectAll(boolean all) {
        allSelected = all;
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so a caller's changes to it change what an all-send names.
     */
    public Map<Long, TalkUserList.TalkUser> getGiftUserMap() {
        return giftUserMap;
    }

    /** The uids a send goes to, comma separated: every mic user with "all", else the picked one. */
    public String getGiftUser() {
        if (allSelected) {
            // Uids are joined in the order of the mic list, for example "101,205,318".
            return TextUtils.join(",", giftUserMap.keySet());
        }
        return String.valueOf(currentUid);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_gift_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TalkUserList.TalkUser user = users.get(position);
        holder.avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.name.setText(user.getNickname());
        // A row shows as selected if all are selected or its uid equals currentUid; after a tap,
        // only the tapped row does.
        holder.itemView.setSelected(allSelected || user.getUid() == currentUid);
        holder.itemView.setOnClickListener(v -> {
            currentUid = user.getUid();
            allSelected = false;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onDistoryView(user.getUid(), user.getNickname(), user.getAvatar());
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.sdv_gift_user_avatar);
            name = itemView.findViewById(R.id.tv_gift_user_name);
        }
    }
}
