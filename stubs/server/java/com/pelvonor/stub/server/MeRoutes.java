// Stand-in for the app's backend: the Me area (Me tab rows, beans and withdrawal, real-name and video verification,
// task rewards, fan clubs, commission rate, levels, cars).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Catalogues: seed key "me". It reads what other areas keep, in {@link User#extra}: "follows" (uids), "visitors" ({uid, time}),
 * "clubs" (fan club memberships: owner uid -> end time in ms), "club" (the user's own club: name, members), "club_pick"
 * (owner uid of the worn badge), "videos", "real_person_state", "live_seconds" ({"yyyy-MM-dd":
 * seconds live that day}); and the state "gift_logs" ({from_uid, to_uid, coins, time in ms}: gifts sent). It keeps its
 * own per-user state ("me": real-name data, claimed task rewards) and sets "is_auth" when a verification passes
 * ("real_person_state" 1 when the real-person check does). Keys
 * another area has already registered are left to it.
 */
public class MeRoutes implements Routes {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** The Me area's state of one user. */
    static class Me {
        JSONObject auth;
        int authTimes;
        /** Day -> ids of the task rewards claimed that day. */
        final Map<String, Set<String>> claimed = new HashMap<>();
    }

    private StubServer s;

    @Override
    public void register(StubServer s) {
        this.s = s;
        // Me tab
        key("age", (c, u) -> u.birthday == 0 ? 0 : Period.between(LocalDate.ofInstant(Instant.ofEpochSecond(u.birthday), ZONE), today()).getYears());
        key("money", (c, u) -> u.money);
        key("beans", (c, u) -> u.money);
        key("staff_uid", (c, u) -> conf().getString("staff_uid"));
        key("fav_count", (c, u) -> arr(u, "follows").size());
        key("follow_count", (c, u) -> {
            int n = 0;
            for (User x : s.users()) if (arr(x, "follows").contains(u.uid)) n++;
            return n;
        });
        key("friend_count", (c, u) -> arr(u, "visitors").size());
        key("view_new", (c, u) -> arr(u, "visitors").size());
        key("today_stat", (c, u) -> new JSONObject(true).fluentPut("money", giftCoins(u, "to_uid", today(), today().plusDays(1))));
        key("state", (c, u) -> u.token.isEmpty() ? 0 : 1);
        key("state_at", (c, u) -> u.extra.getLongValue("state_at"));
        // levels
        for (String p : new String[]{"wealth", "live"}) {
            key(p + "_level", (c, u) -> level(u, p));
            key(p + "_level_percent", (c, u) -> String.valueOf(levelProgress(u, p)));
            key(p + "_next_level_progress", (c, u) -> levelProgress(u, p));
        }
        // beans and withdrawal
        key("can_money", (c, u) -> u.money);
        key("withdraw_rule", (c, u) -> conf().getJSONArray("withdraw_rule"));
        s.route("withdraw/create", this::withdraw);
        // real-name and video verification
        key("auth", (c, u) -> me(u).auth);
        key("is_auth", (c, u) -> me(u).auth == null ? 0 : 1);
        key("is_auth_type", (c, u) -> me(u).auth == null ? 0 : 1);
        key("auth_rest_times", (c, u) -> String.valueOf(me(u).authTimes));
        s.route("auth/create", this::authCreate);
        key("real_person_state", (c, u) -> u.extra.getIntValue("real_person_state"));
        // the face-recognition service (a stand-in in the app) has passed the real-person check
        s.route("face/auth_create", c -> {
            c.me.extra.put("real_person_state", 1);
            return c.ok();
        });
        key("video_list", (c, u) -> arr(u, "videos"));
        s.route("video/auth_create", this::videoCreate);
        // customer service: the questions (seed pages), each with the link of its answer page
        key("work_order", (c, u) -> {
            JSONArray list = new JSONArray();
            for (Object name : conf().getJSONArray("questions")) {
                list.add(new JSONObject(true).fluentPut("title", s.seed().getJSONObject("pages").getJSONObject((String) name).getString("title"))
                        .fluentPut("link", c.server.url() + "/page/" + name));
            }
            return new JSONObject(true).fluentPut("list", list);
        });
        // tasks
        key("task_data", this::taskData);
        key("new_task_list", this::taskList);
        key("task_list", this::taskList);
        key("task_rule_list", (c, u) -> conf().getJSONObject("tasks").getString("rule"));
        key("task_rule_time", (c, u) -> ChronoUnit.SECONDS.between(LocalDateTime.now(ZONE), today().plusDays(1).atStartOfDay()));
        s.route("task_log/create", this::claim);
        // quality-anchor tasks: gift coins received today and yesterday, and the change
        key("live_property_text", (c, u) -> String.valueOf(giftCoins(u, "to_uid", today(), today().plusDays(1))));
        key("yesterday_live_property_text", (c, u) -> String.valueOf(giftCoins(u, "to_uid", today().minusDays(1), today())));
        key("yesterday_live_property_diff", (c, u) -> {
            long d = giftCoins(u, "to_uid", today(), today().plusDays(1)) - giftCoins(u, "to_uid", today().minusDays(1), today());
            return d == 0 ? "" : (d > 0 ? "+" : "") + d;
        });
        key("task_white_list", (c, u) -> u.extra.getString("task_white_list") == null ? "" : u.extra.getString("task_white_list"));
        key("excellent_url", (c, u) -> c.server.url() + "/page/excellent_task");
        // the quality-anchor task tab, for women (anchors)
        key("task_tag", (c, u) -> u.gender == 2 ? conf().getJSONObject("tasks").getJSONObject("excellent_tag") : "");
        // fan clubs
        key("join_club_lists", this::joinedClubs);
        // commission rate
        key("new_rate_data", this::rateData);
        key("live_level_list", (c, u) -> {
            JSONArray out = new JSONArray();
            for (Object o : conf().getJSONObject("rate").getJSONArray("base_rates")) {
                JSONObject r = (JSONObject) o;
                out.add(new JSONObject(true).fluentPut("number", r.getIntValue("rate") + "%").fluentPut("code", r.getString("min_level")));
            }
            return out;
        });
        // cars
        key("limo_list", this::limos);
        s.route("limo/set_default", this::limoDefault);
    }

    /** Registers a user/info key unless another area already has it. */
    private void key(String name, StubServer.RowKey k) {
        if (s.userInfoKey(name) == null) s.userInfoKey(name, k);
    }

    private JSONObject conf() {
        return s.seed().getJSONObject("me");
    }

    private Me me(User u) {
        Map<Long, Me> all = s.state("me", HashMap::new);
        return all.computeIfAbsent(u.uid, uid -> {
            Me m = new Me();
            m.authTimes = conf().getIntValue("auth_times");
            return m;
        });
    }

    static JSONArray arr(User u, String key) {
        JSONArray a = u.extra.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            u.extra.put(key, a);
        }
        return a;
    }

    /** Coins of the gifts the user received (side "to_uid") or sent ("from_uid") in [from, to). */
    private long giftCoins(User u, String side, LocalDate from, LocalDate to) {
        long a = from.atStartOfDay(ZONE).toInstant().toEpochMilli(), b = to.atStartOfDay(ZONE).toInstant().toEpochMilli();
        long sum = 0;
        List<JSONObject> logs = s.state("gift_logs", ArrayList::new);
        for (JSONObject g : logs) {
            long t = g.getLongValue("time");
            if (g.getLongValue(side) == u.uid && t >= a && t < b) sum += g.getLongValue("coins");
        }
        return sum;
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    private static long perDay(User u, String name, LocalDate day) {
        JSONObject m = u.extra.getJSONObject(name);
        return m == null ? 0 : m.getLongValue(day.toString());
    }

    // ---- levels: one level per step of gift coins, received (live level) or sent (wealth level) ----

    private long levelStep(String prefix) {
        // The room area's live level and the gift area's wealth level count coins in steps of their own; the same
        // steps keep the progress in line with the levels they give.
        JSONObject other = s.seed().getJSONObject("live".equals(prefix) ? "room" : "gift_rules");
        String key = "live".equals(prefix) ? "live_level_coins" : "level_coins";
        if (other != null && other.containsKey(key)) return other.getLongValue(key);
        return conf().getLongValue("level_coins");
    }

    private long levelCoins(User u, String prefix) {
        return giftCoins(u, "live".equals(prefix) ? "to_uid" : "from_uid", LocalDate.of(2000, 1, 1), today().plusDays(1));
    }

    private int level(User u, String prefix) {
        return (int) (1 + levelCoins(u, prefix) / levelStep(prefix));
    }

    /** Percent of the way from the current level to the next. */
    private int levelProgress(User u, String prefix) {
        return (int) (levelCoins(u, prefix) % levelStep(prefix) * 100 / levelStep(prefix));
    }

    // ---- withdrawal ----

    /** row=money: withdraws all withdrawable beans to the verified bank card. */
    private JSONObject withdraw(Call c) {
        Me m = me(c.me);
        if (m.auth == null) return c.error("no_auth", "提现前请先完成实名认证");
        if (m.auth.getString("bank_id").isEmpty()) return c.error("no_bank_id", "请先绑定提现银行卡");
        long amount = c.me.money;
        if (amount <= 0) return c.error("no_money", "暂无可提现的兰豆");
        c.me.money -= amount;
        List<JSONObject> log = s.state("withdrawals", ArrayList::new);
        log.add(new JSONObject(true).fluentPut("uid", c.me.uid).fluentPut("money", amount).fluentPut("bank_id", m.auth.getString("bank_id"))
                .fluentPut("time", System.currentTimeMillis()));
        JSONObject o = c.ok();
        o.put("msg", "已申请提现" + amount + "兰豆，预计1-3个工作日到账");
        return o;
    }

    // ---- real-name verification ----

    /** card_name, card_id, bank_id, auth_type: each try uses one of the user's attempts. */
    private JSONObject authCreate(Call c) {
        Me m = me(c.me);
        if (m.authTimes <= 0) return c.error("no_auth_times", "认证次数已用完，请联系客服");
        String name = c.param("card_name", "").trim();
        String id = c.param("card_id", "").trim().toUpperCase();
        String bank = c.param("bank_id", "").trim();
        m.authTimes--;
        if (name.isEmpty() || !id.matches("\\d{17}[0-9X]|\\d{15}")) return c.error("auth_fail", "姓名或身份证号不正确");
        if (!bank.matches("\\d{12,19}")) return c.error("auth_fail", "银行卡号不正确");
        c.me.extra.put("is_auth", 1);
        m.auth = new JSONObject(true).fluentPut("card_name", name).fluentPut("card_id", id)
                .fluentPut("bank_id", bank).fluentPut("auth_type_id", c.param("auth_type", "1"));
        JSONObject o = c.ok();
        // The ID number's sequence digit tells the gender: odd for men, even for women.
        int seq = id.charAt(id.length() == 18 ? 16 : 14) - '0';
        c.me.gender = seq % 2 == 1 ? 1 : 2;
        o.put("gender", c.me.gender);
        return o;
    }

    // ---- verification video ----

    /** type, video_id (empty for a first video), filename: the recorded clip, pending review until checked. */
    private JSONObject videoCreate(Call c) {
        if (!"auth_video".equals(c.param("type"))) return c.error("type_err", "不支持的视频类型");
        if (c.param("filename", "").isEmpty()) return c.error("no_file", "上传失败");
        JSONArray videos = arr(c.me, "videos");
        long id = c.longParam("video_id", 0);
        JSONObject video = null;
        for (Object o : videos) if (((JSONObject) o).getLongValue("id") == id) video = (JSONObject) o;
        if (video == null) {
            video = new JSONObject(true).fluentPut("id", s.state("video_ids", () -> new long[]{1})[0]++);
            videos.add(0, video);
        }
        String cover = s.saveFile(StubServer.png(64, 0x9A51FF), "png");
        video.put("filename", c.param("filename"));
        video.put("cover_filename", cover);
        video.put("status", 0);
        JSONObject o = c.ok();
        o.put("cover", cover);
        return o;
    }

    // ---- tasks ----

    private JSONArray tasks(Call c) {
        String type = c.param("type_id", "");
        JSONArray out = new JSONArray();
        for (Object o : conf().getJSONObject("tasks").getJSONArray("list")) {
            if (type.isEmpty() || type.equals(((JSONObject) o).getString("type"))) out.add(o);
        }
        return out;
    }

    /** How far the user is today on the task's measure. */
    private long score(User u, String metric) {
        switch (metric) {
            case "login": return u.token.isEmpty() ? 0 : 1;
            case "complete": return u.complete ? 1 : 0;
            case "live_minutes": return perDay(u, "live_seconds", today()) / 60;
            case "gift_coins": return giftCoins(u, "to_uid", today(), today().plusDays(1));
            default: throw new IllegalStateException("unknown task metric " + metric);
        }
    }

    private Set<String> claimedToday(User u) {
        return me(u).claimed.computeIfAbsent(today().toString(), d -> new HashSet<>());
    }

    /** Each task with its progress marks and its rewards: button_click 0 not reached, 1 claimable, 2 claimed. */
    private JSONArray taskList(Call c, User u) {
        JSONArray out = new JSONArray();
        for (Object o : tasks(c)) {
            JSONObject t = (JSONObject) o;
            long score = score(u, t.getString("metric"));
            JSONObject item = new JSONObject(true);
            for (String k : new String[]{"code", "title", "top_title", "top_desc", "bottom_progress_desc"}) item.put(k, t.getString(k));
            item.put("bottom_progress_list", t.getJSONArray("marks"));
            item.put("bottom_progress_score", score);
            JSONArray rewards = new JSONArray();
            for (Object r : t.getJSONArray("rewards")) {
                JSONObject reward = (JSONObject) r;
                int button = claimedToday(u).contains(reward.getString("id")) ? 2 : score >= reward.getLongValue("need") ? 1 : 0;
                rewards.add(new JSONObject(true).fluentPut("id", reward.getString("id")).fluentPut("code", t.getString("code"))
                        .fluentPut("first_scene", t.getString("first_scene")).fluentPut("title", reward.getString("title"))
                        .fluentPut("prize", "+" + reward.getLongValue("prize")).fluentPut("button_click", button)
                        .fluentPut("desc", "[dd]" + reward.getLongValue("prize")));
            }
            item.put("list", rewards);
            out.add(item);
        }
        return out;
    }

    /** The day's summary: coins claimed of all the coins on offer, and live time yesterday and today. */
    private JSONObject taskData(Call c, User u) {
        long total = 0, got = 0;
        for (Object o : tasks(c)) {
            for (Object r : ((JSONObject) o).getJSONArray("rewards")) {
                JSONObject reward = (JSONObject) r;
                total += reward.getLongValue("prize");
                if (claimedToday(u).contains(reward.getString("id"))) got += reward.getLongValue("prize");
            }
        }
        JSONObject tc = conf().getJSONObject("tasks");
        long target = tc.getLongValue("live_target_seconds");
        JSONObject d = new JSONObject(true);
        d.put("percent", total == 0 ? 0 : got * 100 / total);
        d.put("percentText", "已领取" + got + "钻石");
        d.put("task_data_msg_1", tc.getString("msg"));
        d.put("task_data_msg_2", String.valueOf(total));
        String[] days = {"yesterday", "today"};
        for (int i = 0; i < 2; i++) {
            long secs = perDay(u, "live_seconds", today().minusDays(1 - i));
            d.put(days[i] + "_live_text", String.format("%d小时%d分钟", secs / 3600, secs % 3600 / 60));
            d.put(days[i] + "_live_time_text", "目标" + target / 3600 + "小时");
            d.put(days[i] + "_live_time_percent", Math.min(100, secs * 100 / target));
        }
        return d;
    }

    /** task_id: claims a reward once a day, once its task is done; the coins go to the user. */
    private JSONObject claim(Call c) {
        String id = c.param("task_id", "");
        for (Object o : conf().getJSONObject("tasks").getJSONArray("list")) {
            JSONObject t = (JSONObject) o;
            for (Object r : t.getJSONArray("rewards")) {
                JSONObject reward = (JSONObject) r;
                if (!reward.getString("id").equals(id)) continue;
                if (claimedToday(c.me).contains(id)) return c.error("task_claimed", "今天已经领取过了");
                if (score(c.me, t.getString("metric")) < reward.getLongValue("need")) return c.error("task_not_done", "任务还未完成");
                claimedToday(c.me).add(id);
                c.me.coins += reward.getLongValue("prize");
                JSONObject res = c.ok();
                JSONArray prize = new JSONArray();
                prize.add(new JSONObject(true).fluentPut("pic", c.server.url() + "/assets/icon_diamond.png").fluentPut("number", "钻石x" + reward.getLongValue("prize")));
                res.put("prize", prize);
                return res;
            }
        }
        return c.error("no_task", "任务不存在");
    }

    // ---- fan clubs (kept by the room area) ----

    /** Clubs the user is a member of, page= (1-based), page_size per page; the worn one is marked. */
    private JSONArray joinedClubs(Call c, User u) {
        int size = conf().getIntValue("club_page_size"), page = Math.max(1, c.intParam("page", 1));
        JSONObject clubs = u.extra.getJSONObject("clubs");
        List<Long> owners = new ArrayList<>();
        if (clubs != null) {
            for (String owner : clubs.keySet()) if (clubs.getLongValue(owner) > System.currentTimeMillis()) owners.add(Long.parseLong(owner));
        }
        JSONArray out = new JSONArray();
        for (long uid : owners.subList(Math.min(owners.size(), (page - 1) * size), Math.min(owners.size(), page * size))) {
            User owner = s.userByUid(uid);
            JSONObject club = owner.extra.getJSONObject("club");
            JSONObject row = new JSONObject(true);
            row.put("uid", uid);
            row.put("avatar", owner.avatar);
            row.put("title", club.getString("name") + (u.extra.getLongValue("club_pick") == uid ? "（佩戴中）" : ""));
            row.put("text", "到期时间：" + Instant.ofEpochMilli(clubs.getLongValue(String.valueOf(uid))).atZone(ZONE).toLocalDate());
            row.put("text2", "亲密度 " + club.getJSONObject("members").getLongValue(String.valueOf(u.uid)));
            // in_room: "1" while the owner's own room is live (a tap enters it), as the room area keeps it.
            RoomRoutes.Room room = RoomRoutes.rooms(s).get(uid);
            row.put("in_room", room != null && room.live ? "1" : "0");
            row.put("is_live", row.getString("in_room"));
            out.add(row);
        }
        return out;
    }

    // ---- commission rate ----

    private JSONObject rateData(Call c, User u) {
        JSONObject rc = conf().getJSONObject("rate");
        int lv = level(u, "live"), base = 0;
        for (Object o : rc.getJSONArray("base_rates")) {
            JSONObject r = (JSONObject) o;
            if (lv >= r.getIntValue("min_level")) base = r.getIntValue("rate");
        }
        JSONObject d = new JSONObject(true);
        d.put("avatar", u.avatar);
        d.put("liveLevel", lv);
        String[] days = {"yesterday", "today"};
        // today's added rate is set by yesterday's tasks (the rate screen's added rate opens them)
        int todayExtra = 0;
        for (int i = 0; i < 2; i++) {
            LocalDate day = today().minusDays(1 - i);
            JSONArray list = new JSONArray();
            int extra = 0;
            for (Object o : rc.getJSONArray("tasks")) {
                JSONObject t = (JSONObject) o;
                long have = t.getString("metric").equals("live_minutes") ? perDay(u, "live_seconds", day) / 60 : giftCoins(u, "to_uid", day, day.plusDays(1));
                boolean done = have >= t.getLongValue("need");
                if (done) extra += t.getIntValue("rate");
                list.add(new JSONObject(true).fluentPut("content", t.getString("content")).fluentPut("percent", Math.min(100, have * 100 / t.getLongValue("need")))
                        .fluentPut("rateText", "+" + t.getIntValue("rate") + "%").fluentPut("stateText", done ? "已完成" : have + "/" + t.getLongValue("need")));
            }
            d.put(days[i] + "RateTaskTitle", i == 0 ? "昨日任务" : "今日任务");
            d.put(days[i] + "RateTaskList", list);
            if (i == 0) todayExtra = extra;
        }
        d.put("topText", "今日提成 " + (base + todayExtra) + "%");
        d.put("topLeftRate", base + "%");
        d.put("topRightRate", "+" + todayExtra + "%");
        d.put("explainTitle", rc.getString("explain_title"));
        d.put("explainList", rc.getJSONArray("explain"));
        return d;
    }

    // ---- cars ----

    private JSONArray limos(Call c, User u) {
        JSONArray owned = u.extra.getJSONArray("limos");
        JSONArray out = new JSONArray();
        if (owned != null) {
            for (Object o : owned) {
                JSONObject mine = (JSONObject) o;
                for (Object l : conf().getJSONArray("limos")) {
                    JSONObject limo = (JSONObject) l;
                    if (limo.getLongValue("id") != mine.getLongValue("id")) continue;
                    JSONObject row = new JSONObject(true);
                    row.putAll(limo);
                    row.put("image", c.server.url() + "/assets/" + limo.getString("image"));
                    row.put("end_at", "到期时间：" + LocalDate.ofInstant(Instant.ofEpochSecond(mine.getLongValue("end_at")), ZONE));
                    row.put("is_default", mine.getLongValue("id") == u.extra.getLongValue("limo_default") ? "1" : "0");
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** id, is_default "1" (use this car when entering a room) or "0" (stop using it). */
    private JSONObject limoDefault(Call c) {
        long id = c.longParam("id", 0);
        boolean owned = false;
        JSONArray mine = c.me.extra.getJSONArray("limos");
        if (mine != null) for (Object o : mine) owned |= ((JSONObject) o).getLongValue("id") == id;
        if (!owned) return c.error("no_limo", "你还没有这个座驾");
        if ("1".equals(c.param("is_default"))) c.me.extra.put("limo_default", id);
        else if (c.me.extra.getLongValue("limo_default") == id) c.me.extra.remove("limo_default");
        return c.ok();
    }
}
