/*
 * Lists users a page at a time from the user info API. Which list it shows depends on the title
 * and the two response keys given to the constructor. The no-argument constructor picks the
 * following list, and subclasses pass their own values. Page 1 replaces the rows and later pages
 * add to them. Load-more stays on while the adapter holds fewer rows than the count in the
 * response. A failed later page lowers the page number again so the next load-more asks for it
 * once more.
 */
package com.pelvonor.chat.modules.fav;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.IndexFavListModel;
import com.pelvonor.chat.modules.fav.adapter.FavListAdapter;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * Following screen, opened from the Me tab's following counter: the users followed, a page at a time,
 * until the list holds as many as the count. The fans and visitors screens list theirs the same way.
 */
public class FavActivity extends BaseActivity {
    /**
     * This string resource is shown as the title bar text.
     */
    private final int titleId;
    /** The user/info keys of the count and of the rows. */
    private final String countKey, listKey;
    private final FavListAdapter adapter = new FavListAdapter();
    private LoadMoreRecyclerView recyclerView;
    private int page = 1;

    /**
     * The system builds activities through a no-argument constructor, so each subclass needs its
     * own that calls the protected one.
     */
    public FavActivity() {
        this(R.string.my_follow, "fav_count", "fav_list");
    }

    protected FavActivity(int titleId, String countKey, String listKey) {
        this.titleId = titleId;
        this.countKey = countKey;
        this.listKey = listKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_list);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(titleId));
        titleBar.setOnBarClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Load-more raises the page number before the request, and the response handlers lower it
        // if the page fails.
        recyclerView.setOnLoaMoreListener(() -> {
            page++;
            requestData();
        });
        requestData();
    }

    private void requestData() {
        // The field string puts the two keys together with a bar and then adds the page. For page
        // 2 of following it is "fav_count|fav_list&page=2".
        String url = ApiUtils.getApiUserInfo(countKey + "|" + listKey + "&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                JSONObject o = JSON.parseObject(response.toString());
                IndexFavListModel model = new IndexFavListModel();
                model.fav_count = o.getIntValue(countKey);
                model.fav_list = o.getJSONArray(listKey).toJavaList(IndexFavListModel.FavListBean.class);
                // Only page 1 replaces the rows, so a full reload starts from page 1.
                adapter.refresh(page == 1, model.fav_list);
                // For example, with a count of 25 and 20 rows per page, page 1 gives 20 rows, and
                // since 20 < 25 load-more stays on. Page 2 brings the total to 25, which is not
                // less than 25, so the list shows no more data.
                recyclerView.setStatus(adapter.getItemCount() < model.fav_count
                        ? LoadMoreRecyclerView.Status.STATUS_NORMAL : LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            } else if (page > 1) {
                // A failed later page is taken back so that the next load-more asks for it again.
                // Page 1 never goes below 1.
                page--;
            }
            // loadingComplete runs on every response, error code or not, so the loading state of
            // the list always ends.
            recyclerView.loadingComplete();
        }, error -> {
            if (page > 1) {
                page--;
            }
            MySingleton.showVolleyError(this, error);
            recyclerView.loadingComplete();
        });
        MySingleton.getInstance().sendRequest(request);
    }
}
