/*
 * Keeps two counters for video invite pop-ups in private shared preferences: how often one was
 * hung up, and how often its countdown ran out with no answer. One lazily made instance serves the
 * whole app.
 */
package com.pelvonor.chat.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvonor.chat.MyApplication;

/**
 * 聊天相关的本地记录
 */
public class ChatPreferenceManager {
    private static final String KEY_POP_VIDEO_REJECT_COUNT = "pop_video_reject_count";
    private static final String KEY_POP_VIDEO_NO_RESP_COUNT = "pop_video_no_resp_count";
    private static ChatPreferenceManager mInstance;
    private final SharedPreferences sp;

    private ChatPreferenceManager(Context context) {
        sp = context.getSharedPreferences("chat_preference", Context.MODE_PRIVATE);
    }

    public static synchronized ChatPreferenceManager getInstance() {
        if (mInstance == null) {
            // Built from the application context, which must be set before the first call.
            mInstance = new ChatPreferenceManager(MyApplication.applicationContext);
        }
        return mInstance;
    }

    /**
     * 视频邀请弹窗被挂断的次数+1
     */
    public void updatePopVideoRejectCount() {
        // A missing key reads as 0, so the first call stores 1. apply writes in the background.
        sp.edit().putInt(KEY_POP_VIDEO_REJECT_COUNT, sp.getInt(KEY_POP_VIDEO_REJECT_COUNT, 0) + 1).apply();
    }

    /**
     * 视频邀请弹窗倒计时结束无响应的次数+1
     */
    public void updatePopVideoNoRespCount() {
        sp.edit().putInt(KEY_POP_VIDEO_NO_RESP_COUNT, sp.getInt(KEY_POP_VIDEO_NO_RESP_COUNT, 0) + 1).apply();
    }
}
