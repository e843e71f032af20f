/*
 * Shows a paged list of fan-club members for the user whose id comes from the current room state,
 * plus a button to join or renew that club. initView sets up the list and fires two independent
 * requests: initData loads one page of members, and initJoinStatus loads the club info that labels
 * the button and the parent dialog's title. The page counter is shared state. Load-more raises it
 * before fetching, refresh resets it to 1, and failed responses step it back. Once club info has
 * loaded, the button opens a confirm popup whose confirm sends the join request.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomFansGroupListAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupListDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomFansGroupListFragment1 extends BaseLoadingStatusFragment implements OnRefreshListener, View.OnClickListener {

    private RoomFansGroupListAdapter mAdapter;
    private FansGroupListData mFansGroupListData;
    /**
     * One-based number of the member page last requested; onLoadMore raises it before the request
     * and the failure paths lower it again, so it ends on the last page that actually loaded.
     */
    private int page = 1;
    private TextView mFansGroupCreateBtn;
    /**
     * Club info from initJoinStatus; it stays null until that request succeeds, and onClick does
     * nothing while it is null.
     */
    private FansGroupData mFansGroupData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fans_group_list;
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomFansGroupListAdapter(getActivity());
        mLRecyclerView.setAdapter(mAdapter);
        mLRecyclerView.setHasFixedSize(true);
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView .setOnLoaMoreListener(() -> {
            onLoadMore();
        });

        mFansGroupCreateBtn = rootView.findViewById(R.id.fans_group_create_btn);
        mFansGroupCreateBtn.setOnClickListener(this);

        initData();
        initJoinStatus();

    }

    /**
     * The page is advanced before the fetch; if the fetch fails, initData's callbacks decrement
     * it, so the next scroll asks for the same page again.
     */
    private void onLoadMore(){
        page++;
        initData();
    }

    public void initData() {
        if (mAdapter == null) {
            return;
        }
        // The loading view is shown only for an empty list, so refresh and paging keep existing
        // rows on screen.
        if (mAdapter.getItemCount() == 0) {
            showLoading();
        }

        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager == null) {
            return;
        }
        final RoomStateInfo mRoomStateInfo = mRoomManager.getRoomStateInfo();
        // Without a room id there is nothing to query, so the method returns without sending a
        // request.
        if (mRoomStateInfo == null || mRoomStateInfo.getId() == 0) {
            return;
        }
        // The page is captured at send time, so the response decides between replacing and
        // appending by the page it asked for, even if page has changed since.
        final int requestPage = page;
        String url = ApiUtils.getApiFansRankList("&uid=" + mRoomStateInfo.getId() + "&page=" + requestPage);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideStatusView();
                    mRefreshLayout.setRefreshing(false);
                    mFansGroupListData = JSON.parseObject(response.toString(), FansGroupListData.class);

                    // The list stays empty unless the response parsed to a non-empty member list.
                    List<FansGroupListData.ListBean> list = new ArrayList<>();
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        if (mFansGroupListData != null && mFansGroupListData.getList() != null && mFansGroupListData.getList().size() > 0) {
                            list = mFansGroupListData.getList();
                        }
                        // Page 1 always reaches the adapter, even when empty, with the first
                        // argument true only for page 1; an empty later page leaves the adapter
                        // untouched.
                        if (list != null && (list.size() > 0 || requestPage == 1)) {
                            mAdapter.addAll(requestPage == 1, list);
                        }
                    } else {
                        // A server error code undoes the increment made by onLoadMore.
                        if (page > 1) {
                            page--;
                        }
                    }

                    mLRecyclerView.loadingComplete();
                    // Any page with fewer than 10 rows, including none, ends paging: for example,
                    // 7 rows on page 3 give STATUS_NO_MORE_DATA, while exactly 10 rows keep
                    // STATUS_NORMAL so the next scroll requests page 4.
                    LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    if (list.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else if (list.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                    // An empty adapter overrides the paging status with the empty view and
                    // STATUS_NONE.
                    if (mAdapter.getItemCount() == 0) {
                        showEmpty();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }
                    mLRecyclerView.setStatus(status);

                } catch (Exception e) {
                    // Parse or view exceptions are only printed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshLayout.setRefreshing(false);
                hideStatusView();
                // On a network failure the page is rolled back and the status is reset to normal
                // so load-more can fire again; no empty or error view is shown.
                if (page != 1) {
                    page--;
                }
                mLRecyclerView.loadingComplete();
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            }
        });
        // Volley policy: 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.0, so
        // every retry keeps the 5 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Loads the room user's club info, which sets the button label and the parent dialog's title.
     */
    private void initJoinStatus() {

        RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager == null) {
            return;
        }
        final RoomStateInfo mRoomStateInfo = mRoomManager.getRoomStateInfo();
        if (mRoomStateInfo == null || mRoomStateInfo.getId() == 0) {
            return;
        }

        // When the room's user is the signed-in user, the join button is hidden, because that is
        // the viewer's own club.
        if (mRoomStateInfo.getId() == PreferenceManager.getInstance().getUserId()){
            mFansGroupCreateBtn.setVisibility(View.GONE);
        }

        // Pipe-separated field names select which user-info fields the API returns, followed by
        // the room user's id.
        String url = ApiUtils.getApiUserInfo("join_club_data|join_club_button_text|club_data|club_coin&uid=" + mRoomStateInfo.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        mFansGroupData = JSON.parseObject(response.toString(), FansGroupData.class);
                        if (mFansGroupData != null){

                            mFansGroupCreateBtn.setText(WealthUtil.formatWealth(getContext() ,mFansGroupData.getJoin_club_button_text(), OtherUtils.dpToPx(20),OtherUtils.dpToPx(20)));

                            // The title shows the member count only when this fragment sits inside
                            // RoomFansGroupListDialog; a null club_data throws here, and the catch
                            // leaves the title unchanged.
                            if(getParentFragment() instanceof RoomFansGroupListDialog){
                                ((RoomFansGroupListDialog) getParentFragment()).setTitle(String.format(getResources().getString(R.string.fan_club_members),mFansGroupData.getClub_data().getNumber()));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
             }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.fans_group_create_btn:
                if (mFansGroupData != null){
                    // No join data, or a blank club name, means not joined yet, so the join prompt
                    // appears; otherwise a non-empty club_coin shows the renewal prompt. Both
                    // confirm through mJoinOrRenewalFee, and a joined user with an empty club_coin
                    // gets no popup.
                    if (mFansGroupData.getJoin_club_data() == null || TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName())) {
                        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                                .setText(getContext().getString(R.string.join_fans))
                                .setNoText(getContext().getString(R.string.cancel))
                                .setYesText(getContext().getString(R.string.confirm))
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mJoinOrRenewalFee();
                                    }
                                }).show(getActivity());
                    }else if(mFansGroupData != null && !TextUtils.isEmpty(mFansGroupData.getClub_coin())){
                        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                                .setText(getResources().getString(R.string.room_renewal_fans))
                                .setNoText(getContext().getString(R.string.cancel))
                                .setYesText(getContext().getString(R.string.confirm))
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mJoinOrRenewalFee();
                                    }
                                }).show(getActivity());
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the response replace the list rather than append; club info is
        // reloaded too.
        page = 1;
        initData();
        initJoinStatus();
    }

    /**
     * Sends the join request for the room's user. On success it sets is_join_club to "1" on the
     * RoomStateInfo user held by RoomManager, then closes the parent RoomFansGroupListDialog and,
     * if present, the RoomFansGroupDialog around it.
     */
    private void mJoinOrRenewalFee(){
        final RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
        if (mRoomManager == null) {
            return;
        }
        final RoomStateInfo mRoomStateInfo = mRoomManager.getRoomStateInfo();
        if (mRoomStateInfo == null || mRoomStateInfo.getId() == 0) {
            return;
        }
        String url = ApiUtils.getApiClubJoin("&to_uid=" + mRoomStateInfo.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        // A null user throws here and is caught, so neither dialog is dismissed.
                        mRoomStateInfo.getUser().setIs_join_club("1");
                        if(getParentFragment() instanceof RoomFansGroupListDialog){
                            ((RoomFansGroupListDialog) getParentFragment()).dismiss();
                            if(getParentFragment().getParentFragment() instanceof RoomFansGroupDialog){
                                ((RoomFansGroupDialog) getParentFragment().getParentFragment()).dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
