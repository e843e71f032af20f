// Stand-in for the app's backend: profile routes (homepage and editor rows, photos, tags, city, follow, blacklist,
// remarks, reports, pre-auth and phone binding, version check).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per user, User.extra holds "sign", "province", "city", "height", "mate" (an id of the seed's user_mate_list),
 * "interests" (tag ids), "photos" ({id, filename, public_at, status}), "videos", "background", "follows" and
 * "blacks" (uids), "visitors" ({uid, time in ms}: who opened the user's homepage, latest last), "remarks" (uid ->
 * the name this user gives that user), "pre_auth" with "card_name"/"card_id", and verification flags that other
 * routes set (live and wealth levels are the room and gift areas' keys). State "reports" holds the reports sent ({uid:
 * the reporter, id, type, content}); "soft_version" holds the releases (app and beauty tool) that publish() puts
 * out; the seed gives the installed one.
 */
public class ProfileRoutes implements Routes {
    private static final int MAX_PHOTOS = 5;
    private static final int MAX_TAGS = 10;

    @Override
    public void register(StubServer s) {
        s.userInfoKey("remark_name", (c, u) -> remarks(c.me).getString(String.valueOf(u.uid)) == null ? "" : remarks(c.me).getString(String.valueOf(u.uid)));
        s.userInfoKey("birthday", (c, u) -> u.birthday);
        s.userInfoKey("age", (c, u) -> u.birthday <= 0 ? 0 : Period.between(
                Instant.ofEpochSecond(u.birthday).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears());
        s.userInfoKey("sign", (c, u) -> str(u, "sign"));
        s.userInfoKey("sign_status", (c, u) -> str(u, "sign").isEmpty() ? 0 : 1);
        s.userInfoKey("province", (c, u) -> str(u, "province"));
        s.userInfoKey("city", (c, u) -> str(u, "city"));
        s.userInfoKey("user_detail", (c, u) -> new JSONObject(true).fluentPut("height", str(u, "height")).fluentPut("mate", mateName(c, str(u, "mate"))));
        s.userInfoKey("user_mate_list", (c, u) -> c.server.seed().getJSONArray("user_mate_list"));
        s.userInfoKey("user_interest", (c, u) -> tags(c, u, false));
        s.userInfoKey("province_list", (c, u) -> c.server.seed().getJSONArray("provinces"));
        s.userInfoKey("city_list", (c, u) -> c.server.seed().getJSONObject("cities"));
        s.userInfoKey("photo_list", (c, u) -> arr(u, "photos"));
        s.userInfoKey("video_list", (c, u) -> arr(u, "videos"));
        // No screen of the app posts dynamics: the seed gives some users theirs.
        s.userInfoKey("new_dynamic_list", (c, u) -> dynamics(c, u));
        s.userInfoKey("dynamic_count", (c, u) -> dynamics(c, u).size());
        s.userInfoKey("gift_wall", (c, u) -> giftWall(c.server, u));
        s.userInfoKey("is_fav", (c, u) -> arr(c.me, "follows").contains(u.uid) ? 1 : 0);
        s.userInfoKey("fav_count", (c, u) -> arr(u, "follows").size());
        s.userInfoKey("follow_count", (c, u) -> {
            int n = 0;
            for (User x : c.server.users()) if (arr(x, "follows").contains(u.uid)) n++;
            return n;
        });
        s.userInfoKey("is_black", (c, u) -> arr(c.me, "blacks").contains(u.uid) ? 1 : 0);
        s.userInfoKey("is_online", (c, u) -> u.token.isEmpty() ? 0 : 1);
        s.userInfoKey("last_online_at_text", (c, u) -> u.token.isEmpty() ? "" : "在线");
        s.userInfoKey("in_room", (c, u) -> inRoom(c.server, u));
        s.userInfoKey("in_room_text", (c, u) -> "0".equals(inRoom(c.server, u)) ? "" : c.server.seed().getJSONObject("room").getString("in_room_text"));
        s.userInfoKey("room_cover", (c, u) -> str(u, "room_cover"));
        s.userInfoKey("room_enter_cover", (c, u) -> str(u, "room_enter_cover"));
        s.userInfoKey("background", (c, u) -> str(u, "background"));
        s.userInfoKey("background_list", (c, u) -> backgrounds(c.server));
        for (String k : new String[]{"country", "country_code", "country_flag"}) s.userInfoKey(k, (c, u) -> str(u, k));
        for (String k : new String[]{"is_auth", "is_video_auth", "is_photo_auth",
                "real_person_state", "charm_auth", "talent_auth", "avatar_auth_status"}) {
            s.userInfoKey(k, (c, u) -> u.extra.getIntValue(k));
        }
        // Only the homepage asks for its button type: another user asking has opened u's homepage.
        s.userInfoKey("homepage_btn_type", (c, u) -> {
            if (u != c.me) visit(u, c.me);
            return u.extra.getIntValue("homepage_btn_type");
        });
        s.userInfoKey("soft_version", (c, u) -> releases(c.server).getJSONObject("1".equals(c.param("to_full")) ? "beauty_tool" : "app"));

        s.route("user/update", this::update);
        s.route("avatar/create", this::avatar);
        s.route("photo/create", this::photoCreate);
        s.route("photo/update", this::photoUpdate);
        s.route("photo/delete", this::photoDelete);
        s.route("background/create", this::background);
        s.route("tag/list", c -> c.ok().fluentPut("tag_list", tags(c, c.me, true)));
        s.userSetKey("interest", this::setInterest);
        s.route("fav/create", c -> follow(c, true));
        s.route("fav/delete", c -> follow(c, false));
        s.route("blacklist/create", c -> black(c, true));
        s.route("blacklist/delete", c -> black(c, false));
        s.route("user/remark", this::remark);
        s.route("report/create", this::report);
        s.route("phone/bind", this::bindPhone);
        s.route("auth/pre_create", this::preAuth);
    }

    // ---- editor ----

    /** POST one of: province + city (names), birthday (unix s), mate (id), height ("170cm"), nickname, sign. */
    private JSONObject update(Call c) {
        User me = c.me;
        if (c.param("province") != null || c.param("city") != null) {
            String province = c.param("province", "").trim();
            String city = c.param("city", "").trim();
            Integer code = null;
            for (Object o : c.server.seed().getJSONArray("provinces")) {
                if (((JSONObject) o).getString("name").equals(province)) code = ((JSONObject) o).getInteger("code");
            }
            if (code == null) return c.error("province_err", "请选择省份");
            if (!names(c.server.seed().getJSONObject("cities").getJSONArray(String.valueOf(code))).contains(city)) {
                return c.error("city_err", "请选择城市");
            }
            me.extra.put("province", province);
            me.extra.put("city", city);
        } else if (c.param("birthday") != null) {
            long birthday = c.longParam("birthday", 0);
            if (birthday <= 0 || birthday > System.currentTimeMillis() / 1000) return c.error("birthday_err", "请选择正确的生日");
            me.birthday = birthday;
        } else if (c.param("mate") != null) {
            String mate = c.param("mate", "");
            if (mateName(c, mate).isEmpty()) return c.error("mate_err", "请选择情感状态");
            me.extra.put("mate", mate);
        } else if (c.param("height") != null) {
            String height = c.param("height", "").trim();
            if (!height.matches("\\d{2,3}cm")) return c.error("height_err", "请选择身高");
            me.extra.put("height", height);
        } else if (c.param("nickname") != null) {
            if (c.param("nickname", "").trim().isEmpty()) return c.error("nickname_err", "请输入昵称");
            me.nickname = c.param("nickname").trim();
        } else if (c.param("sign") != null) {
            if (c.param("sign", "").trim().isEmpty()) return c.error("sign_err", "请输入个性签名");
            me.extra.put("sign", c.param("sign").trim());
        } else {
            return c.error("param_err", "没有要修改的资料");
        }
        return c.ok();
    }

    /** GET avatars = an uploaded file's name. */
    private JSONObject avatar(Call c) {
        String file = c.param("avatars", "").trim();
        if (file.isEmpty() || c.server.file(file) == null) return c.error("no_file", "头像文件不存在");
        c.me.avatar = file;
        return c.ok();
    }

    /** POST filename_list (uploaded files' names, comma separated): new album photos; answers photo_ids. */
    private JSONObject photoCreate(Call c) {
        JSONArray photos = arr(c.me, "photos");
        JSONArray ids = new JSONArray();
        List<String> files = new ArrayList<>();
        for (String f : c.param("filename_list", "").split(",")) if (!f.trim().isEmpty()) files.add(f.trim());
        if (files.isEmpty()) return c.error("no_file", "照片文件不存在");
        if (photos.size() + files.size() > MAX_PHOTOS) return c.error("photo_limit", "最多上传" + MAX_PHOTOS + "张照片");
        for (String f : files) if (c.server.file(f) == null) return c.error("no_file", "照片文件不存在");
        long[] seq = c.server.state("photo_seq", () -> new long[]{1});
        for (String f : files) {
            long id = seq[0]++;
            photos.add(new JSONObject(true).fluentPut("id", id).fluentPut("filename", f)
                    .fluentPut("public_at", System.currentTimeMillis() / 1000).fluentPut("status", 1));
            ids.add(String.valueOf(id));
        }
        return c.ok().fluentPut("photo_ids", ids);
    }

    /** POST photo_id, filename: replaces the file of one of the caller's photos. */
    private JSONObject photoUpdate(Call c) {
        JSONObject photo = myPhoto(c);
        String file = c.param("filename", "").trim();
        if (c.server.file(file) == null) return c.error("no_file", "照片文件不存在");
        photo.put("filename", file);
        photo.put("public_at", System.currentTimeMillis() / 1000);
        return c.ok();
    }

    /** POST photo_id. */
    private JSONObject photoDelete(Call c) {
        arr(c.me, "photos").remove(myPhoto(c));
        return c.ok();
    }

    private JSONObject myPhoto(Call c) {
        long id = c.longParam("photo_id", -1);
        for (Object o : arr(c.me, "photos")) if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
        throw c.fail("no_photo", "照片不存在");
    }

    /** GET filename = one of background_list. */
    private JSONObject background(Call c) {
        String file = c.param("filename", "");
        for (Object o : backgrounds(c.server)) {
            if (((JSONObject) o).getString("filename").equals(file)) {
                c.me.extra.put("background", file);
                return c.ok();
            }
        }
        return c.error("no_file", "封面不存在");
    }

    /** user/set key=interest, value = tag ids, comma separated (at most 10; empty clears). */
    private JSONObject setInterest(Call c) {
        JSONArray ids = new JSONArray();
        for (String v : c.param("value", "").split(",")) {
            if (v.trim().isEmpty()) continue;
            int id = Integer.parseInt(v.trim());
            if (tag(c, id) == null) return c.error("tag_err", "标签不存在");
            if (!ids.contains(id)) ids.add(id);
        }
        if (ids.size() > MAX_TAGS) return c.error("tag_limit", "最多选择" + MAX_TAGS + "个标签");
        c.me.extra.put("interests", ids);
        return c.ok();
    }

    // ---- other users ----

    private User other(Call c, String param) {
        User u = c.server.userByUid(c.longParam(param, 0));
        if (u == null) throw c.fail("no_user", "用户不存在");
        if (u == c.me) throw c.fail("self_err", "不能对自己操作");
        return u;
    }

    /** GET fuid: follow or unfollow. */
    private JSONObject follow(Call c, boolean on) {
        User u = other(c, "fuid");
        JSONArray follows = arr(c.me, "follows");
        if (on && !follows.contains(u.uid)) follows.add(u.uid);
        if (!on) follows.remove(u.uid);
        return c.ok();
    }

    /** Records the visitor's visit of u's homepage now; an earlier visit of theirs gives way to it. */
    private static void visit(User u, User visitor) {
        JSONArray visits = arr(u, "visitors");
        visits.removeIf(v -> ((JSONObject) v).getLongValue("uid") == visitor.uid);
        visits.add(new JSONObject(true).fluentPut("uid", visitor.uid).fluentPut("time", System.currentTimeMillis()));
    }

    /** GET uid: add to or remove from the caller's blacklist. */
    private JSONObject black(Call c, boolean on) {
        User u = other(c, "uid");
        JSONArray blacks = arr(c.me, "blacks");
        if (on && !blacks.contains(u.uid)) blacks.add(u.uid);
        if (!on) blacks.remove(u.uid);
        return c.ok();
    }

    /** POST uid, remark_name (12 characters at most; empty removes the remark). */
    private JSONObject remark(Call c) {
        User u = other(c, "uid");
        String name = c.param("remark_name", "").trim();
        if (name.length() > 12) return c.error("remark_err", "备注最多12个字");
        if (name.isEmpty()) remarks(c.me).remove(String.valueOf(u.uid));
        else remarks(c.me).put(String.valueOf(u.uid), name);
        return c.ok();
    }

    /** POST id, type ("user": id is a uid), content (the reason). */
    private JSONObject report(Call c) {
        if (!"user".equals(c.param("type"))) return c.error("type_err", "不支持的举报类型");
        User u = other(c, "id");
        String content = c.param("content", "").trim();
        if (content.isEmpty()) return c.error("content_err", "请填写举报原因");
        c.server.<List<JSONObject>>state("reports", ArrayList::new).add(new JSONObject(true).fluentPut("uid", c.me.uid)
                .fluentPut("id", u.uid).fluentPut("type", "user").fluentPut("content", content));
        return c.ok();
    }

    // ---- verification ----

    /** POST phone, phone_code, sms_code (sent by sms/code). */
    private JSONObject bindPhone(Call c) {
        String phone = c.param("phone", "").trim();
        if (!phone.matches("\\d{11}")) return c.error("phone_err", "请输入正确的手机号");
        String code = c.server.lastSmsCode(phone);
        if (code == null || !code.equals(c.param("sms_code", "").trim())) return c.error("sms_code_err", "验证码错误");
        User owner = c.server.userByPhone(phone);
        if (owner != null && owner != c.me) return c.error("phone_used", "该手机号已绑定其他账号");
        c.server.setSmsCode(phone, null);
        c.me.phone = phone;
        return c.ok();
    }

    /** POST card_id, card_name: records the pre-authentication; answers the gender the ID number gives. */
    private JSONObject preAuth(Call c) {
        String id = c.param("card_id", "").trim().toUpperCase();
        String name = c.param("card_name", "").trim();
        if (c.me.phone.isEmpty()) return c.error("no_phone", "请先绑定手机号");
        if (!validId(id)) return c.error("card_id_err", "请输入正确的身份证号码");
        if (name.isEmpty()) return c.error("card_name_err", "请输入姓名");
        c.me.extra.put("pre_auth", true);
        c.me.extra.put("card_id", id);
        c.me.extra.put("card_name", name);
        int genderDigit = id.charAt(id.length() == 18 ? 16 : 14) - '0';
        c.me.gender = genderDigit % 2 == 1 ? 1 : 2;
        return c.ok().fluentPut("gender", c.me.gender);
    }

    /** An 18-digit ID number with its check character, or an old 15-digit one; both with a real birth date. */
    static boolean validId(String id) {
        String date;
        if (id.matches("\\d{17}[\\dX]")) {
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
            if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return false;
            date = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            date = "19" + id.substring(6, 12);
        } else {
            return false;
        }
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(6)));
            return !d.isAfter(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---- releases ----

    private static JSONObject releases(StubServer s) {
        return s.state("soft_version", () -> {
            JSONObject r = new JSONObject(true);
            r.put("app", s.seed().getJSONObject("soft_version").clone());
            r.put("beauty_tool", s.seed().getJSONObject("beauty_tool").clone());
            return r;
        });
    }

    /**
     * The operators' publishing of a release (a back office, not the app): the package file and its name,
     * version number, oldest supported number and intro; beautyTool for the beauty tool's package.
     */
    public static void publish(StubServer s, boolean beautyTool, byte[] file, String name, int number, int supportNumber, String intro) {
        synchronized (s) {
            JSONObject v = releases(s).getJSONObject(beautyTool ? "beauty_tool" : "app");
            v.put("filename", s.saveFile(file, "apk"));
            v.put("name", name);
            v.put("intro", intro);
            v.put("number", number);
            v.put("support_number", supportNumber);
        }
    }

    // ---- helpers ----

    private static String str(User u, String key) {
        String v = u.extra.getString(key);
        return v == null ? "" : v;
    }

    /** The user's dynamics ({img, type, length}), newest first: the seed's for their phone, else none. */
    private static JSONArray dynamics(Call c, User u) {
        JSONArray a = c.server.seed().getJSONObject("dynamics").getJSONArray(u.phone);
        return a == null ? new JSONArray() : a;
    }

    static JSONArray arr(User u, String key) {
        JSONArray a = u.extra.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            u.extra.put(key, a);
        }
        return a;
    }

