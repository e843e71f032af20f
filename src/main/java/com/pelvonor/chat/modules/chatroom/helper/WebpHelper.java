package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * Downloads an animated WebP (entrance cars) once into the image cache, named by the MD5 of the
 * path it was asked for, and reports the local file on the main thread.
 */
public class WebpHelper {
    private static WebpHelper instance;

    public interface OnDownLoadWebpListener {
        void fail();

        void downloadSuccess(String filePath);
    }

    public static synchronized WebpHelper getInstance() {
        if (instance == null) {
            instance = new WebpHelper();
        }
        return instance;
    }

    public void downLoadWebp(String url, final OnDownLoadWebpListener listener) {
        final String dir = AppHelper.getLBImgCachePathDir();
        final String name = OtherUtils.md5_code(url);
        File cached = new File(dir, name);
        if (cached.exists()) {
            listener.downloadSuccess(cached.getAbsolutePath());
            return;
        }
        OkHttpUtils.get().url(OtherUtils.getFileUrl(url)).build().execute(new FileCallBack(dir, name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.fail();
            }

            @Override
            public void onResponse(File response, int id) {
                listener.downloadSuccess(response.getAbsolutePath());
            }
        });
    }
}
