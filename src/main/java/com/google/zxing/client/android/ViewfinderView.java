/*
 * Draws over the camera preview on the UI thread while the decode thread feeds it candidate
 * points. The points gather in a shared list guarded by the list's own lock. Each onDraw paints
 * the current batch, scaled from frame pixels to screen pixels, and then empties the list.
 * setCameraManager must be called before anything is drawn.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan screens' viewfinder: shades the screen outside the framing rect, outlines the rect and
 * marks the points the decoder has found in it. Draws nothing while the camera is closed.
 */
public final class ViewfinderView extends View implements IViewfinder {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF1EA9D1;
    private static final int POINT_COLOR = 0xC0FFBD21;
    /**
     * Caps the list; once it is over the cap, the oldest point is dropped.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void drawViewfinder() {
        // Uses invalidate rather than postInvalidate because this call arrives on the UI thread
        // through the capture handler.
        invalidate();
    }

    /**
     * Called on the decode thread.
     */
    @Override
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        // postInvalidate, because the decode thread cannot call invalidate.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        // Uses the same ratio constants as getFramingRectInPreview, so the mask and the decoded
        // crop cover the same area.
        Rect frame = cameraManager.getFramingRect(CameraManager.widthVsheight, CameraManager.screenradioofwidth);
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands around the frame: a full-width strip above it, the left and right sides level
        // with it, and a full-width strip below it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        // Points are in the cropped frame's pixels; e.g. a 756-pixel frame over a 336-pixel crop
        // gives 2.25, so x = 100 lands 225 pixels right of frame.left.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(POINT_COLOR);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6f, paint);
            }
            // Cleared after drawing, so each point is shown for one draw only.
            possibleResultPoints.clear();
        }
    }
}
