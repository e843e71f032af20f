/*
 * Shows the fan clubs the user has joined as a paged list, with rows that can renew a membership,
 * pick a badge, or open the member's room or homepage. requestData is the single loader: it builds
 * the URL from mPage, then either replaces or appends the adapter's rows, sets the load-more
 * footer status, and caches the club intro. Swipe-to-refresh and a successful renew or badge pick
 * reset mPage to 1 before calling it, and load-more increments mPage before calling it. Row clicks
 * arrive from FansClubAdapter through the OnFansClubItemClickListener callbacks. The title bar's
 * right menu opens a rules dialog built from the cached intro.
 */
package com.pelvonor.chat.modules.me.fansclub;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubListResponse;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the adapter's click listener, so every row action in the list is handled by the
 * methods below.
 */
public class FansClubActivity2 extends BaseActivity implements FansClubAdapter.OnFansClubItemClickListener{

    private TitleBarLayout mTitleBarLayout;
    private StatusView statusView;
    private LoadMoreRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FansClubAdapter mAdapter;

    /**
     * The 1-based page sent with the next request. Load-more raises it before requesting, and the
     * failure paths lower it again so a retry asks for the same page.
     */
    private int mPage = 1;

    /**
     * Stays null until a successful response sets it, and is replaced by each later response.
     */
    private FansClubListResponse.FansClubIntro mFansClubIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_club_activity2);

        mTitleBarLayout = findViewById(R.id.titlebar);
        // Routes title bar clicks to this activity, so a tap on the right icon reaches
        // onBarRightMoreMenuClick.
        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle(getString(R.string.fan_club));
        mTitleBarLayout.setRightMenuIcon(R.drawable.icon_rules);
        mTitleBarLayout.showRightMoreMenuIcon(true);


        statusView = (StatusView) findViewById(R.id.status_view);

        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0xFF, 0x4D, 0x81), Color.rgb(0xFF, 0xA9, 0x40), Color.rgb(0x00, 0xff, 0xff), Color.rgb(0x00, 0x00, 0xff));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the response clear the list instead of appending to
                // it.
                mPage = 1;
                requestData();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FansClubAdapter(this, new ArrayList<FansClubModel>());
        mAdapter.setOnFansClubItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // Advanced before the request, because requestData reads mPage to build the URL.
                mPage++;
                requestData();
            }
        });

        requestData();

    }

    /**
     * The success and error handlers read mPage when the response arrives, not when the request
     * was sent. mPage == 1 decides whether the rows are replaced and how the footer status is
     * chosen.
     */
    private void requestData() {

        if (mAdapter == null) {
            return;
        }

        // The full-screen loader is shown only while the list is empty; otherwise the swipe
        // spinner or the load-more footer shows progress.
        if(mAdapter.getItemCount() == 0){
            statusView.showLoading();
        }

        // One request fetches both the joined-club list and the club intro, with the page number
        // appended to the query.
        final String url = ApiUtils.getApiUserInfo("join_club_lists|club_intro&page="+mPage);
        JsonObjectRequest getRequest = new JsonObjectRequest(url, null, jsonObject -> {

            statusView.hide();
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);

            LoadMoreRecyclerView.Status loadingStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            // When showErrorCode returns true, the body is not parsed and the current rows are
            // kept.
            if (!MySingleton.showErrorCode(FansClubActivity2.this, jsonObject)) {

                FansClubListResponse response = JSONUtil.fromJSON(jsonObject, FansClubListResponse.class);
                mFansClubIntro = response.getClub_intro();
                List<FansClubModel> data = response.getJoin_club_lists();
                // Page 1 clears the list before adding; later pages append after the existing
                // rows.
                mAdapter.refresh(mPage == 1, data);

                // Example: a first page of 7 items gives STATUS_NO_MORE_DATA, while one of 10
                // keeps STATUS_NORMAL so load-more can still fire. On later pages only an empty or
                // null page ends paging.
                if(mPage == 1){
                    if(data == null || data.size() == 0){
                        // An empty first page hides the list container, and the check below then
                        // shows the empty status.
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        loadingStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }else{

                        if(data.size() < 10){
                            loadingStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        }
                    }
                }else{
                    if(data == null || data.size() == 0){
                        loadingStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                }
            } else if (mPage > 1) {
                mPage--;
            }

            // Whatever status was chosen above, an empty adapter switches to the empty view and
            // turns the footer off with STATUS_NONE.
            if(mAdapter.getItemCount() == 0){
                statusView.showEmptyStatus();
                loadingStatus = LoadMoreRecyclerView.Status.STATUS_NONE;
            }

            mRecyclerView.setStatus(loadingStatus);
            mRecyclerView.loadingComplete();

        }, (Response.ErrorListener) volleyError -> {

            statusView.hide();
            mRecyclerView.loadingComplete();

            LoadMoreRecyclerView.Status loadingStatus;

            // If the first page fails, the footer is turned off. If a later page fails, mPage is
            // stepped back and the footer returns to normal so the user can scroll to retry.
            if(mPage == 1){
                loadingStatus = LoadMoreRecyclerView.Status.STATUS_NONE;
            }else{
                mPage--;
                loadingStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            }

            mRecyclerView.setStatus(loadingStatus);
            MySingleton.showVolleyError(FansClubActivity2.this, volleyError);
            mSwipeRefreshLayout.setRefreshing(false);

        });
        // 5000 ms timeout, 3 retries and Volley's default backoff multiplier; the renew and badge
        // requests use the same policy.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(getRequest);
    }

    @Override
    public void onRenewClick(FansClubModel model) {

        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview2)
                .setText(getString(R.string.renewal_fans))
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String url = ApiUtils.getApiClubJoin("&to_uid="+model.getUid());
                        JsonObjectRequest getRequest = new JsonObjectRequest(url, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        if (!MySingleton.showErrorCode(FansClubActivity2.this, jsonObject)) {
                                            ToastUtils.getInstance().showToast(getString(R.string.fans_renewal_suc));
                                            // The stored badge pick is updated only when the
                                            // response contains club_pick.
                                            if (jsonObject.has("club_pick")) {
                                                String s = jsonObject.optString("club_pick");
                                                PreferenceManager.getInstance().setFansClubPick(s);
                                            }
                                            mPage = 1;
                                            // Turns the load-more footer off while page 1 reloads
                                            // and replaces the rows.
                                            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                                            mSwipeRefreshLayout.setRefreshing(true);
                                            requestData();
                                        }
                                    }}, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                MySingleton.showVolleyError(FansClubActivity2.this, volleyError);
                            }
                        });
                        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                                5000,
                                3,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance().getRequestQueue().add(getRequest);

                    }
                })
                .show(this);
    }

    @Override
    public void onBadgeClick(FansClubModel model) {

        String url = ApiUtils.getApiFansClubPickBadge("&to_uid="+model.getUid());
        JsonObjectRequest getRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (!MySingleton.showErrorCode(FansClubActivity2.this, jsonObject)) {
                            if (jsonObject.has("club_pick")) {
                                String s = jsonObject.optString("club_pick");
                                PreferenceManager.getInstance().setFansClubPick(s);
                            }
                            mPage = 1;
                            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                            requestData();
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(FansClubActivity2.this, volleyError);
            }
        });
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(getRequest);

    }

    @Override
    public void onAvatarClick(FansClubModel model) {
        // Opens the member's homepage, passing the uid as the "uid" extra.
        Intent intent = new Intent(this, HomepageActivity.class);
        intent.putExtra("uid", model.getUid());
        startActivity(intent);
    }

    @Override
    public void onFansItemClick(FansClubModel model) {

        // The literal "1" is on the left, so a null in_room or is_live flag counts as not set.
        if("1".equals(model.getIn_room())
                || "1".equals(model.getIs_live()))
        {

            // Joining a room is blocked while an AV chat is not idle or SpeedDatingState is
            // non-zero; in that case a long toast is shown and nothing opens.
            if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle || MyApplication.SpeedDatingState != 0) {
                ToastUtils.getInstance().showToast(this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
                return;
            }

            RoomController.getInstance().startVoiceRoom(this, String.valueOf(model.getUid()));

        }else{

            // Members who are neither in a room nor live open their homepage instead.
            Intent intent = new Intent(this, HomepageActivity.class);
            intent.putExtra("uid", model.getUid());
            startActivity(intent);
        }

    }

    @Override
    public void onBarRightMoreMenuClick() {

        // A tap before any successful load, or after a response without club_intro, does nothing.
        if(mFansClubIntro != null){
            String info = mFansClubIntro.getIntro();
            String title = mFansClubIntro.getDetail_name();
            new RankRuleDialog(this, info, title).show();
        }

    }
}
