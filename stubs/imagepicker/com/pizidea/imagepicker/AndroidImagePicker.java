// Stand-in for the image picker library (com.pizidea.imagepicker): there is no gallery screen; a pick
// takes the newest image files in the device's Pictures and DCIM folders.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidImagePicker {

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<String> paths);
    }

    private static final AndroidImagePicker instance = new AndroidImagePicker();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int selectLimit = 9;

    public static AndroidImagePicker getInstance() {
        return instance;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    /** Opens the camera app for a photo; the result comes to the activity under requestCode. */
    public void takePicture(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /** Picks the newest images, at most the select limit; nothing is handed back when there are none. */
    public void pickMulti(Context context, boolean showCamera, boolean privatePhoto, OnImagePickCompleteListener listener) {
        List<String> paths = newestImages(selectLimit);
        if (!paths.isEmpty()) main.post(() -> listener.onImagePickComplete(paths));
    }

    public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener) {
        pickAndCrop(activity, showCamera, cropSize, listener, false);
    }

    /** Picks the newest image and crops its centre square to cropSize pixels. */
    public void pickAndCrop(Activity activity, boolean showCamera, int cropSize, OnImageCropCompleteListener listener,
                            boolean privatePhoto) {
        List<String> paths = newestImages(1);
        if (paths.isEmpty()) return;
        Bitmap src = BitmapFactory.decodeFile(paths.get(0));
        if (src == null) return;
        int side = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        Bitmap out = Bitmap.createScaledBitmap(square, Math.min(cropSize, side), Math.min(cropSize, side), true);
        main.post(() -> listener.onImageCropComplete(out, 1f));
    }

    private static List<String> newestImages(int max) {
        List<File> files = new ArrayList<>();
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] list = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            if (list == null) continue;
            for (File f : list) {
                String n = f.getName().toLowerCase();
                if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp"))) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.size() && i < max; i++) paths.add(files.get(i).getAbsolutePath());
        return paths;
    }
}
