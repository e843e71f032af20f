/*
 * Shows a paged daily charm ranking for the current room, together with the viewer's own rank.
 * initData sends a request only when the "type" argument equals DAY_TYPE; any other type returns
 * without fetching. The page counter is raised by load-more, reset by refresh, and lowered on
 * failure. After every response, it sets the title and rule text on a parent RoomRankListDialog.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankListData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomRankAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomRankFragment extends BaseLoadingStatusFragment implements OnRefreshListener {


    /**
     * The value expected under the "type" argument key; it is the only type for which initData
     * builds a query.
     */
    public static final String DAY_TYPE = "day_type";

    private RoomRankAdapter mAdapter;

    /**
     * Shows the viewer's own rank, taken from the response's "myself" entry.
     */
    private TextView mRank;

    private RankListData mRankListData;

    /**
     * One-based page last requested; failure paths step it back so a retry fetches the same page.
     */
    private int mPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_rank;
    }

    @Override
    protected void initView() {
        super.initView();
        mRank = rootView.findViewById(R.id.room_rank_now_rank);
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomRankAdapter(getActivity(), this);
        mLRecyclerView.setAdapter(mAdapter);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView .setOnLoaMoreListener(() -> {
            onLoadMore();
        });
        initData();
    }

    public void initData() {
        // Checks run in order: arguments, room state, adapter. The loading view is shown only for
        // an empty list.
        if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("type"))) {
            return;
        }

        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager == null) {
            return;
        }
        RoomStateInfo mRoomStateInfo = mRoomManager.getRoomStateInfo();
        if (mRoomStateInfo == null || mRoomStateInfo.getId() == 0) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.getItemCount() == 0) {
            showLoading();
        }
        String query_url = null;
        if (TextUtils.equals(getArguments().getString("type"), DAY_TYPE)) {
            // Daily charm ranking based on income; the page number is appended to this query
            // below.
            query_url = "&type=income&name=charm-daily";
        }
        if (query_url == null) {
            return;
        }
        String url = ApiUtils.getApiRankList(query_url + "&page=" + mPage);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    hideStatusView();
                    List<RankListData.ListBean> list = new ArrayList<>();
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        mRankListData = JSON.parseObject(response.toString(), RankListData.class);
                        // If "myself" is absent, the rank text keeps its previous value.
                        RankListData.ListBean rankListData = mRankListData.getMyself();
                        if (rankListData != null) {
                            mRank.setText(rankListData.getRank());
                        }
                        // The adapter gets true only for page 1; a null list makes the addAll
                        // below throw, so the catch path runs.
                        mAdapter.refresh(mPage == 1, mRankListData.getList());
                        list.addAll(mRankListData.getList());
                    }
                    else {
                        if(mPage>1){
                            mPage--;
                        }
                    }
                    mLRecyclerView.loadingComplete();
                    LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    // The same cutoff as elsewhere: fewer than 10 rows means no more pages, and
                    // exactly 10 rows keeps load-more active.
                    if (list.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else if (list.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }

                    // An empty adapter shows the empty view and sets STATUS_NONE, which replaces
                    // the paging status.
                    if (mAdapter.getItemCount() == 0) {
                        showEmpty();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    // A parsing failure steps mPage back and resets the status, so load-more
                    // can still fire.
                    if (mPage > 1) {
                        mPage--;
                    }
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }

                // This runs after both the success and catch paths, including responses with an
                // error code. The rule text may come from an earlier response, because
                // mRankListData is not cleared.
                if (getArguments() != null && TextUtils.equals(getArguments().getString("type"), DAY_TYPE)) {
                    if (getParentFragment() instanceof RoomRankListDialog) {
                        ((RoomRankListDialog) getParentFragment()).setTitle(getResources().getString(R.string.daily_rank));
                        if (mRankListData != null) {
                            ((RoomRankListDialog) getParentFragment()).setRule(mRankListData.getIntro());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure rolls back the page and re-enables load-more; showError gets
                // true as its first argument only when the list is empty.
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                if(mPage != 1){
                    mPage--;
                }
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                showError(mAdapter.getItemCount() == 0 , MySingleton.getVolleyErrorDesc(error));
            }
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the response replace the list.
        mPage = 1;
        initData();
    }


    /**
     * Advances the page before fetching; the failure paths in initData undo this.
     */
    private void onLoadMore(){
        mPage++;
        initData();
    }
}
