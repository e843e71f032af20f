/*
 * Shows one ranking board as a set of sub-boards picked from a switch bar. Each sub-board is
 * loaded page by page over Volley and cached under its child name. The menu entry passed in the
 * arguments sets the colors, the switch items and the first selected type. onCreateView builds the
 * views once, and innerLazyLoad fetches when the list is still empty. Switching, pull-to-refresh,
 * load-more and prize claiming all share cachePage and cacheData. Each model that is applied also
 * refreshes the rule text and the user's own rank row.
 */
package com.pelvonor.chat.modules.rank.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.customview.switchview.SwitchView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.event.UpdateRankRuleShowEvent;
import com.pelvonor.chat.modules.rank.adapter.IndexRankAdapter;
import com.pelvonor.chat.modules.rank.adapter.RankSwithAdapter;
import com.pelvonor.chat.modules.rank.listener.RankItemClickListener;
import com.pelvonor.chat.modules.rank.model.RankModel;
import com.pelvonor.chat.modules.rank.model.RankUser;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 根据menu内容动态创建相关父级榜单的二级页面
 */
public class IndexRankChildFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls, so the views and listeners are built only once per fragment
     * instance.
     */
    private View contentView;
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private IndexRankAdapter rankAdapter;
    private View myRankContainer;
    private TextView tvMyRankTip;
    private TextView tvMyRankNum;
    private TextView tvMyRankDesc;
    private TextView tvMyRankReceive;
    private RankSwithAdapter swithAdapter;
    private StatusView statusView;
    /**
     * Maps a child name to the last page requested for it; with no entry, the next loadData asks
     * for page 1.
     */
    private Map<String, Integer> cachePage;
    /**
     * Maps a child name to the model with all its loaded pages merged; an entry lets a switch show
     * that list without a request.
     */
    private Map<String, RankModel> cacheData;
    private SwitchView switchView;

    private String mRoomId = "";
    private String mRuleInfo = "";


    private MenuConfigModel.Rank data;
    /**
     * Set in initView to the name of the last child whose pick is "1"; the switch, the refresh,
     * load-more and getPrize all act on it.
     */
    private String currentType;

    public IndexRankChildFragment(){

    }

    /**
     * Passes an empty room id, so loadData adds no room_id parameter.
     */
    public static IndexRankChildFragment newInstance(MenuConfigModel.Rank data){
      return newInstance(data,"");
    }

    public static IndexRankChildFragment newInstance(MenuConfigModel.Rank data,String roomId){
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putString("room_id", roomId);
        IndexRankChildFragment fragment = new IndexRankChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads data without a null check, so the fragment is expected to be built
        // through newInstance.
        if(getArguments() != null){
            data = (MenuConfigModel.Rank) getArguments().getSerializable("data");
            // TextUtils.isEmpty in loadData treats a null and an empty room id alike.
            mRoomId = getArguments().getString("room_id");
        }
        cachePage = new ArrayMap<>();
        cacheData = new ArrayMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(contentView == null){
            contentView = inflater.inflate(R.layout.index_rank_child_fragment, container,false);
            initView();
        }
        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        // rankAdapter is null until onCreateView has run, and a non-empty adapter means a page is
        // already shown, so only the first visible pass fetches.
        if(rankAdapter != null && rankAdapter.getItemCount() == 0){
            refreshLayout.setRefreshing(true);
            loadData(currentType);
        }
    }

    private void initView() {
        statusView = contentView.findViewById(R.id.status_view);

        View headerContainer = contentView.findViewById(R.id.ll_rank_child_header);
        int statusHeight = ScreenUtil.getStatusBarHeight(getContext());

        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        // Header height is 44dp for the toolbar, plus the status bar, plus 26dp for the label,
        // plus 28dp and 12dp for the switch; at density 2 with a 48px status bar that is
        // 88+48+52+56+24 = 268px.
        layoutParams.height = OtherUtils.dpToPx(44) /*actionbar*/ + statusHeight /*status*/
                + OtherUtils.dpToPx(26) /*label*/ + OtherUtils.dpToPx(28) + OtherUtils.dpToPx(12) /*switch*/;

        View switchContainer = contentView.findViewById(R.id.ll_switch_container);
        layoutParams = switchContainer.getLayoutParams();
        // The switch area gets the header minus the status bar and toolbar, i.e. 66dp; in the same
        // example 268 − (48+88) = 132px.
        layoutParams.height = headerContainer.getLayoutParams().height - (statusHeight + OtherUtils.dpToPx(44));

        // The loop does not break, so when several children are picked the last one wins.
        for(int i=0; i<data.getChildren().size(); i++){
            if("1".equals(data.getChildren().get(i).getPick())){
                currentType = data.getChildren().get(i).getName();
            }
        }

        switchView = contentView.findViewById(R.id.switch_view);
        swithAdapter = new RankSwithAdapter(getContext(), data.getChildren(), data.getAttr().getColor());
        switchView.setAdapter(swithAdapter);
        switchView.setSelectedColor(data.getAttr().getColor());
        switchView.setOnSwitchItemClickListener(position -> {
            MenuConfigModel.Children children = data.getChildren().get(position);
            // Tapping the sub-board already shown does nothing.
            if (currentType.equals(children.getName())) {
                return;
            }
            currentType = children.getName();
            // A cached sub-board is shown without a request; its cachePage entry is kept, so
            // load-more continues after the pages already merged.
            if(cacheData.containsKey(children.getName())){
                RankModel rankModel = cacheData.get(children.getName());
                if(rankModel.getList().size() == 0){
                    // 接口返回的相关榜单无内容，显示空状态
                    statusView.showEmptyStatus();
                }else{
                    statusView.hide();
                }
                rankAdapter.refresh(true, rankModel.getRankItems(true));
                // Here the end of the list is judged by fewer than 10 items in the adapter, not by
                // the size of the last page as in loadData.
                if (rankAdapter.getItemCount() < 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                recyclerView.smoothScrollToPosition(0);
                setRule(rankModel);
                setupMyRank(rankModel.getMyself());
            }else{
                // Without a cache entry, cachePage usually has no entry either, so page 1 is asked
                // for; if an earlier response was dropped, its rolled-back counter makes the same
                // page be asked again.
                refreshLayout.setRefreshing(true);
                loadData(children.getName());
            }
        });

        // INVISIBLE keeps the switch's space, so the fixed header height set above still fits when
        // there is nothing to switch.
        if (data.getChildren() == null || data.getChildren().size() == 0 || (data.getChildren().size() == 1 && TextUtils.isEmpty(data.getChildren().get(0).getLabel()))) {
            switchView.setVisibility(View.INVISIBLE);
        } else {
            switchView.setVisibility(View.VISIBLE);
        }

        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Both cache entries are dropped, so the request is for page 1 and its response is stored
        // as a new model instead of being appended.
        refreshLayout.setOnRefreshListener(() -> {
            cacheData.remove(currentType);
            cachePage.remove(currentType);
            loadData(currentType);
        });

        recyclerView = contentView.findViewById(R.id.recycler_view);
        // Each load-more asks for the page after the one stored in cachePage.
        recyclerView.setOnLoaMoreListener(() -> {
            LogUtil.log("load more");
            loadData(currentType);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A claim tap in a row forwards that row's rank to getPrize.
        rankAdapter = new IndexRankAdapter(getContext(), data.getAttr().getColor(), new RankItemClickListener() {
            @Override
            public void onGetAwardClick(String rank) {
                getPrize(rank);
            }
        });
        recyclerView.setAdapter(rankAdapter);
        statusView.hide();

        myRankContainer = contentView.findViewById(R.id.my_rank_container);
        tvMyRankTip = contentView.findViewById(R.id.tv_my_rank_tip);
        tvMyRankNum = contentView.findViewById(R.id.tv_my_rank_num);
        tvMyRankDesc = contentView.findViewById(R.id.tv_my_rank_desc);
        tvMyRankReceive = contentView.findViewById(R.id.tv_receive);
        tvMyRankReceive.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // The user's own rank comes from the cached model of the current sub-board;
                // nothing is sent before it has loaded or when the rank is empty.
                RankModel rankModel = cacheData.get(currentType);
                if(rankModel != null && rankModel.getMyself() != null &&
                        !TextUtils.isEmpty(rankModel.getMyself().getRank())){
                    getPrize(rankModel.getMyself().getRank());
                }
            }
        });

        // 榜单名去掉"榜"字后作为我的排名提示
        try {
            // If the label lacks that character, the tip keeps the text from the layout.
            if (data.getLabel() != null && data.getLabel().contains("\u699c")) {
                String rankTip = data.getLabel().replace("\u699c", "") + "\u6392\u540d\uff1a";
                tvMyRankTip.setText(rankTip);
            }
        } catch (Exception e) {}
    }

    private void loadData(String type) {
        String loadUrl = "";
        String rankIdParam = TextUtils.isEmpty(mRoomId) ? "" : ("&room_id=" + mRoomId);
        int newPage = 1;
        if(cachePage.containsKey(type)){
            // The counter is raised before the request is sent: with 2 stored, page 3 is requested
            // and 3 is stored at once.
            newPage = cachePage.get(type) + 1;
        }
       // Captured for the callbacks, which need the page this request asked for.
       final int page = newPage;
        cachePage.put(type,newPage);
        String rankParam = rankIdParam+ "&page=" + newPage;
        // The type serves as the API path and the query carries the room and page, e.g.
        // "&room_id=7&page=3".
        loadUrl = ApiUtils.getApiMiddle(type,rankParam);
        JsonObjectRequest rankRequest = new JsonObjectRequest(loadUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 返回时已切到其他二级榜单：不显示也不缓存，回退该榜单的页码，切回时重新请求这一页
                if (!TextUtils.equals(type, currentType)) {
                    cachePage.put(type, page - 1);
                    return;
                }
                refreshLayout.setRefreshing(false);
                statusView.hide();
                LoadMoreRecyclerView.Status status;
                // A true result is treated as a failed response and handled in the else branch.
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    RankModel rankModel = JSONUtil.fromJSON(response, RankModel.class);
                    // Page 1 replaces the adapter contents; later pages are appended.
                    rankAdapter.refresh(page == 1, rankModel.getRankItems(page == 1));

                    // An empty first page shows the empty state and hides the footer; a later page
                    // with fewer than 8 rows ends paging, e.g. page 2 with 5 rows gives
                    // STATUS_NO_MORE_DATA.
                    if (page == 1 && rankModel.getList().size() == 0) {
                        statusView.showEmptyStatus();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    } else {
                        status = rankModel.getList().size() < 8 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    // 分页数据合并
                    if(cacheData.containsKey(currentType)){
                        RankModel dataModel = cacheData.get(currentType);
                        dataModel.getList().addAll(rankModel.getList());
                        // A later page without a myself entry keeps the one stored from an earlier
                        // page.
                        if(rankModel.getMyself() != null){
                            dataModel.setMyself(rankModel.getMyself());
                        }
                    }else{
                        cacheData.put(currentType,rankModel);
                    }

                    // setupMyRank ignores null, so the rank row keeps its previous content when
                    // the response has none.
                    setupMyRank(rankModel.getMyself());
                    setRule(rankModel);

                } else {
                    // The error state only replaces an empty list; rows already shown stay and
                    // paging remains possible.
                    if (rankAdapter.getItemCount() == 0) {
                        statusView.showErrorStatus();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    // For pages after the first, the counter rolls back, so the next load-more
                    // asks for the same page again.
                    if(page > 1){
                        cachePage.put(currentType, page-1);
                    }
                }

                recyclerView.setStatus(status);
                recyclerView.loadingComplete();
            }
        }, error -> {
            // On a network error the counter always rolls back, even page 1 to 0, so the next
            // request repeats the failed page.
            cachePage.put(type, page - 1);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            if (rankAdapter.getItemCount() == 0) {
                statusView.showErrorStatus(MySingleton.getVolleyErrorDesc(error));
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            }
        });
        MySingleton.getInstance().sendRequest(rankRequest);
    }
    /**
     * The event is sticky, so a subscriber that registers later still gets whether the last
     * applied model has rule text; a null model changes nothing.
     */
    private void setRule(RankModel rankModel) {
        if(rankModel != null){
            mRuleInfo = rankModel.getIntro();
            EventBus.getDefault().postSticky(new UpdateRankRuleShowEvent(!TextUtils.isEmpty(mRuleInfo)));
        }

    }

    /**
     * Returns the intro of the last applied model, or an empty string before any.
     */
    public String getRuleInfo(){
        return mRuleInfo;
    }

    /**
     * 显示我的排名信息
     */
    private void setupMyRank(RankUser myRank) {
        // With no own entry, the container keeps its previous state, as set in the layout or by an
        // earlier call.
        if(myRank == null){
            return;
        }
        MenuConfigModel.UiAttr uiAttr = data.getAttr();
        // Two equal color stops give a flat background in the board's light color.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{uiAttr.getLight_color(), uiAttr.getLight_color()});
        myRankContainer.setBackground(bg);
        tvMyRankTip.setTextColor(uiAttr.getColor());
        tvMyRankNum.setTextColor(uiAttr.getColor());
        tvMyRankDesc.setTextColor(uiAttr.getColor());
        tvMyRankNum.setText(myRank.getRank());
        tvMyRankDesc.setText(myRank.getText());
        // An empty button text hides the claim button; otherwise it shows that text.
        if (TextUtils.isEmpty(myRank.getButton_text())) {
            tvMyRankReceive.setVisibility(View.GONE);
        } else {
            tvMyRankReceive.setText(myRank.getButton_text());
            tvMyRankReceive.setVisibility(View.VISIBLE);
        }

        GradientDrawable bg2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{uiAttr.getColor(), uiAttr.getColor()});
        // The corner radius is 200px, larger than half the button height, which rounds the ends
        // fully.
        bg2.setCornerRadius(200);
        tvMyRankReceive.setBackground(bg2);
        // The button is enabled at full opacity only when button_click is "1"; otherwise it is
        // disabled at half opacity.
        tvMyRankReceive.setEnabled("1".equals(myRank.getButton_click()));
        tvMyRankReceive.setAlpha("1".equals(myRank.getButton_click()) ? 1f : 0.5f);

        myRankContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 领取奖励
     */
    private void getPrize(String rankNum) {
        String rankParam = "&rank=" + rankNum;
        // Captured so the response updates the sub-board the claim was made for, even if the user
        // switches meanwhile.
        final String type = currentType;
        RankModel clickModel = cacheData.get(type);
        // Without a cached model there is no click_link to call, so no request is sent.
        if (clickModel == null) {
            return;
        }
        // The rank is appended as a query parameter to the model's click_link.
        String rewardUrl = ApiUtils.getApiMiddle(clickModel.getClick_link(),rankParam);
        JsonObjectRequest request = new JsonObjectRequest(rewardUrl, null, jsonObject -> {
            try {
                if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                    // Marking the cached entry as claimed makes setupMyRank show a disabled button
                    // when this sub-board is displayed again.
                    cacheData.get(type).getMyself().setButton_click("0");
                    if (TextUtils.equals(type, currentType)) {
                        tvMyRankReceive.setEnabled(false);
                        tvMyRankReceive.setAlpha(0.5f);
                    }
                    String prizeName = jsonObject.optString("prize");
                    String prizeCode = jsonObject.optString("prize_type");
                    // The reward dialog only appears when the response names a prize.
                    if (!TextUtils.isEmpty(prizeName)) {
                        new ReceiveRewardDialog(getContext(), prizeName, prizeCode).show();
                    }

                    if (rankAdapter != null && TextUtils.equals(type, currentType)) {
                        RankModel rankModel = cacheData.get(type);
                        rankAdapter.updateAwardStatus(rankModel.getMyself().getRank());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> MySingleton.showVolleyError(getContext(), volleyError));

        // Volley waits 5000ms per attempt and retries up to 3 times, with a backoff multiplier of
        // 1.0 that keeps the timeout the same.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
