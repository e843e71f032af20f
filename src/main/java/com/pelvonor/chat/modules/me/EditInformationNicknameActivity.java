/*
 * Edits one text field of the profile. onCreate fills an EditText from the intent extra named by
 * key(). The bar's save button posts the trimmed value to the profile update under that key. On
 * success it returns the value in the result intent under the same key. key(), titleRes() and
 * emptyTipRes() are protected hooks that choose the field, the title and the toast for empty
 * input.
 */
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

/**
 * Edits the nickname (extra "nickname"): saved on the server's profile update under the same key, then handed
 * back under the same extra. EditSignActivity edits the signature the same way.
 */
public class EditInformationNicknameActivity extends BaseActivity {
    private EditText etContent;

    /** The extra and the profile key that the screen edits. */
    protected String key() {
        return "nickname";
    }

    protected int titleRes() {
        return R.string.title_edit_nickname;
    }

    /** The toast that refuses an empty value. */
    protected int emptyTipRes() {
        return R.string.please_input_nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(titleRes()));
        titleBar.setBarRightText(getString(R.string.save));
        titleBar.showBarRightText(true);
        titleBar.setOnBarClickListener(this);
        etContent = findViewById(R.id.et_content);
        // A missing extra gives null, which setText shows as an empty field.
        etContent.setText(getIntent().getStringExtra(key()));
    }

    @Override
    public void onBarRightTextClick() {
        // Trimming means a value made only of spaces counts as empty, and spaces at either end are
        // never sent.
        String value = etContent.getText().toString().trim();
        if (value.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(emptyTipRes()));
            return;
        }
        // Each of the two callbacks below hides this popup, so it does not stay up after either a
        // success or a failure.
        PopLoading.getInstance().show(this);
        Map<String, String> params = new ArrayMap<>();
        params.put(key(), value);
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getUpdateUserInfo(), response -> {
            PopLoading.getInstance().hide(this);
            if (!MySingleton.showErrorCode(this, response)) {
                // The caller gets back the value as it was sent, not as the server stored it. A
                // server error keeps the screen open with the text, ready for another try.
                setResult(RESULT_OK, new Intent().putExtra(key(), value));
                finish();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        }, params);
        MySingleton.getInstance().sendRequest(request);
    }
}
