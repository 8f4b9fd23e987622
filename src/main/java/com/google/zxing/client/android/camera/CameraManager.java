/*
 * Owns the single android.hardware.Camera and every setting the scanner relies on. Its methods are
 * synchronized because both the UI thread and the decode thread call in. Calls go openDriver,
 * startPreview, repeated requestPreviewFrame, then stopPreview and closeDriver; each step does
 * nothing when its precondition fails. Frames arrive in the sensor's landscape size, so the
 * framing rect is mapped from screen pixels to upright frame pixels and, in portrait, each frame
 * is rotated before cropping.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on the scan screen's SurfaceView and hands single
 * preview frames to a decode handler. The framing rect, in screen pixels, is the part of the
 * screen the viewfinder marks and the decoder reads; it is null while the camera is closed.
 */
public final class CameraManager {

    /**
     * Width to height of the framing rect.
     */
    public static final float widthVsheight = 1f;
    /**
     * Width of the framing rect as a part of the screen's width.
     */
    public static final float screenradioofwidth = 0.7f;

    private final Context context;
    private Camera camera;
    /**
     * Frame size as the sensor gives it (landscape).
     */
    private Point previewSize;
    /**
     * Keeps start and stop from running twice and gates frame requests.
     */
    private boolean previewing;
    private boolean torchOn;
    /**
     * Set by each request and cleared once a frame is sent or the preview stops; together with
     * previewMessage it forms the single pending request.
     */
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Hands one frame to the handler given to requestPreviewFrame: arg1/arg2 are its width and
     * height, obj its NV21 bytes.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Copied to a local because this callback is not synchronized and the field may be
            // cleared meanwhile.
            Handler handler = previewHandler;
            if (handler != null && previewSize != null) {
                handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
                // Cleared so that a later callback sends nothing until the next request.
                previewHandler = null;
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                // Camera.open opens the first back-facing camera and returns null when there is
                // none.
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (camera == null) {
                throw new IOException("No back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // Taken from the default parameters; the preview size is never changed here.
            previewSize = new Point(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is applied only where supported; otherwise the default mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            if (isPortrait()) {
                // Rotates only what the SurfaceView shows. The frame bytes stay landscape, which
                // is why buildLuminanceSource rotates them.
                camera.setDisplayOrientation(90);
            }
        }
        // Runs on every call, so a second call with a new holder reattaches the camera that is
        // already open.
        camera.setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Reset so a reopened camera starts with no preview and the torch reported off.
            previewing = false;
            torchOn = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // A one-shot frame still due is not delivered after this.
            previewHandler = null;
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
        // Records the request even when the mode is unsupported and nothing changed on the camera.
        torchOn = on;
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    /**
     * The next preview frame goes to handler as message what (one frame per call).
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The rect, centred on the screen, is ratioOfScreenWidth of the screen's width wide and
     * widthVsHeight times as wide as it is high.
     */
    public synchronized Rect getFramingRect(float widthVsHeight, float ratioOfScreenWidth) {
        if (camera == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // E.g. a 1080x1920 screen with ratio 0.7 and widthVsHeight 1 gives width 756, height 756,
        // left 162 and top 582, so the rect is (162, 582, 918, 1338).
        int width = (int) (metrics.widthPixels * ratioOfScreenWidth);
        // Capped at the screen height, so a small widthVsHeight cannot make the rect taller than
        // the screen.
        int height = Math.min((int) (width / widthVsHeight), metrics.heightPixels);
        int left = (metrics.widthPixels - width) / 2;
        int top = (metrics.heightPixels - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The framing rect in the pixels of a frame turned upright like the screen.
     */
    public synchronized Rect getFramingRectInPreview() {
        Rect frame = getFramingRect(widthVsheight, screenradioofwidth);
        if (frame == null || previewSize == null) {
            return null;
        }
        boolean portrait = isPortrait();
        // In portrait, the sensor's sides are swapped to match the rotated frame.
        int frameWidth = portrait ? previewSize.y : previewSize.x;
        int frameHeight = portrait ? previewSize.x : previewSize.y;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales each edge by frame size over screen size, truncating; e.g. with a 1280x720 sensor
        // in portrait, the rect above becomes (108, 388, 612, 892).
        return new Rect(frame.left * frameWidth / metrics.widthPixels, frame.top * frameHeight / metrics.heightPixels,
                frame.right * frameWidth / metrics.widthPixels, frame.bottom * frameHeight / metrics.heightPixels);
    }

    /**
     * The framing rect's part of a preview frame, turned upright first when the screen is portrait
     * (the sensor is landscape); null while the camera is closed.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (isPortrait()) {
            // Only the width*height luminance bytes are rotated; the colour bytes that follow are
            // dropped, since the source reads luminance alone.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A clockwise turn: source pixel (x, y) goes to row x, column height-1-y of an
                    // image height pixels wide; e.g. with width 4 and height 2, pixel (0, 0) lands
                    // at index 1.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = rotated;
            // The dimensions swap to match the rotated bytes before the crop is taken.
            int swap = width;
            width = height;
            height = swap;
        }
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // The crop must lie inside the rotated frame; PlanarYUVLuminanceSource rejects one that
        // does not.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private boolean isPortrait() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A square screen counts as landscape.
        return metrics.heightPixels > metrics.widthPixels;
    }
}
