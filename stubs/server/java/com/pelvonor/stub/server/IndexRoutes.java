// Stand-in for the app's backend: home and rank routes (live list, banners, dating list, random users, countries, rank menu and lists, rank rewards, greetings, pop-chat cancel).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the rooms ({@link RoomRoutes#rooms}: those on air, their audience; the cover is the owner's extra "room_cover",
 * the country the owner's extra "country", else the first of the seed's countries) and what was sent
 * ({@link RoomRoutes#giftLogs}: {from_uid, to_uid, room_id, coins, time (ms)}). Its own state: "rank_rewards"
 * (claimed rewards), "greetings" (greetings sent), "pop_chat_cancels" (declined video-call offers).
 */
public class IndexRoutes implements Routes {
    static final int LIVE_PAGE_SIZE = 20;
    static final int RANK_PAGE_SIZE = 10;
    /** The first rooms by audience are flagged "recommend". */
    static final int RECOMMEND_COUNT = 4;

    @Override
    public void register(StubServer s) {
        s.userInfoKey("live_list2", this::liveList);
        s.userInfoKey("live_banner", (c, u) -> banner(c));
        s.userInfoKey("index_dating", this::indexDating);
        s.userInfoKey("dating_list", this::datingList);
        s.userInfoKey("recommend_user", this::recommendUsers);
        s.userInfoKey("country_list", (c, u) -> assetUrls(c, c.server.seed().getJSONArray("countries"), "flag"));
        s.userInfoKey("menu_config", (c, u) -> c.server.seed().getJSONObject("menu_config"));
        s.userInfoKey("greet_setting", (c, u) -> greets(c, u));
        s.userSetKey("greet_setting", this::addGreet);
        JSONObject boards = s.seed().getJSONObject("rank_boards");
        for (String route : boards.keySet()) {
            JSONObject board = boards.getJSONObject(route);
            s.route(route, c -> rankList(c, route, board));
            s.route(route + "_reward", c -> claimReward(c, route, board));
        }
        s.route("chat/say_hi", this::greet);
        s.route("chat/click_hi", this::greet);
        s.route("pop_chat/cancel", this::popChatCancel);
    }

    // ---- home ----

    /** The owner's country code (extra "country"), else the first of the seed's countries. */
    static String country(Call c, User u) {
        String code = u.extra.getString("country");
        return code != null ? code : c.server.seed().getJSONArray("countries").getJSONObject(0).getString("code");
    }

    /** Rooms on air, most audience first (newest first on a tie); type= keeps one country; 20 a page. */
    private Object liveList(Call c, User me) {
        String country = c.param("type", "");
        List<RoomRoutes.Room> on = new ArrayList<>();
        for (RoomRoutes.Room r : RoomRoutes.rooms(c.server).values()) if (r.live) on.add(0, r);
        on.sort(Comparator.comparingInt((RoomRoutes.Room r) -> r.audience.size()).reversed());
        JSONArray all = new JSONArray();
        for (RoomRoutes.Room r : on) {
            User owner = c.server.userByUid(r.owner);
            if (owner == null || (!country.isEmpty() && !country.equals(country(c, owner)))) continue;
            JSONObject item = new JSONObject(true);
            item.put("id", owner.uid);
            item.put("nickname", owner.nickname);
            item.put("room_cover", owner.extra.getString("room_cover"));
            item.put("room_enter_cover", owner.avatar);
            item.put("live_count", String.valueOf(r.audience.size()));
            item.put("flag_type", all.size() < RECOMMEND_COUNT ? "recommend" : "");
            item.put("chosen", "voice".equals(r.type) ? 1 : 0);
            all.add(item);
        }
        int page = Math.max(1, c.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * LIVE_PAGE_SIZE);
        return new JSONArray(all.subList(from, Math.min(all.size(), from + LIVE_PAGE_SIZE)));
    }

    /** The two banner slots of the seed, pictures as URLs of this server. */
    private Object banner(Call c) {
        JSONObject seed = c.server.seed().getJSONObject("live_banner");
        JSONObject o = new JSONObject(true);
        for (String slot : seed.keySet()) o.put(slot, assetUrls(c, seed.getJSONArray(slot), "filename"));
        return o;
    }

    /** Copies the items with their picture field turned into a URL that /assets/ serves. */
    private static JSONArray assetUrls(Call c, JSONArray items, String field) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = (JSONObject) items.getJSONObject(i).clone();
            item.put(field, c.server.url() + "/assets/" + item.getString(field));
            out.add(item);
        }
        return out;
    }

    /** Speed-dating entry: the enter covers (avatars) of women on air; asked again after next_time seconds. */
    private Object indexDating(Call c, User me) {
        JSONArray list = new JSONArray();
        for (RoomRoutes.Room r : RoomRoutes.rooms(c.server).values()) {
            User owner = c.server.userByUid(r.owner);
            if (owner == null || owner.gender != 2 || !r.live) continue;
            JSONObject item = new JSONObject();
            item.put("room_enter_cover", owner.avatar);
            list.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("next_time", list.isEmpty() ? 10 : 30);
        o.put("list", list);
        return o;
    }

    /** page=: the other users online (with a session), 20 a page, their count, and a woman's and a man's avatar. */
    private Object datingList(Call c, User u) throws Exception {
        JSONObject o = new JSONObject(true);
        JSONArray all = new JSONArray();
        for (User x : c.server.users()) {
            if (x.uid == c.me.uid || !x.complete || x.token.isEmpty()) continue;
            JSONObject row = new JSONObject(true);
            for (String k : new String[]{"uid", "avatar", "nickname", "city", "sign", "age", "is_online", "real_person_state"}) {
                row.put(k, c.server.userInfoKey(k).value(c, x));
            }
            all.add(row);
            o.putIfAbsent(x.gender == 2 ? "girl_portrait" : "man_portrait", x.avatar);
        }
        o.put("online_count", all.size());
        int from = Math.min(all.size(), (Math.max(1, c.intParam("page", 1)) - 1) * LIVE_PAGE_SIZE);
        o.put("list", new JSONArray(all.subList(from, Math.min(all.size(), from + LIVE_PAGE_SIZE))));
        return o;
    }

    /** Quick greeting: four of the other users, picked at random. */
    private Object recommendUsers(Call c, User u) {
        List<User> others = new ArrayList<>();
        for (User x : c.server.users()) if (x.uid != c.me.uid && x.complete) others.add(x);
        Collections.shuffle(others, c.server.random);
        JSONArray list = new JSONArray();
        for (User x : others.subList(0, Math.min(4, others.size()))) {
            list.add(new JSONObject(true).fluentPut("uid", String.valueOf(x.uid)).fluentPut("nickname", x.nickname).fluentPut("avatar", x.avatar));
        }
        return list;
    }

    // ---- rank ----

    /** Start (ms) of the board's current period: today 00:00, or 00:00 six days ago (the last 7 days). */
    private static long periodStart(JSONObject board) {
        LocalDate d = LocalDate.now();
        if ("week".equals(board.getString("period"))) d = d.minusDays(6);
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String periodKey(JSONObject board) {
        return board.getString("period") + ":" + periodStart(board);
    }

    /** Scores of the board in its period (room_id= keeps one room), best first. */
    private static List<Map.Entry<Long, Long>> scores(StubServer s, JSONObject board, long roomId) {
        boolean charm = "charm".equals(board.getString("kind"));
        long since = periodStart(board);
        Map<Long, Long> sum = new HashMap<>();
        for (JSONObject log : RoomRoutes.giftLogs(s)) {
            if (log.getLongValue("time") < since || (roomId != 0 && log.getLongValue("room_id") != roomId)) continue;
            sum.merge(log.getLong(charm ? "to_uid" : "from_uid"), log.getLongValue("coins"), Long::sum);
        }
        List<Map.Entry<Long, Long>> list = new ArrayList<>(sum.entrySet());
        list.sort(Map.Entry.<Long, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        return list;
    }

    /** Level from all gift coins ever sent (wealth) or received (live): 1 + coins / 1000. */
    private static int level(StubServer s, long uid, boolean received) {
        long total = 0;
        for (JSONObject log : RoomRoutes.giftLogs(s)) {
            if (log.getLongValue(received ? "to_uid" : "from_uid") == uid) total += log.getLongValue("coins");
        }
        return 1 + (int) (total / 1000);
    }

    private static JSONObject rankUser(StubServer s, User u, int rank, long score) {
        JSONObject o = new JSONObject(true);
        o.put("uid", String.valueOf(u.uid));
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("gender", String.valueOf(u.gender));
        o.put("rank", rank > 0 ? String.valueOf(rank) : "");
        o.put("score", String.valueOf(score));
        o.put("wealth_level", String.valueOf(level(s, u.uid, false)));
        o.put("live_level", String.valueOf(level(s, u.uid, true)));
        return o;
    }

    /** GET page=, room_id=: one page of the board, its total, its rules and the caller's own row. */
    private JSONObject rankList(Call c, String route, JSONObject board) {
        List<Map.Entry<Long, Long>> scores = scores(c.server, board, c.longParam("room_id", 0));
        JSONObject o = c.ok();
        long total = 0;
        for (Map.Entry<Long, Long> e : scores) total += e.getValue();
        o.put("total_score", String.valueOf(total));
        o.put("intro", c.server.seed().getJSONObject("rank_rules").getString(board.getString("kind")));
        o.put("click_link", route + "_reward");
        int page = Math.max(1, c.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * RANK_PAGE_SIZE; i < Math.min(scores.size(), page * RANK_PAGE_SIZE); i++) {
            User u = c.server.userByUid(scores.get(i).getKey());
            if (u != null) list.add(rankUser(c.server, u, i + 1, scores.get(i).getValue()));
        }
        o.put("list", list);
        int myRank = 0;
        long myScore = 0;
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).getKey() == c.me.uid) {
                myRank = i + 1;
                myScore = scores.get(i).getValue();
            }
        }
        JSONObject myself = rankUser(c.server, c.me, myRank, myScore);
        JSONArray prizes = c.server.seed().getJSONArray("rank_prizes");
        if (myRank == 0) {
            myself.put("text", "未上榜");
        } else if (myRank > 1) {
            myself.put("text", "距上一名还差" + (scores.get(myRank - 2).getValue() - myScore + 1));
        } else {
            myself.put("text", "第一名");
        }
        if (myRank >= 1 && myRank <= prizes.size()) {
            boolean claimed = rewards(c.server).containsKey(rewardKey(route, board, c.me.uid));
            myself.put("button_text", claimed ? "已领取" : "领取" + prizes.getJSONObject(myRank - 1).getString("prize"));
            myself.put("button_click", claimed ? "0" : "1");
        } else {
            myself.put("button_text", "");
            myself.put("button_click", "0");
        }
        o.put("myself", myself);
        return o;
    }

    private static Map<String, Integer> rewards(StubServer s) {
        return s.state("rank_rewards", HashMap::new);
    }

    private static String rewardKey(String route, JSONObject board, long uid) {
        return route + "|" + periodKey(board) + "|" + uid;
    }

    /** GET rank=: the caller's prize for being rank R of the board now, once a period; credited to coins; its prize list. */
    private JSONObject claimReward(Call c, String route, JSONObject board) {
        List<Map.Entry<Long, Long>> scores = scores(c.server, board, 0);
        int rank = c.intParam("rank", 0);
        JSONArray prizes = c.server.seed().getJSONArray("rank_prizes");
        if (rank < 1 || rank > prizes.size() || rank > scores.size() || scores.get(rank - 1).getKey() != c.me.uid) {
            return c.error("rank_err", "未达到领奖名次");
        }
        String key = rewardKey(route, board, c.me.uid);
        if (rewards(c.server).containsKey(key)) return c.error("reward_received", "奖励已领取");
        JSONObject prize = prizes.getJSONObject(rank - 1);
        rewards(c.server).put(key, rank);
        c.me.coins += prize.getLongValue("coins");
        JSONObject o = c.ok();
        o.put("prize", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("pic", c.server.url() + "/assets/icon_coin.png")
                .fluentPut("number", prize.getString("prize"))));
        o.put("prize_type", "coin");
        return o;
    }

    // ---- greetings, pop chat ----

    /** The user's greetings (extra "greet_setting"): the seed's presets, then those the user added. */
    static JSONArray greets(Call c, User u) {
        JSONArray a = u.extra.getJSONArray("greet_setting");
        if (a == null) u.extra.put("greet_setting", a = new JSONArray(new ArrayList<>(c.server.seed().getJSONArray("greet_setting"))));
        return a;
    }

    /** user/set key=greet_setting, value=the text: one more greeting of the caller's own, with the next id. */
    private JSONObject addGreet(Call c) {
        String content = c.param("value", "").trim();
        if (content.isEmpty()) return c.error("greet_err", "请输入招呼语");
        JSONArray greets = greets(c, c.me);
        int id = 0;
        for (int i = 0; i < greets.size(); i++) id = Math.max(id, greets.getJSONObject(i).getIntValue("id"));
        greets.add(new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("content", content));
        return c.ok();
    }

    /** POST to_uid (comma list) [, greet_id]: a greeting to each user that exists and is not the caller. */
    private JSONObject greet(Call c) {
        String content = null;
        String greetId = c.param("greet_id");
        if (greetId != null) {
            JSONArray greets = greets(c, c.me);
            for (int i = 0; i < greets.size(); i++) {
                if (greetId.equals(greets.getJSONObject(i).getString("id"))) content = greets.getJSONObject(i).getString("content");
            }
            if (content == null) return c.error("greet_err", "招呼语不存在");
        } else {
            content = c.server.seed().getJSONArray("greet_setting").getJSONObject(0).getString("content");
        }
        List<JSONObject> sent = c.server.state("greetings", ArrayList::new);
        JSONArray to = new JSONArray();
        for (String id : c.param("to_uid", "").split(",")) {
            long uid;
            try {
                uid = Long.parseLong(id.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (uid == c.me.uid || c.server.userByUid(uid) == null || to.contains(uid)) continue;
            JSONObject g = new JSONObject(true);
            g.put("from_uid", c.me.uid);
            g.put("to_uid", uid);
            g.put("content", content);
            g.put("time", System.currentTimeMillis());
            sent.add(g);
            MessageRoutes.sendText(c.server, c.me, uid, content);
            to.add(uid);
        }
        if (to.isEmpty()) return c.error("to_uid_err", "请选择要打招呼的用户");
        JSONObject o = c.ok();
        o.put("to_uid", to);
        o.put("content", content);
        return o;
    }

    /** GET to_uid=: the caller declined that user's video-call offer; counted per user. */
    private JSONObject popChatCancel(Call c) {
        User to = c.server.userByUid(c.longParam("to_uid", 0));
        if (to == null) return c.error("no_user", "用户不存在");
        Map<String, Integer> cancels = c.server.state("pop_chat_cancels", HashMap::new);
        cancels.merge(c.me.uid + ">" + to.uid, 1, Integer::sum);
        // the offer is declined: a later call between them is a new offer
        c.server.<Map<Long, Long>>state("video_offers", HashMap::new).remove(c.me.uid);
        return c.ok();
    }
}
