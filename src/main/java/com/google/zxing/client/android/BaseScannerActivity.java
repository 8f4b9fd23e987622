/*
 * Abstract activity contract the scanner code relies on. It supplies the viewfinder, a handler,
 * the camera manager, a decode callback, delayed preview restart and viewfinder redraws.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class BaseScannerActivity extends Activity {

    public abstract IViewfinder getViewfinderView();

    public abstract Handler getHandler();

    public abstract CameraManager getCameraManager();

    public abstract void handleDecode(Result rawResult, Bitmap barcode , float scaleFactor);

    public abstract void restartPreviewAfterDelay(long delayMS);

    public abstract void drawViewfinder();
}
