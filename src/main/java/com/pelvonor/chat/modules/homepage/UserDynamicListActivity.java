/*
 * Shows one user's posts as a four-column grid. start() puts the uid into the Intent extra "uid",
 * and onCreate sets up the title bar and the RecyclerView. loadData then fetches new_dynamic_list
 * for that uid through the shared Volley queue. On success the handler replaces mData wholesale
 * and notifies the inline adapter, which wraps each entry in a ChatItemUserCardDynamicView. The
 * StatusView moves from loading to error, empty or hidden depending on the outcome.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.model.ChatUserCardDynamic;
import com.pelvonor.chat.common.im.widgets.ChatItemUserCardDynamicView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

/** A user's posts, newest first: each its picture, with the play mark for a video. */
public class UserDynamicListActivity extends BaseActivity {
    private StatusView mStatusView;
    /**
     * Backing list of the grid: each successful load clears it and refills it, so the adapter's
     * count always equals its size.
     */
    private final List<ChatUserCardDynamic> mData = new ArrayList<>();
    /**
     * Anonymous adapter with a single view type; every row is created as a
     * ChatItemUserCardDynamicView, which is what makes the cast in onBindViewHolder hold.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // the card view itself does the binding.
            return new RecyclerView.ViewHolder(new ChatItemUserCardDynamicView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ChatItemUserCardDynamicView) holder.itemView).bindData(mData.get(position));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    };

    /**
     * Other screens open this one here; loadData reads back the uid extra written here, and a null
     * uid is concatenated into the query as the text null.
     */
    public static void start(Context context, String uid) {
        context.startActivity(new Intent(context, UserDynamicListActivity.class).putExtra("uid", uid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selected);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_user_dynamic));
        titleBar.setOnBarClickListener(this);
        mStatusView = findViewById(R.id.status_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Four columns, with each post card taking one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(mAdapter);
        // loadData is called only from onCreate, so the list is fetched once per activity
        // creation, with no refresh or paging.
        loadData();
    }

    private void loadData() {
        mStatusView.showLoading();
        // The uid rides along as an extra query parameter inside the action string, e.g. uid 42
        // gives "new_dynamic_list&uid=42".
        String api = ApiUtils.getApiUserInfo("new_dynamic_list&uid=" + getIntent().getStringExtra("uid"));
        JsonObjectRequest request = new JsonObjectRequest(api, null, jsonObject -> {
            // A true result from showErrorCode is treated as a failure reported in the response;
            // mData is left as it was.
            if (MySingleton.showErrorCode(this, jsonObject)) {
                mStatusView.showErrorStatus();
                return;
            }
            mData.clear();
            // The JSONObject is turned back into a string so that fastjson can map the
            // new_dynamic_list array to ChatUserCardDynamic objects.
            mData.addAll(JSON.parseObject(jsonObject.toString()).getJSONArray("new_dynamic_list").toJavaList(ChatUserCardDynamic.class));
            mAdapter.notifyDataSetChanged();
            // The empty state is chosen after notifying, so an empty response also clears any grid
            // shown before.
            if (mData.isEmpty()) {
                mStatusView.showEmptyStatus();
            } else {
                mStatusView.hide();
            }
        }, volleyError -> mStatusView.showErrorStatus(MySingleton.getVolleyErrorDesc(volleyError)));
        // A 5000 ms initial timeout with 3 retries; the backoff multiplier of 1.0 keeps every
        // retry at the same 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
