// Stand-in for the app's backend: wallet, invites and games (recharge orders, exchange, invites, turntable and lucky bags, system notices, share).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Diamonds are User.coins, beans User.money. Orders are recorded unpaid: no payment reaches this
 * server. Per-user state in User.extra: "follows" (users followed), "bag" (gift id to count won),
 * "turntable_log" (draws, newest last), "bag_opened" (openings per bag), "notices" (notices to the user).
 * Invite income is read from the area state "invite_income", which GiftRoutes pays the inviters' shares of anchor income into.
 */
public class WalletRoutes implements Routes {
    private static final int PAGE = 10;

    @Override
    public void register(StubServer s) {
        s.userInfoKey("money", (c, u) -> u.money);
        s.userInfoKey("pay_index", (c, u) -> payIndex(c));
        s.userInfoKey("pay_to_user_info", (c, u) -> null);
        s.userInfoKey("open_to_exchange", (c, u) -> c.server.seed().getJSONObject("money_exchange").getIntValue("open_to_exchange"));
        s.userInfoKey("money_exchange_data", (c, u) -> {
            JSONObject o = new JSONObject(true);
            o.put("list", c.server.seed().getJSONObject("money_exchange").getJSONArray("list"));
            return o;
        });
        s.userInfoKey("fav_list", (c, u) -> page(c, favs(c, u)));
        s.userInfoKey("follow_list", (c, u) -> page(c, fans(c, u)));
        s.userInfoKey("friend_list", (c, u) -> page(c, visitors(c, u)));
        s.route("order/create", this::createOrder);
        s.route("pay/exchange", this::exchange);
        s.userInfoKey("detail_list", this::detailList);

        s.userInfoKey("invite_banner_url", (c, u) -> c.server.url() + "/page/invite");
        s.userInfoKey("inviter_num", (c, u) -> invitees(c, u).size());
        s.userInfoKey("inviter_lv2_num", (c, u) -> invitees2(c, u).size());
        s.userInfoKey("inviter_data", this::inviterData);
        s.userInfoKey("invite_rule", (c, u) -> c.server.seed().getJSONObject("invite").getJSONObject("rule"));
        s.userInfoKey("invite_lv0_list", (c, u) -> {
            JSONArray a = new JSONArray();
            User inviter = c.server.userByUid(u.inviterUid);
            if (inviter != null) a.add(apprentice(c, inviter));
            return a;
        });
        s.userInfoKey("invite_list", (c, u) -> apprentices(c, page(c, invitees(c, u))));
        s.userInfoKey("invite_lv2_list", (c, u) -> apprentices(c, page(c, invitees2(c, u))));
        s.userInfoKey("share_info", this::shareInfo);
        s.userSetKey("inviter", this::userSet);
        s.route("invite/detail", this::inviteDetail);

        s.userInfoKey("lucky_bag_data", (c, u) -> luckyBags(c));
        s.userInfoKey("turnplate_rule_url", (c, u) -> c.server.url() + "/page/turnplate_rule");
        s.route("lucky_bag/open", this::openLuckyBag);
        s.route("turntable/log", this::turntableLog);

        s.userInfoKey("sys_notice_list", (c, u) -> page(c, notices(c, u)));
    }

    // ---- recharge and exchange ----

