/*
 * Shows recommended users with an avatar, a nickname and a check box, tracking only the uids that
 * have been unchecked. refreshData swaps the list and clears that set, so every new batch starts
 * fully checked. getSelectUser then walks mData in order and joins the uids not in the set with
 * commas. Each avatar load reports success or failure through OnLoadImgListener.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.index.model.RecommendUser;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 随机用户列表：头像、昵称和选中框，默认全部选中
 */
public class RandomUserListAdapter extends RecyclerView.Adapter<RandomUserListAdapter.UserHolder> {

    private LayoutInflater mInflater;
    private List<RecommendUser.RecommendUserItem> mData = new ArrayList<>();
    /**
     * Holds the unchecked uids rather than the checked ones, so users default to selected. Rows
     * sharing a uid share one entry.
     */
    private Set<String> mUnselected = new HashSet<>();
    private OnLoadImgListener mListener;

    public RandomUserListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnLoadImgListener(OnLoadImgListener listener) {
        mListener = listener;
    }

    public void refreshData(List<RecommendUser.RecommendUserItem> data) {
        mData.clear();
        mUnselected.clear();
        // A null list just empties the adapter.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 选中用户的uid，逗号分隔
     */
    public String getSelectUser() {
        List<String> uids = new ArrayList<>();
        for (RecommendUser.RecommendUserItem item : mData) {
            // For example, uids a, b and c with b unchecked give "a,c"; with none checked the
            // result is an empty string.
            if (!mUnselected.contains(item.getUid())) {
                uids.add(item.getUid());
            }
        }
        return TextUtils.join(",", uids);
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(mInflater.inflate(R.layout.adapter_random_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        RecommendUser.RecommendUserItem item = mData.get(position);
        holder.tvName.setText(item.getNickname());
        // The old listener is cleared before setChecked, so restoring state on a recycled holder
        // does not fire the previous row's listener and change that row's uid.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(!mUnselected.contains(item.getUid()));
        // The new listener captures this row's item, so each toggle updates the right uid.
        holder.cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mUnselected.remove(item.getUid());
            } else {
                mUnselected.add(item.getUid());
            }
        });
        // Tapping anywhere on the row toggles the box, and the change goes through the listener
        // above.
        holder.itemView.setOnClickListener(v -> holder.cbSelect.toggle());
        // Glide ties the load to the avatar view, so any earlier request on a recycled holder is
        // replaced by this one.
        Glide.with(holder.ivAvatar).load(OtherUtils.getFileUrl(item.getAvatar()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (mListener != null) {
                            mListener.onLoadImgFail();
                        }
                        // Returning false lets Glide go on to handle the failure on the target as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mListener != null) {
                            mListener.onLoadImgSuc();
                        }
                        // Returning false lets Glide put the drawable into the view itself.
                        return false;
                    }
                }).into(holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        CheckBox cbSelect;

        UserHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }

    public interface OnLoadImgListener {
        void onLoadImgSuc();

        void onLoadImgFail();
    }
}
