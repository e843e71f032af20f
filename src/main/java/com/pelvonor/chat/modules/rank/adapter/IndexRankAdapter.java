/*
 * Drives a RecyclerView that lists ranked users, where a header row shows several users with a
 * total score and each normal row shows a single user. refresh fills the shared mData list, either
 * replacing it or appending to it. getItemViewType reads each RankItem's own type, and
 * onCreateViewHolder uses that type to pick the layout. onBindViewHolder then fills header rows
 * through setupHeaderItemHolder and fills normal rows directly. updateAwardStatus changes a
 * RankUser in place inside mData, then asks for only that row to be redrawn.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankItemHeaderView;
import com.pelvonor.chat.modules.rank.listener.RankItemClickListener;
import com.pelvonor.chat.modules.rank.model.RankItem;
import com.pelvonor.chat.modules.rank.model.RankUser;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must match what RankItem.getType returns, because the adapter chooses the
     * layout from them.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_NORMAL = 2;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RankItem> mData;
    private RankItemClickListener mListener;
    /**
     * Background colour applied to every header row when it is bound.
     */
    private int mColor;

    public IndexRankAdapter(Context context, int color, RankItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        mListener = listener;
        mColor = color;
    }

    /**
     * When refresh is true the list is cleared and fully redrawn; otherwise items are appended and
     * only the new range is announced. For example, appending 5 items to 10 existing ones notifies
     * positions 10 to 14. startIndex is read after the clear, so it is 0 on a refresh.
     */
    public void refresh(boolean refresh, List<RankItem> data) {
        if (refresh) {
            mData.clear();
        }
        int startIndex = mData.size();
        mData.addAll(data);
        if (refresh) {
            this.notifyDataSetChanged();
        } else {
            this.notifyItemRangeInserted(startIndex, data.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_NORMAL gets the header layout, not only TYPE_HEADER.
        if (viewType == TYPE_NORMAL) {
            return new RankItemViewHolder(mInflater.inflate(R.layout.adapter_rank_item, parent, false));
        } else {
            return new RankHeaderItemViewHolder(mInflater.inflate(R.layout.adapter_rank_item_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class mirrors the view type chosen in onCreateViewHolder, so checking the
        // class picks the same branch.
        if (holder instanceof RankHeaderItemViewHolder) {
            setupHeaderItemHolder((RankHeaderItemViewHolder) holder, mData.get(position));
        } else {
            RankItemViewHolder rankItemViewHolder = (RankItemViewHolder) holder;
            // Position 1 gets 24dp of top padding instead of 10dp, which gives the first normal
            // row extra space below the header at position 0.
            if (position == 1) {
                rankItemViewHolder.viewRoot.setPadding(0, OtherUtils.dpToPx(24), OtherUtils.dpToPx(16), OtherUtils.dpToPx(10));
            } else {
                rankItemViewHolder.viewRoot.setPadding(0, OtherUtils.dpToPx(10), OtherUtils.dpToPx(16), OtherUtils.dpToPx(10));
            }
            final RankUser item = mData.get(position).getRankUser();
            rankItemViewHolder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            rankItemViewHolder.tvName.setText(item.getNickname());
            rankItemViewHolder.tvRankNum.setText(item.getRank());
            rankItemViewHolder.tvScore.setText(item.getScore());
            // A gender of "2", compared ignoring case, shows the live level; every other value
            // shows the wealth level. A non-numeric level string throws NumberFormatException, and
            // this method does not catch it.
            if ("2".equalsIgnoreCase(item.getGender())) {
                rankItemViewHolder.levelView.setLiveLevel(Integer.parseInt(item.getLive_level()));
            } else {
                rankItemViewHolder.levelView.setWealthLevel(Integer.parseInt(item.getWealth_level()));
            }
            // The listener is set again on every bind, so a recycled view opens the homepage of
            // the user it currently shows, not a user it showed before.
            rankItemViewHolder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(v.getContext(), HomepageActivity.class);
                    // The uid is sent as an Integer extra under "uid"; a non-numeric uid throws
                    // NumberFormatException when the row is clicked.
                    intent.putExtra("uid", Integer.valueOf(item.getUid()));
                    v.getContext().startActivity(intent);
                }
            });
        }

    }

    private void setupHeaderItemHolder(RankHeaderItemViewHolder headerItemHolder, RankItem rankItem) {
        headerItemHolder.viewRoot.setBackgroundColor(mColor);
        // The header receives the item's total score together with its whole list of users, not a
        // single RankUser.
        headerItemHolder.headerView.bindData(rankItem.getTotal_score(), rankItem.getRankUsers());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is stored on each RankItem, so the caller decides which rows are headers.
        return mData.get(position).getType();
    }

    private static class RankHeaderItemViewHolder extends RecyclerView.ViewHolder {
        private View viewRoot;
        private RankItemHeaderView headerView;

        public RankHeaderItemViewHolder(View itemView) {
            super(itemView);
            viewRoot = itemView.findViewById(R.id.cl_root);
            headerView = itemView.findViewById(R.id.rank_view);
        }
    }


    private static class RankItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRankNum;
        private SimpleDraweeView sdvAvatar;
        private TextView tvName, tvScore;
        private LevelView levelView;
        private View viewRoot;

        public RankItemViewHolder(View itemView) {
            super(itemView);
            tvRankNum = itemView.findViewById(R.id.tv_rank_num);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvScore = itemView.findViewById(R.id.tv_score);
            levelView = itemView.findViewById(R.id.level_view);
            viewRoot = itemView.findViewById(R.id.root_view);
        }
    }

    /**
     * The index is the 1-based rank. Ranks 1-3 share the header row at position 0, so rank 3 is
     * the third user of that row and rank 5 is the row at position 2. A non-numeric index, an
     * out-of-range index or a failing update is caught and printed, and no row changes.
     */
    public void updateAwardStatus(String index) {
        try {
            int i = Integer.parseInt(index);
            RankUser rankUser = i <= 3 ? mData.get(0).getRankUsers().get(i - 1) : mData.get(i - 3).getRankUser();
            // The RankUser object inside mData is changed directly, so the next bind of that row
            // shows the new button state.
            rankUser.setButton_click("0");
            // Uses the same position mapping as the lookup above; for example, rank 4 redraws
            // position 1.
            notifyItemChanged(i <= 3 ? 0 : i - 3);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
