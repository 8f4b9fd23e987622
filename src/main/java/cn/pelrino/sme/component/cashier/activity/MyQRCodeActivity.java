/*
 * Shows a QR code image downloaded from the URL passed in the intent, merged onto a bundled
 * background, plus a status line chosen by the shipped flag. onCreate reads both extras, binds the
 * views and starts getBitMap. getBitMap downloads on a worker thread, keeps the raw image in
 * orginal and posts the merged picture to imgPic on the UI thread. The save button opens a loading
 * dialog and calls savePicture, which checks storage permission, rebuilds the merge from orginal,
 * writes a PNG under AppConfig.PATH_PICTURES and registers it with MediaStore. After a save,
 * isSaved makes later taps only show a toast.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.config.AppConfig;
import cn.pelrino.sme.permissioncenter.PermissionChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.client.android.utils.CodeCreator;
import com.eltetor.common.DateUtil;
import com.eltetor.common.ImageUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.utils.FastClickDetectUtil;

import java.util.Date;
import java.util.concurrent.ExecutionException;

public class MyQRCodeActivity extends BaseActivity {
    /**
     * Intent extra keys: the image URL goes under EXTRA_URL and the shipped flag under
     * EXTRA_IS_SEND.
     */
    public final static String EXTRA_URL = "URL";
    public final static String EXTRA_IS_SEND = "IS_SEND";

    private YSBNavigationBar nav;
    private ImageView imgPic;
    private TextView tvSavePic;
    private TextView tvSendStatus;

    private String mURL;
    /**
     * Set only after a successful save, so repeat taps show a toast instead of writing another
     * file.
     */
    private boolean isSaved = false;
    private boolean isSend;
    /**
     * Raw downloaded image at full size, assigned on the worker thread in getBitMap and read again
     * by savePicture; it is null until the download finishes.
     */
    private Bitmap orginal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qrcode_activity);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mURL = bundle.getString(EXTRA_URL);
                // getBoolean returns false for a missing key, so an absent flag shows the waiting
                // status.
                isSend = bundle.getBoolean(EXTRA_IS_SEND);
            }
        }
        nav = (YSBNavigationBar) findViewById(R.id.nav);
        imgPic = (ImageView) findViewById(R.id.img_pic);
        tvSavePic = (TextView) findViewById(R.id.tv_savePic);
        tvSendStatus = (TextView) findViewById(R.id.tv_send_status);
        // getBitMap returns at once because the download runs on a new thread, so the status text
        // is set while the image is still loading.
        getBitMap();
        setStatus(isSend);
        tvSavePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickDetectUtil.isFastClick()) {
                    return;
                }
                // This dialog is closed either in the else branch below or at the end of the
                // permission callback inside savePicture.
                LoadingDialogManager.getInstance().showLoadingDialog(MyQRCodeActivity.this);
                if (!isSaved) {
                    savePicture();
                } else {
                    LoadingDialogManager.getInstance().dismissDialog();
                    showToast("已经保存，请去本地相册查看保存的照片");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSaved = false;
    }

    private void setStatus(boolean isSend) {
        if (isSend) {
            Drawable drawable = getResources().getDrawable(R.drawable.my_qrcode_sendsuccess);
            // setCompoundDrawables draws a drawable only within its bounds, so they are set here
            // to its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSendStatus.setCompoundDrawables(drawable, null, null, null);
            tvSendStatus.setText("已寄出，请注意查收");
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.my_qrcode_wait_hint);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSendStatus.setCompoundDrawables(drawable, null, null, null);
            tvSendStatus.setText("等待印刷寄出中，请稍后");
        }
    }

    private void getBitMap() {
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Glide's into(width, height).get() blocks until the image is ready, which is
                    // why this runs off the main thread; SIZE_ORIGINAL asks for no resizing, and
                    // load failures arrive as ExecutionException.
                    orginal = Glide.with(MyQRCodeActivity.this).asBitmap().load(mURL).centerCrop().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    // A null merge result skips the UI update, and the image view keeps whatever
                    // it showed before.
                    final Bitmap resultBitmp = CodeCreator.mergeToPin(BitmapFactory.decodeResource(getResources(), R.drawable.recieve_cashier_bg), orginal);
                    if (null != resultBitmp) {
                        // Views may only be changed on the UI thread, so the bitmap is posted
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialogManager.getInstance().dismissDialog();
                                imgPic.setImageBitmap(resultBitmp);
                            }
                        });
                    }
                    // Reached whether or not a merged bitmap was produced, so the dialog also
                    // closes when the merge returns null.
                    LoadingDialogManager.getInstance().dismissDialog();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    LoadingDialogManager.getInstance().dismissDialog();
                } catch (InterruptedException e) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void savePicture() {
        // The callback receives whether storage permission was granted; the dismiss at its end
        // closes the dialog opened by the click in every branch except the null-bitmap return,
        // which closes it itself.
        PermissionChecker.checkStoragePermissionAndRequest(this,null,(granted)->{
            if(granted){
            // With an empty URL nothing is written, isSaved stays false, and only the dialog is
            // dismissed.
            if (!TextUtils.isEmpty(mURL)) {
                ImageView img = new ImageView(this);
                img.setImageDrawable(imgPic.getDrawable());

                String picUrl = mURL;
                // The composite is rebuilt from orginal instead of being read back from the image
                // view.
                Bitmap bitmap = CodeCreator.mergeToPin(BitmapFactory.decodeResource(getResources(), R.drawable.recieve_cashier_bg), orginal);
                if (null == bitmap) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    return;
                }
                // 首先保存图片
                String path = AppConfig.PATH_PICTURES;
                // The name is IMG_ followed by year_month_day_hour_minute_second and .png, so two
                // saves within the same second get the same name.
                String name = "IMG_" + DateUtil.Date2String(new Date(), "yyyy_MM_dd_HH_mm_ss") + ".png";
                path += "/" + name;
                ImageUtil.saveImageToPath(bitmap,path);
                // 通知图库更新
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, name);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.DATA, path);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.SIZE, bitmap.getByteCount());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                isSaved = true;
                // The toast shows the full path of the saved file.
                showToast(path);

            }
            }else {
                showToast(getString(R.string.text_permission_deny));
            }
            LoadingDialogManager.getInstance().dismissDialog();
        });
    }
}
