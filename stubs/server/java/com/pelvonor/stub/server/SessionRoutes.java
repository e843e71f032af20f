// Stand-in for the app's backend: session routes (SMS code, logins, client settings, file upload).
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SessionRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.publicRoute("sms/code", this::smsCode);
        s.publicRoute("login/phone", this::phoneLogin);
        // Carrier and WeChat tokens can't be verified by this server.
        s.publicRoute("login/quick", c -> c.error("quick_login_unavailable", "一键登录不可用，请使用手机号登录"));
        s.publicRoute("login/wechat", c -> c.error("wechat_login_unavailable", "微信登录不可用，请使用手机号登录"));
        s.route("client/set", c -> {
            JSONObject client = new JSONObject(true);
            client.putAll(c.params());
            client.remove("token");
            c.me.extra.put("client", client);
            return c.ok();
        });
        s.route("file/upload", this::upload);
    }

    /** POST scene, phone_code, phone, time, hash = md5("SMS_HASH_SALT" + phone + time). */
    private JSONObject smsCode(Call c) {
        String phone = c.param("phone", "").trim();
        if (!phone.matches("\\d{5,15}")) return c.error("phone_err", "请输入正确的手机号");
        if (!md5("SMS_HASH_SALT" + phone + c.param("time", "")).equalsIgnoreCase(c.param("hash", ""))) {
            return c.error("hash_err", "请求校验失败");
        }
        String code = String.valueOf(1000 + c.server.random.nextInt(9000));
        c.server.setSmsCode(phone, code);
        System.out.println("[stub-server] SMS code for " + phone + " (" + c.param("scene", "") + "): " + code);
        return c.ok();
    }

    /** POST phone, phone_code, sms_code: signs the user in, creating the account on the first login. */
    private JSONObject phoneLogin(Call c) {
        String phone = c.param("phone", "").trim();
        String code = c.server.lastSmsCode(phone);
        if (code == null || !code.equals(c.param("sms_code", "").trim())) return c.error("sms_code_err", "验证码错误");
        c.server.setSmsCode(phone, null);
        User u = c.server.userByPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = c.server.newUser();
            u.phone = phone;
        }
        MessageRoutes.online(c.server, u);
        JSONObject o = c.ok();
        o.put("uid", u.uid);
        o.put("token", c.server.newToken(u));
        o.put("is_new_user", isNew ? 1 : 0);
        o.put("is_complete", u.complete ? 1 : 0);
        o.put("nickname", u.nickname);
        o.put("avatar", u.avatar);
        o.put("gender", u.gender);
        return o;
    }

    /** multipart/form-data, field "file": stores the bytes, answers file_name. */
    private JSONObject upload(Call c) {
        byte[] data = c.file("file");
        if (data == null || data.length == 0) return c.error("no_file", "上传失败");
        String name = c.fileName("file");
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
        JSONObject o = c.ok();
        o.put("file_name", c.server.saveFile(data, ext));
        return o;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
