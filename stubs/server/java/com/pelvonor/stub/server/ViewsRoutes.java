// Stand-in for the app's backend: what the app's own views ask for (the dating-push rule panel: today's score,
// the rules, the room cover).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Seed key "dating_rules" (HTML). today_stat, room_cover and the user/set key room_cover use the same per-user state
 * as the Me and Room areas, in {@link User#extra}: "gift_coins" ({"yyyy-MM-dd": coins received that day}) and
 * "room_cover" (a file name). Keys another area has already registered are left to it.
 */
public class ViewsRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.userInfoKey("dating_rules", (c, u) -> c.server.seed().getString("dating_rules"));
        if (s.userInfoKey("today_stat") == null) {
            s.userInfoKey("today_stat", (c, u) -> {
                JSONObject perDay = u.extra.getJSONObject("gift_coins");
                String today = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
                return new JSONObject(true).fluentPut("money", perDay == null ? 0 : perDay.getLongValue(today));
            });
        }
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
