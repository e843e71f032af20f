package com.pelvonor.chat.task;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/** Hears the end of an upload task, on the main thread. */
public interface IUploadCallback {
    void onSuccess(int taskId, ArrayList<UploadFile> files);

    /** @param code HTTP status, or -1 when no reply came; @param retry attempts made after the first */
    void onFailure(int taskId, int code, int retry);
}
