/*
 * Shows a ranked list of users, each row with an avatar, a nickname and a rank badge. Callers
 * change the rows only through addAll and clear, which keep the backing list and the adapter's
 * change notices in step. onBindViewHolder fills a cached holder, shows an image badge for the
 * first three positions and a number for the rest, fades the avatar in, and opens the user's
 * homepage on tap. Because rows are only appended or all cleared, a row's rank is its position
 * plus one.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IncomeRankAdapter extends RecyclerView.Adapter<IncomeRankAdapter.ViewHolder> {

    /**
     * Rows in display order. The list is created empty in the constructor and never replaced, so
     * it is non-null for the adapter's whole life.
     */
    private List<User> data;
    private Context context;

    public IncomeRankAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    /**
     * Appends in one batch and reports only the new range. For example, with 10 rows and 5 added,
     * it reports 5 items inserted from index 10. An empty input makes ArrayList.addAll return
     * false, so nothing is reported.
     */
    public void addAll(List<User> data) {
        // The size is read before the append so that it becomes the start index of the inserted
        // range.
        int count = this.data.size();
        if (this.data.addAll(data))
            notifyItemRangeInserted(count, data.size());
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the layout params of the XML
        // root.
        View v = View.inflate(context, R.layout.item_excharge_rank, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        User user = data.get(position);
        holder.iv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_nickname.setText(user.getNickname());

        // Positions 0 to 2 hide the text label and show a medal drawable instead. Both views are
        // set on every bind because a recycled holder may still show the other state.
        if(position == 0) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_1);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if(position == 1) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_2);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if(position == 2) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_3);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else {
            holder.iv_rank_num.setVisibility(View.GONE);
            // Ranks count from one, so position 3 shows "4".
            holder.tv_rank_num.setText(position + 1 + "");
            holder.tv_rank_num.setVisibility(View.VISIBLE);
        }

        holder.tv_income.setText("1000");
        holder.tv_bonuses.setText("1000");

        // Restarts the 500 ms fade of the avatar from transparent to opaque on every bind,
        // including rebinds of recycled rows.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.iv_avatar, "alpha", 0f, 1f);
        alpha.setDuration(500);
        alpha.start();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The uid extra passes the tapped row's user id to the homepage screen.
                intent.putExtra("uid", data.get(position).getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_rank_num;
        private TextView tv_rank_num;
        private SimpleDraweeView iv_avatar;
        private TextView tv_nickname;
        private TextView tv_income;
        private TextView tv_bonuses;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_rank_num = (ImageView) itemView.findViewById(R.id.iv_rank_num);
            tv_rank_num = (TextView) itemView.findViewById(R.id.tv_rank_num);
            iv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_income = (TextView) itemView.findViewById(R.id.tv_income);
            tv_bonuses = (TextView) itemView.findViewById(R.id.tv_bonuses);
        }
    }

}
