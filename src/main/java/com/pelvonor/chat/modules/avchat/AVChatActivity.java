package com.pelvonor.chat.modules.avchat;

import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;

/**
 * 视频通话界面，extra：uid 对方，created_in 发起位置；界面存在期间为通话中
 */
public class AVChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_titlebar);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle(getString(R.string.index_video_chat));
        titleBar.setOnBarClickListener(this);
        AVChatController.getInstance().mAvChatStatus = AVChatController.AVChatStatus.eAVChatCalling;
    }

    @Override
    protected void onDestroy() {
        AVChatController.getInstance().mAvChatStatus = AVChatController.AVChatStatus.eAVChatIdle;
        super.onDestroy();
    }
}
