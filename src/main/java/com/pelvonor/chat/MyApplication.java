package com.pelvonor.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: sets up what every screen needs and keeps track of the live activities.
 */
public class MyApplication extends Application {
    public static Context applicationContext;
    /** Channel reported to analytics. */
    public static String CHANNEL_NAME = "default";
    /** Speed-dating state: 0 idle; 3 blocks entering speed dating or a room. */
    public static int SpeedDatingState;
    /** Whether the beauty module is installed; it is not, so its panel asks for the download. */
    public static boolean wtEnabled;

    private static MyApplication instance;
    /** Live activities in creation order; the last resumed one is moved to the end. */
    private final List<Activity> activities = new ArrayList<>();
    /** Activities between onStart and onStop, i.e. on screen. */
    private int activityCount;
    private boolean newUser;
    private CountDownTimer pkTimer;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        PreferenceManager.init(this);
        PreferenceManager2.init(this);
        AppPreferenceManager.init(this);
        MySingleton.init(this);
        Fresco.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /** The activity on top, or null when none is alive. */
    public Activity getTopAct() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The activity under the top one, or null. */
    public Activity getTop2Act() {
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    /** Number of activities on screen (started and not stopped); 0 while the app is in the background or not running. */
    public int getActivityCount() {
        return activityCount;
    }

    /** Whether a room is still open (entered, or kept floating). */
    public boolean getExistRoom() {
        return RoomController.getInstance().isExistZegoRoom();
    }

    /** Whether the last login created the account. */
    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    /** The top activity as a context, or the application when no activity is alive. */
    public Context getTopActivityStance() {
        Activity top = getTopAct();
        return top != null ? top : this;
    }

    /**
     * Counts down a PK invite of the open live room: each second its top bar gets the seconds
     * left, and 0 at the end.
     */
    public void startPkTimeCount(long seconds) {
        stopPkTimeCount();
        pkTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                RoomUserList bar = liveRoomBar();
                if (bar != null) bar.updateInvitePkTime((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                pkTimer = null;
                RoomUserList bar = liveRoomBar();
                if (bar != null) bar.updateInvitePkTime(0);
            }
        }.start();
    }

    public void stopPkTimeCount() {
        if (pkTimer != null) {
            pkTimer.cancel();
            pkTimer = null;
        }
    }

    private static RoomUserList liveRoomBar() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        return helper == null || helper.getLiveRoomPresenter() == null ? null : helper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList();
    }
}
