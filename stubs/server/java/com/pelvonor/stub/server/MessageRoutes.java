// Stand-in for the app's backend: messages between users (private texts and gifts), online notices to followers,
// video-call offers, and each user's message channel.
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State: "user_im" (each user's undelivered messages), "video_offers" (callee uid -> caller uid of an open offer),
 * "video_offer_ends" (callee uid -> when that offer's display time ends, ms) and "video_calls" (JSONObjects
 * {from_uid, to_uid, created_in, answer}: the calls started). im/user_poll gives the caller's messages after a
 * sequence number and drops those before it (the channel has them). A private gift (gift_log/create without a room)
 * goes to its receiver's channel as "chat_gift", a greeting (chat/say_hi, chat/click_hi) as "chat_text".
 */
public class MessageRoutes implements Routes {

    /** Every user's messages waiting for delivery. */
    static class Inbox {
        long seq;
        final Map<Long, List<JSONObject>> messages = new HashMap<>();
    }

    @Override
    public void register(StubServer s) {
        s.route("im/user_poll", this::poll);
        s.route("chat/send", this::send);
        s.route("video_chat/call", this::call);
    }

    /** Sends a message to the user's channel. */
    public static void push(StubServer s, long uid, String type, Object data) {
        Inbox in = s.state("user_im", Inbox::new);
        JSONObject m = new JSONObject(true);
        m.put("seq", ++in.seq);
        m.put("type", type);
        m.put("data", JSONObject.toJSONString(data));
        in.messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
    }

    /** The user has logged in: each follower gets an online notice. */
    public static void online(StubServer s, User u) {
        JSONObject notice = new JSONObject(true);
        notice.put("created_at_ms", System.currentTimeMillis());
        notice.put("user_list", new JSONArray().fluentAdd(face(u)));
        for (User f : s.users()) {
            JSONArray follows = f.extra.getJSONArray("follows");
            if (follows != null && follows.contains(u.uid)) push(s, f.uid, "online_notice", notice);
        }
    }

    private static JSONObject face(User u) {
        return new JSONObject(true).fluentPut("id", String.valueOf(u.uid)).fluentPut("nickname", u.nickname).fluentPut("avatar", u.avatar);
    }

    private static User to(Call c) {
        User to = c.server.userByUid(c.longParam("to_uid", 0));
        if (to == null || to == c.me) throw c.fail("no_user", "用户不存在");
        return to;
    }

    /** after: the caller's messages after it ({"list":[{seq, type, data}], "last"}). */
    private JSONObject poll(Call c) {
        Inbox in = c.server.state("user_im", Inbox::new);
        long after = c.longParam("after", 0);
        List<JSONObject> mine = in.messages.computeIfAbsent(c.me.uid, k -> new ArrayList<>());
        mine.removeIf(m -> m.getLongValue("seq") <= after);
        JSONObject o = c.ok();
        o.put("list", new JSONArray(new ArrayList<>(mine)));
        o.put("last", mine.isEmpty() ? after : mine.get(mine.size() - 1).getLongValue("seq"));
        return o;
    }

    /** to_uid, text: a private text message. */
    private JSONObject send(Call c) {
        User to = to(c);
        String text = c.param("text", "").trim();
        if (text.isEmpty()) return c.error("empty_msg", "消息不能为空");
        JSONObject o = c.ok();
        o.put("msg", sendText(c.server, c.me, to.uid, text));
        return o;
    }

    /** Pushes a chat text from the user to the receiver's channel; the message sent. */
    static JSONObject sendText(StubServer s, User from, long to, String text) {
        JSONObject m = new JSONObject(true);
        m.put("from_uid", from.uid);
        m.put("from_nickname", from.nickname);
        m.put("from_avatar", from.avatar);
        m.put("text", text);
        m.put("created_at", System.currentTimeMillis() / 1000);
        push(s, to, "chat_text", m);
        return m;
    }

    /**
     * to_uid, created_in: the caller starts a video call. A call to the user whose offer the caller has open (within
     * its display time) picks it up; any other call offers itself to the callee.
     */
    private JSONObject call(Call c) throws Exception {
        User to = to(c);
        Map<Long, Long> offers = c.server.state("video_offers", HashMap::new);
        Map<Long, Long> ends = c.server.state("video_offer_ends", HashMap::new);
        JSONObject conf = c.server.seed().getJSONObject("video_chat");
        boolean answer = Long.valueOf(to.uid).equals(offers.get(c.me.uid)) && ends.get(c.me.uid) > System.currentTimeMillis();
        if (answer) {
            offers.remove(c.me.uid);
        } else {
            offers.put(to.uid, c.me.uid);
            ends.put(to.uid, System.currentTimeMillis() + conf.getIntValue("display_time") * 1000L);
            JSONObject user = face(c.me);
            user.put("gender", String.valueOf(c.me.gender));
            user.put("age", c.server.userInfoKey("age").value(c, c.me));
            user.put("video_gif_filename", "");
            user.put("video_chat_price_text", conf.getString("price_text"));
            push(c.server, to.uid, "video_chat", new JSONObject(true).fluentPut("user_data", user)
                    .fluentPut("pop_param", new JSONObject().fluentPut("display_time", conf.getIntValue("display_time"))));
        }
        List<JSONObject> calls = c.server.state("video_calls", ArrayList::new);
        calls.add(new JSONObject(true).fluentPut("from_uid", c.me.uid).fluentPut("to_uid", to.uid)
                .fluentPut("created_in", c.intParam("created_in", 0)).fluentPut("answer", answer));
        return c.ok();
    }
}
