/*
 * Runs a back-camera preview on a SurfaceView and takes a photo when the take-photo button is
 * pressed. The camera opens only once the surface exists and the CAMERA permission is granted,
 * from surfaceCreated, the permission result or onResume. It is released on onPause and when the
 * surface is destroyed, with camera and surfaceHolder as the shared state that ties these paths
 * together. Each photo is written to the path in the outputFilePath extra. When the contentType
 * extra is "bankCard", the photo is also passed to RecognizeService.recBankCard, whose result
 * reaches the listener on the UI thread.
 */
package com.baidu.ocr.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.baidu.R;
import com.baidu.core.RecognizeService;
import com.baidu.ocr.ui.interfaces.OnBankcardConfirmListner;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照识别: 预览相机, 拍下的照片写到 extra outputFilePath, 识别出的卡号和照片路径交给
 * OnBankcardConfirmListner. A failed recognition is shown as a toast and the preview goes on.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Intent extra keys. The caller must supply an output path, since every photo is written to
     * it.
     */
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";
    /**
     * This request code is only matched in onRequestPermissionsResult, to ignore results for other
     * requests.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 800;

    /**
     * Set through setOnBankcardConfirmListner; while it is null, a recognition result is dropped.
     */
    private OnBankcardConfirmListner onBankcardConfirmListner;
    private String outputFilePath;
    private String contentType;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Blocks a second takePicture before onPictureTaken runs. It is cleared there and in
     * releaseCamera.
     */
    private boolean takingPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_ocr_activity_camera);
        outputFilePath = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        ((SurfaceView) findViewById(R.id.bd_ocr_preview)).getHolder().addCallback(this);
        findViewById(R.id.bd_ocr_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // camera is null while the permission is pending or after opening failed, so the
                // button does nothing then.
                if (camera != null && !takingPicture) {
                    takingPicture = true;
                    camera.takePicture(null, null, CameraActivity.this);
                }
            }
        });
    }

    public void setOnBankcardConfirmListner(OnBankcardConfirmListner listener) {
        onBankcardConfirmListner = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Below Android M, permission is granted at install time and the camera opens directly. On
        // M and above without permission, opening waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceHolder is cleared so that onResume does not try to open the camera onto a surface
        // that no longer exists.
        surfaceHolder = null;
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a denial and closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps; onResume reopens it if the surface
        // still exists.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only when the surface exists, no camera is held yet and the permission is
        // granted; returning from the permission dialog is left to onRequestPermissionsResult.
        if (surfaceHolder != null && camera == null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            openCamera();
        }
    }

    /**
     * 拍照回调: 写出照片后识别, 并重新开始预览
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Cleared first, so the button works again even if writing the file fails.
        takingPicture = false;
        // Each picture overwrites the file at outputFilePath.
        try (FileOutputStream out = new FileOutputStream(outputFilePath)) {
            out.write(data);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Preview stops after takePicture, so it is restarted in finally on both the success
            // path and the failed-write path. The camera here is the parameter that took the
            // picture, not the field.
            if (camera != null) {
                camera.startPreview();
            }
        }
        // For any other content type the photo is only saved, with no recognition.
        if (!CONTENT_TYPE_BANK_CARD.equals(contentType)) {
            return;
        }
        // Both callbacks are moved onto the UI thread before they touch the listener or show a
        // toast.
        RecognizeService.recBankCard(outputFilePath, new RecognizeService.ServiceListener() {
            @Override
            public void onResult(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onBankcardConfirmListner != null) {
                            onBankcardConfirmListner.onConfirm(result, outputFilePath);
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when the device has no back-facing camera. That case is
            // turned into an IOException so it takes the same failure path as other open errors.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            // Rotates the preview by 90 degrees clockwise; this setting does not rotate the saved
            // JPEG.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Releasing on failure leaves camera null, so a later onResume can try to open it
            // again.
            releaseCamera();
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared even when no camera was held, so a picture lost to the release cannot leave the
        // button locked.
        takingPicture = false;
    }
}
