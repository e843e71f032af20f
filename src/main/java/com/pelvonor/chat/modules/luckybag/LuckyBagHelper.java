package com.pelvonor.chat.modules.luckybag;

import android.net.Uri;

import com.pelvonor.chat.AppHelper;

import java.io.File;

/**
 * Holds what the lucky bag and turntable dialogs may reuse without asking the server: the last
 * lucky_bag_data array (as a JSON string, "" when none is held) and the opening animations already
 * on disk, kept in the image cache folder under their file names.
 */
public class LuckyBagHelper {

    private static LuckyBagHelper instance;

    private String cacheData = "";

    public static synchronized LuckyBagHelper getInstance() {
        if (instance == null) {
            instance = new LuckyBagHelper();
        }
        return instance;
    }

    public String getCacheData() {
        return cacheData;
    }

    /**
     * The local path of the animation at url, or "" when it is not on disk.
     */
    public String checkedCacheWebpPath(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            return "";
        }
        File file = new File(AppHelper.getLBImgCachePathDir(), name);
        return file.isFile() ? file.getAbsolutePath() : "";
    }
}