    private JSONObject payIndex(Call c) {
        JSONObject seed = c.server.seed().getJSONObject("pay_index");
        JSONObject o = new JSONObject(true);
        o.put("payList", seed.getJSONArray("pay_list"));
        o.put("goodsList", seed.getJSONArray("goods_list"));
        return o;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; i < a.size(); i++) {
            if (a.getJSONObject(i).getString(key).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }

    /** POST pay_id, goods_id[, to_uid]: records an unpaid order and answers what the pay SDK needs. */
    private JSONObject createOrder(Call c) {
        JSONObject seed = c.server.seed().getJSONObject("pay_index");
        JSONObject pay = find(seed.getJSONArray("pay_list"), "id", c.param("pay_id", ""));
        JSONObject goods = find(seed.getJSONArray("goods_list"), "name", c.param("goods_id", ""));
        if (pay == null || goods == null) return c.error("order_err", "请选择充值金额和支付方式");
        User to = c.me;
        if (!c.param("to_uid", "").isEmpty()) {
            to = c.server.userByUid(c.longParam("to_uid", 0));
            if (to == null) return c.error("no_user", "用户不存在");
        }
        List<JSONObject> orders = c.server.state("orders", ArrayList::new);
        String orderId = "R" + System.currentTimeMillis() + c.server.randomString("0123456789", 4);
        JSONObject order = new JSONObject(true);
        order.put("order_id", orderId);
        order.put("uid", c.me.uid);
        order.put("to_uid", to.uid);
        order.put("pay_id", pay.getString("id"));
        order.put("goods_id", goods.getString("name"));
        order.put("coins", goods.getString("money"));
        order.put("price", goods.getString("price"));
        order.put("status", "unpaid");
        order.put("time", System.currentTimeMillis());
        orders.add(order);
        JSONObject o = c.ok();
        o.put("order_id", orderId);
        if (pay.getIntValue("type") == 2) {
            // The Alipay SDK expects a complete order string signed with the merchant's key. This
            // string carries only the trade number, amount and subject, with no signature, so the
            // SDK cannot complete a payment with it.
            o.put("alipay", "out_trade_no=" + orderId + "&total_amount=" + goods.getString("price") + "&subject=" + goods.getString("money"));
        } else {
            JSONObject w = new JSONObject(true);
            String nonce = c.server.randomString("0123456789abcdef", 16);
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            w.put("appId", "WE_CHAT_PAY_APP_ID_PLACEHOLDER");
            w.put("partnerId", "stub");
            w.put("prepayId", orderId);
            w.put("package_", "Sign=WXPay");
            w.put("nonceStr", nonce);
            w.put("timestamp", time);
            // WeChat Pay checks sign against a digest of the request fields made with the
            // merchant's key. This value is only the hex of a Java String hashCode over the order
            // id, nonce and time, so WeChat would reject it.
            w.put("sign", Integer.toHexString((orderId + nonce + time).hashCode()));
            o.put("wechat", w);
        }
        return o;
    }

    /** GET money, row=money[, to_uid]: beans of an option become its diamonds, for the caller or to_uid. */
    private JSONObject exchange(Call c) {
        JSONObject option = find(c.server.seed().getJSONObject("money_exchange").getJSONArray("list"), "money", c.param("money", ""));
        if (option == null) return c.error("exchange_err", "请选择兑换金额");
        User to = c.me;
        if (!c.param("to_uid", "").isEmpty()) {
            to = c.server.userByUid(c.longParam("to_uid", 0));
            if (to == null) return c.error("no_user", "用户不存在");
        }
        long money = option.getLongValue("money");
        if (c.me.money < money) return c.error("money_not_enough", "兰豆不足");
        c.me.money -= money;
        to.coins += option.getLongValue("coin");
        c.server.<List<JSONObject>>state("exchanges", ArrayList::new).add(new JSONObject(true).fluentPut("uid", c.me.uid).fluentPut("to_uid", to.uid)
                .fluentPut("money", money).fluentPut("coin", option.getLongValue("coin")).fluentPut("time", System.currentTimeMillis()));
        notice(to, "兑换到账", "你获得了 " + option.getString("coin") + " 钻石");
        return c.ok();
    }

    /**
     * detail_type=ormosia_type: u's beans in and out (gifts received, withdrawals, exchanges); diamond_type: u's
     * diamonds (recharge orders with their state, exchanges from beans). Rows {title, amount, time (ms)}, newest first.
     * Exchanges are the area state "exchanges" ({uid, to_uid, money, coin, time}); withdrawals are the Me area's.
     */
    private JSONArray detailList(Call c, User u) {
        List<JSONObject> rows = new ArrayList<>();
        if ("diamond_type".equals(c.param("detail_type"))) {
            for (JSONObject o : c.server.<List<JSONObject>>state("orders", ArrayList::new)) {
                if (o.getLongValue("uid") == u.uid) rows.add(detailRow("充值" + o.getString("coins") + "钻石（" + ("unpaid".equals(o.getString("status")) ? "未支付" : "已支付") + "）",
                        "+" + o.getString("coins"), o.getLongValue("time")));
            }
            for (JSONObject e : c.server.<List<JSONObject>>state("exchanges", ArrayList::new)) {
                if (e.getLongValue("to_uid") == u.uid) rows.add(detailRow("兰豆兑换", "+" + e.getLongValue("coin"), e.getLongValue("time")));
            }
        } else {
            for (JSONObject g : RoomRoutes.giftLogs(c.server)) {
                if (g.getLongValue("to_uid") == u.uid) rows.add(detailRow("收到礼物 " + g.getString("gift_name") + "x" + g.getString("number"), "+" + g.getLongValue("coins"), g.getLongValue("time")));
            }
            for (JSONObject w : c.server.<List<JSONObject>>state("withdrawals", ArrayList::new)) {
                if (w.getLongValue("uid") == u.uid) rows.add(detailRow("提现", "-" + w.getLongValue("money"), w.getLongValue("time")));
            }
            for (JSONObject e : c.server.<List<JSONObject>>state("exchanges", ArrayList::new)) {
                if (e.getLongValue("uid") == u.uid) rows.add(detailRow("兑换钻石", "-" + e.getLongValue("money"), e.getLongValue("time")));
            }
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        return new JSONArray(new ArrayList<>(rows));
    }

    private static JSONObject detailRow(String title, String amount, long time) {
        return new JSONObject(true).fluentPut("title", title).fluentPut("amount", amount).fluentPut("time", time);
    }

    /** The users u follows, as list rows. */
    private List<JSONObject> favs(Call c, User u) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray uids = u.extra.getJSONArray("follows");
        for (int i = 0; uids != null && i < uids.size(); i++) {
            User f = c.server.userByUid(uids.getLongValue(i));
            if (f != null) rows.add(row(f));
        }
        return rows;
    }

    /** The users who follow u, as list rows. */
    private List<JSONObject> fans(Call c, User u) {
        List<JSONObject> rows = new ArrayList<>();
        for (User f : c.server.users()) {
            JSONArray follows = f.extra.getJSONArray("follows");
            if (follows != null && follows.contains(u.uid)) rows.add(row(f));
        }
        return rows;
    }

    /** The users who opened u's homepage ("visitors": {uid, time}, latest last), latest first, with the time. */
    private List<JSONObject> visitors(Call c, User u) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray visits = extraArray(u, "visitors");
        for (int i = visits.size() - 1; i >= 0; i--) {
            User f = c.server.userByUid(visits.getJSONObject(i).getLongValue("uid"));
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(visits.getJSONObject(i).getLongValue("time")));
            if (f != null) rows.add(row(f).fluentPut("viewed_at", time));
        }
        return rows;
    }

    private static JSONObject row(User f) {
        JSONObject r = new JSONObject(true);
        r.put("id", String.valueOf(f.uid));
        r.put("uid", String.valueOf(f.uid));
        r.put("avatar", f.avatar);
        r.put("nickname", f.nickname);
        r.put("gender", f.gender);
        return r;
    }

    // ---- invites ----

    private static List<User> invitees(Call c, User u) {
        List<User> out = new ArrayList<>();
        for (User x : c.server.users()) if (x.inviterUid == u.uid && x.uid != u.uid) out.add(x);
        return out;
    }

    private static List<User> invitees2(Call c, User u) {
        List<User> out = new ArrayList<>();
        for (User x : invitees(c, u)) out.addAll(invitees(c, x));
        return out;
    }

    private static JSONObject apprentice(Call c, User x) {
        JSONObject a = new JSONObject(true);
        a.put("nickname", x.nickname);
        a.put("avatar", x.avatar);
        a.put("uid", x.uid);
        a.put("inviter_num", invitees(c, x).size());
        a.put("inviter_team_num", invitees(c, x).size() + invitees2(c, x).size());
        return a;
    }

    private static JSONArray apprentices(Call c, List<?> users) {
        JSONArray a = new JSONArray();
        for (Object x : users) a.add(apprentice(c, (User) x));
        return a;
    }

    /** Earnings of u from the income log: all of them and yesterday's, the level reached and what the next needs. */
    private Object inviterData(Call c, User u) {
        long sum = 0, yesterday = 0;
        String day = day(System.currentTimeMillis() - 86_400_000L);
        for (JSONObject e : income(c)) {
            if (e.getLongValue("uid") != u.uid) continue;
            sum += e.getLongValue("amount");
            if (day.equals(day(e.getLongValue("time")))) yesterday += e.getLongValue("amount");
        }
        int num = invitees(c, u).size();
        JSONArray levels = c.server.seed().getJSONObject("invite").getJSONArray("levels");
        int level = 0;
        String next = "";
        for (int i = 0; i < levels.size(); i++) {
            int need = levels.getIntValue(i);
            if (num >= need) {
                level = i;
            } else {
                next = "再邀请" + (need - num) + "位好友升级到LV" + i;
                break;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("sum_money", sum);
        o.put("yesterday_money", yesterday);
        o.put("invite_level", level);
        o.put("next_level_text", next);
        return o;
    }

    private static List<JSONObject> income(Call c) {
        return c.server.state("invite_income", ArrayList::new);
    }

    /** GET type (1 anchor, 2 recharge), time (all, yesterday), page: the caller's invite income rows. */
    private JSONObject inviteDetail(Call c) {
        int type = c.intParam("type", 1);
        boolean yesterday = "yesterday".equals(c.param("time"));
        String day = day(System.currentTimeMillis() - 86_400_000L);
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> log = income(c);
        for (int i = log.size() - 1; i >= 0; i--) {
            JSONObject e = log.get(i);
            if (e.getLongValue("uid") != c.me.uid || e.getIntValue("type") != type) continue;
            if (yesterday && !day.equals(day(e.getLongValue("time")))) continue;
            User from = c.server.userByUid(e.getLongValue("from_uid"));
            if (from == null) continue;
            JSONObject r = new JSONObject(true);
            r.put("sub_member_text", from.inviterUid == c.me.uid ? "好友" : "好友的好友");
            r.put("created_at_text", day(e.getLongValue("time")));
            r.put("custom_text", "<font color='#FF4F8B'>+" + e.getLongValue("amount") + "</font>");
            JSONObject info = new JSONObject(true);
            info.put("nickname", from.nickname);
            info.put("avatar", from.avatar);
            info.put("id", from.uid);
            r.put("user_info", info);
            rows.add(r);
        }
        JSONObject o = c.ok();
        o.put("list", page(c, rows));
        return o;
    }

    /** POST key=inviter, value=invite code: binds the caller to the code's owner, once. */
    private JSONObject userSet(Call c) {
        if (!"inviter".equals(c.param("key"))) return c.error("key_err", "不支持的设置");
        User inviter = c.server.userByInviteCode(c.param("value", "").trim());
        if (inviter == null || inviter == c.me) return c.error("invite_code_err", "邀请码无效");
        if (c.me.inviterUid != 0) return c.error("inviter_exists", "已绑定邀请人");
        for (User x = inviter; x != null && x.inviterUid != 0; x = c.server.userByUid(x.inviterUid)) {
            if (x.inviterUid == c.me.uid) return c.error("invite_code_err", "不能绑定自己邀请的好友");
        }
        c.me.inviterUid = inviter.uid;
        notice(inviter, "新的好友", c.me.nickname + " 填写了你的邀请码");
        return c.ok();
    }

    /** share_info of the caller (type=invite) or of the user that uid= names. */
    private Object shareInfo(Call c, User u) {
        JSONObject seed = c.server.seed().getJSONObject("invite").getJSONObject("share");
        String link = c.server.url() + "/page/invite?code=" + u.inviteCode;
        JSONObject o = new JSONObject(true);
        o.put("link", link);
        o.put("url", link);
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("background", seed.getString("background"));
        o.put("title", seed.getString("title"));
        o.put("desc", seed.getString("desc") + u.inviteCode);
        return o;
    }

    // ---- turntable and lucky bags ----

    /**
     * The bags, each in both shapes the app reads: flat (lucky bag) and giftList/bigGift (turntable).
     * Objects the app builds into Kotlin data classes carry the property names as keys.
     */
    private JSONArray luckyBags(Call c) {
        JSONArray out = new JSONArray();
        JSONArray bags = c.server.seed().getJSONArray("lucky_bags");
        for (int i = 0; i < bags.size(); i++) {
            JSONObject b = bags.getJSONObject(i);
            JSONObject flat = new JSONObject(true);
            for (String k : new String[]{"id", "name", "price", "img", "img_webp", "img_static"}) flat.put(k, b.getString(k));
            JSONArray prizes = new JSONArray();
            JSONObject big = null;
            for (int j = 0; j < b.getJSONArray("prize").size(); j++) {
                JSONObject p = b.getJSONArray("prize").getJSONObject(j);
                JSONObject q = new JSONObject(true);
                q.put("giftId", p.getString("gift_id"));
                q.put("name", p.getString("name"));
                q.put("img", p.getString("img"));
                q.put("price", p.getString("price"));
                prizes.add(q);
                if (big == null || p.getLongValue("price") > big.getLongValue("price")) big = q;
            }
            flat.put("prize", prizes);
            // A copy, not the same objects again: fastjson writes a repeated object as a "$ref".
            JSONObject giftList = JSONObject.parseObject(flat.toJSONString(), Feature.OrderedField);
            flat.put("giftList", giftList);
            JSONObject bigGift = new JSONObject(true);
            bigGift.put("name", big.getString("name"));
            bigGift.put("img", big.getString("img"));
            bigGift.put("price", big.getString("price"));
            bigGift.put("progressNum", progress(c, c.me, b.getString("id")));
            flat.put("bigGift", bigGift);
            out.add(flat);
        }
        return out;
    }

    /** How far the user's openings of a bag are towards the next 100. */
    private static float progress(Call c, User u, String bagId) {
        JSONObject opened = u.extra.getJSONObject("bag_opened");
        return opened == null ? 0f : (opened.getIntValue(bagId) % 100) / 100f;
    }

    /** POST bag_id, open_num: costs price * open_num diamonds, draws that many prizes by weight, puts them in the bag. */
    private JSONObject openLuckyBag(Call c) {
        JSONObject bag = find(c.server.seed().getJSONArray("lucky_bags"), "id", c.param("bag_id", ""));
        int num = c.intParam("open_num", 0);
        if (bag == null || num <= 0 || num > 100) return c.error("open_err", "请选择礼盒和数量");
        long cost = bag.getLongValue("price") * num;
        User me = c.me;
        if (me.coins < cost) return c.error("coins_not_enough", "钻石不足，请先充值");
        me.coins -= cost;
        JSONArray prizes = bag.getJSONArray("prize");
        int total = 0;
        for (int i = 0; i < prizes.size(); i++) total += prizes.getJSONObject(i).getIntValue("weight");
        Map<String, Integer> won = new LinkedHashMap<>();
        for (int n = 0; n < num; n++) {
            int r = c.server.random.nextInt(total);
            for (int i = 0; i < prizes.size(); i++) {
                r -= prizes.getJSONObject(i).getIntValue("weight");
                if (r < 0) {
                    won.merge(prizes.getJSONObject(i).getString("gift_id"), 1, Integer::sum);
                    break;
                }
            }
        }
        JSONObject owned = extraObject(me, "bag");
        JSONObject opened = extraObject(me, "bag_opened");
        opened.put(bag.getString("id"), opened.getIntValue(bag.getString("id")) + num);
        JSONArray list = new JSONArray();
        JSONArray logGifts = new JSONArray();
        for (Map.Entry<String, Integer> w : won.entrySet()) {
            JSONObject p = find(prizes, "gift_id", w.getKey());
            owned.put(w.getKey(), owned.getIntValue(w.getKey()) + w.getValue());
            JSONObject row = new JSONObject(true);
            row.put("giftId", w.getKey());
            row.put("giftName", p.getString("name"));
            row.put("giftNum", w.getValue());
            row.put("giftPrice", p.getString("price"));
            row.put("img", p.getString("img"));
            list.add(row);
            JSONObject g = new JSONObject(true);
            g.put("giftName", p.getString("name"));
            g.put("giftNum", String.valueOf(w.getValue()));
            logGifts.add(g);
        }
        JSONObject entry = new JSONObject(true);
        entry.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        entry.put("bagId", bag.getString("id"));
        entry.put("num", num);
        entry.put("bagName", bag.getString("name"));
        entry.put("giftList", logGifts);
        extraArray(me, "turntable_log").add(entry);
        JSONObject o = c.ok();
        o.put("list", list);
        o.put("progressNum", progress(c, me, bag.getString("id")));
        o.put("coins", String.valueOf(me.coins));
        return o;
    }

    /** GET page: the caller's draws, newest first, 10 a page. */
    private JSONObject turntableLog(Call c) {
        JSONArray log = extraArray(c.me, "turntable_log");
        List<Object> newest = new ArrayList<>(log);
        java.util.Collections.reverse(newest);
        int count = newest.size();
        int totalPage = Math.max(1, (count + PAGE - 1) / PAGE);
        int now = Math.max(1, c.intParam("page", 1));
        JSONObject page = new JSONObject(true);
        page.put("count", count);
        page.put("totalPage", totalPage);
        page.put("nowPage", now);
        page.put("nextPage", Math.min(now + 1, totalPage));
        JSONObject o = c.ok();
        o.put("page", page);
        o.put("lists", new JSONArray(newest.subList(Math.min(count, (now - 1) * PAGE), Math.min(count, now * PAGE))));
        return o;
    }

    // ---- system notices ----

    /** The announcements of the seed and the notices to this user, newest first. */
    private List<JSONObject> notices(Call c, User u) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray own = extraArray(u, "notices");
        for (int i = own.size() - 1; i >= 0; i--) out.add(own.getJSONObject(i));
        JSONArray seed = c.server.seed().getJSONArray("sys_notices");
        for (int i = 0; i < seed.size(); i++) out.add(seed.getJSONObject(i));
        return out;
    }

    private static void notice(User u, String title, String content) {
        JSONArray own = extraArray(u, "notices");
        JSONObject n = new JSONObject(true);
        n.put("id", "u" + u.uid + "_" + (own.size() + 1));
        n.put("title", title);
        n.put("type_id", "1");
        n.put("content", content);
        n.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        own.add(n);
    }

    // ---- helpers ----

    /** The page= page of the rows, PAGE a page. */
    private static List<?> page(Call c, List<?> rows) {
        int p = Math.max(1, c.intParam("page", 1));
        int from = Math.min(rows.size(), (p - 1) * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    /** The user's JSONObject under key in their extra, made there when missing. */
    static JSONObject extraObject(User u, String key) {
        JSONObject o = u.extra.getJSONObject(key);
        if (o == null) u.extra.put(key, o = new JSONObject(true));
        return o;
    }

    private static JSONArray extraArray(User u, String key) {
        JSONArray a = u.extra.getJSONArray(key);
        if (a == null) u.extra.put(key, a = new JSONArray());
        return a;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
