package com.pelvonor.chat.modules.me;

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

/** Edits the nickname (extra "nickname"): saved on the server, then handed back under the same extra. */
public class EditInformationNicknameActivity extends BaseActivity {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.title_edit_nickname));
        titleBar.setBarRightText(getString(R.string.save));
        titleBar.showBarRightText(true);
        titleBar.setOnBarClickListener(this);
        etContent = findViewById(R.id.et_content);
        etContent.setText(getIntent().getStringExtra("nickname"));
    }

    @Override
    public void onBarRightTextClick() {
        String nickname = etContent.getText().toString().trim();
        if (nickname.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.please_input_nickname));
            return;
        }
        PopLoading.getInstance().show(this);
        Map<String, String> params = new ArrayMap<>();
        params.put("nickname", nickname);
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), response -> {
            PopLoading.getInstance().hide(this);
            if (!MySingleton.showErrorCode(this, response)) {
                setResult(RESULT_OK, new Intent().putExtra("nickname", nickname));
                finish();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        }, params);
        MySingleton.getInstance().sendRequest(request);
    }
}
