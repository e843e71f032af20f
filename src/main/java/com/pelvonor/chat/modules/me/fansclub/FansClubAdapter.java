/*
 * Binds a list of FansClubModel rows into inflated item views and forwards taps on a row to a
 * single OnFansClubItemClickListener. The row list is handed in by the constructor and changed in
 * place by refresh, which either replaces it or appends a page to it. Each bind attaches new click
 * handlers that capture that row's model.
 */
package com.pelvonor.chat.modules.me.fansclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubModel;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class FansClubAdapter extends RecyclerView.Adapter{

    private LayoutInflater mInflater;
    /**
     * The same list instance the constructor received; refresh clears it and adds to it directly.
     */
    private List<FansClubModel> mData;

    /**
     * While null, every tap on a row is ignored.
     */
    private OnFansClubItemClickListener mListener;

    public FansClubAdapter(Context context, List<FansClubModel> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    public void setOnFansClubItemClickListener(OnFansClubItemClickListener listener){
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View convertView = mInflater.inflate(R.layout.fans_club_item_layout, viewGroup, false);
        return new FansClubHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        FansClubHolder holder = (FansClubHolder) viewHolder;
        FansClubModel model = mData.get(i);

        // Listeners are set on every bind, so a recycled holder always reports the model it
        // currently shows.
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(model.getAvatar()));
        holder.tvName.setText(model.getTitle());
        holder.tvEndTime.setText(model.getText());
        holder.tvHoneyNumber.setText(model.getText2());

        holder.tvRenew.setOnClickListener(v -> {
            if(mListener != null){
                mListener.onRenewClick(model);
            }
        });

        holder.tvbadgeStatus.setOnClickListener(v -> {
            if(mListener != null){
                mListener.onBadgeClick(model);
            }
        });

        holder.sdvAvatar.setOnClickListener(v -> {
            if(mListener != null){
                mListener.onAvatarClick(model);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if(mListener != null){
                mListener.onFansItemClick(model);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The count is taken after any clear and before adding, so appended rows are announced from
     * the old end. Example: with 10 rows and 5 new ones, it calls notifyItemRangeInserted(10, 5).
     * A null page adds nothing; when appending, it then announces 0 inserted rows.
     */
    public void refresh(boolean isRefresh, List<FansClubModel> data) {
        if(isRefresh){
            mData.clear();
        }

        int count = mData.size();;
        if(data != null){
            mData.addAll(data);
        }

        if(isRefresh){
            notifyDataSetChanged();
        }else{
            notifyItemRangeInserted(count, data == null ? 0 : data.size());
        }
    }

    /**
     * Looks up each child view by id once per inflated row, so binding does not search the layout
     * again.
     */
    static class FansClubHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvAvatar;
        TextView tvName;
        TextView tvHoneyNumber;
        TextView tvEndTime;
        TextView tvRenew;
        FansClubLevelView clubLevelView;
        TextView tvbadgeStatus;

        public FansClubHolder(View itemView) {
            super(itemView);

            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvbadgeStatus = itemView.findViewById(R.id.tv_badge_status);
            tvRenew = itemView.findViewById(R.id.tv_renew);
            tvEndTime = itemView.findViewById(R.id.tv_endtime);
            tvHoneyNumber = itemView.findViewById(R.id.tv_honey_number);
            clubLevelView = itemView.findViewById(R.id.fansclublevelview);
        }
    }

    /**
     * Implemented by the hosting screen: renew, badge, avatar and whole-row taps each pass the
     * tapped row's model.
     */
    public interface OnFansClubItemClickListener{
        void onRenewClick(FansClubModel model);
        void onBadgeClick(FansClubModel model);
        void onAvatarClick(FansClubModel model);
        void onFansItemClick(FansClubModel model);
    }
}