    private static JSONObject remarks(User u) {
        return WalletRoutes.extraObject(u, "remarks");
    }

    private static List<String> names(JSONArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (Object o : a) out.add(((JSONObject) o).getString("name"));
        return out;
    }

    private static String mateName(Call c, String id) {
        for (Object o : c.server.seed().getJSONArray("user_mate_list")) {
            if (((JSONObject) o).getString("id").equals(id)) return ((JSONObject) o).getString("name");
        }
        return "";
    }

    private static JSONObject tag(Call c, int id) {
        for (Object o : c.server.seed().getJSONArray("tags")) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        return null;
    }

    /** The user's tags; with all, the whole catalogue, each with is_select for the user's own. */
    private static JSONArray tags(Call c, User u, boolean all) {
        JSONArray mine = arr(u, "interests");
        JSONArray out = new JSONArray();
        for (Object o : c.server.seed().getJSONArray("tags")) {
            JSONObject t = (JSONObject) o;
            boolean selected = mine.contains(t.getIntValue("id"));
            if (all || selected) out.add(new JSONObject(true).fluentPut("id", t.getIntValue("id")).fluentPut("name", t.getString("name")).fluentPut("is_select", selected ? 1 : 0));
        }
        return out;
    }

    /** Placeholder pictures made once from the seed's background colours. */
    private static JSONArray backgrounds(StubServer s) {
        return s.state("backgrounds", () -> {
            JSONArray a = new JSONArray();
            for (Object color : s.seed().getJSONArray("background_colors")) {
                a.add(new JSONObject(true).fluentPut("filename", s.saveFile(StubServer.png(64, Integer.parseInt(((String) color).substring(1), 16)), "png")));
            }
            return a;
        });
    }

    /** The live room (its owner's uid) whose audience the user is in, or "0". */
    private static String inRoom(StubServer s, User u) {
        for (RoomRoutes.Room r : RoomRoutes.rooms(s).values()) if (r.live && r.audience.contains(u.uid)) return String.valueOf(r.owner);
        return "0";
    }

    /** Gifts the user received (state gift_logs entries with a gift_id), grouped by gift with their count. */
    private static JSONArray giftWall(StubServer s, User u) {
        Map<Long, JSONObject> wall = new LinkedHashMap<>();
        List<JSONObject> logs = s.state("gift_logs", ArrayList::new);
        for (JSONObject g : logs) {
            if (g.getLongValue("to_uid") != u.uid || !g.containsKey("gift_id")) continue;
            JSONObject e = wall.computeIfAbsent(g.getLong("gift_id"), id -> new JSONObject(true)
                    .fluentPut("img", g.getString("gift_img")).fluentPut("name", g.getString("gift_name")).fluentPut("num", 0));
            e.put("num", e.getIntValue("num") + Math.max(1, g.getIntValue("number")));
        }
        return new JSONArray(new ArrayList<>(wall.values()));
    }
}
