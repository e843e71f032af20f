/*
 * Fetches the resource list synchronously through a Volley RequestFuture, then downloads each
 * named file that is missing under the external resource directory with HttpURLConnection. Each
 * download writes to a .tmp file beside the target and renames it into place, so a file at the
 * final name has been fully written. A failed file is logged and the loop moves on; a failed list
 * request ends the run.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The resource files the rooms use (effects, sounds): the server lists them under "resource_list" and
 * they are downloaded into AppHelper.getExternalResourceDir().
 */
public class ResourceHelper {
    /**
     * Created when the class loads, so getInstance needs no null check or lock.
     */
    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    /** Downloads every listed file that is not there yet; blocks, so it runs on a worker thread. */
    public void DownloadAllResourceFile() {
        try {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiUserInfo("resource_list"), null, future, future));
            // get waits with no timeout until Volley delivers a response, and rethrows a Volley
            // error as an exception for the outer catch.
            JSONArray list = future.get().optJSONArray("resource_list");
            if (list == null) return;
            File dir = new File(AppHelper.getExternalResourceDir());
            for (int i = 0; i < list.length(); i++) {
                String name = list.optString(i);
                File file = new File(dir, name);
                // Empty names and files already present are skipped, so a later run fetches only
                // what is still missing.
                if (!name.isEmpty() && !file.exists()) {
                    try {
                        download(OtherUtils.getFileUrl(name), file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void download(String url, File file) throws Exception {
        // Names may contain subfolders, so the parent directories are created before writing.
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        File tmp = new File(file.getPath() + ".tmp");
        // Both streams are closed before disconnect runs, and the rename below happens only after
        // the whole body was written.
        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            conn.disconnect();
        }
        // renameTo reports failure by returning false, so that case is turned into an exception
        // for the caller's per-file catch to log.
        if (!tmp.renameTo(file)) throw new IOException("rename failed: " + file);
    }
}
