/*
 * Lists three verifications of the user, each with an icon and a text, and opens the matching flow
 * when the name or real-person row is tapped. Because those flows can change the state, onResume
 * fetches the three fields again each time the screen comes to the front, and setData redraws
 * every row from the parsed user. The phone row has no tap action.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.auth.PreAuthActivity;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

/**
 * My verifications screen, opened from the Me menu: the name, real-person and phone verifications
 * with their state, read again each time the screen shows. The name row opens the pre-verification
 * (it asks the server for the bound phone), the real-person row the real-person certification.
 */
public class AuthListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_list);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.my_auth_list));
        titleBar.setOnBarClickListener(this);
        // Rows are wired once here. The current state arrives later, from onResume.
        findViewById(R.id.ll_auth_name).setOnClickListener(v -> startActivity(new Intent(this, PreAuthActivity.class)));
        findViewById(R.id.ll_auth_face).setOnClickListener(v -> startActivity(new Intent(this, RealCertificationActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks only for the three fields setData reads, joined by '|'.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("is_auth|real_person_state|phone"), null, response -> {
            // On an error code or a network error, setData is skipped and the rows keep what they
            // last showed.
            if (!MySingleton.showErrorCode(this, response)) {
                // is_auth counts as verified when above 0, but real_person_state only when exactly
                // 1. A null or empty phone counts as not bound.
                user = JSONUtil.fromJSON(response, User.class);
                setData();
            }
        }, error -> MySingleton.showVolleyError(this, error));
        // Sent on every resume. Volley delivers the reply on the main thread, so the callback can
        // set views directly.
        MySingleton.getInstance().sendRequest(request);
    }

    /** The states as the homepage's verification block shows them. */
    private void setData() {
        ((ImageView) findViewById(R.id.iv_auth_name)).setImageResource(user.getIs_auth() > 0 ? R.drawable.ic_hp_auth_name : R.drawable.ic_hp_auth_no_name);
        ((TextView) findViewById(R.id.tv_auth_name)).setText(user.getIs_auth() > 0 ? R.string.has_auth_name : R.string.no_auth_name);
        ((ImageView) findViewById(R.id.iv_auth_face)).setImageResource(user.getReal_person_state() == 1 ? R.drawable.ic_hp_auth_face : R.drawable.ic_hp_auth_no_face);
        ((TextView) findViewById(R.id.tv_auth_face)).setText(user.getReal_person_state() == 1 ? R.string.has_auth_face : R.string.no_auth_face);
        ((ImageView) findViewById(R.id.iv_auth_phone)).setImageResource(!TextUtils.isEmpty(user.getPhone()) ? R.drawable.ic_hp_auth_phone : R.drawable.ic_hp_auth_no_phone);
        ((TextView) findViewById(R.id.tv_auth_phone)).setText(!TextUtils.isEmpty(user.getPhone()) ? R.string.has_auth_phone : R.string.no_auth_phone);
    }
}
