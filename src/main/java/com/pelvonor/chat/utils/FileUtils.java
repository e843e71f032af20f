package com.pelvonor.chat.utils;

import java.io.File;

public class FileUtils {
    /** Deletes every file under the folder, keeping the folders themselves. */
    public static void deleteFileNoDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteFileNoDirectory(f);
            else f.delete();
        }
    }
}
