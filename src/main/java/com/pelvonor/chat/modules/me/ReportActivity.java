/*
 * Sends a report. startReport opens the screen with the target's id and type as extras. The user
 * types a reason, and the bar's submit button posts id, type and the trimmed reason to
 * createReport. On success it shows a toast and closes.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.EditText;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Map;

/** Reports a user or other content: the reason is sent with the "id" and "type" extras. */
public class ReportActivity extends BaseActivity {
    /**
     * Both extras are passed as they are, with no check, and are read back only when the user
     * submits.
     */
    public static void startReport(Context context, String id, String type) {
        context.startActivity(new Intent(context, ReportActivity.class).putExtra("id", id).putExtra("type", type));
    }

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.report));
        titleBar.setBarRightText(getString(R.string.submit));
        titleBar.showBarRightText(true);
        titleBar.setOnBarClickListener(this);
        etContent = findViewById(R.id.et_content);
        etContent.setHint(R.string.report_reason_hint);
    }

    @Override
    public void onBarRightTextClick() {
        Map<String, String> params = new ArrayMap<>();
        // The extras are read from the intent at submit time, so a missing one puts a null value
        // into the map.
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));
        // Unlike the profile text editor, an empty reason is not refused here; it is sent as an
        // empty string.
        params.put("content", etContent.getText().toString().trim());
        PopLoading.getInstance().show(this);
        MySingleton.getInstance().sendRequest(new NormalPostRequest(ApiUtils.createReport(), response -> {
            // Both callbacks hide the popup. On a server error the screen stays open with the
            // typed reason kept.
            PopLoading.getInstance().hide(this);
            if (!MySingleton.showErrorCode(this, response)) {
                ToastUtils.getInstance().showToast(getString(R.string.report_success));
                finish();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        }, params));
    }
}
