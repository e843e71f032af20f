/*
 * Lists the records of one kind. onCreate reads the detail_type extra and picks the title from it.
 * It then requests detail_list with that type added to the query. On success it inflates one row
 * per returned object into a LinearLayout.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Beans detail screen, opened from the beans screen (extra detail_type "ormosia_type") and the
 * recharge screen ("diamond_type"): the records of that kind (detail_list), newest first, each
 * with what it was, the amount and the time.
 */
public class FairyTicketDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fairy_ticket_detail);
        String detailType = getIntent().getStringExtra("detail_type");
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        // Only the exact string diamond_type chooses the recharge title; anything else, null
        // included, gets the beans title.
        titleBar.setBarTitle(getString("diamond_type".equals(detailType) ? R.string.recharge_detail : R.string.fairy_ticket_detail));
        titleBar.setOnBarClickListener(this);
        // detailType is joined into the query as it is, so a missing extra sends the text
        // detail_type=null.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("detail_list&detail_type=" + detailType), null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                LinearLayout llDetail = findViewById(R.id.ll_detail_list);
                JSONArray list = response.optJSONArray("detail_list");
                // A missing array gives null, and the check ends the loop at once, leaving the
                // layout empty.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // attachToRoot is false, so the row gets the container's layout params without
                    // being added yet; addView below attaches it.
                    View row = getLayoutInflater().inflate(R.layout.adapter_fairy_ticket_detail, llDetail, false);
                    ((TextView) row.findViewById(R.id.tv_title)).setText(item.optString("title"));
                    ((TextView) row.findViewById(R.id.tv_amount)).setText(item.optString("amount"));
                    ((TextView) row.findViewById(R.id.tv_time)).setText(TimeUtil.getChatTimeStrMill(item.optLong("time")));
                    // Rows are appended in array order, so the screen shows the records in the
                    // order the server sent them. A missing time reads as 0 through optLong.
                    llDetail.addView(row);
                }
            }
        }, error -> MySingleton.showVolleyError(this, error));
        MySingleton.getInstance().sendRequest(request);
    }
}
