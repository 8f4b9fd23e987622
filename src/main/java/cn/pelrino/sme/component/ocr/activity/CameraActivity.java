/*
 * Hosts a camera preview fragment with back, shutter, flash and gallery buttons, and sends either
 * a captured photo or a gallery pick to a crop screen. A captured file arrives through onResult
 * and a gallery Uri through onActivityResult. Both open the crop activity with
 * REQUEST_PHOTO_REQUEST_CROP, and a successful crop is passed back to this activity's caller
 * before it finishes. The bNotOpenCamera flag, shared by onActivityResult, onResume and onPause,
 * keeps the camera from starting while the crop screen is opened after a gallery pick.
 */
package cn.pelrino.sme.component.ocr.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import cn.pelrino.camera.Camera2BasicFragment;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.utils.PathUtil;
import cn.pelrino.sme.component.ocr.OcrManager;
import cn.pelrino.sme.permissioncenter.PermissionDialogManager;

import com.eltetor.common.PermissionUtil;
import com.eltetor.common.ScreenUtil;
import com.eltetor.utils.FastClickDetectUtil;

import java.io.File;

public class CameraActivity extends BaseActivity implements Camera2BasicFragment.OnSaveResultListener {
    private ImageView mIvBack, mIvTakePhoto, mIvGallery, mIvFlash;
    private Camera2BasicFragment mCamera2BasicFragment;
    /**
     * Request code for the gallery picker; the crop code is one higher (4100), so the two cases in
     * onActivityResult never collide.
     */
    public static final int REQUEST_PHOTO_REQUEST_GALLERY = 4099;
    public static final int REQUEST_PHOTO_REQUEST_CROP = REQUEST_PHOTO_REQUEST_GALLERY + 1;
    /**
     * Set only between a successful gallery pick and the next activity result; while set, onResume
     * and onPause skip starting and closing the camera.
     */
    private boolean bNotOpenCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first because set dereferences the views and the fragment that init
        // assigns.
        init();
        set();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every result so that after the crop screen returns, whether OK or cancelled,
        // the following onResume starts the camera again.
        bNotOpenCamera = false;
        switch (requestCode) {
            case REQUEST_PHOTO_REQUEST_GALLERY:
                if (resultCode == RESULT_OK && null != data) {
                    // onActivityResult runs before onResume, so setting the flag here stops the
                    // camera from starting while the crop screen is launched straight away.
                    bNotOpenCamera = true;
                    OcrManager.enterCameraCropActivity(this, data.getData(), REQUEST_PHOTO_REQUEST_CROP);
                }
                break;
            case REQUEST_PHOTO_REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // Forwards the crop activity's Intent, which carries the image Uri, to whoever
                    // started this screen; a cancelled crop leaves this screen open on the camera.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setFullScreen(this);
        ScreenUtil.keepScreenOn(this);
        if (!bNotOpenCamera) {
            mCamera2BasicFragment.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!bNotOpenCamera) {
            mCamera2BasicFragment.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startCamera() {
        // Puts the camera fragment into the content container; commitAllowingStateLoss lets the
        // commit go ahead even after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_component_ocr_activity_content, mCamera2BasicFragment)
                .commitAllowingStateLoss();
    }

    private void checkPermission() {
        startCamera();
    }

    private void set() {
        mIvBack.setOnClickListener(v -> finish());
        mIvTakePhoto.setOnClickListener(v -> {
            // Taps that FastClickDetectUtil reports as too rapid are dropped, so quick repeated
            // taps don't issue several takePicture calls.
            if (FastClickDetectUtil.isFastClick()) {
                return;
            }
            if (mCamera2BasicFragment != null) {
                mCamera2BasicFragment.takePicture();
            }
        });
        // The view's tag stores the flash state, starting off; each tap toggles the flash, flips
        // the tag and swaps the icon to show the opposite action.
        mIvFlash.setTag(false);
        mIvFlash.setOnClickListener(v -> {
            if (mCamera2BasicFragment != null) {
                if (!(boolean) v.getTag()) {
                    mCamera2BasicFragment.openFlash();
                    mIvFlash.setImageResource(R.drawable.ic_camera_flash_close);
                    v.setTag(true);
                } else {
                    mCamera2BasicFragment.closeFlash();
                    mIvFlash.setImageResource(R.drawable.ic_camera_flash_open);
                    v.setTag(false);
                }
            }
        });
        mIvGallery.setOnClickListener(v -> {
            // The storage permission is requested only on API 23 to 28; on every other level the
            // picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtil.needPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtil.OnPermissionActionListener() {
                        @Override
                        public void onAcceptPermissions(String permission) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, REQUEST_PHOTO_REQUEST_GALLERY);
                        }

                        @Override
                        public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain) {
                            if (deniedPermissions != null) {
                                // Shows the denial dialog with the storage-permission label, and
                                // the gallery is not opened.
                                PermissionDialogManager.showDenyPermissionDialog(v.getContext(), "读写外部存储权限", "", false);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    this.startActivityForResult(intent, REQUEST_PHOTO_REQUEST_GALLERY);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                this.startActivityForResult(intent, REQUEST_PHOTO_REQUEST_GALLERY);
            }
        });
    }

    private void init() {
        setContentView(R.layout.component_ocr_activity_camera);
        mIvBack = findViewById(R.id.iv_component_ocr_activity_back);
        mIvTakePhoto = findViewById(R.id.iv_component_ocr_activity_take_photo);
        mIvGallery = findViewById(R.id.iv_component_ocr_activity_gallery);
        mIvFlash = findViewById(R.id.iv_component_ocr_activity_flash);
        mCamera2BasicFragment = Camera2BasicFragment.newInstance();
        checkPermission();
    }

    @Override
    public void onResult(File file) {
        // Called by the fragment with the saved photo file; the flag stays false here, so onPause
        // closes the camera while the crop screen is shown.
        OcrManager.enterCameraCropActivity(this, PathUtil.getUriFromFile(this, file), REQUEST_PHOTO_REQUEST_CROP);
    }
}
