package com.pelvonor.chat.modules.userinfo;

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

/** Edits the personal signature (extra "sign"): saved on the server, then handed back under the same extra. */
public class EditSignActivity extends BaseActivity {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.my_sign));
        titleBar.setBarRightText(getString(R.string.save));
        titleBar.showBarRightText(true);
        titleBar.setOnBarClickListener(this);
        etContent = findViewById(R.id.et_content);
        etContent.setText(getIntent().getStringExtra("sign"));
    }

    @Override
    public void onBarRightTextClick() {
        String sign = etContent.getText().toString().trim();
        if (sign.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.please_input_sign));
            return;
        }
        PopLoading.getInstance().show(this);
        Map<String, String> params = new ArrayMap<>();
        params.put("sign", sign);
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), response -> {
            PopLoading.getInstance().hide(this);
            if (!MySingleton.showErrorCode(this, response)) {
                setResult(RESULT_OK, new Intent().putExtra("sign", sign));
                finish();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        }, params);
        MySingleton.getInstance().sendRequest(request);
    }
}
