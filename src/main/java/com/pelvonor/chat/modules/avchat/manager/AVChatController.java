/*
 * Holds the one-to-one video call status in a single shared instance and starts AVChatActivity
 * with the callee and the origin as extras; the activity itself moves the status between idle and
 * calling.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvonor.chat.modules.avchat.AVChatActivity;

/**
 * 一对一视频通话的状态和发起
 */
public class AVChatController {

    public enum AVChatStatus {
        eAVChatIdle,
        eAVChatCalling
    }

    private static final AVChatController mInstance = new AVChatController();

    /**
     * Public and written from outside this class; idle until AVChatActivity's onCreate sets it.
     */
    public AVChatStatus mAvChatStatus = AVChatStatus.eAVChatIdle;

    public static AVChatController getInstance() {
        return mInstance;
    }

    private AVChatController() {
    }

    /**
     * 呼叫uid，createIn为发起位置（CreateInType）
     */
    public void startVideoChat(Context context, String uid, int createIn, Bundle extra) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("created_in", createIn);
        // Added after uid and created_in, so an extra with either key replaces them.
        if (extra != null) {
            intent.putExtras(extra);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
