// Stand-in for the app's backend: what the app's own views ask for (the dating-push rule panel: the rules, the room
// cover; today's score is the Me area's today_stat).
package com.pelvonor.stub.server;

/**
 * Seed key "dating_rules" (HTML). room_cover and the user/set key room_cover use the same per-user state as the Room
 * area, in {@link User#extra}: "room_cover" (a file name). Keys another area has already registered are left to it.
 */
public class ViewsRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.userInfoKey("dating_rules", (c, u) -> c.server.seed().getString("dating_rules"));
        if (s.userInfoKey("room_cover") == null) {
            s.userInfoKey("room_cover", (c, u) -> u.extra.getString("room_cover") == null ? "" : u.extra.getString("room_cover"));
        }
        if (s.userSetKey("room_cover") == null) {
            s.userSetKey("room_cover", c -> {
                String value = c.param("value", "");
                if (c.server.file(value) == null) return c.error("no_file", "封面文件不存在");
                c.me.extra.put("room_cover", value);
                return c.ok();
            });
        }
    }
}
