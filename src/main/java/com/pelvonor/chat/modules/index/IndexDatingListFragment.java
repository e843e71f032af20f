/*
 * Pages through dating_list with a 1-based mPage. onRefresh resets to page 1 and turns load-more
 * back on, while the load-more listener increments mPage before fetching. Each reply turns the
 * list array into user items: page 1 replaces the adapter's users and marks the first load
 * finished, and later pages append. Every reply, even an empty one, also updates the header
 * portraits and online count. On a server or network error the counter is rolled back, so the next
 * load-more asks for the same page again.
 */
package com.pelvonor.chat.modules.index;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.modules.index.adpater.IndexDatingListAdapter;
import com.pelvonor.chat.modules.index.model.IndexDatingListItem;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The main screen's dating tab: the users online (GET dating_list&page=, 20 a page) under the
 * header with their count, which opens speed dating.
 */
public class IndexDatingListFragment extends BaseLoadingStatusFragment implements OnRefreshListener {
    private static final int PAGE_SIZE = 20;

    private IndexDatingListAdapter mAdapter;
    /**
     * The page most recently requested; it starts at 1 and is stepped back by one after a failed
     * later page.
     */
    private int mPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index_dating_list;
    }

    @Override
    protected void initView() {
        super.initView();
        // mLRecyclerView and mRefreshLayout are fields of BaseLoadingStatusFragment; only the
        // recycler is looked up here.
        mLRecyclerView = rootView.findViewById(R.id.rv_dating_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new IndexDatingListAdapter(getContext());
        mLRecyclerView.setAdapter(mAdapter);
        mLRecyclerView.setOnLoaMoreListener(() -> {
            mPage++;
            getData();
        });
        // The first fetch goes through onRefresh, so the page counter and the no-more status start
        // out reset.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        // Clears any earlier no-more status so that load-more works again after a pull to refresh.
        mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
        getData();
    }

    private void getData() {
        MySingleton.getInstance().addToRequestQueue(new JsonObjectRequest(ApiUtils.getApiUserInfo("dating_list&page=" + mPage), null, response -> {
            // Both spinners stop before the error check, so they end on every reply.
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            if (MySingleton.showErrorCode(getContext(), response)) {
                // Undoes the increment made by load-more so the failed page is asked for again;
                // page 1 stays at 1.
                if (mPage > 1) mPage--;
                return;
            }
            JSONObject data = response.optJSONObject("dating_list");
            // A missing dating_list object counts as empty, so the list and the header still
            // update.
            if (data == null) data = new JSONObject();
            List<IndexDatingListItem> items = new ArrayList<>();
            List<SimpleUserInfo> users = JSON.parseArray(data.optString("list"), SimpleUserInfo.class);
            // A null result from parseArray is replaced by an empty list, so the loop and the size
            // check still run.
            if (users == null) users = new ArrayList<>();
            for (SimpleUserInfo user : users) {
                items.add(IndexDatingListItem.newUserItem(user));
            }
            // a page short of a full one is the last
            if (items.size() < PAGE_SIZE) mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            // With the status set above, 13 users on page 3 ends load-more. A full page of exactly
            // 20 leaves it on, and an empty next page then ends it.
            if (mPage == 1) {
                mAdapter.initDataUsersItem(items);
                mAdapter.firsLoadFinish();
            } else {
                mAdapter.refresh(false, items);
            }
            // The header is refreshed from every page's reply, not only from page 1.
            mAdapter.setBannerData(data.optString("girl_portrait"), data.optString("man_portrait"), data.optString("online_count"));
        }, error -> {
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            // The same rollback as for a server error is done before the network error is shown.
            if (mPage > 1) mPage--;
            MySingleton.showVolleyError(getContext(), error);
        }));
    }
}
