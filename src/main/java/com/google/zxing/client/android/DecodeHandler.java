/*
 * Turns one preview frame into a decode attempt on the decode thread and reports the outcome to
 * the capture handler. CameraManager.buildLuminanceSource crops the frame and, in portrait,
 * rotates it; the result is then binarized and read by a single MultiFormatReader whose hints stay
 * fixed for the handler's life. Exactly one reply goes back for each DECODE message, and that
 * reply is what keeps the capture handler's request loop going.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the framing rect of one preview frame (message DECODE: obj the bytes, arg1/arg2 the
 * size) on the decode thread and answers the capture handler with DECODE_SUCCEEDED (obj the
 * Result) or DECODE_FAILED.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivityHandler captureHandler;
    private final CameraManager cameraManager;
    /**
     * Reused for every frame; only the decode thread touches it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Looper looper, CaptureActivityHandler captureHandler, CameraManager cameraManager,
                  ResultPointCallback pointCallback) {
        super(looper);
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // This is the only hint, so the reader reports candidate points to the viewfinder as it
        // finds them.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        // Null while the camera is closed, and such a frame is reported as a failure.
        if (source != null) {
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // Clears the state decodeWithState keeps between calls, after success and failure
                // alike.
                reader.reset();
            }
        }
        if (rawResult == null) {
            Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
        int thumbWidth = source.getThumbnailWidth();
        int thumbHeight = source.getThumbnailHeight();
        Bundle bundle = new Bundle();
        // renderThumbnail gives ARGB pixels in rows of thumbWidth, hence offset 0 with that
        // stride.
        bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888));
        // Thumbnail width over the cropped width, e.g. 252 / 504 gives 0.5, so the receiver can
        // map result points onto the thumbnail.
        bundle.putFloat(CaptureActivityHandler.BARCODE_SCALED_FACTOR, (float) thumbWidth / source.getWidth());
        message.setData(bundle);
        message.sendToTarget();
    }
}
