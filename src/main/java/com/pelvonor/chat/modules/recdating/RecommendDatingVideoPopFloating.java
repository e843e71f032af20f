/*
 * Keeps one app-wide floating window that shows the recommended-dating pop view above the current
 * activity. show stores the pop data and, like showOnResume, posts a GetTokenRunnable. That
 * runnable waits for the activity's window token, puts it in the layout params, binds the view
 * when its delay time is 0 and adds the view through the WindowManager. showOnResume adds the same
 * view again for a new activity, close removes it, and isShow records whether the view is
 * currently added. Additions run on a main-looper handler, and each new runnable cancels a pending
 * older one.
 */
package com.pelvonor.chat.modules.recdating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class RecommendDatingVideoPopFloating {
    private boolean isShow = false;
    private WindowManager mWindowManager;
    private View mPopView;
    private WindowManager.LayoutParams mLayoutParams;
    private RoomPopVideoChat roomPopVideoChat;
    private static RecommendDatingVideoPopFloating mInstance;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private GetTokenRunnable mGetTokenRunnable;
    private boolean mIsHide = false;

    public void setHide(boolean hide) {
        mIsHide = hide;
    }

    private RecommendDatingVideoPopFloating(Context context) {
        initView(context);
        initWindowManager(context);
        initLayoutParams(context);
    }

    /**
     * The view, the window manager and the position all come from the context of the first call;
     * later contexts are ignored.
     */
    public static RecommendDatingVideoPopFloating getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RecommendDatingVideoPopFloating.class) {
                if (mInstance == null) {
                    mInstance = new RecommendDatingVideoPopFloating(context);
                }
            }
        }
        return mInstance;
    }

    private void initView(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.floating_pop_video, null);
    }

    private void initWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams(Context context) {
        // TYPE_APPLICATION_ATTACHED_DIALOG needs a parent window token, which GetTokenRunnable
        // fills in before each addView. FLAG_NOT_FOCUSABLE leaves key input with the activity
        // underneath.
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Measures x from the left edge so the view sits near the right edge. With a
        // 1080-pixel-wide screen and dpToPx mapping 1 dp to 3 px, x = 1080 - 636 - 48 = 396.
        mLayoutParams.x = screenWidth - OtherUtils.dpToPx(190 + 22) - OtherUtils.dpToPx(16);
        mLayoutParams.y = OtherUtils.dpToPx(50);
    }

    public void showOnResume(Activity activity) {
        // A delay time of 0 in the view closes the pop instead of showing it again; otherwise the
        // view keeps its current binding.
        if (PopVideoChatHelper.checkIsInvalidate() || roomPopVideoChat == null ||
                (((RecommendDatingView) mPopView.findViewById(R.id.pop_dating_view)).getDelayTime() == 0)) {
            closeOnResume();
        } else if (!isShow) {
            if (null != mGetTokenRunnable) {
                mHandler.removeCallbacks(mGetTokenRunnable);
            }
            mGetTokenRunnable = new GetTokenRunnable(activity);
            mHandler.post(mGetTokenRunnable);
        }
    }

    public void show(Activity activity, RoomPopVideoChat data) {
        // Stays hidden while a room exists, while the app is in the background or while the user
        // is in a room.
        if (MyApplication.getInstance().getExistRoom() || !OtherUtils.isAppOnForeground() || RoomController.getInstance().isInRoom()) {
            close();
        } else if (!isShow) {
            if (null != mGetTokenRunnable) {
                mHandler.removeCallbacks(mGetTokenRunnable);
            }
            // New data is stored only when the pop is not already showing, so a pop that is on
            // screen keeps its current data.
            roomPopVideoChat = data;
            mGetTokenRunnable = new GetTokenRunnable(activity);
            mHandler.post(mGetTokenRunnable);
        }
    }

    public void close() {
        try {
            // Does nothing when the view is not added, so calling close twice has no further
            // effect.
            if (isShow) {
                isShow = false;
                if (null != mGetTokenRunnable) {
                    mHandler.removeCallbacks(mGetTokenRunnable);
                }
                mWindowManager.removeViewImmediate(mPopView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeOnResume() {
        close();
        if (null != mPopView) {
            RecommendDatingView recommendDatingView = mPopView.findViewById(R.id.pop_dating_view);
            recommendDatingView.hideWhileIsInvalidate();
        }
    }

    class GetTokenRunnable implements Runnable {
        private Activity mActivity;
        private int count = 0;

        public GetTokenRunnable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            if (null == mActivity) return;
            IBinder token = null;
            try {
                token = mActivity.getWindow().getDecorView().getWindowToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (token != null) {
                try {
                    mLayoutParams.token = token;
                    RecommendDatingView recommendDatingView = mPopView.findViewById(R.id.pop_dating_view);
                    // Binds only when the view's delay time is 0, so showing it again with a
                    // nonzero delay time keeps the existing binding.
                    if (0 == recommendDatingView.getDelayTime()) {
                        recommendDatingView.bindData(roomPopVideoChat);
                    }
                    // A finishing activity gets no view, and isShow stays false.
                    if (!mActivity.isFinishing()) {
                        mWindowManager.addView(mPopView, mLayoutParams);
                        isShow = true;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because mActivity is cleared here, a run after an exception returns at the
                    // null check, so the retry below only repeats attempts that found no token.
                    mActivity = null;
                }
            }
            // No token yet, or adding the view failed: retry a limited number of times
            count++;
            mLayoutParams.token = null;
            // Gives up after ten runs: the first runs at once and nine more follow at 100 ms
            // intervals.
            if (count < 10) {
                mHandler.postDelayed(mGetTokenRunnable, 100);
            }
        }
    }
}
