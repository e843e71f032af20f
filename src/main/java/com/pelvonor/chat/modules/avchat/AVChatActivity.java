/*
 * Screen shown during a one-to-one video call. onCreate marks the shared AVChatController status
 * as calling and sends one call request built from the uid and created_in extras, and onDestroy
 * sets the status back to idle, so it reads calling from this screen's creation to its
 * destruction.
 */
package com.pelvonor.chat.modules.avchat;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;

/**
 * 视频通话界面，extra：uid 对方，created_in 发起位置；界面存在期间为通话中，打开时向服务器发起呼叫
 */
public class AVChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_titlebar);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.index_video_chat));
        titleBar.setOnBarClickListener(this);
        // Set before the request goes out, so code reading the status sees a call while the
        // request is still in flight.
        AVChatController.getInstance().mAvChatStatus = AVChatController.AVChatStatus.eAVChatCalling;
        // the call goes to the callee (as an offer, or as the answer to theirs)
        String url = ApiUtils.getApiVideoChatCall("&to_uid=" + getIntent().getStringExtra("uid") + "&created_in=" + getIntent().getIntExtra("created_in", 0));
        // A missing created_in extra is sent as 0; the answer is only checked for an error code
        // and nothing else is read from it.
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(url, null, response -> MySingleton.showErrorCode(this, response),
                error -> MySingleton.showVolleyError(this, error)));
    }

    @Override
    protected void onDestroy() {
        // Reset before super.onDestroy, so the status is idle once the screen is gone.
        AVChatController.getInstance().mAvChatStatus = AVChatController.AVChatStatus.eAVChatIdle;
        super.onDestroy();
    }
}
