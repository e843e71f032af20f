// Stand-in for the app's backend: gifts (catalogues, sending, the bag, eggs and boxes, lucky draws, wealth and live levels) and room motions.
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Gifts are seed catalogues; a send takes price × number coins from the sender (a bag gift takes the
 * bag item instead), credits the recipient, and so raises the sender's wealth and the recipient's
 * live level, and posts the gift to the room's messages (RoomRoutes' channel and gift log). Eggs and
 * boxes put a prize into the sender's bag (bag items such as the speaker are only won so) or set off
 * a firework; every few lucky gifts win coins back. State per user lives in User.extra: "bag" (gift id to count, as the turntable fills it),
 * "bag_packs" (pack id to count), "luck_count", "egg_count".
 */
public class GiftRoutes implements Routes {
    private static final String[] ROWS = {"gift_list", "egg_list", "box_list", "treasure_gift_list", "luck_gift_list", "bag_item_list"};
    /** The fields of a catalogue gift that the client gets. */
    private static final String[] CLIENT_FIELDS = {"id", "name", "filename", "price", "pack", "combo"};
    /** Two sends of the same gift to the same user within this many seconds make a combo. */
    private static final long COMBO_SECONDS = 5;

    @Override
    public void register(StubServer s) {
        for (String row : ROWS) {
            s.userInfoKey(row, (c, u) -> clientRow(s.seed().getJSONArray(row)));
        }
        s.userInfoKey("motion_list", (c, u) -> s.seed().getJSONArray("motion_list"));
        s.userInfoKey("bag_list", (c, u) -> bagList(s, u));
        s.userInfoKey("wealth_level", (c, u) -> wealthLevel(s, u));
        s.userInfoKey("wealth_level_percent", (c, u) -> String.valueOf(wealthPercent(s, u)));
        s.userInfoKey("wealth_next_level_progress", (c, u) -> wealthPercent(s, u));
        s.userInfoKey("first_pay_status", (c, u) -> u.extra.getIntValue("recharge_count") == 0 ? 1 : 0);
        s.userInfoKey("first_pay_banner", (c, u) -> s.seed().getJSONObject("gift_rules").getString("first_pay_banner"));

        s.route("gift_log/create", this::create);
        s.route("gift_log/group", this::group);
        s.route("bag/use", this::bagUse);
        s.route("room/motion", this::motion);
        s.route("room/chat", this::chat);

        // The gifts' pictures, effect animations and sounds: plain placeholders (one colour, silence),
        // served under /file/<name>, and under /assets/<path> for the names "assets/<path>".
        JSONObject files = s.seed().getJSONObject("gift_files");
        for (String name : files.keySet()) {
            JSONObject f = files.getJSONObject(name);
            byte[] data;
            if (name.endsWith(".wav")) {
                data = silentWav(f.getIntValue("ms"));
            } else {
                int color = Integer.parseInt(f.getString("color").substring(1), 16);
                data = name.endsWith(".webp") ? animatedWebp(color, f.getIntValue("frame_ms")) : StubServer.png(48, color);
            }
            s.putFile(name, data);
            // a chat's gift effect fetches its sound from the file host (ChatGiftEffectView)
            if (name.startsWith("assets/")) s.putFile(name.substring("assets/".length()), data);
        }
    }

    // ---- catalogue ----

