/*
 * Single holder of the pending video-chat invite. showPopVideoChat stores the invite and calls
 * show, which opens a RecommendDatingDialog on the top activity. The attempt is skipped while a
 * dialog is marked showing, or while the top activity is the one recorded by onPause; onResume
 * clears that record and tries again.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.recdating.RecommendDatingDialog;

/**
 * 视频通话邀请弹窗：收到邀请后在当前界面弹出RecommendDatingDialog，暂停它的界面仍在最上层时等它回到前台再弹
 */
public class PopVideoChatHelper {

    private static final PopVideoChatHelper mInstance = new PopVideoChatHelper();

    private RoomPopVideoChat mRoomPopVideoChat;
    private boolean mPopVideoShowing;
    /** 暂停弹窗的界面，它在最上层时不弹 */
    private Activity mPausedAct;

    public static PopVideoChatHelper getInstance() {
        return mInstance;
    }

    private PopVideoChatHelper() {
    }

    /**
     * 没有正在进行的邀请
     */
    public static boolean checkIsInvalidate() {
        return mInstance.mRoomPopVideoChat == null;
    }

    /**
     * 收到一条视频通话邀请
     */
    public void showPopVideoChat(RoomPopVideoChat data) {
        mRoomPopVideoChat = data;
        show();
    }

    private void show() {
        Activity topAct = MyApplication.getInstance().getTopAct();
        // Any of these ends the attempt without a retry, but the invite stays stored, so the next
        // onResume or invite can show it.
        if (mRoomPopVideoChat == null || mPopVideoShowing || topAct == null || topAct == mPausedAct || topAct.isFinishing()) {
            return;
        }
        RecommendDatingDialog dialog = new RecommendDatingDialog(topAct);
        dialog.show();
        dialog.bindData(mRoomPopVideoChat);
    }

    public RoomPopVideoChat getRoomPopVideoChat() {
        return mRoomPopVideoChat;
    }

    public void setPopVideoShowing(boolean showing) {
        mPopVideoShowing = showing;
    }

    /**
     * 邀请已处理（接听、挂断或超时），等待下一条邀请
     */
    public void restart() {
        // Leaves mPopVideoShowing as it is; only setPopVideoShowing changes that flag.
        mRoomPopVideoChat = null;
    }

    public void onPause() {
        mPausedAct = MyApplication.getInstance().getTopAct();
    }

    public void onResume() {
        mPausedAct = null;
        show();
    }
}
