// Stand-in for the app's backend: one API request (caller, parameters, uploads) and its reply helpers.
package com.pelvonor.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** One call of an API route: the caller, its parameters (query and form merged) and uploaded files. */
public class Call {
    /** Thrown by {@link #fail}; the server answers it as an error reply. */
    public static class Failure extends RuntimeException {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final StubServer server;
    /** The route, e.g. "user/info". */
    public final String route;
    /** The caller, found by the token parameter; null when there is none or it is unknown. */
    public final User me;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    Call(StubServer server, String route, HttpExchange ex) throws IOException {
        this.server = server;
        this.route = route;
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        me = server.userByToken(param("token"));
    }

    /** All parameters, query and form merged (form wins). */
    public Map<String, String> params() {
        return params;
    }

    /** The parameter's value, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    /** Bytes of the uploaded file in the multipart field, or null. */
    public byte[] file(String field) {
        return files.get(field);
    }

    /** The client's file name of the uploaded file in the multipart field, or null. */
    public String fileName(String field) {
        return fileNames.get(field);
    }

    /** A success reply {"status":"ok"}; the route adds its fields. */
    public JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", "ok");
        return o;
    }

    /** An error reply {"status":"error","err_code":code,"err_msg":msg}. */
    public JSONObject error(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", "error");
        o.put("err_code", code);
        o.put("err_msg", msg);
        return o;
    }

    /** For a route or a user/info key to give up with an error reply: {@code throw call.fail(code, msg)}. */
    public RuntimeException fail(String code, String msg) {
        return new Failure(code, msg);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            byte[] sep = {'\r', '\n', '\r', '\n'};
            int headEnd = indexOf(body, sep, start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name");
            String fileName = headerAttr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, data);
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        String key = " " + attr + "=\"";
        int i = head.indexOf(key);
        if (i < 0) i = head.indexOf(";" + attr + "=\"");
        if (i < 0) return null;
        int s = i + key.length();
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] sub, int from) {
        outer:
        for (int i = from; i <= a.length - sub.length; i++) {
            for (int j = 0; j < sub.length; j++) if (a[i + j] != sub[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