    private static JSONArray clientRow(JSONArray row) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < row.size(); i++) {
            JSONObject g = row.getJSONObject(i);
            JSONObject o = new JSONObject(true);
            for (String f : CLIENT_FIELDS) {
                if (g.containsKey(f)) o.put(f, g.get(f));
            }
            out.add(o);
        }
        return out;
    }

    /** The catalogue gift with this id and the row it is in, or null. */
    private static Object[] findGift(StubServer s, String id) {
        for (String row : ROWS) {
            JSONArray a = s.seed().getJSONArray(row);
            for (int i = 0; i < a.size(); i++) {
                if (a.getJSONObject(i).getString("id").equals(id)) return new Object[]{a.getJSONObject(i), row};
            }
        }
        return null;
    }

    // ---- levels ----

    /** What the user has sent, by the rooms' gift log. */
    private static long spent(StubServer s, User u) {
        long sum = 0;
        for (JSONObject g : RoomRoutes.giftLogs(s)) {
            if (g.getLongValue("from_uid") == u.uid) sum += g.getLongValue("coins");
        }
        return sum;
    }

    /** The wealth level: 1 and one more for every gift_rules.level_coins sent. */
    private static int wealthLevel(StubServer s, User u) {
        return 1 + (int) (spent(s, u) / s.seed().getJSONObject("gift_rules").getLongValue("level_coins"));
    }

    /** Progress to the next wealth level, 0..99. */
    private static int wealthPercent(StubServer s, User u) {
        long per = s.seed().getJSONObject("gift_rules").getLongValue("level_coins");
        return (int) (spent(s, u) % per * 100 / per);
    }

    // ---- bag ----

    /** The gifts of the bag, gift id to count (shared with the turntable and lucky bags). */
    private static JSONObject bagGifts(User u) {
        return WalletRoutes.extraObject(u, "bag");
    }

    /** The packs of the bag, pack gift id to count. */
    private static JSONObject bagPacks(User u) {
        return WalletRoutes.extraObject(u, "bag_packs");
    }

    /** Takes number from a count; a count that runs out goes. */
    private static void take(JSONObject counts, String id, int number) {
        int left = counts.getIntValue(id) - number;
        if (left > 0) counts.put(id, left);
        else counts.remove(id);
    }

    /** The bag's entries: each gift ("gift_<id>") and each pack ("pack_<id>") with its count. */
    private JSONArray bagList(StubServer s, User u) {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Object> e : bagGifts(u).entrySet()) {
            out.add(bagEntry(s, "gift", e.getKey(), ((Number) e.getValue()).intValue()));
        }
        for (Map.Entry<String, Object> e : bagPacks(u).entrySet()) {
            out.add(bagEntry(s, "pack", e.getKey(), ((Number) e.getValue()).intValue()));
        }
        return out;
    }

    private static JSONObject bagEntry(StubServer s, String type, String giftId, int number) {
        JSONObject gift = (JSONObject) findGift(s, giftId)[0];
        JSONObject item = new JSONObject(true);
        item.put("name", gift.getString("name"));
        item.put("filename", gift.getString("filename"));
        item.put("effect", gift.getString("bag_effect"));
        if ("pack".equals(type)) {
            JSONArray contents = new JSONArray();
            JSONArray packItems = gift.getJSONArray("pack_items");
            for (int j = 0; j < packItems.size(); j++) {
                JSONObject p = packItems.getJSONObject(j);
                JSONObject inner = (JSONObject) findGift(s, p.getString("gift_id"))[0];
                JSONObject row = new JSONObject(true);
                row.put("name", inner.getString("name"));
                row.put("filename", inner.getString("filename"));
                row.put("number", p.getIntValue("number"));
                contents.add(row);
            }
            item.put("item", contents);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", type + "_" + giftId);
        o.put("type", type);
        o.put("type_id", giftId);
        o.put("number", number);
        o.put("item", item);
        return o;
    }

    /** GET id ("pack_<id>"), number: opens packs of the bag; the gifts they hold go into the bag. */
    private JSONObject bagUse(Call c) {
        String id = c.param("id", "");
        int number = Math.max(1, c.intParam("number", 1));
        String packId = id.startsWith("pack_") ? id.substring(5) : "";
        JSONObject packs = bagPacks(c.me);
        if (packs.getIntValue(packId) < number) return c.error("bag_item_err", "背包里没有这个礼包");
        take(packs, packId, number);
        JSONArray items = ((JSONObject) findGift(c.server, packId)[0]).getJSONArray("pack_items");
        JSONObject gifts = bagGifts(c.me);
        for (int i = 0; i < items.size(); i++) {
            JSONObject p = items.getJSONObject(i);
            gifts.put(p.getString("gift_id"), gifts.getIntValue(p.getString("gift_id")) + p.getIntValue("number") * number);
        }
        JSONObject o = c.ok();
        JSONObject user = new JSONObject(true);
        user.put("coins", c.me.coins);
        o.put("user", user);
        o.put("action", "refresh");
        return o;
    }

    // ---- sending ----

    /**
     * GET gift_id, to_uid, roomid, number[, created_from=bag]: one send. A pack gift (pack "1") is
     * bought for oneself: its pack goes into the bag, to_uid is not used.
     */
    private JSONObject create(Call c) throws Exception {
        StubServer s = c.server;
        Object[] found = findGift(s, c.param("gift_id", ""));
        int number = c.intParam("number", 1);
        if (found == null || number < 1) return c.error("gift_err", "礼物不存在");
        JSONObject gift = (JSONObject) found[0];
        String row = (String) found[1];
        boolean fromBag = "bag".equals(c.param("created_from"));
        boolean pack = "1".equals(gift.getString("pack"));
        String roomId = c.param("roomid", "0");
        User to = pack ? c.me : s.userByUid(c.longParam("to_uid", 0));
        if (to == null) return c.error("no_user", "收礼用户不存在");
        if (!pack && to == c.me) return c.error("gift_self", "不能给自己送礼物");

        long cost = gift.getLongValue("price") * number;
        String msg = "";
        if (fromBag) {
            JSONObject gifts = bagGifts(c.me);
            if (gifts.getIntValue(gift.getString("id")) < number) return c.error("bag_item_err", "背包里的礼物数量不足");
            take(gifts, gift.getString("id"), number);
        } else {
            if (c.me.coins < cost) return c.error("coins_not_enough", "钻石不足，请先充值");
            c.me.coins -= cost;
        }

        JSONObject log = giftLog(c, gift, to, roomId, number);
        if (pack) {
            JSONObject packs = bagPacks(c.me);
            packs.put(gift.getString("id"), packs.getIntValue(gift.getString("id")) + number);
            msg = "礼包已放入背包";
        } else {
            receive(c, to, roomId, cost, log);
            if ("egg_list".equals(row) || "box_list".equals(row)) {
                draw(c, gift, "egg_list".equals(row), to, roomId, number, log);
            } else if ("luck_gift_list".equals(row)) {
                lucky(c, gift, to, roomId, number, cost, log);
            }
            RoomRoutes.push(s, Long.parseLong(roomId), "room_gift", log);
            // a gift outside rooms is a private one: it goes to the receiver's chat
            if ("0".equals(roomId)) MessageRoutes.push(s, to.uid, "chat_gift", log);
            if (gift.getIntValue("luxury") == 1) {
                JSONObject road = new JSONObject(true);
                road.put("nickname", c.me.nickname);
                road.put("to_nickname", to.nickname);
                road.put("gift_name", gift.getString("name"));
                road.put("gift_id", gift.getString("id"));
                road.put("gift_filename", gift.getString("filename"));
                road.put("room_id", roomId);
                pushAll(s, "room_road", road);
            }
        }
        JSONObject o = c.ok();
        o.put("coin_log", coinLog(c, msg));
        o.put("gift_log", log);
        return o;
    }

    /** GET gift_id, to_uid=a,b,..., roomid, number: the same gift to each user on the mic. */
    private JSONObject group(Call c) throws Exception {
        StubServer s = c.server;
        Object[] found = findGift(s, c.param("gift_id", ""));
        int number = c.intParam("number", 1);
        if (found == null || number < 1) return c.error("gift_err", "礼物不存在");
        JSONObject gift = (JSONObject) found[0];
        String roomId = c.param("roomid", "0");
        java.util.List<User> tos = new java.util.ArrayList<>();
        for (String uid : c.param("to_uid", "").split(",")) {
            User u = uid.trim().isEmpty() ? null : s.userByUid(Long.parseLong(uid.trim()));
            if (u != null && u != c.me) tos.add(u);
        }
        if (tos.isEmpty()) return c.error("no_user", "请选择收礼用户");
        long each = gift.getLongValue("price") * number;
        if (c.me.coins < each * tos.size()) return c.error("coins_not_enough", "钻石不足，请先充值");
        c.me.coins -= each * tos.size();
        JSONObject last = null;
        for (User to : tos) {
            last = giftLog(c, gift, to, roomId, number);
            receive(c, to, roomId, each, last);
            RoomRoutes.push(s, Long.parseLong(roomId), "room_gift", last);
        }
        JSONObject data = new JSONObject(true);
        data.putAll(last);
        data.put("gift_log", last);
        data.put("coin_log", coinLog(c, ""));
        JSONObject o = c.ok();
        o.put("data", data);
        return o;
    }

    private static JSONObject coinLog(Call c, String msg) {
        JSONObject coinLog = new JSONObject(true);
        coinLog.put("has_coins", c.me.coins);
        coinLog.put("send_time", System.currentTimeMillis());
        coinLog.put("msg", msg);
        return coinLog;
    }

    /** The gift log of one send: the gift, both users, the combo count and the sender's wealth. */
    private static JSONObject giftLog(Call c, JSONObject gift, User to, String roomId, int number) {
        StubServer s = c.server;
        long now = System.currentTimeMillis() / 1000;
        Map<String, long[]> combos = s.state("gift_combos", HashMap::new);
        String key = c.me.uid + ":" + to.uid + ":" + gift.getString("id");
        long[] combo = combos.get(key);
        int seq = combo != null && now - combo[1] <= COMBO_SECONDS ? (int) combo[0] + number : number;
        combos.put(key, new long[]{seq, now});

        JSONObject log = new JSONObject(true);
        log.put("roomid", Long.parseLong(roomId));
        log.put("from_uid", c.me.uid);
        log.put("from_nickname", c.me.nickname);
        log.put("from_avatar", c.me.avatar);
        log.put("to_uid", to.uid);
        log.put("to_nickname", to.nickname);
        log.put("to_avatar", to.avatar);
        log.put("gift_id", Long.parseLong(gift.getString("id")));
        log.put("gift_name", gift.getString("name"));
        log.put("gift_img", gift.getString("filename"));
        log.put("gift_price", gift.getLongValue("price"));
        log.put("number", number);
        log.put("seq", seq);
        log.put("created_at", now);
        log.put("pack", gift.getString("pack"));
        log.put("combo", gift.getIntValue("combo"));
        log.put("luxury", gift.getIntValue("luxury"));
        log.put("effect", gift.getString("effect") == null ? "" : gift.getString("effect"));
        log.put("effect_pic", gift.getString("effect_pic") == null ? "" : gift.getString("effect_pic"));
        log.put("effect_audio", gift.getString("effect_audio"));
        log.put("effect_length", gift.getLongValue("effect_length"));
        log.put("user_wealth_level", wealthLevel(s, c.me));
        log.put("user_wealth_level_percent", String.valueOf(wealthPercent(s, c.me)));
        return log;
    }

    /**
     * The recipient gets the coins as income, and the send goes into the rooms' gift log, from
     * which the recipient's live level and the room's takings (room_money: what its owner got) are
     * counted. A rise of the live level is posted to the room.
     */
    private static void receive(Call c, User to, String roomId, long coins, JSONObject log) throws Exception {
        StubServer s = c.server;
        int before = liveLevel(c, to);
        to.money += coins;
        JSONObject g = new JSONObject(true);
        g.put("from_uid", c.me.uid);
        g.put("to_uid", to.uid);
        g.put("room_id", Long.parseLong(roomId));
        g.put("coins", coins);
        g.put("time", System.currentTimeMillis());
        for (String k : new String[]{"gift_id", "gift_name", "gift_img", "number"}) g.put(k, log.get(k));
        RoomRoutes.giftLogs(s).add(g);
        // The recipient's inviter (and theirs) earn a share of this anchor income (seed invite.anchor_share, percent).
        JSONArray shares = s.seed().getJSONObject("invite").getJSONArray("anchor_share");
        User inviter = to;
        for (int i = 0; i < shares.size() && (inviter = s.userByUid(inviter.inviterUid)) != null; i++) {
            long amount = coins * shares.getLongValue(i) / 100;
            inviter.money += amount;
            s.<java.util.List<JSONObject>>state("invite_income", java.util.ArrayList::new).add(new JSONObject(true).fluentPut("uid", inviter.uid)
                    .fluentPut("from_uid", to.uid).fluentPut("type", 1).fluentPut("amount", amount).fluentPut("time", System.currentTimeMillis()));
        }
        log.put("user_wealth_level", wealthLevel(s, c.me));
        log.put("user_wealth_level_percent", String.valueOf(wealthPercent(s, c.me)));
        long owner = Long.parseLong(roomId);
        long roomMoney = 0;
        for (JSONObject e : RoomRoutes.giftLogs(s)) {
            if (e.getLongValue("to_uid") == owner) roomMoney += e.getLongValue("coins");
        }
        log.put("room_money", String.valueOf(roomMoney));
        int after = liveLevel(c, to);
        long per = s.seed().getJSONObject("room").getLongValue("live_level_coins");
        long got = 0;
        for (JSONObject e : RoomRoutes.giftLogs(s)) {
            if (e.getLongValue("to_uid") == to.uid) got += e.getLongValue("coins");
        }
        log.put("to_user_live_level", after);
        log.put("to_user_live_next_level", after + 1);
        log.put("to_user_live_level_percent", String.valueOf(got % per * 100 / per));
        if (after > before) {
            JSONObject up = new JSONObject(true);
            up.put("uid", to.uid);
            up.put("nickname", to.nickname);
            up.put("avatar", to.avatar);
            up.put("live_level", after);
            up.put("animation", s.seed().getJSONObject("gift_rules").getString("level_up_animation"));
            RoomRoutes.push(s, owner, "room_user_level_up", up);
        }
    }

    /** The live level as user/info gives it. */
    private static int liveLevel(Call c, User u) throws Exception {
        return ((Number) c.server.userInfoKey("live_level").value(c, u)).intValue();
    }

    /** A message to every room. */
    private static void pushAll(StubServer s, String type, JSONObject data) {
        for (Long room : RoomRoutes.rooms(s).keySet()) {
            RoomRoutes.push(s, room, type, data);
        }
    }

    /** An egg or box opened: each one gives the next gift of its prize list, into the bag. */
    private static void draw(Call c, JSONObject egg, boolean isEgg, User to, String roomId, int number, JSONObject log) {
        StubServer s = c.server;
        JSONArray prizes = egg.getJSONArray("prizes");
        for (int i = 0; i < number; i++) {
            long n = c.me.extra.getLongValue("egg_count");
            c.me.extra.put("egg_count", n + 1);
            String prizeId = prizes.getString((int) (n % prizes.size()));
            if ("firework".equals(prizeId)) {
                firework(c, roomId);
                continue;
            }
            JSONObject prize = (JSONObject) findGift(s, prizeId)[0];
            JSONObject gifts = bagGifts(c.me);
            gifts.put(prize.getString("id"), gifts.getIntValue(prize.getString("id")) + 1);
            JSONObject m = new JSONObject(true);
            m.put("type", isEgg ? "egg_draw_log" : "box_draw_log");
            m.put("draw_effect", "banner");
            m.put("roomid", Long.parseLong(roomId));
            m.put("uid", c.me.uid);
            m.put("user_nickname", c.me.nickname);
            m.put("user_avatar", c.me.avatar);
            m.put("user_wealth_level", wealthLevel(s, c.me));
            m.put("to_uid", to.uid);
            m.put("to_user_nickname", to.nickname);
            m.put("egg_id", Integer.parseInt(egg.getString("id")));
            m.put("gift_id", prize.getString("id"));
            m.put("gift_name", prize.getString("name"));
            m.put("gift_filename", prize.getString("filename"));
            m.put("gift_number", "1");
            m.put("show_text", prize.getString("name"));
            RoomRoutes.push(s, Long.parseLong(roomId), "room_sys_msg", m);
        }
        log.put(isEgg ? "egg" : "box", true);
    }

    /**
     * The firework prize of a draw (gift_rules.firework): the drawer gets its special coins, everyone
     * else in the room its common coins, and the room hears who got what.
     */
    private static void firework(Call c, String roomId) {
        StubServer s = c.server;
        JSONObject rule = s.seed().getJSONObject("gift_rules").getJSONObject("firework");
        RoomRoutes.Room room = RoomRoutes.rooms(s).get(Long.parseLong(roomId));
        c.me.coins += rule.getLongValue("special_coins");
        JSONArray common = new JSONArray();
        for (Long uid : room == null ? new java.util.ArrayList<Long>() : room.audience) {
            User u = s.userByUid(uid);
            if (u == c.me) continue;
            u.coins += rule.getLongValue("common_coin");
            common.add(uid);
        }
        JSONObject m = new JSONObject(true);
        m.put("special", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("uid", c.me.uid)
                .fluentPut("coins", rule.getLongValue("special_coins"))));
        m.put("common_uid", common);
        m.put("common_coin", rule.getLongValue("common_coin"));
        m.put("user", new JSONObject(true).fluentPut("nickname", c.me.nickname).fluentPut("uid", c.me.uid));
        RoomRoutes.push(s, Long.parseLong(roomId), "room_firework_data", m);
    }

    /**
     * A lucky gift: every gift_rules.luck_every-th one of a user wins luck_multiple times its cost
     * back. A win of at least grand_prize_coins is also a grand prize, shown in every room.
     */
    private static void lucky(Call c, JSONObject gift, User to, String roomId, int number, long cost, JSONObject log) {
        StubServer s = c.server;
        JSONObject rules = s.seed().getJSONObject("gift_rules");
        long n = c.me.extra.getLongValue("luck_count") + 1;
        c.me.extra.put("luck_count", n);
        if (n % rules.getIntValue("luck_every") != 0) return;
        int multiple = rules.getIntValue("luck_multiple");
        long win = cost * multiple;
        c.me.coins += win;
        log.put("win_coin", win);
        log.put("multiple", "x" + multiple);
        JSONObject m = new JSONObject(true);
        m.put("nickname", c.me.nickname);
        m.put("avatar", c.me.avatar);
        m.put("gift_name", gift.getString("name"));
        m.put("gift_filename", gift.getString("filename"));
        m.put("multiple", "x" + multiple);
        RoomRoutes.push(s, Long.parseLong(roomId), "room_multiple", m);
        if (win >= rules.getLongValue("grand_prize_coins")) {
            User owner = s.userByUid(Long.parseLong(roomId));
            JSONObject g = new JSONObject(true);
            g.put("roomid", Long.parseLong(roomId));
            g.put("from_uid", c.me.uid);
            g.put("from_nickname", c.me.nickname);
            g.put("to_nickname", owner == null ? to.nickname : owner.nickname);
            g.put("win_coin", win);
            g.put("show_more_than_level", 0);
            pushAll(s, "room_grand_prize", g);
        }
    }

    // ---- motions ----

    /** GET id, roomid: a motion sent to the room. */
    private JSONObject motion(Call c) {
        JSONArray motions = c.server.seed().getJSONArray("motion_list");
        for (int i = 0; i < motions.size(); i++) {
            JSONObject m = motions.getJSONObject(i);
            if (m.getString("id").equals(c.param("id"))) {
                JSONObject msg = new JSONObject(true);
                msg.put("uid", c.me.uid);
                msg.put("nickname", c.me.nickname);
                msg.put("avatar", c.me.avatar);
                msg.put("motion", m);
                RoomRoutes.push(c.server, c.longParam("roomid", 0), "room_motion", msg);
                return c.ok();
            }
        }
        return c.error("motion_err", "动作不存在");
    }

    /**
     * GET roomid, content, fly: a chat line. fly 0 (room bullet), 1 (broadcast bullet, to every
     * room) or 2 (speaker) uses one bag gift of that effect; -1 is a plain line.
     */
    private JSONObject chat(Call c) {
        String content = c.param("content", "").trim();
        if (content.isEmpty()) return c.error("content_err", "请输入内容");
        int fly = c.intParam("fly", -1);
        if (fly >= 0) {
            String effect = fly == 0 ? "room_bullet" : fly == 1 ? "broadcast_bullet" : "speaker";
            JSONObject gifts = bagGifts(c.me);
            String used = null;
            for (String id : gifts.keySet()) {
                Object[] found = findGift(c.server, id);
                if (found != null && effect.equals(((JSONObject) found[0]).getString("bag_effect"))) used = id;
            }
            if (used == null) return c.error("bag_item_err", "背包里没有可用的道具");
            take(gifts, used, 1);
        }
        JSONObject line = new JSONObject(true);
        line.put("type", "room_chat");
        line.put("uid", c.me.uid);
        line.put("senderName", c.me.nickname);
        line.put("content", content);
        if (fly == 1) {
            pushAll(c.server, "room_chat", line);
        } else {
            if (fly == 2) RoomRoutes.horn(c.server, c.longParam("roomid", 0), c.me, content);
            RoomRoutes.push(c.server, c.longParam("roomid", 0), "room_chat", line);
        }
        return c.ok();
    }

    // ---- placeholder files ----

    /** A 1×1 animated WebP of two lossless frames (the colour, then white), each frameMs long. */
    static byte[] animatedWebp(int rgb, int frameMs) {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        chunk(body, "VP8X", new byte[]{0x12, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        chunk(body, "ANIM", new byte[]{0, 0, 0, 0, 0, 0});
        for (int color : new int[]{rgb, 0xFFFFFF}) {
            java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
            frame.write(new byte[12], 0, 12); // x, y, width-1, height-1: all 0
            frame.write(frameMs & 0xFF);
            frame.write(frameMs >> 8 & 0xFF);
            frame.write(frameMs >> 16 & 0xFF);
            frame.write(0x02); // no blending
            java.io.ByteArrayOutputStream vp8l = new java.io.ByteArrayOutputStream();
            chunk(vp8l, "VP8L", vp8lPixel(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF));
            frame.write(vp8l.toByteArray(), 0, vp8l.size());
            chunk(body, "ANMF", frame.toByteArray());
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = body.toByteArray();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 4 + b.length, 4);
        out.write('W'); out.write('E'); out.write('B'); out.write('P');
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /**
     * A lossless 1×1 picture: the header, no transforms, no colour cache, then five prefix codes of
     * one symbol each (green, red, blue, alpha, distance), so the pixel takes no bits.
     */
    private static byte[] vp8lPixel(int r, int g, int b) {
        long bits = 0;
        int n = 0;
        int[][] fields = {{0, 14}, {0, 14}, {1, 1}, {0, 3}, {0, 1}, {0, 1}, {0, 1},
                {1, 1}, {0, 1}, {1, 1}, {g, 8}, {1, 1}, {0, 1}, {1, 1}, {r, 8},
                {1, 1}, {0, 1}, {1, 1}, {b, 8}, {1, 1}, {0, 1}, {1, 1}, {0xFF, 8},
                {1, 1}, {0, 1}, {0, 1}, {0, 1}};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0x2F);
        java.math.BigInteger acc = java.math.BigInteger.ZERO;
        for (int[] f : fields) {
            acc = acc.or(java.math.BigInteger.valueOf(f[0] & ((1L << f[1]) - 1)).shiftLeft(n));
            n += f[1];
        }
        for (int i = 0; i < (n + 7) / 8; i++) {
            out.write(acc.shiftRight(8 * i).intValue() & 0xFF);
        }
        return out.toByteArray();
    }

    /** A silent 8-bit mono WAV of ms milliseconds. */
    static byte[] silentWav(int ms) {
        int rate = 8000;
        int n = rate * ms / 1000;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, 36 + n, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write(0x80);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String tag, byte[] data) {
        out.write(tag.getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, data.length, 4);
        out.write(data, 0, data.length);
        if (data.length % 2 == 1) out.write(0);
    }

    private static void le(java.io.ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((int) (v >> (8 * i)) & 0xFF);
    }
}
