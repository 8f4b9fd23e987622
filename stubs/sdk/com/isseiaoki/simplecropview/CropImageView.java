// Stand-in for SimpleCropView 1.1.x CropImageView (com.isseiaoki.simplecropview), written from the
// app's callers: an ImageView showing the image from a Uri with a crop frame (drag a corner to
// resize, drag inside to move; it starts over the whole image). crop(uri) cuts the frame out of the
// full-size image, turned as shown. Loading and cropping run at once on the calling thread.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int mValue;

        RotateDegrees(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private static final int THUMBNAIL_MAX_SIDE = 1024;

    private Bitmap mBitmap;
    private int mDegrees;
    /** In mBitmap's pixels. */
    private final RectF mFrame = new RectF();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAnimationEnabled = true;
    private int mDragCorner = -1;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(sourceUri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    /** Animations are not drawn here; the setting is only kept. */
    public void setAnimationEnabled(boolean enabled) {
        mAnimationEnabled = enabled;
    }

    /** The shown image turned clockwise; the frame covers the whole image again. */
    public void rotateImage(RotateDegrees degrees) {
        if (mBitmap == null) {
            return;
        }
        mDegrees = (mDegrees + degrees.getValue()) % 360;
        setBitmap(rotate(mBitmap, degrees.getValue()));
    }

    /** The frame cut out of the shown image. */
    public Bitmap getCroppedBitmap() {
        return mBitmap == null ? null : cut(mBitmap, 1f);
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mFrame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setImageBitmap(bitmap);
    }

    private Bitmap decode(Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSide > 0) {
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The frame scaled by scale (full-size pixels per shown pixel), kept inside the source. */
    private Bitmap cut(Bitmap source, float scale) {
        int left = Math.max(0, Math.round(mFrame.left * scale));
        int top = Math.max(0, Math.round(mFrame.top * scale));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(mFrame.width() * scale)));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(mFrame.height() * scale)));
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    public class LoadRequest {
        private final Uri mUri;
        private boolean mUseThumbnail;

        LoadRequest(Uri uri) {
            mUri = uri;
        }

        /** Shows a copy of at most 1024 pixels a side; cropping still uses the full image. */
        public LoadRequest useThumbnail(boolean useThumbnail) {
            mUseThumbnail = useThumbnail;
            return this;
        }

        public void execute(LoadCallback callback) {
            try {
                mDegrees = 0;
                setBitmap(decode(mUri, mUseThumbnail ? THUMBNAIL_MAX_SIDE : 0));
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    public class CropRequest {
        private final Uri mUri;

        CropRequest(Uri uri) {
            mUri = uri;
        }

        public void execute(CropCallback callback) {
            Bitmap cropped;
            try {
                if (mBitmap == null) {
                    throw new IllegalStateException("No image loaded");
                }
                if (mUri == null) {
                    cropped = getCroppedBitmap();
                } else {
                    Bitmap full = rotate(decode(mUri, 0), mDegrees);
                    cropped = cut(full, (float) full.getWidth() / mBitmap.getWidth());
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(cropped);
            }
        }
    }

    // ---- frame drawing and dragging (view <-> image pixels through the image matrix) ----

    private RectF frameOnView() {
        RectF rect = new RectF(mFrame);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // Only the frame outline is drawn; SimpleCropView also dims the image outside the
            // frame and draws handles.
            canvas.drawRect(frameOnView(), mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragCorner = nearestCorner(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveFrame(p[0] - mLastX, p[1] - mLastY, p[0], p[1]);
                invalidate();
                break;
            default:
                break;
        }
        mLastX = p[0];
        mLastY = p[1];
        return true;
    }

    /** 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom, 4 inside the frame (move), -1 none. */
    private int nearestCorner(float x, float y) {
        RectF f = frameOnView();
        float reach = 32 * getResources().getDisplayMetrics().density;
        float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.left, f.bottom}, {f.right, f.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) < reach && Math.abs(corners[i][1] - y) < reach) {
                return i;
            }
        }
        return f.contains(x, y) ? 4 : -1;
    }

    private void moveFrame(float dx, float dy, float x, float y) {
        // The smallest frame side is a tenth of the shorter image side; SimpleCropView uses a
        // minimum of 50dp on screen.
        float w = mBitmap.getWidth(), h = mBitmap.getHeight(), min = Math.min(w, h) / 10f;
        if (mDragCorner == 4) {
            dx = Math.max(-mFrame.left, Math.min(w - mFrame.right, dx));
            dy = Math.max(-mFrame.top, Math.min(h - mFrame.bottom, dy));
            mFrame.offset(dx, dy);
            return;
        }
        if (mDragCorner == 0 || mDragCorner == 2) {
            mFrame.left = Math.max(0, Math.min(mFrame.right - min, x));
        }
        if (mDragCorner == 1 || mDragCorner == 3) {
            mFrame.right = Math.min(w, Math.max(mFrame.left + min, x));
        }
        if (mDragCorner == 0 || mDragCorner == 1) {
            mFrame.top = Math.max(0, Math.min(mFrame.bottom - min, y));
        }
        if (mDragCorner == 2 || mDragCorner == 3) {
            mFrame.bottom = Math.min(h, Math.max(mFrame.top + min, y));
        }
    }
}
