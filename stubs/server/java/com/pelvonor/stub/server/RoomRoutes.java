// Stand-in for the app's backend: room routes (entering and leaving rooms, the audience, starting a show, the
// voice room's mic, follow, daily check-in, fan clubs, room ranks, PK, announcements, horns, guards) and the room
// message channel.
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * State: "rooms" (a Room per owner uid), "gift_logs" (JSONObjects {from_uid, to_uid, room_id, coins, time}: what
 * was sent, appended by the gift routes) and "pk" (the season queues and open invites). Keys and user/set keys
 * another area has already registered are left to it. Per user, User.extra holds
 * "follows" (uids followed), "room_cover", "pre_auth", "check_in" (last day and streak), "club" (the user's own fan
 * club), "clubs" (memberships: owner uid -> end time), "pk_blood", "room_ann" (the announcement of the user's
 * room) and "wards" (the user's guards: guard uid -> end time). Room messages go out through the channel:
 * im/poll gives a room's messages after a sequence number.
 */
public class RoomRoutes implements Routes {
    private static final int PAGE = 10;
    private static final int AUDIENCE_PAGE = 20;
    private static final int SEATS = 8;
    private static final long DAY_MS = 24L * 3600 * 1000;

    /** One room, keyed by its owner's uid. */
    public static class Room {
        public final long owner;
        public String type = "live";
        public boolean live;
        public final LinkedHashSet<Long> audience = new LinkedHashSet<>();
        public long viewCount;
        public final List<Long> talk = new ArrayList<>();
        public final List<Long> micRequests = new ArrayList<>();
        /** The anchor this room is in a PK with; 0 when none. */
        public long pkWith;
        /** The horn (speaker line) blown in the room, and when it ends. */
        JSONObject horn;
        long hornEnd;

        Room(long owner) {
            this.owner = owner;
        }
    }

    /** The rooms' message log. */
    static class Channel {
        long seq;
        final Map<Long, List<JSONObject>> messages = new HashMap<>();
    }

    /** PK matching: queued anchors per origin, and invites waiting for an answer (to -> invite). */
    static class Pk {
        final Map<String, List<Long>> queues = new HashMap<>();
        final Map<Long, JSONObject> invites = new HashMap<>();
    }

    @Override
    public void register(StubServer s) {
        s.route("room/in", this::roomIn);
        s.route("room/out", this::roomOut);
        s.route("room/user_list", this::userList);
        s.route("room/start_live", this::startLive);
        s.route("room/up_mic", this::upMic);
        s.route("room/down_mic", this::downMic);
        s.route("room/request_mic", this::requestMic);
        s.route("room/mic_requests", this::micRequests);
        s.route("room/check_in", this::checkIn);
        s.route("im/poll", this::poll);
        s.route("fav/create", this::favCreate);
        s.route("rank/last", this::rankLast);
        s.route("rank/list", this::rankList);
        s.route("club/create", this::clubCreate);
        s.route("club/rename", this::clubRename);
        s.route("club/join", this::clubJoin);
        s.route("club/rank_list", this::clubRankList);
        s.route("club/pick_badge", this::clubPickBadge);
        // The operators' review of fan club applications (a back office, not the app).
        s.publicRoute("admin/club_review", this::clubReview);
        s.route("pk/join_season", this::pkJoinSeason);
        s.route("pk/cancel", this::pkCancel);
        s.route("pk/accept", this::pkAccept);
        s.route("pk/refuse", this::pkRefuse);
        s.route("pk/buy", this::pkBuy);
        s.route("pk/buy_blood_text", this::pkBuyBloodText);
        s.route("pk/friend_list", this::pkFriendList);
        s.route("pk/invite_friend", this::pkInviteFriend);
        if (s.userSetKey("room_cover") == null) s.userSetKey("room_cover", this::setRoomCover);
        // The password that locks the caller's voice room; empty opens it.
        s.userSetKey("room_lock", c -> {
            String pwd = c.param("value", "").trim();
            if (!pwd.matches("\\d{0,8}")) return c.error("pwd_err", "密码为最多8位数字");
            c.me.extra.put("room_lock", pwd);
            return c.ok();
        });

        // The announcement of the caller's room, heard at once by those in it.
        s.userSetKey("room_ann", c -> {
            c.me.extra.put("room_ann", c.param("value", "").trim());
            if (rooms(c.server).containsKey(c.me.uid)) push(c.server, c.me.uid, "room_ann", roomAnn(c, c.me));
            return c.ok();
        });
        s.route("ward/buy", this::wardBuy);
        s.route("ward/list", this::wardList);
        key(s, "ward_button_text", (c, u) -> (wards(u).containsKey(String.valueOf(c.me.uid)) ? "续费守护 " : "开通守护 ")
                + room(c).getJSONObject("ward").getLongValue("coins") + "钻石/" + room(c).getJSONObject("ward").getLongValue("days") + "天");
        key(s, "room_cover", (c, u) -> u.extra.getString("room_cover") == null ? "" : u.extra.getString("room_cover"));
        key(s, "is_pre_auth", (c, u) -> u.extra.getBooleanValue("pre_auth") ? 1 : 0);
        key(s, "show_phone", (c, u) -> u.phone.isEmpty() ? 1 : 0);
        key(s, "live_tags_raw", (c, u) -> room(c).getJSONArray("live_tags"));
        key(s, "share_info", (c, u) -> shareInfo(c, u).toJSONString());
        key(s, "live_level", (c, u) -> liveLevel(c.server, u.uid));
        key(s, "follow_count", (c, u) -> followers(c.server, u.uid));
        key(s, "fav_count", (c, u) -> follows(u).size());
        key(s, "is_fav", (c, u) -> follows(c.me).contains(u.uid) ? 1 : 0);
        key(s, "room_province_day_rank_text", (c, u) -> rankText(c, u.uid, "日榜"));
        key(s, "room_hour_rank_text", (c, u) -> rankText(c, u.uid, "小时榜"));
        key(s, "room_province_zone", (c, u) -> "");
        key(s, "club_create_intro", (c, u) -> new JSONObject().fluentPut("intro", room(c).getJSONObject("club").getString("create_intro")));
        key(s, "club_intro", (c, u) -> room(c).getJSONObject("club").getJSONObject("intro"));
        key(s, "club_data", (c, u) -> clubData(c.server, u));
        key(s, "club_act_user_list", this::clubActUsers);
        key(s, "in_club_name", (c, u) -> isMember(c.me, u.uid) ? club(u).getString("name") : "");
        key(s, "join_club_data", (c, u) -> joinClubData(c, u));
        key(s, "join_club_button_text", (c, u) -> clubApproved(u) && c.me != u
                ? (isMember(c.me, u.uid) ? "续费粉丝团 " : "加入粉丝团 ") + clubPrice(c, "join_coins") + "[dd]" : "");
        key(s, "club_coin", (c, u) -> isMember(c.me, u.uid) ? String.valueOf(clubPrice(c, "join_coins")) : "");
        key(s, "club_task", this::clubTasks);
        key(s, "update_club_button_text", (c, u) -> "改名需 " + clubPrice(c, "rename_coins") + " 钻石");
        key(s, "pk_rule", (c, u) -> pkSeed(c).getString("rule"));
        key(s, "pk_blood", (c, u) -> blood(c, u).toJSONString());
        key(s, "pk_level_name", (c, u) -> pkLevel(c, u).getString("name"));
        key(s, "pk_level_star", (c, u) -> pkLevel(c, u).getString("star"));
    }

    // ------------------------------------------------------------------ helpers

    /** Registers a user/info key unless another area already has it. */
    private static void key(StubServer s, String name, StubServer.RowKey k) {
        if (s.userInfoKey(name) == null) s.userInfoKey(name, k);
    }

    private static JSONObject room(Call c) {
        return c.server.seed().getJSONObject("room");
    }

    private static JSONObject pkSeed(Call c) {
        return room(c).getJSONObject("pk");
    }

    public static Map<Long, Room> rooms(StubServer s) {
        return s.state("rooms", LinkedHashMap::new);
    }

    /** What was sent (gift routes append {from_uid, to_uid, room_id, coins, time}). */
    public static List<JSONObject> giftLogs(StubServer s) {
        return s.state("gift_logs", ArrayList::new);
    }

    private static Channel channel(StubServer s) {
        return s.state("im", Channel::new);
    }

    private static Pk pk(StubServer s) {
        return s.state("pk", Pk::new);
    }

    /** Sends a message to everyone in the room (the owner's). */
    public static void push(StubServer s, long roomId, String type, Object data) {
        Channel ch = channel(s);
        JSONObject m = new JSONObject(true);
        m.put("seq", ++ch.seq);
        m.put("type", type);
        m.put("data", data instanceof String ? data : JSONObject.toJSONString(data));
        List<JSONObject> list = ch.messages.computeIfAbsent(roomId, k -> new ArrayList<>());
        list.add(m);
        if (list.size() > 200) list.remove(0);
    }

    private static Room roomOf(Call c) {
        Room r = rooms(c.server).get(c.longParam("id", 0));
        if (r == null) throw c.fail("no_room", "房间不存在");
        return r;
    }

    private static User user(Call c, long uid) {
        User u = c.server.userByUid(uid);
        if (u == null) throw c.fail("no_user", "用户不存在");
        return u;
    }

    private static JSONObject face(User u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.uid);
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        return o;
    }

    private static String roomLock(User owner) {
        String pwd = owner.extra.getString("room_lock");
        return pwd == null ? "" : pwd;
    }

    private static JSONArray follows(User u) {
        JSONArray a = u.extra.getJSONArray("follows");
        if (a == null) {
            a = new JSONArray();
            u.extra.put("follows", a);
        }
        return a;
    }

    private static int followers(StubServer s, long uid) {
        int n = 0;
        for (User u : s.users()) if (follows(u).contains(uid)) n++;
        return n;
    }

    private static long received(StubServer s, long uid, long since) {
        long sum = 0;
        for (JSONObject g : giftLogs(s)) {
            if (g.getLongValue("to_uid") == uid && g.getLongValue("time") >= since) sum += g.getLongValue("coins");
        }
        return sum;
    }

    private static int liveLevel(StubServer s, long uid) {
        return 1 + (int) (received(s, uid, 0) / s.seed().getJSONObject("room").getLongValue("live_level_coins"));
    }

    private static long startOfDay() {
        return LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    // ------------------------------------------------------------------ rooms

    /** id[, type]: enters the room (the owner opens it as type). Replies the room's state for the caller. */
    private JSONObject roomIn(Call c) {
        long id = c.longParam("id", 0);
        User owner = user(c, id);
        Map<Long, Room> rooms = rooms(c.server);
        Room r = rooms.get(id);
        if (r == null) {
            if (owner != c.me) return c.error("room_closed", "主播不在房间");
            r = new Room(id);
            rooms.put(id, r);
        }
        if (owner == c.me) {
            String type = c.param("type");
            if (type != null && !type.equals(r.type) && !r.live) r.type = type;
            if ("voice".equals(r.type)) r.live = true;
        } else if (!r.live) {
            return c.error("room_closed", "主播不在直播");
        } else if (!roomLock(owner).isEmpty() && !roomLock(owner).equals(c.param("pwd", ""))) {
            return c.error("need_pwd", c.param("pwd", "").isEmpty() ? "请输入房间密码" : "密码错误，请重新输入");
        }
        if (r.audience.add(c.me.uid)) r.viewCount++;
        pushUserList(c.server, r);
        // the state's im_last is taken before the car's entrance, so the entering user's channel plays it too
        JSONObject state = roomState(c, r);
        JSONObject car = defaultCar(c);
        if (car != null) push(c.server, r.owner, "room_limo", car);
        return state;
    }

    /**
     * The car the entering user drives in with: the one set as default on the Me tab's car screen
     * (the "me" seed's limos), with the user's name and avatar for the entrance banner; null when none.
     */
    private static JSONObject defaultCar(Call c) {
        JSONObject me = c.server.seed().getJSONObject("me");
        long id = c.me.extra.getLongValue("limo_default");
        if (me == null || me.getJSONArray("limos") == null || id == 0) return null;
        for (Object o : me.getJSONArray("limos")) {
            JSONObject limo = (JSONObject) o;
            if (limo.getLongValue("id") == id) {
                return new JSONObject(true).fluentPut("name", limo.getString("name")).fluentPut("nickname", c.me.nickname)
                        .fluentPut("avatar", c.me.avatar).fluentPut("animation_android", limo.getString("animation_android"))
                        .fluentPut("animation_android_time", limo.getLongValue("animation_android_time"))
                        .fluentPut("sound", limo.getString("sound"));
            }
        }
        return null;
    }

    /** The room's state as the caller sees it (RoomStateInfo), with is_live, the mic users and the channel's last message. */
    private JSONObject roomState(Call c, Room r) {
        User owner = user(c, r.owner);
        JSONObject o = c.ok();
        o.put("id", owner.uid);
        o.put("nickname", owner.nickname);
        o.put("avatar", owner.avatar);
        o.put("room_type", r.type);
        o.put("room_cover", owner.extra.getString("room_cover"));
        o.put("room_lock", owner == c.me ? roomLock(owner) : "");
        o.put("is_live", r.live ? 1 : 0);
        o.put("is_fav", follows(c.me).contains(owner.uid));
        o.put("income", String.valueOf(received(c.server, owner.uid, 0)));
        o.put("view_count", String.valueOf(r.viewCount));
        o.put("room_show_check_in", today().equals(checkInOf(c.me).getString("day")) ? "0" : "1");
        o.put("show_pk", "live".equals(r.type) ? 1 : 0);
        o.put("show_turnplate", 1);
        o.put("show_lucky_bag", 1);
        o.put("pkState", pk(c.server).queues.values().stream().anyMatch(q -> q.contains(owner.uid)) ? 1 : 2);
        JSONObject club = club(owner);
        boolean showClub = clubApproved(owner) || owner == c.me;
        o.put("room_show_club", showClub ? 1 : 0);
        o.put("club_data", clubData(c.server, owner));
        o.put("rank_config", rankConfig(c));
        JSONObject me = face(c.me);
        me.put("is_join_club", isMember(c.me, owner.uid) ? "1" : "0");
        o.put("user", me);
        o.put("live_level", liveLevel(c.server, owner.uid));
        o.put("live_next_level", liveLevel(c.server, owner.uid) + 1);
        o.put("free_talk_closed", "0");
        o.put("queue", 0);
        boolean horn = r.horn != null && r.hornEnd > System.currentTimeMillis();
        o.put("room_speaker", horn ? new JSONObject().fluentPut("data", r.horn).toJSONString() : "");
        o.put("room_speaker_end_in", horn ? String.valueOf((r.hornEnd - System.currentTimeMillis() + 999) / 1000) : "");
        o.put("room_ann", roomAnn(c, owner));
        o.put("talk_user", talkUsers(c.server, r.talk));
        o.put("im_last", channel(c.server).seq);
        return o;
    }

    /** The owner's announcement: their setting, or the room seed's text with their name. */
    private static JSONObject roomAnn(Call c, User owner) {
        String ann = owner.extra.getString("room_ann");
        return new JSONObject().fluentPut("content", ann == null || ann.isEmpty() ? String.format(room(c).getString("ann"), owner.nickname) : ann);
    }

    /** A speaker line sent in the room: it is the room's horn for the seed's horn_seconds, and everyone in it hears it. */
    public static void horn(StubServer s, long roomId, User from, String content) {
        Room r = rooms(s).get(roomId);
        if (r == null) return;
        long seconds = s.seed().getJSONObject("room").getLongValue("horn_seconds");
        r.horn = new JSONObject(true).fluentPut("uid", from.uid).fluentPut("nickname", from.nickname).fluentPut("content", content);
        r.hornEnd = System.currentTimeMillis() + seconds * 1000;
        JSONObject m = new JSONObject(true);
        m.putAll(r.horn);
        m.put("end_in", seconds);
        push(s, roomId, "room_speaker", m);
    }

    /** The rank menus (seed "menu_config" of the rank area), each as the JSON text the room hands to RankActivity. */
    private static JSONArray rankConfig(Call c) {
        JSONArray out = new JSONArray();
        JSONObject menu = c.server.seed().getJSONObject("menu_config");
        if (menu != null) {
            for (Object rank : menu.getJSONArray("rank")) out.add(JSONObject.toJSONString(rank));
        }
        return out;
    }

    /** id: leaves the room; when the owner leaves, the show ends. */
    private JSONObject roomOut(Call c) {
        Room r = roomOf(c);
        r.audience.remove(c.me.uid);
        r.talk.remove(c.me.uid);
        r.micRequests.remove(c.me.uid);
        if (r.owner == c.me.uid) {
            if (r.live) push(c.server, r.owner, "room_end_live", endLive(c, r));
            r.live = false;
            endPk(c.server, r);
            for (List<Long> q : pk(c.server).queues.values()) q.remove(c.me.uid);
        }
        pushUserList(c.server, r);
        return c.ok();
    }

    /** The notice of a show that ended: its owner, and the rooms still live to go to. */
    private static JSONObject endLive(Call c, Room r) {
        JSONArray others = new JSONArray();
        for (Room o : rooms(c.server).values()) {
            if (o == r || !o.live) continue;
            User u = user(c, o.owner);
            others.add(new JSONObject(true).fluentPut("uid", u.uid).fluentPut("nickname", u.nickname).fluentPut("gender", u.gender)
                    .fluentPut("live_level", liveLevel(c.server, u.uid)).fluentPut("online_count", o.audience.size())
                    .fluentPut("room_cover", u.extra.getString("room_cover")));
        }
        User owner = user(c, r.owner);
        return new JSONObject(true).fluentPut("user", new JSONObject(true).fluentPut("nickname", owner.nickname)
                .fluentPut("id", owner.uid).fluentPut("room_type", r.type)).fluentPut("live_list", others);
    }

    private static JSONObject audiencePage(StubServer s, Room r, int page) {
        List<Long> all = new ArrayList<>();
        if (r.audience.contains(r.owner)) all.add(r.owner);
        for (Long uid : r.audience) if (uid != r.owner) all.add(uid);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * AUDIENCE_PAGE; i < Math.min(all.size(), page * AUDIENCE_PAGE); i++) {
            User u = s.userByUid(all.get(i));
            JSONObject m = new JSONObject(true);
            m.put("id", u.uid);
            m.put("nickname", u.nickname);
            m.put("avatar", u.avatar);
            data.add(m);
        }
        JSONObject o = new JSONObject(true);
        o.put("room_id", String.valueOf(r.owner));
        o.put("count", r.audience.size());
        o.put("data", data);
        return o;
    }

    private static void pushUserList(StubServer s, Room r) {
        JSONObject list = audiencePage(s, r, 1);
        list.put("view_count", String.valueOf(r.viewCount));
        push(s, r.owner, "room_user_list", list);
    }

    /** id[, page]: the room's audience, the owner first, AUDIENCE_PAGE a page. */
    private JSONObject userList(Call c) {
        JSONObject o = c.ok();
        o.putAll(audiencePage(c.server, roomOf(c), Math.max(1, c.intParam("page", 1))));
        return o;
    }

    /** type: the owner starts the show; a room needs its cover first. */
    private JSONObject startLive(Call c) {
        Room r = rooms(c.server).get(c.me.uid);
        if (r == null) return c.error("no_room", "请先进入自己的房间");
        String cover = c.me.extra.getString("room_cover");
        if (cover == null || cover.isEmpty()) return c.error("no_room_cover", "请先上传直播封面");
        r.type = c.param("type", "live");
        r.live = true;
        return roomState(c, r);
    }

    // ------------------------------------------------------------------ voice room mic

    private static JSONArray talkUsers(StubServer s, List<Long> uids) {
        JSONArray a = new JSONArray();
        for (Long uid : uids) a.add(face(s.userByUid(uid)));
        return a;
    }

    private JSONObject talkReply(Call c, Room r) {
        JSONObject o = c.ok();
        o.put("talk_user", talkUsers(c.server, r.talk));
        push(c.server, r.owner, "talk_list", new JSONObject().fluentPut("talk_user", o.get("talk_user")));
        return o;
    }

    /** id, uid: a listener takes a free seat; the owner puts a listener (one who asked, or any) on one. */
    private JSONObject upMic(Call c) {
        Room r = roomOf(c);
        long uid = c.longParam("uid", c.me.uid);
        if (!"voice".equals(r.type)) return c.error("not_voice_room", "只有语音房可以上麦");
        if (uid != c.me.uid && c.me.uid != r.owner) return c.error("no_permission", "只有房主可以邀请上麦");
        if (uid == r.owner) return c.error("is_owner", "房主已在主麦位");
        if (!r.audience.contains(uid)) return c.error("not_in_room", "用户不在房间");
        if (!r.talk.contains(uid)) {
            if (r.talk.size() >= SEATS) return c.error("seats_full", "麦位已满");
            r.talk.add(uid);
        }
        r.micRequests.remove(uid);
        return talkReply(c, r);
    }

    /** id, uid: leaves a seat (one's own; the owner may take anyone down). */
    private JSONObject downMic(Call c) {
        Room r = roomOf(c);
        long uid = c.longParam("uid", c.me.uid);
        if (uid != c.me.uid && c.me.uid != r.owner) return c.error("no_permission", "只有房主可以抱人下麦");
        if (r.talk.remove(uid) && uid != c.me.uid) {
            User down = user(c, uid);
            push(c.server, r.owner, "room_mic_force_off", new JSONObject(true)
                    .fluentPut("to_user", new JSONObject(true).fluentPut("nickname", down.nickname).fluentPut("id", down.uid))
                    .fluentPut("msg", "你已被房主抱下麦"));
        }
        return talkReply(c, r);
    }

    /** id: asks the owner for a seat. */
    private JSONObject requestMic(Call c) {
        Room r = roomOf(c);
        if (!r.audience.contains(c.me.uid)) return c.error("not_in_room", "请先进入房间");
        if (r.talk.contains(c.me.uid)) return c.error("on_mic", "你已在麦上");
        if (!r.micRequests.contains(c.me.uid)) r.micRequests.add(c.me.uid);
        push(c.server, r.owner, "mic_request", face(c.me));
        return c.ok();
    }

    /** id: the owner's list of listeners asking for a seat. */
    private JSONObject micRequests(Call c) {
        Room r = roomOf(c);
        if (r.owner != c.me.uid) return c.error("no_permission", "只有房主可以查看");
        JSONObject o = c.ok();
        o.put("talk_user", talkUsers(c.server, r.micRequests));
        return o;
    }

    // ------------------------------------------------------------------ channel

    /** room, after: the room's messages numbered after `after`, and the last number. */
    private JSONObject poll(Call c) {
        Channel ch = channel(c.server);
        long after = c.longParam("after", ch.seq);
        JSONArray list = new JSONArray();
        for (JSONObject m : ch.messages.getOrDefault(c.longParam("room", 0), new ArrayList<>())) {
            if (m.getLongValue("seq") > after) list.add(m);
        }
        JSONObject o = c.ok();
        o.put("list", list);
        o.put("last", Math.max(after, ch.seq));
        return o;
    }

    // ------------------------------------------------------------------ follow, cover

    /** fuid[, roomid, created_in, created_in_id]: the caller follows fuid. */
    private JSONObject favCreate(Call c) {
        User f = user(c, c.longParam("fuid", 0));
        if (f == c.me) return c.error("fav_self", "不能关注自己");
        JSONArray follows = follows(c.me);
        if (!follows.contains(f.uid)) {
            follows.add(f.uid);
            // A follow from a room shows in the room's chat.
            long room = c.longParam("roomid", 0);
            if (rooms(c.server).containsKey(room)) {
                push(c.server, room, "room_fav", new JSONObject(true).fluentPut("user", face(c.me)).fluentPut("fuser", face(f)));
            }
        }
        return c.ok();
    }

    /** user/set key=room_cover, value: an uploaded file's name. */
    private JSONObject setRoomCover(Call c) {
        String value = c.param("value", "");
        if (c.server.file(value) == null) return c.error("no_file", "封面文件不存在");
        c.me.extra.put("room_cover", value);
        return c.ok();
    }

    private JSONObject shareInfo(Call c, User u) {
        JSONObject share = room(c).getJSONObject("share");
        JSONObject o = new JSONObject(true);
        o.put("link", c.server.url() + "/page/share?uid=" + u.uid);
        o.put("url", c.server.url() + "/page/share?uid=" + u.uid);
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("title", String.format(share.getString("title"), u.nickname));
        o.put("desc", share.getString("desc"));
        return o;
    }

    // ------------------------------------------------------------------ check-in

    private static JSONObject checkInOf(User u) {
        JSONObject o = u.extra.getJSONObject("check_in");
        if (o == null) {
            o = new JSONObject();
            u.extra.put("check_in", o);
        }
        return o;
    }

    /** id: the caller's check-in of the day (one a day, in any room): the prizes are credited. */
    private JSONObject checkIn(Call c) {
        Room r = roomOf(c);
        JSONObject state = checkInOf(c.me);
        if (today().equals(state.getString("day"))) return c.error("checked_in", "今天已经签到过了");
        boolean yesterday = LocalDate.now().minusDays(1).toString().equals(state.getString("day"));
        int streak = yesterday ? state.getIntValue("streak") + 1 : 1;
        state.put("day", today());
        state.put("streak", streak);
        JSONObject seed = room(c).getJSONObject("check_in");
        JSONArray prizes = new JSONArray();
        for (Object p : seed.getJSONArray("prize")) {
            JSONObject prize = (JSONObject) p;
            c.me.coins += prize.getLongValue("number");
            prizes.add(new JSONObject(true).fluentPut("pic", c.server.url() + "/assets/" + prize.getString("pic"))
                    .fluentPut("number", prize.getString("number")));
        }
        long tickets = 0;
        for (Object p : seed.getJSONArray("prize")) tickets += ((JSONObject) p).getLongValue("number");
        push(c.server, r.owner, "room_check_in", new JSONObject(true).fluentPut("nickname", c.me.nickname)
                .fluentPut("to_nickname", user(c, r.owner).nickname).fluentPut("ticket", String.valueOf(tickets)));
        JSONObject o = c.ok();
        o.put("prize", prizes);
        o.put("msg", seed.getString("msg"));
        o.put("day_text", String.format(seed.getString("day_text"), streak));
        o.put("tips", seed.getString("tips"));
        return o;
    }

    // ------------------------------------------------------------------ ranks

    /** The receivers' sums since `since`, highest first. */
    private static List<long[]> charmRank(StubServer s, long since) {
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (JSONObject g : giftLogs(s)) {
            if (g.getLongValue("time") >= since) sums.merge(g.getLongValue("to_uid"), g.getLongValue("coins"), Long::sum);
        }
        List<long[]> rank = new ArrayList<>();
        sums.forEach((uid, sum) -> rank.add(new long[]{uid, sum}));
        rank.sort(Comparator.comparingLong((long[] a) -> -a[1]));
        return rank;
    }

    private static String rankText(Call c, long uid, String name) {
        long since = "日榜".equals(name) ? startOfDay() : System.currentTimeMillis() / 3600000 * 3600000;
        List<long[]> rank = charmRank(c.server, since);
        for (int i = 0; i < rank.size(); i++) if (rank.get(i)[0] == uid) return name + "第" + (i + 1) + "名";
        return name + "未上榜";
    }

    /** uid, limit: the users who sent uid the most. */
    private JSONObject rankLast(Call c) {
        long to = c.longParam("uid", 0);
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (JSONObject g : giftLogs(c.server)) {
            if (g.getLongValue("to_uid") == to) sums.merge(g.getLongValue("from_uid"), g.getLongValue("coins"), Long::sum);
        }
        List<Map.Entry<Long, Long>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(sorted.size(), c.intParam("limit", 3)); i++) {
            list.add(face(c.server.userByUid(sorted.get(i).getKey())));
        }
        JSONObject o = c.ok();
        o.put("list", list);
        return o;
    }

    /** type=income, name=charm-daily, page: today's receivers by what they got, the caller's own row. */
    private JSONObject rankList(Call c) {
        if (!"income".equals(c.param("type")) || !"charm-daily".equals(c.param("name"))) {
            return c.error("no_rank", "没有这个榜单");
        }
        List<long[]> rank = charmRank(c.server, startOfDay());
        int page = Math.max(1, c.intParam("page", 1));
        JSONArray list = new JSONArray();
        JSONObject myself = null;
        for (int i = 0; i < rank.size(); i++) {
            JSONObject row = face(c.server.userByUid(rank.get(i)[0]));
            row.put("rank", String.valueOf(i + 1));
            row.put("score", String.valueOf(rank.get(i)[1]));
            if (i >= (page - 1) * PAGE && i < page * PAGE) list.add(row);
            if (rank.get(i)[0] == c.me.uid) myself = row;
        }
        if (myself == null) {
            myself = face(c.me);
            myself.put("rank", "未上榜");
            myself.put("score", "0");
        }
        JSONObject o = c.ok();
        o.put("myself", myself);
        o.put("list", list);
        o.put("intro", room(c).getString("rank_intro"));
        return o;
    }

    // ------------------------------------------------------------------ fan clubs

    /** The owner's club: {state, name, members: {uid: intimacy}}; state "" when there is none. */
    private static JSONObject club(User owner) {
        JSONObject o = owner.extra.getJSONObject("club");
        if (o == null) {
            o = new JSONObject(true);
            o.put("state", "");
            o.put("name", "");
            o.put("members", new JSONObject(true));
            owner.extra.put("club", o);
        }
        return o;
    }

    private static boolean clubApproved(User owner) {
        return "1".equals(club(owner).getString("state"));
    }

    private static long clubPrice(Call c, String key) {
        return room(c).getJSONObject("club").getLongValue(key);
    }

    /** Whether u's membership of owner's club is still running. */
    private static boolean isMember(User u, long owner) {
        JSONObject clubs = u.extra.getJSONObject("clubs");
        return clubs != null && clubs.getLongValue(String.valueOf(owner)) > System.currentTimeMillis();
    }

    private static JSONObject clubData(StubServer s, User owner) {
        JSONObject club = club(owner);
        JSONObject o = new JSONObject(true);
        o.put("state", club.getString("state"));
        o.put("name", club.getString("name"));
        int number = club.getJSONObject("members").size();
        o.put("number", String.valueOf(number));
        int rank = 1;
        for (User u : s.users()) {
            if (u != owner && clubApproved(u) && club(u).getJSONObject("members").size() > number) rank++;
        }
        o.put("rank", clubApproved(owner) ? String.valueOf(rank) : "");
        return o;
    }

    private static List<Map.Entry<String, Object>> membersByIntimacy(User owner) {
        List<Map.Entry<String, Object>> members = new ArrayList<>(club(owner).getJSONObject("members").entrySet());
        members.sort((a, b) -> Long.compare(((Number) b.getValue()).longValue(), ((Number) a.getValue()).longValue()));
        return members;
    }

    private Object clubActUsers(Call c, User owner) {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Object> m : membersByIntimacy(owner)) {
            if (a.size() == 3) break;
            a.add(new JSONObject().fluentPut("avatar", c.server.userByUid(Long.parseLong(m.getKey())).avatar));
        }
        return a;
    }

    private static JSONObject joinClubData(Call c, User owner) {
        JSONObject o = new JSONObject(true);
        boolean member = isMember(c.me, owner.uid);
        o.put("name", member ? club(owner).getString("name") : "");
        o.put("end_at_text", member ? "有效期至 " + java.time.Instant.ofEpochMilli(c.me.extra.getJSONObject("clubs")
                .getLongValue(String.valueOf(owner.uid))).atZone(java.time.ZoneId.systemDefault()).toLocalDate() : "");
        return o;
    }

    private Object clubTasks(Call c, User owner) {
        JSONArray a = new JSONArray();
        if (!isMember(c.me, owner.uid)) return a;
        for (Object t : room(c).getJSONObject("club").getJSONArray("tasks")) {
            JSONObject task = (JSONObject) t;
            a.add(new JSONObject(true).fluentPut("name", task.getString("name")).fluentPut("desc", task.getString("desc"))
                    .fluentPut("progress", "0/" + task.getIntValue("goal")));
        }
        return a;
    }

    private static void pushClub(StubServer s, User owner) {
        push(s, owner.uid, "club_review", clubData(s, owner));
    }

    /** name (2 characters): the caller applies for a fan club of that name; it waits for review. */
    private JSONObject clubCreate(Call c) {
        String name = c.param("name", "").trim();
        if (name.codePointCount(0, name.length()) != 2) return c.error("name_err", "粉丝团名称需为2个字");
        JSONObject club = club(c.me);
        if ("1".equals(club.getString("state"))) return c.error("club_exists", "你已经有粉丝团了");
        if ("0".equals(club.getString("state"))) return c.error("club_pending", "粉丝团正在审核中");
        club.put("state", "0");
        club.put("name", name);
        pushClub(c.server, c.me);
        return c.ok();
    }

    /** uid, pass (1 or 0): the review of uid's application. */
    private JSONObject clubReview(Call c) {
        User owner = user(c, c.longParam("uid", 0));
        JSONObject club = club(owner);
        if (!"0".equals(club.getString("state"))) return c.error("not_pending", "没有待审核的申请");
        club.put("state", c.intParam("pass", 0) == 1 ? "1" : "-1");
        pushClub(c.server, owner);
        return c.ok();
    }

    /** name (at most 2 characters): renames the caller's approved club, for a price. */
    private JSONObject clubRename(Call c) {
        String name = c.param("name", "").trim();
        if (name.isEmpty() || name.codePointCount(0, name.length()) > 2) return c.error("name_err", "粉丝团名称最多2个字");
        JSONObject club = club(c.me);
        if (!"1".equals(club.getString("state"))) return c.error("no_club", "你还没有粉丝团");
        long price = clubPrice(c, "rename_coins");
        if (c.me.coins < price) return c.error("coins_not_enough", "钻石不足");
        c.me.coins -= price;
        club.put("name", name);
        pushClub(c.server, c.me);
        return c.ok();
    }

    /** to_uid: joins (or renews) to_uid's club for a price. */
    private JSONObject clubJoin(Call c) {
        User owner = user(c, c.longParam("to_uid", 0));
        if (owner == c.me) return c.error("own_club", "不能加入自己的粉丝团");
        if (!clubApproved(owner)) return c.error("no_club", "主播还没有粉丝团");
        long price = clubPrice(c, "join_coins");
        if (c.me.coins < price) return c.error("coins_not_enough", "钻石不足");
        c.me.coins -= price;
        JSONObject clubs = c.me.extra.getJSONObject("clubs");
        if (clubs == null) {
            clubs = new JSONObject(true);
            c.me.extra.put("clubs", clubs);
        }
        String key = String.valueOf(owner.uid);
        long from = Math.max(System.currentTimeMillis(), clubs.getLongValue(key));
        clubs.put(key, from + room(c).getJSONObject("club").getLongValue("days") * DAY_MS);
        JSONObject members = club(owner).getJSONObject("members");
        members.put(String.valueOf(c.me.uid), members.getLongValue(String.valueOf(c.me.uid)) + price);
        push(c.server, owner.uid, "club_join", new JSONObject().fluentPut("number", String.valueOf(members.size())));
        return c.ok();
    }

    /** uid, page: the club's members by intimacy. */
    private JSONObject clubRankList(Call c) {
        User owner = user(c, c.longParam("uid", 0));
        List<Map.Entry<String, Object>> members = membersByIntimacy(owner);
        int page = Math.max(1, c.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(members.size(), page * PAGE); i++) {
            JSONObject row = face(c.server.userByUid(Long.parseLong(members.get(i).getKey())));
            row.put("score", String.valueOf(members.get(i).getValue()));
            list.add(row);
        }
        JSONObject o = c.ok();
        o.put("list", list);
        return o;
    }

    /** to_uid: the caller wears to_uid's club badge. */
    private JSONObject clubPickBadge(Call c) {
        long owner = c.longParam("to_uid", 0);
        if (!isMember(c.me, owner)) return c.error("not_member", "请先加入粉丝团");
        c.me.extra.put("club_pick", owner);
        JSONObject o = c.ok();
        o.put("club_pick", String.valueOf(owner));
        return o;
    }

    // ------------------------------------------------------------------ guards

    /** Who guards the user: guard uid -> end time. */
    private static JSONObject wards(User u) {
        return WalletRoutes.extraObject(u, "wards");
    }

    /** uid[, created_in]: the caller guards uid for the seed's days, for its coins. */
    private JSONObject wardBuy(Call c) {
        User to = user(c, c.longParam("uid", 0));
        if (to == c.me) return c.error("ward_self", "不能守护自己");
        JSONObject ward = room(c).getJSONObject("ward");
        if (c.me.coins < ward.getLongValue("coins")) return c.error("coins_not_enough", "钻石不足，请先充值");
        c.me.coins -= ward.getLongValue("coins");
        String key = String.valueOf(c.me.uid);
        long from = Math.max(System.currentTimeMillis(), wards(to).getLongValue(key));
        wards(to).put(key, from + ward.getLongValue("days") * DAY_MS);
        JSONObject o = c.ok();
        o.put("coins", c.me.coins);
        return o;
    }

    /** type: "ward_list", who guards the caller, or "to_ward_list", whom the caller guards; running guards only. */
    private JSONObject wardList(Call c) {
        boolean mine = "ward_list".equals(c.param("type"));
        JSONArray list = new JSONArray();
        for (User u : c.server.users()) {
            User guarded = mine ? c.me : u;
            User guard = mine ? u : c.me;
            long end = wards(guarded).getLongValue(String.valueOf(guard.uid));
            if (end <= System.currentTimeMillis()) continue;
            JSONObject row = face(mine ? guard : guarded);
            row.put("end_at_text", "有效期至 " + java.time.Instant.ofEpochMilli(end).atZone(java.time.ZoneId.systemDefault()).toLocalDate());
            list.add(row);
        }
        JSONObject o = c.ok();
        o.put("list", list);
        return o;
    }

    // ------------------------------------------------------------------ PK

    private static JSONObject blood(Call c, User u) {
        JSONObject b = u.extra.getJSONObject("pk_blood");
        if (b == null) {
            int max = pkSeed(c).getIntValue("blood_max");
            b = new JSONObject(true).fluentPut("now", max).fluentPut("max", max);
            u.extra.put("pk_blood", b);
        }
        return b;
    }

    private static JSONObject pkLevel(Call c, User u) {
        JSONArray levels = pkSeed(c).getJSONArray("levels");
        int wins = u.extra.getIntValue("pk_wins");
        JSONObject level = new JSONObject(true);
        level.putAll(levels.getJSONObject(Math.min(wins / 5, levels.size() - 1)));
        level.put("star", String.valueOf(wins % 5));
        return level;
    }

    private static Room liveRoom(StubServer s, long uid) {
        Room r = rooms(s).get(uid);
        return r != null && r.live && "live".equals(r.type) ? r : null;
    }

    private static JSONObject pkSide(Call c, User u) {
        JSONObject level = pkLevel(c, u);
        JSONObject side = new JSONObject(true);
        side.put("user", face(u));
        side.put("pk_level_icon", level.getString("icon"));
        side.put("pk_level_name", level.getString("name"));
        side.put("pk_level_star", level.getString("star"));
        return side;
    }

    /** Starts a PK of a and b: each room hears it with its own anchor first. */
    private static void startPk(Call c, Room a, Room b) {
        a.pkWith = b.owner;
        b.pkWith = a.owner;
        User ua = c.server.userByUid(a.owner);
        User ub = c.server.userByUid(b.owner);
        push(c.server, a.owner, "pk_start", new JSONObject(true).fluentPut("info1", pkSide(c, ua)).fluentPut("info2", pkSide(c, ub)));
        push(c.server, b.owner, "pk_start", new JSONObject(true).fluentPut("info1", pkSide(c, ub)).fluentPut("info2", pkSide(c, ua)));
    }

    private static void endPk(StubServer s, Room r) {
        if (r.pkWith == 0) return;
        Room other = rooms(s).get(r.pkWith);
        if (other != null) {
            other.pkWith = 0;
            push(s, other.owner, "pk_end", new JSONObject());
        }
        r.pkWith = 0;
        push(s, r.owner, "pk_end", new JSONObject());
    }

    private static JSONObject invite(Call c, String origin) {
        JSONObject o = new JSONObject(true);
        o.put("from_user", face(c.me));
        o.put("timeout", pkSeed(c).getIntValue("invite_timeout"));
        o.put("origin", origin);
        o.put("expires", System.currentTimeMillis() + pkSeed(c).getLongValue("invite_timeout") * 1000);
        return o;
    }

    /** origin ("" season, "skill"): the live anchor waits for a PK; season PKs take one blood. */
    private JSONObject pkJoinSeason(Call c) {
        Room mine = liveRoom(c.server, c.me.uid);
        if (mine == null) return c.error("not_living", "开播后才能PK");
        if (mine.pkWith != 0) return c.error("in_pk", "正在PK中");
        String origin = c.param("origin", "");
        JSONObject blood = blood(c, c.me);
        if (origin.isEmpty() && blood.getIntValue("now") <= 0) {
            return c.error("need_buy", "PK次数已用完，是否花费" + pkSeed(c).getLongValue("blood_coins") + "钻石购买一次？");
        }
        List<Long> queue = pk(c.server).queues.computeIfAbsent(origin, k -> new ArrayList<>());
        if (queue.contains(c.me.uid)) return c.error("matching", "正在匹配中");
        if (origin.isEmpty()) blood.put("now", blood.getIntValue("now") - 1);
        Long other = queue.stream().filter(uid -> liveRoom(c.server, uid) != null && liveRoom(c.server, uid).pkWith == 0)
                .findFirst().orElse(null);
        if (other == null) {
            queue.add(c.me.uid);
        } else {
            queue.remove(other);
            if (origin.isEmpty()) {
                startPk(c, mine, liveRoom(c.server, other));
            } else {
                JSONObject inv = invite(c, origin);
                pk(c.server).invites.put(other, inv);
                JSONObject conn = new JSONObject(true).fluentPut("from_user", face(c.me).fluentPut("uid", String.valueOf(c.me.uid)))
                        .fluentPut("to_user", new JSONObject().fluentPut("uid", String.valueOf(other)))
                        .fluentPut("timeout", inv.getIntValue("timeout"));
                push(c.server, other, "pk_conn", conn);
            }
        }
        return c.ok();
    }

    /** Stops waiting for a PK. */
    private JSONObject pkCancel(Call c) {
        boolean removed = false;
        for (List<Long> q : pk(c.server).queues.values()) removed |= q.remove(c.me.uid);
        return removed ? c.ok() : c.error("not_matching", "当前没有在匹配");
    }

    private JSONObject pendingInvite(Call c) {
        JSONObject inv = pk(c.server).invites.get(c.me.uid);
        if (inv == null || inv.getJSONObject("from_user").getLongValue("uid") != c.longParam("to_uid", 0)
                || inv.getLongValue("expires") < System.currentTimeMillis()) {
            throw c.fail("no_invite", "邀请已失效");
        }
        return inv;
    }

    /** to_uid, origin: the caller accepts to_uid's invite; the PK starts. */
    private JSONObject pkAccept(Call c) {
        JSONObject inv = pendingInvite(c);
        Room mine = liveRoom(c.server, c.me.uid);
        Room theirs = liveRoom(c.server, inv.getJSONObject("from_user").getLongValue("uid"));
        pk(c.server).invites.remove(c.me.uid);
        if (mine == null || theirs == null) return c.error("not_living", "双方都开播后才能PK");
        if (mine.pkWith != 0 || theirs.pkWith != 0) return c.error("in_pk", "对方正在PK中");
        startPk(c, mine, theirs);
        return c.ok();
    }

    /** to_uid, origin: the caller refuses to_uid's invite. */
    private JSONObject pkRefuse(Call c) {
        pendingInvite(c);
        pk(c.server).invites.remove(c.me.uid);
        return c.ok();
    }

    /** One blood for coins. */
    private JSONObject pkBuy(Call c) {
        JSONObject blood = blood(c, c.me);
        if (blood.getIntValue("now") >= blood.getIntValue("max")) return c.error("blood_full", "PK次数已满");
        long price = pkSeed(c).getLongValue("blood_coins");
        if (c.me.coins < price) return c.error("coins_not_enough", "钻石不足");
        c.me.coins -= price;
        blood.put("now", blood.getIntValue("now") + 1);
        return c.ok();
    }

    private JSONObject pkBuyBloodText(Call c) {
        JSONObject blood = blood(c, c.me);
        if (blood.getIntValue("now") >= blood.getIntValue("max")) return c.error("blood_full", "PK次数已满");
        JSONObject o = c.ok();
        o.put("msg", "花费" + pkSeed(c).getLongValue("blood_coins") + "钻石购买一次PK机会？");
        return o;
    }

    /** The followed anchors who are on air (and not in a PK). */
    private JSONObject pkFriendList(Call c) {
        JSONArray list = new JSONArray();
        for (Object f : follows(c.me)) {
            long uid = ((Number) f).longValue();
            Room r = liveRoom(c.server, uid);
            if (r != null && r.pkWith == 0) list.add(face(c.server.userByUid(uid)));
        }
        JSONObject o = c.ok();
        o.put("list", list);
        return o;
    }

    /** to_uid: the live caller asks a live anchor for a PK; they hear it in their room. */
    private JSONObject pkInviteFriend(Call c) {
        if (liveRoom(c.server, c.me.uid) == null) return c.error("not_living", "开播后才能PK");
        User to = user(c, c.longParam("to_uid", 0));
        Room r = liveRoom(c.server, to.uid);
        if (r == null) return c.error("not_living", "对方不在直播");
        if (r.pkWith != 0) return c.error("in_pk", "对方正在PK中");
        JSONObject inv = invite(c, "friend");
        pk(c.server).invites.put(to.uid, inv);
        push(c.server, to.uid, "pk_apply", new JSONObject(true).fluentPut("from_user", inv.get("from_user"))
                .fluentPut("timeout", inv.get("timeout")));
        return c.ok();
    }
}
