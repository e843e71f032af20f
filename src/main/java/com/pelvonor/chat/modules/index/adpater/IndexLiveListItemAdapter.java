/*
 * Binds IndexLiveListItem rows for the home live screen, using each row's type ordinal as its
 * viewType. Live cards and the banner get real holders, while the country and rank types get an
 * empty placeholder view. refresh replaces the data for the first page and appends later pages
 * with a range insert. Click listeners come in through setListener and are read at click time, so
 * they may be set after holders exist. The banner count and the speed-dating fields are only
 * stored here, through their setters.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper.ViewType;
import com.pelvonor.chat.modules.index.model.IndexLiveListItem;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页直播列表：banner行和两列的直播条目
 */
public class IndexLiveListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<IndexLiveListItem> mData = new ArrayList<>();
    private View.OnClickListener mSpeedDatingListener;
    private View.OnClickListener mCountryListener;
    private View.OnClickListener mLiveItemListener;
    /**
     * Set and read by callers through setBannerCount and getBannerCount; binding does not read it.
     */
    private int mBannerCount;
    // 闪约入口数据
    private String mDatingEnterCover;
    private String mDatingLabel;
    private String mDatingIntro;

    public IndexLiveListItemAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setListener(View.OnClickListener speedDatingListener, View.OnClickListener countryListener, View.OnClickListener liveItemListener) {
        mSpeedDatingListener = speedDatingListener;
        mCountryListener = countryListener;
        mLiveItemListener = liveItemListener;
    }

    public int getBannerCount() {
        return mBannerCount;
    }

    public void setBannerCount(int bannerCount) {
        mBannerCount = bannerCount;
    }

    /**
     * Lets callers compare a position's type with ViewType ordinals, e.g. 3 means a live card.
     */
    public int getItemType(int position) {
        return getItemViewType(position);
    }

    /**
     * The position indexes mData directly, so it must be below getItemCount.
     */
    public LiveList2Model.LiveList2Bean getLiveListItem(int position) {
        return mData.get(position).getLiveItem();
    }

    /**
     * 第一页替换全部数据，其他页追加
     */
    public void refresh(boolean isFirstPage, List<IndexLiveListItem> list) {
        if (isFirstPage) {
            mData.clear();
            mData.addAll(list);
            notifyDataSetChanged();
        } else {
            // For example, 10 rows plus 6 new ones gives a start of 10, and rows 10 to 15 are
            // announced as inserted without rebinding the existing ones.
            int start = mData.size();
            mData.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Stores the speed-dating entry data without notifying, so rows already on screen are not
     * rebound by this call.
     */
    public void notifySpeedDating(String roomEnterCover, String label, String intro) {
        mDatingEnterCover = roomEnterCover;
        mDatingLabel = label;
        mDatingIntro = intro;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type ordinal becomes the viewType, e.g. TYPE_BANNER gives 0.
        return mData.get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ViewType.TYPE_ITEM.ordinal()) {
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder holder = new IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder(mInflater.inflate(R.layout.index_live_list_item, parent, false));
            // The listener receives flContent, whose tag holds the LiveList2Bean set during
            // binding.
            holder.flContent.setOnClickListener(v -> {
                if (mLiveItemListener != null) {
                    mLiveItemListener.onClick(v);
                }
            });
            return holder;
        } else if (viewType == ViewType.TYPE_BANNER.ordinal()) {
            return new IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder(mInflater.inflate(R.layout.index_dating_list_item_type_banner, parent, false));
        }
        // 国家、排行榜行：列表不生成这两种数据
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IndexLiveListItem item = mData.get(position);
        if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder itemHolder = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder;
            LiveList2Model.LiveList2Bean bean = item.getLiveItem();
            // Both tags are rewritten on every bind, so a recycled card never carries stale ones
            // into click handling.
            itemHolder.itemView.setTag(position);
            itemHolder.flContent.setTag(bean);
            itemHolder.sdvCover.setImageURI(OtherUtils.getFileUrl(bean.room_cover));
            itemHolder.tvNickname.setText(bean.nickname);
            itemHolder.tvLiveCount.setText(bean.live_count);
            // Any preview video left from the previous binding is removed, and the container is
            // hidden.
            itemHolder.flVideoContainer.removeAllViews();
            itemHolder.flVideoContainer.setVisibility(View.GONE);
        } else if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) {
            ((IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) holder).bindViewHolder(item.getBannerList(), holder.itemView.getContext());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
