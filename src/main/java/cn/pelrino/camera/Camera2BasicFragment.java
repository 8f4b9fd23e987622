/*
 * Runs a Camera2 preview and still capture on one background HandlerThread. start creates the
 * thread and opens the camera once the TextureView surface exists. openCamera sizes an ImageReader
 * and a preview buffer, and the device callback then builds a session whose repeating preview
 * request carries the flash state. Each JPEG the reader produces goes to save, which writes a file
 * and notifies the host. close releases the session, device and reader but keeps the thread for
 * the next start, and onDestroy ends the thread.
 */
package cn.pelrino.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 相机预览：Camera2 把预览画到 TextureView，takePicture 拍一张 JPEG 存成文件，交给实现了
 * OnSaveResultListener 的宿主 Activity。start/close 由宿主在 onResume/onPause 调用；start 早于
 * 预览面就绪时，面就绪后再开相机。设备没有相机时，takePicture 存一张空白图片，走同一回调。
 */
public class Camera2BasicFragment extends Fragment {
    /**
     * Caps for the preview buffer: the widest SurfaceTexture output size within both limits is
     * chosen.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    /**
     * save checks getActivity() against this interface on the main thread, so an activity that
     * does not implement it still gets files written but receives no callback.
     */
    public interface OnSaveResultListener {
        void onResult(File file);
    }

