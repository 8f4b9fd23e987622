/*
 * A base activity that runs a camera preview and barcode decoding through the zxing Android
 * classes. onCreate builds the CameraManager and has the subclass set up its views. The camera
 * opens in onResume, or in surfaceCreated if the preview surface does not exist yet; hasSurface
 * tells those two paths apart. onPause stops the decode handler and then closes the camera. Each
 * decoded code goes to handleDecode, which beeps and vibrates if asked and then calls onResult,
 * whose restart request sends the handler back to scanning.
 */
package cn.pelrino.sme.base.scancode;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.android.BaseScannerActivity;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.IViewfinder;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * 扫码基类：子类在initView中设置布局并给surfaceView（相机预览）和viewfinderView（扫描框）赋值。
 * The camera runs while the screen is resumed and its surface exists. Each decoded code comes
 * through handleDecode: a beep and vibration (if isBeepSoundAndVibrate), then onResult. With
 * isContinuousScan, scanning resumes a second later; otherwise it stops at the first code.
 */
public abstract class BaseScanCodeActivity extends BaseScannerActivity implements SurfaceHolder.Callback {
    private static final String TAG = BaseScanCodeActivity.class.getSimpleName();
    /**
     * The pause before continuous scanning resumes, so the same code is not read again at once.
     */
    private static final long CONTINUOUS_SCAN_DELAY_MS = 1000L;

    protected SurfaceView surfaceView;
    protected IViewfinder viewfinderView;

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    /**
     * Whether the preview surface exists now. It is set by the surface callbacks and read on
     * resume and pause.
     */
    private boolean hasSurface;
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cameraManager = new CameraManager(getApplicationContext());
        initView();
        // initView must assign viewfinderView, because it is used right after initView returns.
        viewfinderView.setCameraManager(cameraManager);
    }

    /**
     * Sets the content view and assigns surfaceView and viewfinderView.
     */
    protected abstract void initView();

    /**
     * Called after the flash was switched; isOpen is its new state.
     */
    public abstract void onFlashStatus(boolean isOpen);

    public abstract boolean isBeepSoundAndVibrate();

    public abstract boolean isContinuousScan();

    /**
     * A decoded code. Subclasses call super first: it resumes scanning when isContinuousScan.
     */
    protected void onResult(Result rawResult) {
        if (isContinuousScan()) {
            restartPreviewAfterDelay(CONTINUOUS_SCAN_DELAY_MS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // Without a surface the camera cannot open yet, so surfaceCreated will do it later.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // The decode handler is stopped before the camera closes, and it is nulled so that the
            // next initCamera builds a new one.
            handler.quitSynchronously();
            handler = null;
        }
        // The torch state is read before the camera closes, so that subclasses learn the flash
        // went off with it.
        boolean flashWasOpen = isFlashOpen();
        cameraManager.closeDriver();
        if (flashWasOpen) {
            onFlashStatus(false);
        }
        // The callback is registered only while the surface is missing, so it is removed only in
        // that case.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        // Both onResume and surfaceCreated can reach this point, and the guard keeps the camera
        // from being opened twice.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager);
            }
        } catch (Exception e) {
            // No camera or no permission: the screen stays without preview.
            Log.w(TAG, "camera not available", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag check makes a repeated callback a no-op.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will then wait for surfaceCreated before it opens the camera.
        hasSurface = false;
    }

    @Override
    public IViewfinder getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        // This is null before the camera opens, after a failed open and after onPause.
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        if (isBeepSoundAndVibrate()) {
            playBeepSoundAndVibrate();
        }
        onResult(rawResult);
    }

    @Override
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            // With no handler, for example when the camera failed to open, no restart is scheduled
            // and scanning stays stopped.
            handler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMS);
        }
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public boolean isFlashOpen() {
        return cameraManager.isTorchOn();
    }

    public void openFlash() {
        cameraManager.setTorch(true);
        // The listener gets the state read back from the camera, not the one that was requested.
        onFlashStatus(isFlashOpen());
    }

    public void offFlash() {
        cameraManager.setTorch(false);
        onFlashStatus(isFlashOpen());
    }

    private void playBeepSoundAndVibrate() {
        if (toneGenerator == null) {
            // The generator is created on the first beep and reused, and onDestroy releases it.
            // Its volume is 80 on ToneGenerator's 0 to 100 scale.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
        // A 150 ms beep, followed by a 200 ms vibration.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }
}
