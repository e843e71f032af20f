package com.pelvonor.chat.modules.chatroom.helper;

import android.text.TextUtils;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * Downloads the media of a luxury gift: its animated WebP (a file path or a full URL) and its
 * sound (an asset path, optional). Files are cached by the MD5 of what was asked for. The listener
 * hears once, on the main thread, when both are there (audio path "" for a gift without sound) or one failed.
 */
public class GiftHelper {
    private static GiftHelper instance;

    public interface OnDownLoadWebpListener {
        void downloadSuccess(String picPath, String audioPath);

        void fail();
    }

    public static synchronized GiftHelper getInstance() {
        if (instance == null) {
            instance = new GiftHelper();
        }
        return instance;
    }

    public void downLoadMedias(final String pic, final String audio, final OnDownLoadWebpListener listener) {
        if (TextUtils.isEmpty(pic)) {
            listener.fail();
            return;
        }
        String picUrl = pic.startsWith("http") ? pic : OtherUtils.getFileUrl(pic);
        download(picUrl, AppHelper.getLBImgCachePathDir(), new Done() {
            @Override
            public void done(final String picPath) {
                if (picPath == null) {
                    listener.fail();
                } else if (TextUtils.isEmpty(audio)) {
                    listener.downloadSuccess(picPath, "");
                } else {
                    String audioUrl = audio.startsWith("http") ? audio : ApiUtils.getAssetHost() + audio;
                    download(audioUrl, AppHelper.getLBAudioCachePathDir(), new Done() {
                        @Override
                        public void done(String audioPath) {
                            if (audioPath == null) {
                                listener.fail();
                            } else {
                                listener.downloadSuccess(picPath, audioPath);
                            }
                        }
                    });
                }
            }
        });
    }

    private interface Done {
        /** The local file, or null when the download failed. */
        void done(String path);
    }

    private void download(String url, String dir, final Done done) {
        String name = OtherUtils.md5_code(url);
        File cached = new File(dir, name);
        if (cached.exists()) {
            done.done(cached.getAbsolutePath());
            return;
        }
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                done.done(null);
            }

            @Override
            public void onResponse(File response, int id) {
                done.done(response.getAbsolutePath());
            }
        });
    }
}
