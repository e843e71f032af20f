/*
 * Callbacks for one image load by URL; each receives the URI and the target view, and only
 * completion also carries the loaded bitmap.
 */
package com.pelvonor.common.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of an image load by URL.
 */
public interface LoadImgListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
