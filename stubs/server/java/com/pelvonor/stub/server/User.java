// Stand-in for the app's backend: a user account as the server stores it (in memory).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONObject;

/** A user account. Areas that need more per-user state keep it in {@link #extra} (or add a field here). */
public class User {
    public final long uid;
    public String token = "";
    public String phone = "";
    public String nickname = "";
    /** A file name that /file/ serves. */
    public String avatar = "";
    /** 0 unknown, 1 male, 2 female. */
    public int gender;
    /** Unix seconds. */
    public long birthday;
    public boolean complete;
    public String inviteCode = "";
    /** The uid of the user whose invite code was given; 0 when none. */
    public long inviterUid;
    public long coins;
    public long money;
    public final JSONObject extra = new JSONObject(true);

    public User(long uid) {
        this.uid = uid;
    }
}
