/*
 * Bottom popup with camera, gallery and cancel buttons that dims the host Activity while shown and
 * hands the chosen image's content URI to OnTakePhotoResultListener. The launch methods check
 * runtime permissions for each API level, create a MediaStore entry for the camera to write into,
 * and start the external activity with one of three request codes. The host Activity must forward
 * its onActivityResult to runWhenOnActivityResult, which matches those codes. When zooming is
 * enabled, it sends a camera result through a square crop before reporting it. mTakePhotoUri
 * carries state across these steps, and mViewTag travels unchanged from show to the listener.
 */
package cn.pelrino.sme.base.baseviews;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrino.sme.R;
import cn.pelrino.sme.permissioncenter.PermissionDialogManager;

import com.eltetor.common.PermissionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoPopupWindow2 extends PopupWindow
{
    private static final String TAG = TakePhotoPopupWindow2.class.getSimpleName();

    public interface OnTakePhotoResultListener
    {
        void onGetPhoto(Object view_tag, Uri photoUri);
    }

    private Context mContext;
    private OnTakePhotoResultListener listener;

    /**
     * Set when a permission callback starts the camera and never cleared in this class, so the
     * callbacks open the camera at most once per popup instance, even if onAcceptPermissions fires
     * once for each granted permission.
     */
    private volatile boolean hasOpenedCamera = false;

    /**
     * Request codes passed to startActivityForResult and matched again in runWhenOnActivityResult
     * once the host Activity forwards the result.
     */
    private static final int PHOTO_REQUEST_TAKE_PHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 剪裁图片
    /**
     * MediaStore entry the camera writes into. startPhotoZoom replaces it with the crop output
     * entry, and the result handler reports or deletes whatever it holds at that moment.
     */
    private Uri mTakePhotoUri = null;

    /**
     * When true, a successful camera result goes to the crop screen instead of straight to the
     * listener; gallery picks are never cropped.
     */
    private boolean mNeedZoom = false;

    /**
     * Caller-supplied tag from show, passed back unchanged to the listener so one popup can serve
     * several targets; when it is a View it also anchors the popup.
     */
    private Object mViewTag;

    public TakePhotoPopupWindow2(Context context)
    {
        super(context);
        this.mContext = context;

        init();
    }

    public TakePhotoPopupWindow2(Context context, boolean needZoom)
    {
        super(context);
        this.mContext = context;

        mNeedZoom = needZoom;

        init();
    }

    private void init()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_chosoe_picture, null);

        setContentView(view);

        // 设置弹出窗体的宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupwindow_animation_style);

        // 设置弹出窗体可点击
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));

        final TextView btn_takePhoto = (TextView) view.findViewById(R.id.popupwindow_choose_picture_btn_takephoto);
        final TextView btn_choose = (TextView) view.findViewById(R.id.popupwindow_choose_picture_btn_choose);
        final TextView btn_cancel = (TextView) view.findViewById(R.id.popupwindow_choose_picture_btn_cancel);

        // 拍照、相册、取消按钮
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            public void onClick(View pv)
            {
                if (pv.equals(btn_takePhoto))
                {
                    // Dismissing first also runs the dismiss listener, which restores the
                    // Activity's alpha before the camera screen opens.
                    dismiss();

                    launchCamera();

                }
                else if (pv.equals(btn_choose))
                {
                    dismiss();
                    //检测读写存储权限等操作
                    launchGallery();
                }
                else if (pv.equals(btn_cancel))
                {
                    dismiss();
                }
            }
        };
        btn_takePhoto.setOnClickListener(clickListener);
        btn_choose.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);

        //restore background
        setOnDismissListener(new OnDismissListener()
        {
            public void onDismiss()
            {
                setBackgroundAlpha(1f);
            }
        });
    }

    public void setOnTakePhotoResultListener(OnTakePhotoResultListener l)
    {
        listener = l;
    }

    public void show(Object view_tag)
    {
        this.mViewTag = view_tag;

        // A View tag anchors the popup to that view's root. Any other tag, including null, uses
        // the Activity's decor view, which requires mContext to be an Activity.
        if (view_tag instanceof View)
            this.showAtLocation(((View) view_tag).getRootView(),
                    Gravity.BOTTOM, 0, 0);
        else
            this.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        // Dims the host window to half opacity; the dismiss listener set in init sets it back to
        // 1.
        setBackgroundAlpha(0.5f);
    }

    /**
     * Must be called from the host Activity's onActivityResult with the arguments unchanged.
     * Request codes other than the three above are ignored, and any exception is printed and
     * swallowed.
     */
    public void runWhenOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (requestCode == PHOTO_REQUEST_TAKE_PHOTO)
            {// 拍照返回
                if (resultCode == Activity.RESULT_OK && mTakePhotoUri != null)
                {
                    if (mNeedZoom)
                    {
                        // The listener is not called yet; it fires later, when the crop result
                        // arrives under PHOTO_REQUEST_CUT.
                        startPhotoZoom();
                    }
                    else
                    {
                        if (listener != null)
                        {
                            listener.onGetPhoto(mViewTag, mTakePhotoUri);
                        }
                    }
                }
                else
                {
                    // A cancelled or failed capture would leave behind the empty MediaStore row
                    // that startCamera inserted, so that row is deleted.
                    mContext.getContentResolver().delete(mTakePhotoUri, null, null);
                }
            }
            else if (requestCode == PHOTO_REQUEST_GALLERY)
            {
                // 从相册返回的数据
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    if (listener != null)
                    {
                        // The picker returns the chosen image's content URI as the intent data;
                        // mTakePhotoUri plays no part in this path.
                        listener.onGetPhoto(mViewTag, data.getData());
                    }
                }
            }
            else if (requestCode == PHOTO_REQUEST_CUT)
            {// 取得裁剪后的图片
                if (resultCode == Activity.RESULT_OK && mTakePhotoUri != null)
                {
                    if (listener != null)
                    {
                        listener.onGetPhoto(mViewTag, mTakePhotoUri);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void launchCamera()
    {
        // Camera output goes to shared external media, so the flow stops with a toast when that
        // storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Toast.makeText(mContext, "没有检测到SD卡", Toast.LENGTH_SHORT).show();
            return;
        }

        // From Android 10, only CAMERA is requested, because inserting into MediaStore needs no
        // storage permission there. From 6.0 to 9, storage write is requested too. Below 6.0,
        // permissions are granted at install, so control falls through to startCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (!PermissionUtil.hasPermission(mContext, Manifest.permission.CAMERA))
            {
                PermissionUtil.needPermissions(mContext, new String[]{Manifest.permission.CAMERA}, new PermissionUtil.OnPermissionActionListener()
                {
                    @Override
                    public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain)
                    {
                        if (deniedPermissions != null)
                        {
                            PermissionDialogManager.showDenyPermissionDialog(mContext, "相机权限", "", false);
                        }
                    }

                    @Override
                    public void onAcceptPermissions(String permission)
                    {
                        // Re-checks the permission because this callback receives a single
                        // permission name; hasOpenedCamera stops a second callback from launching
                        // the camera again.
                        if (PermissionUtil.hasPermission(mContext, Manifest.permission.CAMERA) && !hasOpenedCamera)
                        {
                            hasOpenedCamera = true;
                            startCamera();
                        }
                    }

                });
                // While the permission is missing, the camera is started only from the grant
                // callback, never by falling through to startCamera below.
                return;
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!PermissionUtil.hasPermission(mContext, Manifest.permission.CAMERA) || !PermissionUtil.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                PermissionUtil.needPermissions(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtil.OnPermissionActionListener()
                {
                    @Override
                    public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain)
                    {
                        if (deniedPermissions != null)
                        {
                            PermissionDialogManager.showDenyPermissionDialog(mContext, "相机权限和读写外部存储权限", "", false);
                        }
                    }

                    @Override
                    public void onAcceptPermissions(String permission)
                    {
                        if (PermissionUtil.hasPermission(mContext, Manifest.permission.CAMERA) && PermissionUtil.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasOpenedCamera)
                        {
                            hasOpenedCamera = true;
                            startCamera();
                        }
                    }

                });
                return;
            }
        }
        startCamera();
    }

    private void startCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles ACTION_IMAGE_CAPTURE, nothing happens and no MediaStore entry is
        // created.
        if (intent.resolveActivity(mContext.getPackageManager()) != null)
        {
            // The entry is created before launch and passed as EXTRA_OUTPUT, so the camera writes
            // the full image there; a null URI cancels the launch without any message.
            mTakePhotoUri = createMediaImageUri();
            if (mTakePhotoUri != null)
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
                ((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_TAKE_PHOTO);
            }
        }
    }

    public void launchGallery()
    {
        // Storage permission is requested only on Android 6.0 through 9; on 10 and later, and
        // below 6.0, the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionUtil.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            PermissionUtil.needPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtil.OnPermissionActionListener()
            {
                @Override
                public void onDenyPermissions(String[] deniedPermissions, Boolean[] canAskAgain)
                {
                    if (deniedPermissions != null)
                    {
                        PermissionDialogManager.showDenyPermissionDialog(mContext, "读写外部存储权限", "", false);
                    }
                }

                @Override
                public void onAcceptPermissions(String permission)
                {
                    Intent intent = new Intent(Intent.ACTION_PICK);// 系统常量， Action
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");// 相片类型
                    ((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }

            });
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            ((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }
    }

    public void startPhotoZoom()
    {
        // Without a captured image there is nothing to crop, and no crop output entry is created.
        if (mTakePhotoUri == null)
        {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mTakePhotoUri, "image/*");
        // These grants let the crop app read the source entry and write its output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX and aspectY both set to 1 request a square crop.
        intent.putExtra("aspectX", 1);// 宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("circleCrop", false);
        // With return-data false, the crop app writes its result to EXTRA_OUTPUT instead of
        // returning a bitmap inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The stored URI is swapped for the crop output entry before the crop screen starts. The
        // camera image is already set as the intent data on the line above, so the
        // PHOTO_REQUEST_CUT branch reports the cropped file, not the original capture.
        mTakePhotoUri = createMediaImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        // Putting the output URI in the ClipData makes the grant flags above cover it as well as
        // the intent data, so the crop app may write to it.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mTakePhotoUri));
        ((Activity) mContext).startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Creates an empty .jpg in the app-specific Pictures directory and returns null on any
     * failure. createTempFile adds a unique suffix after the timestamped prefix, so two calls in
     * the same second still get distinct files.
     */
    private File createExternalFiles()
    {
        try
        {
            String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
            File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(imageFileName, ".jpg", storageDir);

            return image;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private Uri createMediaImageUri()
    {
        try
        {
            // The name has one-second resolution, so entries created within the same second share
            // a display name; each insert still returns a new row URI.
            String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DESCRIPTION, imageFileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            // DATE_MODIFIED is stored in seconds, hence the millisecond clock is divided by 1000.
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);

            // Returns the new row's content URI, or null when the insert returns null or throws.
            return mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Changes the alpha of the whole Activity window, not the popup's, so mContext must be an
     * Activity.
     */
    private void setBackgroundAlpha(float alpha)
    {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
