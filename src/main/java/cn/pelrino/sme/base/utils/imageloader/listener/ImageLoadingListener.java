/*
 * Callbacks for one image load request: a start notice, a failure carrying the exception, and a
 * completion carrying the bitmap, each given the URI and the target view.
 */
package cn.pelrino.sme.base.utils.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of one YsbImageLoader request. imageUri is the string the request was given.
 */
public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, Exception e);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);
}
