/*
 * Bridges the camera preview, the decode thread and the scanning activity on the main looper.
 * decoding is the only state. restartPreviewAndDecode sets it and requests one frame, each
 * DECODE_FAILED requests another while it stays set, and DECODE_SUCCEEDED clears it, so no frame
 * is asked for until RESTART_PREVIEW arrives. The decode thread lives until quitSynchronously, so
 * the scan screen must call that when it stops.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * Runs a scan for a BaseScannerActivity: starts the preview, sends preview frames to a decode
 * thread one at a time and gives the first decoded code to the activity's handleDecode. A frame
 * without a code asks for the next one; RESTART_PREVIEW starts looking again after a result.
 */
public final class CaptureActivityHandler extends Handler {

    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int RESTART_PREVIEW = 4;
    /**
     * Bundle keys of a DECODE_SUCCEEDED message: the thumbnail of the decoded area and its scale.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final BaseScannerActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private boolean decoding;

    public CaptureActivityHandler(BaseScannerActivity activity, CameraManager cameraManager) {
        // Bound to the main looper, so handleMessage, and with it handleDecode and drawViewfinder,
        // run on the UI thread whichever thread sends the message.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Runs on the decode thread while the reader works; the viewfinder is looked up on each
        // call because the activity may return none.
        ResultPointCallback pointCallback = point -> {
            IViewfinder viewfinder = activity.getViewfinderView();
            if (viewfinder != null) {
                viewfinder.addPossibleResultPoint(point);
            }
        };
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, cameraManager, pointCallback);
        // The preview must already be running: requestPreviewFrame does nothing unless the camera
        // is previewing, so the first request would otherwise be lost.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // Cleared before handing off, so a DECODE_FAILED still in the queue does not
                // request another frame.
                decoding = false;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle.getParcelable(BARCODE_BITMAP);
                // Falls back to 1 when the bundle carries no scale.
                float scaleFactor = bundle.getFloat(BARCODE_SCALED_FACTOR, 1f);
                activity.handleDecode((Result) message.obj, barcode, scaleFactor);
                break;
            case DECODE_FAILED:
                // Ignored after a success or after quitSynchronously, which is how the frame loop
                // stops.
                if (decoding) {
                    cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    /**
     * Stops the preview and the decode thread; no result arrives after this.
     */
    public void quitSynchronously() {
        decoding = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for the decode thread to finish the frame it holds; an
            // interrupt ends the wait early.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops replies the decode thread queued before quitting, so handleDecode is not called
        // after shutdown.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        // Keeps a second RESTART_PREVIEW from requesting a frame while one is already being
        // decoded.
        if (!decoding) {
            decoding = true;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }
}
