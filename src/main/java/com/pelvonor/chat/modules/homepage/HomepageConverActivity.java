/*
 * Fetches the background list from the user info API and shows it in a three-column grid. The
 * response field is parsed as a JSON array of Image and handed to the adapter in one addAll call.
 * The adapter is made before the request goes out, so the grid appears empty until the response
 * comes back.
 */
package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.homepage.adapter.HomepageConverAdapter;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * Picks the homepage cover from the server's backgrounds; the adapter saves the tapped one and
 * returns it as "bg".
 */
public class HomepageConverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_conver);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_homepage_cover));
        titleBar.setOnBarClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        // The grid has three columns, so the backgrounds appear three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        HomepageConverAdapter adapter = new HomepageConverAdapter(this);
        recyclerView.setAdapter(adapter);
        // The body is null, so this is a GET. The same field name is used both as the request
        // argument and as the key read from the response.
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiUserInfo("background_list"), null, response -> {
            // If showErrorCode reports an error, nothing is added and the grid stays empty.
            // Network errors only show a message.
            if (!MySingleton.showErrorCode(this, response)) {
                adapter.addAll(JSON.parseArray(response.optString("background_list"), Image.class));
            }
        }, error -> MySingleton.showVolleyError(this, error)));
    }
}
