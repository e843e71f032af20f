/*
 * Acts as another user by calling the stub server's HTTP API with HttpURLConnection and parsing
 * each reply with fastjson. The public constructor registers an account through the SMS code,
 * phone login and profile routes, keeping the returned token and uid. appUser instead wraps the
 * session the app has already stored. Instance calls prepend the token to the query, and goLive
 * chains an upload, a cover setting, a room entry and a live start. leaveAppRoom works on the
 * app's own room controller rather than on the server.
 */
package com.pelvonor.chat.modules.room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.stub.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Another user on another device: signs up through the server's routes and calls them with its session. */
public final class OtherDevice {
    final StubServer server;
    public final long uid;
    final String nickname;
    /**
     * Session token taken from login; it is placed first in the query of every instance call.
     */
    private final String token;

    /** Signs up (SMS code, phone login, profile) as a woman with the nickname. */
    public OtherDevice(StubServer server, String phone, String nickname) throws Exception {
        this.server = server;
        this.nickname = nickname;
        // Unix time in seconds. The same value goes into both the time parameter and the hash, so
        // the two always match.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The hash is the lowercase hex MD5 of a fixed prefix, the phone and the time joined with
        // no separators.
        call(server, "sms/code", "phone=" + phone + "&time=" + time + "&hash=" + md5("SMS_HASH_SALT" + phone + time));
        // The SMS code is read straight from the server's record instead of being received.
        JSONObject login = call(server, "login/phone", "phone=" + phone + "&sms_code=" + server.lastSmsCode(phone));
        token = login.getString("token");
        // The profile call that follows needs this token, so it can only run after login has
        // returned.
        uid = login.getLongValue("uid");
        call("user/complete", "nickname=" + nickname + "&gender=2");
    }

    /** The user logged in to the app, acting through the server's routes. */
    public static OtherDevice appUser(StubServer server) {
        // Makes no request and only reads uid, nickname and token from the app's
        // PreferenceManager, so it must be called after the app has logged in.
        return new OtherDevice(server, PreferenceManager.getInstance().getUserId(), PreferenceManager.getInstance().getUserNickName(),
                PreferenceManager.getInstance().getToken());
    }

    private OtherDevice(StubServer server, long uid, String nickname, String token) {
        this.server = server;
        this.uid = uid;
        this.nickname = nickname;
        this.token = token;
    }

    public JSONObject call(String route, String query) throws Exception {
        // The query goes out as written, with values not URL-encoded. Callers must pass values
        // that are already safe in a URL, apart from the | that the static call escapes.
        return call(server, route, "token=" + token + "&" + query);
    }

    /** Opens its own live room and starts the show (with an uploaded cover). */
    public OtherDevice goLive() throws Exception {
        // Uploads a four-byte payload as the cover, then stores the reply's file_name as the
        // room_cover setting.
        JSONObject up = upload(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        call("user/set", "key=room_cover&value=" + up.getString("file_name"));
        call("room/in", "id=" + uid + "&type=live");
        JSONObject started = call("room/start_live", "type=live");
        // Any status other than ok fails the test, with the server's reply as the message.
        if (!"ok".equals(started.getString("status"))) throw new AssertionError(started);
        return this;
    }

    private JSONObject upload(byte[] data) throws Exception {
        // The boundary must be identical in the header and in both body delimiters.
        String boundary = "xxBOUNDARYxx";
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/file/upload?token=" + token).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Closing the output stream ends the request body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            // A single part named file with a fixed filename and no part Content-Type. The closing
            // delimiter below ends with two extra dashes.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"cover.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(read(c));
    }

    /** Leaves the room the app is in, as closing its screen does (tests keep their activities alive). */
    public static void leaveAppRoom() {
        // If a room helper exists, its onClose is used. Otherwise, if a room manager is still set,
        // the controller is told that room closed. With neither, nothing happens.
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            helper.onClose();
        } else if (RoomController.getInstance().getRoomManager() != null) {
            RoomController.getInstance().onRoomClosed(RoomController.getInstance().getRoomManager());
        }
    }

    public static JSONObject call(StubServer server, String route, String query) throws Exception {
        // Only | is replaced with %7C, and the rest of the query is sent unchanged. This is a GET,
        // the connection's default.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/" + route + "?" + query.replace("|", "%7C")).openConnection();
        // getInputStream throws an IOException on an HTTP error status, so a failed route fails
        // the caller instead of returning a body.
        return JSON.parseObject(read(c));
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is collected before decoding, so a multi-byte UTF-8 character split
            // across reads still decodes correctly.
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        // x & 0xff gives the byte's unsigned value from 0 to 255, so each byte prints as two
        // lowercase hex digits: byte -1 prints ff, byte 10 prints 0a.
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }
}
