/*
 * Uploads go through one shared single-thread executor, so they run in the order addTask was
 * called. addTask returns the id at once, and the callback later gets that same id on the main
 * looper, so callers can match each reply to its request.
 */
package com.pelvonor.chat.task;

import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs upload tasks one after another on a worker thread; each gets an id and one retry. */
public class UploadTaskManager {
    /**
     * Extra tries after the first. The loop runs RETRIES + 1 times (2 in all), and onFailure
     * reports this same count as retry.
     */
    private static final int RETRIES = 1;
    private static final UploadTaskManager instance = new UploadTaskManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Ids start at 1 and come from an atomic counter, so calls from any thread get distinct ids.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);

    public static UploadTaskManager getInstance() {
        return instance;
    }

    public int addTask(UploadFileTask2 task, IUploadCallback callback) {
        int id = nextId.getAndIncrement();
        executor.execute(() -> {
            // Stays -1 unless an UploadException carries a code. After both tries fail, it holds
            // the code of the last one.
            int code = -1;
            for (int attempt = 0; attempt <= RETRIES; attempt++) {
                try {
                    ArrayList<UploadFile> files = new ArrayList<>();
                    files.add(task.upload());
                    main.post(() -> callback.onSuccess(id, files));
                    return;
                } catch (UploadFileTask2.UploadException e) {
                    code = e.code;
                }
            }
            // Copied to a final local because the lambda posted below can only capture effectively
            // final values.
            final int failCode = code;
            main.post(() -> callback.onFailure(id, failCode, RETRIES));
        });
        return id;
    }
}
