/*
 * Lists the user's saved greetings and lets the user add one. onCreate loads greet_setting from
 * the user-info API and rebuilds the list from it. The add button posts the trimmed text as key
 * greet_setting to the user set API. On success it clears the box and loads the list again, so the
 * shown list comes from the server rather than from local edits. Both replies skip UI changes when
 * showErrorCode reports an error.
 */
package com.pelvonor.chat.modules.new_user;

import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.Map;

/**
 * Mass greeting screen, opened from the Me tab's say-hi entry and from the online notices when
 * the user has no greetings: the user's greetings (greet_setting), and one more added in the
 * user's own words (user/set key greet_setting).
 */
public class MassTextingCustomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_texting_custom);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.mass_texting));
        titleBar.setOnBarClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(v -> addGreet());
        requestData();
    }

    private void requestData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("greet_setting"), null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                LinearLayout llGreet = findViewById(R.id.ll_greet);
                // Clearing first makes each reload replace the rows instead of appending a second
                // copy after an add.
                llGreet.removeAllViews();
                // Each greeting becomes one inflated row that shows only its content; the ids are
                // not kept on this screen.
                for (AccostInfoModel.AccostItem item : JSONUtil.fromJSON(response, AccostInfoModel.class).getGreet_setting()) {
                    TextView tv = (TextView) getLayoutInflater().inflate(R.layout.adapter_accost_item, llGreet, false);
                    tv.setText(item.getContent());
                    llGreet.addView(tv);
                }
            }
        }, error -> MySingleton.showVolleyError(this, error));
        MySingleton.getInstance().sendRequest(request);
    }

    private void addGreet() {
        EditText etGreet = findViewById(R.id.et_greet);
        Map<String, String> params = new ArrayMap<>();
        params.put("key", "greet_setting");
        // Trimmed, so surrounding spaces are not saved; an empty box is still sent, with an empty
        // value.
        params.put("value", etGreet.getText().toString().trim());
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getApiUserSet(), response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                // The box is cleared only after the server accepts the greeting, so a failed save
                // leaves the text for another try.
                etGreet.setText("");
                requestData();
            }
        }, error -> MySingleton.showVolleyError(this, error), params);
        MySingleton.getInstance().sendRequest(request);
    }
}
