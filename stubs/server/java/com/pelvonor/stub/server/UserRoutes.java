// Stand-in for the app's backend: user routes (user/info and its basic keys, completing the profile, gender).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class UserRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("user/info", this::info);
        s.route("user/complete", this::complete);
        // key=k&value=v (GET or POST): each area registers its keys with s.userSetKey.
        s.route("user/set", c -> {
            StubServer.Handler h = c.server.userSetKey(c.param("key", ""));
            return h == null ? c.error("key_err", "不支持的设置") : h.handle(c);
        });
        s.route("user/gender", c -> {
            int g = c.intParam("gender", 0);
            if (g != 1 && g != 2) return c.error("gender_err", "请选择性别");
            c.me.gender = g;
            return c.ok();
        });

        s.userInfoKey("uid", (c, u) -> u.uid);
        s.userInfoKey("nickname", (c, u) -> u.nickname);
        s.userInfoKey("avatar", (c, u) -> u.avatar);
        s.userInfoKey("gender", (c, u) -> u.gender);
        s.userInfoKey("phone", (c, u) -> u.phone);
        s.userInfoKey("invitation_code", (c, u) -> u.inviteCode);
        s.userInfoKey("coins", (c, u) -> u.coins);
        s.userInfoKey("default_avatar", (c, u) -> c.server.seed().getJSONObject("default_avatar").getString("file_name"));
        s.userInfoKey("default_nickname", (c, u) -> {
            JSONObject parts = c.server.seed().getJSONObject("default_nicknames");
            return pick(c, parts.getJSONArray("first")) + pick(c, parts.getJSONArray("second"));
        });
    }

    /**
     * GET row=k1|k2|...: one object with each asked key, for the caller, or for the user that uid= names
     * (with entrance=perfect_inviter, uid= holds an invite code).
     */
    private JSONObject info(Call c) throws Exception {
        User u = c.me;
        String uid = c.param("uid", "");
        if ("perfect_inviter".equals(c.param("entrance"))) {
            u = c.server.userByInviteCode(uid.trim());
            if (u == null) return c.error("invite_code_err", "邀请码无效");
        } else if (!uid.isEmpty()) {
            u = c.server.userByUid(c.longParam("uid", 0));
            if (u == null) return c.error("no_user", "用户不存在");
        }
        JSONObject o = c.ok();
        for (String key : c.param("row", "").split("\\|")) {
            if (key.isEmpty()) continue;
            StubServer.RowKey k = c.server.userInfoKey(key);
            if (k == null) return c.error("unknown_row", "unknown row " + key);
            o.put(key, k.value(c, u));
        }
        return o;
    }

    /** POST avatar, nickname, gender, birthday, invite_code: the new user's profile. */
    private JSONObject complete(Call c) {
        String nickname = c.param("nickname", "").trim();
        if (nickname.isEmpty()) return c.error("nickname_err", "请输入昵称");
        String code = c.param("invite_code", "").trim();
        User inviter = null;
        if (!code.isEmpty()) {
            inviter = c.server.userByInviteCode(code);
            if (inviter == null || inviter == c.me) return c.error("invite_code_err", "邀请码无效");
        }
        User me = c.me;
        me.nickname = nickname;
        me.avatar = c.param("avatar", me.avatar);
        me.gender = c.intParam("gender", me.gender);
        me.birthday = c.longParam("birthday", me.birthday);
        if (inviter != null && me.inviterUid == 0) me.inviterUid = inviter.uid;
        me.complete = true;
        return c.ok();
    }

    private static String pick(Call c, JSONArray a) {
        return a.getString(c.server.random.nextInt(a.size()));
    }
}