    private TextureView mTextureView;
    /**
     * Created once by start and reused across close/start pairs; camera callbacks, the reader
     * listener and capture results all run on it until onDestroy quits it.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Set only in onOpened while started, and cleared by close, onDisconnected and onError; while
     * it is non-null, openCamera returns at once.
     */
    private CameraDevice mCameraDevice;
    /**
     * Set in onConfigured; takePicture and updatePreview do nothing while it is null.
     */
    private CameraCaptureSession mCaptureSession;
    /**
     * Kept so updatePreview can rebuild the repeating request with the current flash setting.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Created in openCamera before the device opens; its surface is both a session output and the
     * still-capture target.
     */
    private ImageReader mImageReader;
    /**
     * True between start and close; it gates the surface-available callback and onOpened, so a
     * camera that finishes opening after close is closed at once.
     */
    private boolean mStarted;
    /**
     * Read by setFlash for both the preview and the still request.
     */
    private boolean mFlashOn;

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener opens the camera only if start ran first, which covers a start that came
        // before the surface was ready.
        mTextureView = new TextureView(inflater.getContext());
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mStarted) {
                    openCamera();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        return mTextureView;
    }

    /**
     * Repeated calls reuse the existing thread, and openCamera returns early when a device is
     * already open.
     */
    public void start() {
        mStarted = true;
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("Camera2Background");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
        // If the surface is not ready yet, the TextureView listener opens the camera later,
        // because mStarted is now true.
        if (mTextureView != null && mTextureView.isAvailable()) {
            openCamera();
        }
    }

    /**
     * Releases in reverse order of creation: the session, then the device, then the reader whose
     * surface the session used. The thread is left running for the next start.
     */
    public void close() {
        mStarted = false;
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * The thread outlives close and is quit only here; quitSafely lets messages already queued run
     * first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    public void takePicture() {
        // findCameraId doubles as the no-camera test. Without a camera, a white 640x480 JPEG at
        // quality 90 is written through save on the caller's thread.
        if (findCameraId() == null) {
            // 没有相机：交回一张空白图片
            Bitmap blank = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            blank.eraseColor(Color.WHITE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            blank.compress(Bitmap.CompressFormat.JPEG, 90, out);
            save(out.toByteArray());
            return;
        }
        // A local copy, so the null check and createCaptureRequest use the same device reference.
        CameraDevice device = mCameraDevice;
        // Before onConfigured, or after close, the call returns with no picture and no callback.
        if (mCaptureSession == null || device == null) {
            return;
        }
        try {
            // The still request targets only the ImageReader surface, so this frame does not go to
            // the preview; the JPEG arrives through the reader listener set in openCamera.
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The flash follows the same mFlashOn as the preview: torch when it is on.
            setFlash(builder);
            // No capture callback is passed; the result is seen only through the ImageReader.
            mCaptureSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag and, if a session exists, reissues the repeating preview request so the torch
     * turns on; without a session the flag is applied later in onConfigured.
     */
    public void openFlash() {
        mFlashOn = true;
        updatePreview();
    }

    public void closeFlash() {
        mFlashOn = false;
        updatePreview();
    }

    private CameraManager getCameraManager() {
        return (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * 后置相机优先；没有后置时用第一个相机；没有相机时为 null。
     */
    private String findCameraId() {
        // Characteristics are read for every id until a back-facing one is found, and a null
        // LENS_FACING counts as not back-facing. Example: ids ["0","1"] where only "1" faces back
        // returns "1"; if neither faces back, it returns "0".
        try {
            String[] ids = getCameraManager().getCameraIdList();
            for (String id : ids) {
                Integer facing = getCameraManager().getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
            return ids.length > 0 ? ids[0] : null;
        } catch (CameraAccessException e) {
            // An access error is reported as no camera, which makes takePicture write the blank
            // image.
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        String cameraId = findCameraId();
        // A non-null device means a camera is already open, so repeated start calls or surface
        // callbacks do not open a second one.
        if (cameraId == null || mCameraDevice != null) {
            return;
        }
        try {
            StreamConfigurationMap map = getCameraManager().getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Picks the largest JPEG size by area, multiplying in long so the product cannot
            // overflow int. Example: 4000x3000 (12,000,000) beats 4032x2268 (9,144,576).
            Size largest = null;
            for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                if (largest == null || (long) size.getWidth() * size.getHeight() > (long) largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
            // Picks the widest SurfaceTexture size within 1920x1080; on equal widths the first
            // size listed is kept. Example: from 2560x1440, 1920x1080 and 1440x1080, the 2560 size
            // is excluded and 1920x1080 is chosen.
            Size previewSize = null;
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                if (size.getWidth() <= MAX_PREVIEW_WIDTH && size.getHeight() <= MAX_PREVIEW_HEIGHT
                        && (previewSize == null || size.getWidth() > previewSize.getWidth())) {
                    previewSize = size;
                }
            }
            // The reader holds at most 2 images, and the listener closes each one after copying it
            // out, which frees its slot.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(reader -> {
                Image image = reader.acquireNextImage();
                // A JPEG Image has one plane, and its buffer holds the compressed bytes.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                // Closed before the file is written, so the reader can take the next frame while
                // save runs.
                image.close();
                save(bytes);
            }, mBackgroundHandler);
            // An effectively final copy for use inside the anonymous callback.
            final Size finalPreviewSize = previewSize;
            getCameraManager().openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // close may have run while the camera was opening, so the late device is
                    // closed instead of stored.
                    if (!mStarted) {
                        camera.close();
                        return;
                    }
                    mCameraDevice = camera;
                    createPreviewSession(finalPreviewSize);
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    camera.close();
                    // Clearing the field lets a later openCamera open the camera again.
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    mCameraDevice = null;
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    private void createPreviewSession(Size previewSize) {
        try {
            // The buffer size is set before the texture is wrapped in a Surface, so the camera
            // outputs the chosen preview size.
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            // Both outputs are declared when the session is created; listing the reader surface
            // here lets takePicture target it later without a new session.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // close may have cleared the device before configuration finished; in that
                    // case the session is not kept.
                    if (mCameraDevice == null) {
                        return;
                    }
                    mCaptureSession = session;
                    // Continuous-picture autofocus is set once here; updatePreview reapplies only
                    // the flash settings.
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void setFlash(CaptureRequest.Builder builder) {
        // AE stays plain ON, not a flash-driven AE mode, so FLASH_MODE takes effect; torch keeps
        // the flash lit the whole time.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.FLASH_MODE, mFlashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
    }

    private void updatePreview() {
        // Without a session, a flash change is only stored; onConfigured applies it when it calls
        // this method.
        if (mCaptureSession == null) {
            return;
        }
        try {
            setFlash(mPreviewRequestBuilder);
            // Replaces the current repeating request with one built from the builder's present
            // state.
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写成 IMG_yyyyMMdd_HHmmss.jpg，在主线程交给宿主 Activity。
     */
    private void save(byte[] jpeg) {
        Context context = getContext();
        // Returns without writing if the fragment is detached.
        if (context == null) {
            return;
        }
        // The name only goes down to the second, so two pictures taken in the same second get the
        // same name, and the later write replaces the earlier file.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        // A failed write returns without notifying the host.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Camera images reach save on the background thread, so the callback is posted to the main
        // looper; the activity is checked at the time the post runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() instanceof OnSaveResultListener) {
                ((OnSaveResultListener) getActivity()).onResult(file);
            }
        });
    }
}
