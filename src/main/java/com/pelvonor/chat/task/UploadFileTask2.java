/*
 * Compresses one bitmap to JPEG at quality 90, posts it as a multipart form to the upload endpoint
 * and waits for the reply. A reply counts only if the HTTP status is a success, a body is present
 * and its JSON status is "ok". The returned file name then becomes an UploadFile.
 */
package com.pelvonor.chat.task;

import android.graphics.Bitmap;

import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads a picture (as JPEG) to the API's file/upload, multipart field "file". */
public class UploadFileTask2 {
    /**
     * One client for every task, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Bitmap bitmap;

    public UploadFileTask2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Blocking; returns the stored file, or throws UploadException with the HTTP status (-1: no reply). */
    UploadFile upload() throws UploadException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        Request request = new Request.Builder().url(ApiUtils.uploadFile()).post(body).build();
        // execute blocks, so this must run off the main thread. try-with-resources closes the
        // response on every path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new UploadException(response.code());
            JSONObject json = new JSONObject(response.body().string());
            // A 2xx reply whose JSON status isn't "ok" fails with that status code, for example
            // 200.
            if (!"ok".equals(json.optString("status"))) throw new UploadException(response.code());
            return new UploadFile(json.optString("file_name"));
        } catch (IOException | org.json.JSONException e) {
            throw new UploadException(-1);
        }
    }

    static class UploadException extends Exception {
        final int code;

        UploadException(int code) {
            super("upload failed: " + code);
            this.code = code;
        }
    }
}
