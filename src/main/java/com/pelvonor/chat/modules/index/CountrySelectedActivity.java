/*
 * Fetches country_list once and shows the countries as a wrapping flexbox. A tap marks that
 * country selected and opens CountryLiveActicity with the country's code and name. loadData drives
 * the StatusView through loading and then error, empty or hidden, and only a non-empty list
 * reaches the adapter. The adapter is created before loadData, so the response callback always has
 * it to refresh.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.modules.index.adpater.CountrySelectedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

/**
 * 国家选择：点击国家进入该国家的直播列表
 */
public class CountrySelectedActivity extends BaseActivity {

    private StatusView mStatusView;
    private CountrySelectedAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selected);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.index_country_select));
        titleBar.setOnBarClickListener(this);
        mStatusView = findViewById(R.id.status_view);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // With wrapping on, each country item takes its own width and flows onto new lines.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerView.setLayoutManager(layoutManager);
        // The lambda reads mAdapter only when a tap happens, after this assignment has finished,
        // so the field is set by then.
        mAdapter = new CountrySelectedAdapter(this, countryItem -> {
            // Selection is stored by country code and redrawn in full before leaving, so the
            // highlight is already in place when the user comes back.
            mAdapter.setSelected(countryItem.getCode());
            mAdapter.notifyDataSetChanged();
            Intent intent = new Intent(this, CountryLiveActicity.class);
            intent.putExtra("type", countryItem.getCode());
            intent.putExtra("name", countryItem.getName());
            startActivity(intent);
        });
        recyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        mStatusView.showLoading();
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("country_list"), null, jsonObject -> {
            if (MySingleton.showErrorCode(this, jsonObject)) {
                mStatusView.showErrorStatus();
                return;
            }
            // JSONUtil maps the whole response into Country_list. A null result, a null list and
            // an empty list all lead to the empty view.
            Country_list countryList = JSONUtil.fromJSON(jsonObject, Country_list.class);
            if (countryList == null || countryList.getCountry_list() == null || countryList.getCountry_list().isEmpty()) {
                mStatusView.showEmptyStatus();
            } else {
                mStatusView.hide();
                mAdapter.refresh(countryList.getCountry_list());
            }
        }, volleyError -> mStatusView.showErrorStatus(MySingleton.getVolleyErrorDesc(volleyError)));
        // A 5000 ms initial timeout with 3 retries, each retry keeping the same timeout because
        // the multiplier is 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
