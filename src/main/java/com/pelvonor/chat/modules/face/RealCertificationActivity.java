/*
 * Opens a screen whose start button runs FaceCheck.verify and passes savePassed as its callback.
 * savePassed tells the server the face check passed, with a loading popup shown during the call.
 * On success it shows a toast, sets RESULT_OK and closes the screen. On failure it hides the popup
 * and shows the error, and the screen stays open so the check can be run again.
 */
package com.pelvonor.chat.modules.face;

import android.os.Bundle;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.stub.face.FaceCheck;

/**
 * Real-person (face) verification screen, opened before recording a verification video. A face check that passes is
 * recorded by the server (real_person_state 1) and the screen returns RESULT_OK.
 */
public class RealCertificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_certification);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.real_certification));
        titleBar.setOnBarClickListener(this);
        findViewById(R.id.tv_start).setOnClickListener(v -> FaceCheck.verify(this, this::savePassed));
    }

    private void savePassed() {
        PopLoading.getInstance().show(this);
        // The JSON body is null, so Volley sends this JsonObjectRequest as a GET to the face auth
        // create endpoint.
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiFaceAuthCreate(), null, response -> {
            // The popup is hidden before the result is checked, so it also closes when the server
            // returns an error code.
            PopLoading.getInstance().hide(this);
            if (!MySingleton.showErrorCode(this, response)) {
                ToastUtils.getInstance().showToast(getString(R.string.auth_success));
                // RESULT_OK is set only on this success path. Closing the screen any other way
                // leaves the caller with the default result.
                setResult(RESULT_OK);
                finish();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this, error);
        }));
    }
}
