/*
 * Shows the customer-service questions. onCreate sets up the title bar and a RecyclerView with an
 * empty QueriesAdapter, then calls requestData. requestData fetches the work_order entry and
 * passes its list to the adapter.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.QueriesAdapter;
import com.pelvonor.chat.modules.me.model.WorkOrderData;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.ArrayList;

/**
 * Contact-us screen, opened from the Me menu and the verification screen: the customer-service
 * questions (row work_order), a tap opens the answer page.
 */
public class ContactUsActivity extends BaseActivity {
    /**
     * Built empty in onCreate before the request goes out, so the list shows nothing until the
     * response arrives and refresh supplies the rows.
     */
    private QueriesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.customer_service));
        titleBar.setOnBarClickListener(this);
        RecyclerView queries = findViewById(R.id.rv_queries);
        queries.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new QueriesAdapter(this, new ArrayList<>());
        queries.setAdapter(mAdapter);
        // Runs last, so mAdapter already exists when the response callback uses it.
        requestData();
    }

    private void requestData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("work_order"), null, response -> {
            // showErrorCode returns true once it has reported a server error, so only a response
            // without an error is parsed.
            if (!MySingleton.showErrorCode(this, response)) {
                WorkOrderData data = JSONUtil.fromJSON(response.optJSONObject("work_order"), WorkOrderData.class);
                // A missing work_order object or list leaves the current rows (empty at first) in
                // place rather than clearing them.
                if (data != null && data.getList() != null) {
                    mAdapter.refresh(data.getList());
                }
            }
        }, error -> MySingleton.showVolleyError(this, error));
        // A network failure goes to showVolleyError. There is no retry, so the list stays empty
        // until the screen opens again.
        MySingleton.getInstance().sendRequest(request);
    }
}
