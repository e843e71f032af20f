/*
 * Each key is one file named by the key. The file holds the expiry time in epoch milliseconds, a
 * newline, then the value. Reading splits at the first newline, so values may contain newlines. A
 * missing, expired, unreadable or malformed entry all read as null.
 */
package com.pelvonor.chat.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;

/**
 * Strings kept in files under the app's cache folder, each with a lifetime: an expired value reads as
 * null and is deleted.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        // Builds a new instance on every call. Instances keep no state except the folder, so they
        // all see the same entries.
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value, int saveTimeSec) {
        // The 1000L keeps the product a long; for example, 3600 seconds adds 3,600,000 ms. A
        // lifetime of 0 goes stale as soon as the clock passes the write time.
        long expires = System.currentTimeMillis() + saveTimeSec * 1000L;
        // Replaces any earlier entry of the key. Write errors are only printed.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write((expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File f = new File(dir, key);
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String s = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            int nl = s.indexOf('\n');
            // A file with no newline gives nl = -1, so substring throws and the catch returns
            // null. A non-numeric prefix fails the same way through parseLong.
            if (System.currentTimeMillis() > Long.parseLong(s.substring(0, nl))) {
                f.delete();
                return null;
            }
            return s.substring(nl + 1);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
