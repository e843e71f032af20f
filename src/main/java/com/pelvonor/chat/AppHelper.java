/*
 * Works out where the app keeps its files on external storage, and wraps a few shared helpers:
 * permission checks, the upload and search-history DAOs, and photo capture or picking through
 * AndroidImagePicker. Most directory getters first ask getExternalFilesDir for a named folder
 * inside the app's own external files area. If that returns null, they build a path of the form
 * <shared storage root>/<AppConstants._CACHE_FOOT_DIRECTORY>/<folder> and create it with mkdirs.
 * The database path joins the db directory with a file name built from the current user id. The
 * two DAOs are static fields created on first request.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.db.SearchHistoryDao;
import com.pelvonor.chat.db.UploadFileDao;
import com.pelvonor.chat.modules.room.manager.RoomController;

import java.io.File;

/**
 * App输出管理
 */

public class AppHelper {
    protected static final String TAG = "AppHelper";
    /**
     * Null until getUploadFileDao first runs. After that, the same instance is handed out.
     */
    private static UploadFileDao uploadFileDao;
    /**
     * Null until getSearchHistoryDao first runs. After that, the same instance is handed out.
     */
    private static SearchHistoryDao searchHistoryDao;


    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission passes when either the current IPC caller or this process
        // holds the permission. Any status other than PERMISSION_GRANTED yields false.
        int status = context.checkCallingOrSelfPermission(permission);
        return status == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 获取根目录
     */
    public static String getLBRootCachePathDir() {

        // An empty name asks for the root of the app-specific external files area. The call
        // returns null when external storage is not available, which selects the fallback branch.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("");
        String externalDirParenth = null;
        if (externalDir != null) {
            externalDirParenth = externalDir.getAbsolutePath();
        } else {
            // In the fallback the path is <storage root>/<_CACHE_FOOT_DIRECTORY>. externalDir is
            // reassigned so that .nomedia is created in this folder rather than in the missing
            // one.
            externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(externalDirParenth);
            stringBuffer.append(File.separator);
            stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
            externalDir = new File(stringBuffer.toString());
            if (!externalDir.exists()) {
                // The result of mkdirs is ignored. If creation fails, the path is still returned
                // and the .nomedia step below fails into the catch.
                externalDir.mkdirs();
            }
            externalDirParenth = stringBuffer.toString();
        }
        // A .nomedia file tells Android media scanners to skip this folder, so cached images and
        // audio do not appear in the gallery. It is created in both branches.
        File nomediaFile = new File(externalDir, ".nomedia");
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (Exception e) {
                // A failure to create the marker is only printed. The directory path is returned
                // either way.
                e.printStackTrace();
            }
        }
        // The returned path has no trailing separator, so callers must add File.separator before a
        // file name.
        return externalDirParenth;
    }

    /**
     * 获取 cache
     */
    public static String getLBWebCachePathDir() {
        // The subfolder getters below share this pattern: the app-specific folder when available,
        // otherwise <storage root>/<_CACHE_FOOT_DIRECTORY>/cache, created on demand.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("cache");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("cache");
        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            // The mkdirs result is not checked, so the path is returned even if the folder could
            // not be made.
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    /**
     * 获取 audio
     */
    public static String getLBAudioCachePathDir() {
        // The primary folder is "audio"; the fallback is <storage
        // root>/<_CACHE_FOOT_DIRECTORY>/audio.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("audio");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);

        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("audio");

        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }


    /**
     * 获取 video
     */
    public static String getLBVideoCachePathDir() {
        // The primary folder is "video"; the fallback is <storage
        // root>/<_CACHE_FOOT_DIRECTORY>/video.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("video");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("video");

        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    /**
     * 获取 Image加载图片目录
     */
    public static String getLBImgCachePathDir() {
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("images");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("img");

        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    /**
     * 获取Combo礼物目录
     */
    public static String getComboGiftCachePathDir() {
        // Unlike the other getters, there is no shared-storage fallback here. When external
        // storage is unavailable the method returns "", and callers must handle that.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("gifts");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        return "";
    }

    /**
     * 保存图片目录
     */
    public static String getSaveImagePathDir() {
        // The result is always under shared storage, <storage root>/Pictures/meetlive/, and never
        // the app-specific area. It is the only getter whose result ends with a separator, so a
        // file name can be appended directly.
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append("Pictures");
        stringBuffer.append(File.separator);
        stringBuffer.append("meetlive");
        stringBuffer.append(File.separator);
        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    public static String getLBApkCachePathDir() {
        // The primary folder is "apk"; the fallback is <storage root>/<_CACHE_FOOT_DIRECTORY>/apk.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("apk");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("apk");

        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    /**
     * 获取资源解压路径
     */
    public static String getExternalZipResourceDir() {
        // The primary folder is "ZipResource"; the fallback is the same name under <storage
        // root>/<_CACHE_FOOT_DIRECTORY>.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("ZipResource");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("ZipResource");

        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    /**
     * 获取外部缓存资源
     */
    public static String getExternalResourceDir() {

        // The primary folder is "Resource"; the fallback is the same name under <storage
        // root>/<_CACHE_FOOT_DIRECTORY>.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("Resource");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("Resource");

        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    /**
     * 获取各种数据库目录
     */
    public static String getDatabaseCachePathDir() {
        // The primary folder is "db"; the fallback is <storage root>/<_CACHE_FOOT_DIRECTORY>/db.
        File externalDir = MyApplication.applicationContext.getExternalFilesDir("db");
        if (externalDir != null)
            return externalDir.getAbsolutePath();
        String externalDirParenth = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(externalDirParenth);
        stringBuffer.append(File.separator);
        stringBuffer.append(AppConstants._CACHE_FOOT_DIRECTORY);
        stringBuffer.append(File.separator);
        stringBuffer.append("db");
        File file = new File(stringBuffer.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return stringBuffer.toString();
    }

    public static String getDatabasePath() {
        // This joins the db directory and the per-user file name. For example, a user id of 1024
        // gives <db dir>/xiaosuiyue_1024.db.
        return getDatabaseCachePathDir() + File.separator + getDatabaseName();
    }

    public static String getDatabaseName() {
        // The user id is read from PreferenceManager on every call, so each user gets a separate
        // database file. A change of user changes the path returned.
        return "xiaosuiyue_" + PreferenceManager.getInstance().getUserId() + ".db";
    }

    /*得到获取上传文件数据库*/
    public static UploadFileDao getUploadFileDao() {
        // The DAO is built on first use and reused afterwards. No lock guards the check.
        if (uploadFileDao == null)
            uploadFileDao = new UploadFileDao();
        return uploadFileDao;
    }

    /*得到获取搜索数据库*/
    public static SearchHistoryDao getSearchHistoryDao() {
        if (searchHistoryDao == null)
            searchHistoryDao = new SearchHistoryDao();
        return searchHistoryDao;
    }

    public static void launchCamera(Activity activity,int requestCode){
        try {

            // Any exception from the picker is printed and not rethrown, so callers get no failure
            // signal from this method.
            AndroidImagePicker.getInstance().takePicture(activity,requestCode);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pickPhotos(Context context, int maxNumber, boolean needCamera, boolean needPrivatePhoto, AndroidImagePicker.OnImagePickCompleteListener listener){
        // While RoomController reports a floating room or an existing Zego room, the camera option
        // is forced off whatever the caller passed.
        boolean isViewRoom = RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom();
        if(isViewRoom){
            needCamera = false;
        }
        // The limit is stored on the shared picker instance, so it must be set before pickMulti
        // for this pick to honour maxNumber.
        AndroidImagePicker.getInstance().setSelectLimit(maxNumber);
        AndroidImagePicker.getInstance().pickMulti(context,needCamera,needPrivatePhoto,listener);
    }

}
