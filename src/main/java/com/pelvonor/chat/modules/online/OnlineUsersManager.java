/*
 * Process-wide store of online-user notices, capped at MAX_COUNT entries with the oldest dropped
 * first, plus the time the user last viewed them; isShowRedDot is true when the newest entry was
 * created after that time.
 */
package com.pelvonor.chat.modules.online;

import com.pelvonor.chat.modules.online.model.OnlineUsers;

import java.util.ArrayList;
import java.util.List;

public class OnlineUsersManager {

    private List<OnlineUsers> mOnlineUsers;

    private long lastSeenTime;     //最后一次查看最新消息的时间

    public static final int MAX_COUNT = 62;

    /**
     * The holder's static field is created on the first getInstance call, when the JVM initializes
     * this nested class.
     */
    private static class OnlineUsersHolder {
        public final static OnlineUsersManager mInstance = new OnlineUsersManager();
    }

    public static synchronized OnlineUsersManager getInstance() {
        return OnlineUsersHolder.mInstance;
    }

    private OnlineUsersManager() {
        lastSeenTime = 0;
        mOnlineUsers = new ArrayList<>();
    }

    public void clearOnlineUser() {
        mOnlineUsers.clear();
        lastSeenTime = 0;
    }

    public void addOnlineUser(OnlineUsers onlineUsers) {
        // Example: with 62 entries stored, adding another removes index 0 first, so the size stays
        // 62.
        if (MAX_COUNT == mOnlineUsers.size())
            mOnlineUsers.remove(0);

        mOnlineUsers.add(onlineUsers);
    }

    public List<OnlineUsers> getOnlineUsersList() {
        checkNull();
        return mOnlineUsers;
    }

    public OnlineUsers getNewestOne()
    {
        if (mOnlineUsers.size() > 0)
            return mOnlineUsers.get(mOnlineUsers.size() - 1);
        return null;
    }

    private void checkNull() {
        if (mOnlineUsers == null){
            mOnlineUsers = new ArrayList<>();
        }
    }

    public boolean isShowRedDot()
    {
        if (mOnlineUsers.size() > 0) {
            // Example: after clearOnlineUser sets lastSeenTime to 0, any newest entry with a
            // positive creation time shows the dot until a view stamps the current time.
            if (lastSeenTime < mOnlineUsers.get(mOnlineUsers.size() - 1).getCreated_at_ms())
                return true;
        }
        return false;
    }

    public void setLastSeenTime(long lastSeenTime)
    {
        this.lastSeenTime = lastSeenTime;
    }
}
