/*
 * Shows a paged two-column grid of live rooms with pull-to-refresh, load-more and tap-to-enter;
 * when type is empty it also shows banners and a muted preview stream in one visible cell. refresh
 * resets to page 1 and calls getData (empty type: list plus banners) or getDataFromServer (list
 * only). Both drop responses whose page no longer matches pageIndex and pass the JSON to
 * parseData. parseData converts and deduplicates rows on a single worker thread, then posts footer
 * and adapter updates back through mHandler. MyHandler also drives the delayed preview and the
 * repeating speed-dating request. getPlayVideoPosition picks a cell, playVideo moves the one
 * shared PLVideoTextureView into it, and removeVideoView detaches it.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.IndexDating;
import com.pelvonor.chat.model.LiveBanner;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adpater.IndexLiveListItemAdapter;
import com.pelvonor.chat.modules.index.model.IndexLiveListItem;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IndexLiveListChildFragment3 extends BaseFragment {

    /**
     * Message codes dispatched by MyHandler.handleMessage: WHAT_INDEX_DATING repeats the
     * speed-dating request, WHAT_PLAY_VIDEO starts the preview, and WHAT_GET_POSITION chooses
     * which cell to preview.
     */
    private static final int WHAT_INDEX_DATING = 101;
    private static final int WHAT_PLAY_VIDEO = 102;
    private static final int WHAT_GET_POSITION = 104;
    /**
     * Delay in milliseconds before WHAT_PLAY_VIDEO fires. sendPlayVideoMessage cancels any pending
     * one first, so several calls within 500 ms lead to a single playVideo.
     */
    private static final int VIDEO_START_PLAY_DELAY = 500;
    /**
     * Inflated once and kept across onCreateView calls, so initView runs only for the first view
     * creation.
     */
    private View contentView;
    private Context context;
    private GridLayoutManager layoutManager;
    private LoadMoreRecyclerView recyclerView;
    private StatusView mStatusView; // 错误布局
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout refreshLayout;
    private IndexLiveListItemAdapter mAdapter;
    /**
     * A single worker thread, so parseData batches run one at a time in the order they were
     * submitted; onDestroy shuts it down.
     */
    private ExecutorService parseDataThreadPool = Executors.newFixedThreadPool(1);
    /**
     * 1-based page number sent with each request. Responses for any other page are dropped, and a
     * failure rolls it back by one while it is above 1.
     */
    private int pageIndex;
    /**
     * Every row kept so far. It is used to skip rows repeated across pages and, in the load-more
     * listener, to decide whether to advance the page.
     */
    private List<LiveList2Model.LiveList2Bean> datas = new ArrayList<>();
    /**
     * An empty string means the main list with banners and video previews; any other value fetches
     * only the plain list for that type.
     */
    private String type = "";
    private PLVideoTextureView mVideoView;
    /**
     * Read from arguments. When true, initView starts loading at once instead of waiting for the
     * base class's lazy load.
     */
    private boolean mIsInitFirst = false;
    private List<Integer> mPlayVideoPosition = new ArrayList<>();
    /**
     * Adapter position chosen for preview, or -1 when there is none. mLastPlayingPosition is the
     * position already playing; it is reset to -1 when the view is removed or page 1 reloads, so
     * playVideo skips only real repeats.
     */
    private int mCurrentPlayingPosition = -1;
    private int mLastPlayingPosition = -1;
    /**
     * True while mVideoView sits in a cell's container; removeVideoView returns at once while it
     * is false.
     */
    private boolean mIsVideoViewAdd;
    /**
     * Opens the tapped room from the row bean stored in the view's tag, after copying its covers
     * and an extra-info bundle into RoomController.
     */
    private View.OnClickListener onClickListener = v -> {
        LiveList2Model.LiveList2Bean tag = (LiveList2Model.LiveList2Bean) v.getTag();
        RoomController.getInstance().setRoom_cover(tag.room_cover); // 房间封面
        RoomController.getInstance().setRoom_enter_cover(tag.room_enter_cover); // 进房封面
        // A chosen value of 0 is passed on as 3; any other value is passed unchanged.
        if (tag.chosen == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("chosen", 3);
            // A live_count that is not an integer leaves liveCount out of the bundle instead of
            // failing the click.
            try {
                bundle.putInt("liveCount", Integer.parseInt(tag.live_count));
            } catch (Exception e) {
            }
            RoomController.getInstance().setExtraInfo(context, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("chosen", tag.chosen);
            try {
                bundle.putInt("liveCount", Integer.parseInt(tag.live_count));
            } catch (Exception e) {
            }
            RoomController.getInstance().setExtraInfo(context, bundle);
        }
        RoomController.getInstance().startVoiceRoom(context, String.valueOf(tag.id));
    };
    /**
     * Holds the fragment only weakly, so delayed play or poll messages do not keep it alive.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * When SpeedDatingState is not 3 and checkDatingPushPermissions passes, gender value 2 opens a
     * live room with source 2 and any other gender opens SpeedDatingActivity. State 3 shows the
     * out_room_ann toast instead. Built with 2000 as the NoDoubleClickListener argument.
     */
    private View.OnClickListener speedDatingListener = new NoDoubleClickListener(2000) {
        @Override
        public void onNoDoubleClick(View v) {
            if (MyApplication.SpeedDatingState != 3) {
                // getActivity() is cast to BaseActivity, so the host activity must be one.
                if (RoomController.checkDatingPushPermissions((BaseActivity) getActivity())) {
                    if (PreferenceManager.getInstance().getUserGender() == 2) {
                        RoomController.getInstance().startLiveRoomWithFrom(getContext(), 2);
                    } else {
                        SpeedDatingActivity.start((BaseActivity) getActivity());
                    }
                }
            } else {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.out_room_ann));
            }
        }
    };

    /**
     * Lets onResume skip its first request, because page 1 in getData already asks for
     * speed-dating data.
     */
    private boolean isFirstLoadSpeedDating = true;

    /**
     * The right arrow opens the country picker. Any other view must carry a
     * Country_list.CountryItem tag, whose code and name are passed as the type and name extras; a
     * view without a tag is ignored.
     */
    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_arrow_right) {
                Intent intent = new Intent(getContext(), CountrySelectedActivity.class);
                startActivity(intent);
            } else {
                if (v.getTag() == null) {
                    return;
                }
                Country_list.CountryItem tag = (Country_list.CountryItem) v.getTag();
                Intent intent = new Intent(getContext(), CountryLiveActicity.class);
                intent.putExtra("type", tag.getCode());
                intent.putExtra("name", tag.getName());
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * Stores type and the init flag as fragment arguments, which onAttach reads back, so they
     * survive re-creation of the fragment.
     */
    public static IndexLiveListChildFragment3 newInstance(String type, boolean init_in_first) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putBoolean("init_in_first", init_in_first);
        IndexLiveListChildFragment3 fragment = new IndexLiveListChildFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
            mIsInitFirst = arguments.getBoolean("init_in_first", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getContext();
        // Reuses the existing view when the fragment's view is created again, so list contents and
        // listeners are kept.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_live_list_child, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the executor is shut down, parseData returns early, so responses that arrive after
        // destruction are never submitted to it.
        parseDataThreadPool.shutdown();
    }

    private void initView() {
        mStatusView = contentView.findViewById(R.id.status_view);
        mProgressBar = contentView.findViewById(R.id.progressbar);
        refreshLayout = contentView.findViewById(R.id.swipe_layout);
        // Progress spinner colors given as ARGB ints.
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> refresh());

        recyclerView = contentView.findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Only the main list, with an empty type, gets the scroll hook.
        if ("".equalsIgnoreCase(type)) {
            addOnScrollListener();
        }

        // Two columns. getSpanSize returns 1 for half a row and 2 for a full row.
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                int viewType = recyclerView.getAdapter().getItemViewType(position);
                if (viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal()) {
                    // banner
                    int count = mAdapter.getBannerCount();
                    // Example: getBannerCount() of 2 puts the two banners side by side at one
                    // column each; 0 or 1 gives a banner both columns.
                    if (count == 2) { // 如果有两个banner则每个banner占半行
                        spanSize = 1;
                    } else { // 一个banner则占满一行
                        spanSize = 2;
                    }
                } else if (viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_COUNTRY.ordinal() || // 国家
                        viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_RANK.ordinal()) { // 直播榜
                    // Country and rank rows always take the full width; live items and other types
                    // take one column.
                    spanSize = 2;
                }
                return spanSize;
            }
        });
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // When the holder showing the preview is recycled, the shared video view is hidden. The
        // item view's tag is read as an integer position and compared with
        // mCurrentPlayingPosition.
        recyclerView.setRecyclerListener(viewHolder -> {
            if (viewHolder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
                IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder holder = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) viewHolder;
                if (holder != null && holder.itemView.getTag() != null) {
                    if (Integer.parseInt(holder.itemView.getTag().toString()) == mCurrentPlayingPosition) {
                        if (mVideoView != null) {
                            mVideoView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 6dp on every side of each cell, so neighbouring cells end up 12dp apart and the
            // outer edges 6dp.
            int padding = ScreenUtil.dip2px(6);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                int itemViewType = parent.getAdapter().getItemViewType(childAdapterPosition);
                outRect.set(padding, padding, padding, padding);
            }
        });
        recyclerView.setPreloadOffset(9);
        recyclerView.setOnLoaMoreListener(() -> {
            // The page advances only once more than one row is held; otherwise the same page is
            // requested again.
            if (datas.size() > 1)
                pageIndex++;
            getDataFromServer();
        });
        mAdapter = new IndexLiveListItemAdapter(getContext());
        // The adapter receives three click handlers: speed dating, country, and room entry.
        mAdapter.setListener(speedDatingListener, countryClickListener, onClickListener);
        recyclerView.setAdapter(mAdapter);

        BackTopView backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Back-to-top also shows the refresh spinner and reloads page 1.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            refresh();
        });

        // One video view is created here and later moved between cells by playVideo.
        initVideoView();

        if (mIsInitFirst) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void innerLazyLoad() {
        // Before onCreateView has run there are no views to fill, so only the base class's
        // isLazyLoaded flag is set.
        if (contentView != null) {
            refresh();
        } else {
            // 还没走到oncreateview
            isLazyLoaded = true;
        }
    }

    private void refresh() {
        // Resets to page 1 and clears the footer status before fetching; responses for any older
        // page are then ignored.
        this.pageIndex = 1;
        this.recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        if ("".equals(type)) {
            getData();
        } else {
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        // live_list2 request with type and page as query parameters.
        String apiUserInfo = ApiUtils.getApiUserInfo("live_list2&type=" + type + "&page=" + pageIndex);
        // Captured so that a response arriving after refresh or another load-more has changed
        // pageIndex is thrown away. Example: page 3 is in flight, refresh sets pageIndex to 1, and
        // the page 3 response returns early.
        final int requestPage = pageIndex;
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(apiUserInfo, null, jsonObject -> {
            if (requestPage != pageIndex) {
                return;
            }
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                // No banners come before the rows here, so parseData gets an empty list and a
                // banner count of 0.
                parseData(jsonObject, new ArrayList<>(), 0);
            } else {
                // Rolls the page back so the next load-more asks for the failed page again; page 1
                // stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }

                mProgressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, volleyError -> {
            if (pageIndex > 1) {
                pageIndex--;
            }
            mProgressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            MySingleton.showVolleyError(getContext(), volleyError);
        });
        // 5-second initial timeout and up to 3 retries.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonArrayRequest);
    }

    /**
     * 获取服务器数据
     */
    private void getData() {
        // Asks for the list and the banners in one call; the banners come back under the
        // live_banner key.
        String apiUserInfo = ApiUtils.getApiUserInfo("live_list2|live_banner&code=live_banner&type=" + type + "&page=" + pageIndex);
        final int requestPage = pageIndex;
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(apiUserInfo, null, jsonObject -> {
            if (requestPage != pageIndex) {
                return;
            }
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                try {
                    // Ends at 0, 1 or 2, one for each banner group that is not empty.
                    int bannerCount = 0;// banner数量
                    LiveBanner banner = JSONUtil.fromJSON(jsonObject.optString("live_banner"), LiveBanner.class);
                    List<IndexLiveListItem> list = new ArrayList<>();
                    // Banner items go first in list, so parseData appends the live rows after
                    // them.
                    if (banner != null && banner.getLive_banner_1() != null && banner.getLive_banner_1().size() > 0) {
                        bannerCount++;
                        list.add(IndexLiveListItem.newBannerItem(banner.getLive_banner_1()));
                    }
                    if (banner != null && banner.getLive_banner_2() != null && banner.getLive_banner_2().size() > 0) {
                        bannerCount++;
                        list.add(IndexLiveListItem.newBannerItem(banner.getLive_banner_2()));
                    }
                    // Speed-dating data is fetched with the first page only, and only while
                    // showDating() is true.
                    if (pageIndex == 1) {
                        if (showDating()) {
                            // 更新闪约数据
                            initHeadData();
                        }
                    }
                    // 赋值每屏上能显示banner数量
                    mAdapter.setBannerCount(bannerCount);
                    // The banner count is set before the rows are delivered, so getSpanSize sees
                    // the new count when they are laid out.
                    parseData(jsonObject, list, bannerCount);
                } catch (Exception e) {
                    // A failure while reading banners stops the spinners and leaves the list as it
                    // was.
                    mProgressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                }
            } else {
                if (pageIndex > 1) pageIndex--;
                mProgressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, volleyError -> {
            if (pageIndex > 1) pageIndex--;
            mProgressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            MySingleton.showVolleyError(getContext(), volleyError);
        });
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonArrayRequest);
    }


    private void parseData(JSONObject jsonObject, List<IndexLiveListItem> list, int bannerCount) {
        // After onDestroy the executor is shut down and execute would throw
        // RejectedExecutionException, so the response is dropped instead.
        if (parseDataThreadPool.isShutdown()) {
            return;
        }
        // page is copied before the hand-off so the worker acts on the page this batch belongs to.
        final int page = pageIndex;
        parseDataThreadPool.execute(() -> {
            LiveList2Model liveList2Model = JSONUtil.fromJSON(jsonObject, LiveList2Model.class);
            if (page == 1) {
                // A first page replaces everything held, so the duplicate check starts from an
                // empty datas.
                datas.clear();
            }

            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            // A missing or empty live_list2 means the end of the list was reached.
            if (liveList2Model.live_list2 == null || liveList2Model.live_list2.size() == 0) {
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            } else {
                if (datas.isEmpty()) {
                    datas.addAll(liveList2Model.live_list2);
                    for (LiveList2Model.LiveList2Bean liveList2Bean : liveList2Model.live_list2) {
                        list.add(IndexLiveListItem.newLiveItem(liveList2Bean));
                    }
                } else {
                    for (LiveList2Model.LiveList2Bean liveList2Bean : liveList2Model.live_list2) {
                        // Rows already held, compared with equals, are skipped, so overlap between
                        // pages adds nothing. Example: page 2 returns 20 rows, 3 of them already
                        // shown, and 17 are added.
                        if (!datas.contains(liveList2Bean)) {
                            datas.add(liveList2Bean);
                            list.add(IndexLiveListItem.newLiveItem(liveList2Bean));
                        }
                    }
                }
                // A first page with fewer than 20 rows turns off load-more. Example: 12 rows on
                // page 1 give STATUS_NO_MORE_DATA.
                if (page == 1 && datas.size() < 20) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
            }
            LoadMoreRecyclerView.Status finalStatus;
            // The footer status is NONE only when the list stays empty after this batch: a first
            // page without rows, or a later page adding none to an empty adapter.
            if (list.isEmpty() && (page == 1 || mAdapter.getItemCount() == 0)) {
                finalStatus = LoadMoreRecyclerView.Status.STATUS_NONE;
            } else {
                finalStatus = status;
            }
            // The views and the adapter are changed only inside this posted block, not on the
            // worker thread.
            mHandler.post(() -> {
                mProgressBar.setVisibility(View.GONE);
                recyclerView.setStatus(finalStatus);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                // page == 1 tells the adapter to replace its items instead of appending.
                mAdapter.refresh(page == 1, list);
                if (mAdapter.getItemCount() == 0) {
                    mStatusView.showEmptyStatus();
                } else {
                    mStatusView.hide();
                }
            });
            // Cleared after a first-page reload so playVideo does not treat the chosen position as
            // already playing.
            if (page == 1) {
                mLastPlayingPosition = -1;
            }
        });
    }

    /**
     * 排行榜插入数据
     *
     * @param isShowBanner 是否显示banner
     */
    public void insertionRank(List<LiveList2Model.LiveList2Bean> live_list2_beanList, List<IndexLiveListItem> list, boolean isShowBanner) {
        // Only the main list gets a rank row. With fewer than 5 rows, or none, it goes at the end
        // of list; otherwise it goes at index 5 when a banner comes first, else at index 4.
        // list.add(index) throws unless list already holds at least that many items.
        if (TextUtils.equals(type, "")) {
            if (live_list2_beanList == null || live_list2_beanList.size() < 5) {
                list.add(IndexLiveListItem.newRankItem());
            } else {
                if (isShowBanner) {
                    list.add(5, IndexLiveListItem.newRankItem());
                } else {
                    list.add(4, IndexLiveListItem.newRankItem());
                }
            }
        }
    }

    private void getPlayVideoPosition() {
        // No preview for typed lists, while RoomController needs the floating window, or while the
        // adapter is empty.
        if (!"".equals(type) // type非空不加载视频
                || isFloating() //小窗状态不加载视频
                || mAdapter.getItemCount() == 0) { //没有数据
            return;
        }
        // Off Wi-Fi any preview is removed and no position is chosen.
        if (!NetworkUtil.isWifi(getContext())) { // 不是wifi状态不加载视频
            removeVideoView();
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();//第一个可见位置
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();//最后一个可见位置
        int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();//第一个完全可见位置
        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();//最后一个完全可见位置
        List<Integer> visibilityList = new ArrayList<>();
        // Becomes the first fully visible recommend item. The test uses i <
        // lastCompletelyVisibleItemPosition, so the last fully visible cell is never chosen this
        // way.
        int videoCanPlay = -1;
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            if (mAdapter.getItemType(i) == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal()) { // 过滤其他类型
                visibilityList.add(i);
                try {
                    // If reading the row at a position fails, the position stays in visibilityList
                    // but cannot be picked as a recommend item.
                    if ("recommend".equalsIgnoreCase(mAdapter.getLiveListItem(i).flag_type)
                            && i >= firstCompletelyVisibleItemPosition && i < lastCompletelyVisibleItemPosition) { // 完全可见的推荐Item
                        if (videoCanPlay == -1) {
                            videoCanPlay = i; //第一个可播放的视频位置
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        if (videoCanPlay != -1) { // 有第一个可播放视频则播放第一个可播放视频
            mCurrentPlayingPosition = videoCanPlay;
        } else { // 否则播放可见Item中的第一个或中间一个
            if (visibilityList.size() > 0) {
                // Example: visible live items 3 to 8 with first fully visible 4 give 3 + (8 - 3) /
                // 2 = 5. With a single item, or with the list at its top (first fully visible 0),
                // the first entry of visibilityList is used.
                if (visibilityList.size() == 1 || firstCompletelyVisibleItemPosition == 0) {
                    mCurrentPlayingPosition = visibilityList.get(0);
                } else {
                    mCurrentPlayingPosition = visibilityList.get(0) + (visibilityList.get(visibilityList.size() - 1) - visibilityList.get(0)) / 2;// 获取中间item进行判断
                }
            } else { // 如果无可播放Item
                mCurrentPlayingPosition = -1;
            }
        }

        // This only schedules the start; playVideo runs after the delay through MyHandler.
        if (mCurrentPlayingPosition != -1) {
            sendPlayVideoMessage();
        }
    }

    private void sendPlayVideoMessage() {
        if (!TextUtils.isEmpty(type)) {
            return;
        }
        // Cancels any pending start so that only the latest request survives.
        mHandler.removeMessages(WHAT_PLAY_VIDEO);
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_VIDEO, VIDEO_START_PLAY_DELAY);
    }

    private void playVideo() {
        if (!TextUtils.isEmpty(type)) {
            return;
        }
        // This position is already playing, so there is nothing to do.
        if (mLastPlayingPosition == mCurrentPlayingPosition) {
            return;
        }
        // The holder is null when the position is no longer laid out, for example after it
        // scrolled away during the delay.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(mCurrentPlayingPosition);
        if (viewHolder == null) { // 过滤viewHolder是null的情况
            return;
        }
        if (viewHolder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder itemViewHolder = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) viewHolder;
            itemViewHolder.flVideoContainer.setVisibility(View.VISIBLE);
            if (mVideoView == null) {
                initVideoView();
            }
            // Detaches the shared view from any earlier cell first, because a View can have only
            // one parent and addView would otherwise throw. This call also resets mIsVideoViewAdd,
            // so the flag is set to true only afterwards.
            removeVideoView();
            mIsVideoViewAdd = true; // 标记videoView已经加入本Fragment中
            itemViewHolder.flVideoContainer.addView(mVideoView); // video无parent则加入播放
            mVideoView.setVisibility(View.VISIBLE);
            // The stream URL comes from the row at the chosen position.
            mVideoView.setVideoPath(mAdapter.getLiveListItem(mCurrentPlayingPosition).getLive_flv_url()); // 设置数据源
            mVideoView.start();
        }
        // Recorded even when the holder is of another type, so the same position is not tried
        // again until it is reset.
        mLastPlayingPosition = mCurrentPlayingPosition;
    }

    /**
     * Removes the preview once the playing position lies outside the visible range. Example:
     * playing 4 while 6 to 11 are visible removes it.
     */
    private void stopPlayVideoWhileScrollStop() {
        if (!"".equals(type)
                || isFloating()
                || mLastPlayingPosition == -1
        ) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();//第一个可见位置
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();//最后一个可见位置
        if (mLastPlayingPosition < firstVisibleItem || mLastPlayingPosition > lastVisibleItem) {
            removeVideoView();
        }
    }

    /**
     * 请求闪约数据
     */
    private void initHeadData() {
        // Cancels a pending repeat so that only one is ever queued.
        mHandler.removeMessages(WHAT_INDEX_DATING);
        String api = ApiUtils.getApiUserInfo("index_dating");

        JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        return;
                    }
                    // The whole response is parsed as a User in order to reach its index_dating
                    // part.
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    setInitSpeedData(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getActivity(), volleyError);
                volleyError.printStackTrace();
            }
        });
        // Zero retries for this request, unlike the list requests.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void setInitSpeedData(User user) {
        if (user.getIndex_dating() != null) {
            mHandler.removeMessages(WHAT_INDEX_DATING);
            List<IndexDating.ListBean> list = user.getIndex_dating().getList();
            if (list != null && list.size() > 0 && list.get(0) != null) {
                // next_time is multiplied by 1000 to give the delay in milliseconds. Example:
                // next_time 30 schedules the next request after 30000 ms.
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, user.getIndex_dating().getNext_time() * 1000);
                // 更新闪约
                updateSpeedDating(user);
            } else {
                // Without a usable first entry, ask again in 10 s and store a single empty
                // ListBean so updateSpeedDating can read index 0.
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, 1000 * 10);
                List<IndexDating.ListBean> list1 = new ArrayList<>();
                list1.add(new IndexDating.ListBean());
                user.getIndex_dating().setList(list1);
                // 更新闪约
                updateSpeedDating(user);
            }
        }
    }


    /**
     * 更新闪约item数据
     */
    private void updateSpeedDating(User user) {
        // setInitSpeedData makes sure the list has a non-null first entry before calling here.
        String room_enter_cover = user.getIndex_dating().getList().get(0).getRoom_enter_cover();
        String label_speed = "";
        String intro_speed = "";
        // Label and intro come from the locally stored dating config JSON; if it is missing or
        // fails to parse, both stay empty.
        if (!TextUtils.isEmpty(PreferenceManager.getInstance().getIndexDating())) {
            try {
                DisplayConfig.IndexBean.DatingBean localIndexDating = com.alibaba.fastjson.JSON.parseObject(PreferenceManager.getInstance().getIndexDating(), DisplayConfig.IndexBean.DatingBean.class);
                if (localIndexDating != null) {
                    label_speed = localIndexDating.getLabel();
                    intro_speed = localIndexDating.getIntro();
                }
            } catch (Exception e) {
            }
        }
        if (mAdapter != null) {
            mAdapter.notifySpeedDating(room_enter_cover, label_speed, intro_speed);
        }
    }

    /**
     * 是否需要显示闪约头部
     */
    private boolean showDating() {
        // Gate for every speed-dating step: getData, onResume and onPause all check it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showDating()) {
            if (isFirstLoadSpeedDating) {
                isFirstLoadSpeedDating = false;
            } else {
                // 更新闪约数据
                initHeadData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showDating()) {
            // Stops the repeating request while paused; onResume starts it again.
            mHandler.removeMessages(WHAT_INDEX_DATING);
        }
    }

    private void addOnScrollListener() {
    }

    private void initVideoView() {
        // Inflated without a parent; playVideo later adds it to a cell's container.
        mVideoView = (PLVideoTextureView) LayoutInflater.from(getContext()).inflate(R.layout.video_view_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The negative top margin shifts the video 60dp upward inside its container.
        params.topMargin = OtherUtils.dpToPx(-60);
        mVideoView.setLayoutParams(params);
        mVideoView.setDisplayAspectRatio(2);
        // Previews play muted.
        mVideoView.setVolume(0, 0);
        mVideoView.setAVOptions(createAVOptions());
        // Any playback error removes the preview from its cell.
        mVideoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int code) {
                // 出现问题就移除
                removeVideoView();
                return false;
            }
        });
    }

    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 3000);
        options.setInteger("open-retry-times", 2);
        // Some optimization with buffering mechanism when be set to 1
        options.setInteger("live-streaming", 1);
        // 0 software codec  1 hardware codec
        options.setInteger("mediacodec", 0);
        options.setInteger("prefer-format", 3);
        options.setInteger("log-level", 5);
        return options;
    }

    private void removeVideoView() {
        // Nothing is attached, so there is nothing to stop or detach.
        if (!mIsVideoViewAdd) {
            return;
        }
        mIsVideoViewAdd = false;
        // Cleared so that the next playVideo on the same position is not taken as a repeat.
        mLastPlayingPosition = -1;
        if (mVideoView == null) {
            return;
        }
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(null);
        ViewGroup viewGroup = (ViewGroup) mVideoView.getParent();
        if (viewGroup == null) {
            return;
        }
        // Removes the view by index only if it is still a child of that parent.
        int i = viewGroup.indexOfChild(mVideoView);
        if (i >= 0) {
            viewGroup.removeViewAt(i);
        }
    }

    private boolean isFloating() {
        // True while RoomController reports that a room needs its floating window.
        return RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the fragment is reached only
     * through the weak reference.
     */
    static class MyHandler extends Handler {
        private WeakReference<IndexLiveListChildFragment3> weakReference;

        public MyHandler(IndexLiveListChildFragment3 indexLiveListChildFragment) {
            weakReference = new WeakReference<>(indexLiveListChildFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may already have been collected; pending messages are then ignored.
            if (weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_INDEX_DATING:
                    weakReference.get().initHeadData();
                    break;
                case WHAT_PLAY_VIDEO:
                    weakReference.get().playVideo();
                    break;
                case WHAT_GET_POSITION:
                    weakReference.get().getPlayVideoPosition();
                    break;
            }
        }
    }


}
