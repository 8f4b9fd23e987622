/*
 * Lets the user crop an image whose Uri comes in the EXTRA_URI extra, and returns the chosen image
 * Uri to the caller with RESULT_OK. initView reads the Uri and inflates the layout, then set loads
 * the image into the crop view and wires cancel and confirm, with confirm calling crop. crop
 * compares the cropped bitmap with the source's full dimensions. If they match, it returns the
 * original Uri; otherwise it writes the bitmap as a JPEG into the app's first external media
 * directory, hands it to the media scanner and returns the file's Uri.
 */
package cn.pelrino.sme.component.ocr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.utils.PathUtil;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraCropActivity extends BaseActivity {
    private CropImageView mCivCrop;
    private TextView mCropCancel, mCropConfirm;
    /**
     * Source image Uri, used both when loading in set and when cropping in crop.
     */
    private Uri mUri;
    public static final String EXTRA_URI = "extra_uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        set();
    }

    private void crop() {
        // The crop runs asynchronously, and the result arrives in one of the callbacks below.
        mCivCrop.crop(mUri).execute(new CropCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                InputStream inputStream = null;
                BitmapRegionDecoder bitmapRegionDecoder = null;
                try {
                    inputStream = getContentResolver().openInputStream(mUri);
                    // The decoder is used only for the source image's full width and height, to
                    // compare with the cropped bitmap.
                    bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // If opening the stream or the decoder failed, this close or the getWidth
                        // call throws, the exception is caught below, and the code goes on to save
                        // the cropped bitmap.
                        inputStream.close();
                        // Nothing was cropped away: hand back the original image
                        if (bitmapRegionDecoder.getWidth() == bitmap.getWidth()
                                && bitmapRegionDecoder.getHeight() == bitmap.getHeight()) {
                            Intent data = new Intent();
                            data.setData(mUri);
                            setResult(RESULT_OK, data);
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                long time = System.currentTimeMillis();
                Date date = new Date(time);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // Name pattern "crop_yyyyMMdd_HHmmss.jpg", so two crops in the same second get the
                // same name and the later write replaces the earlier file.
                String filePath = "crop_" + simpleDateFormat.format(date) + ".jpg";
                File file = new File(getExternalMediaDirs()[0], filePath);
                FileOutputStream fileOutputStream = null;
                boolean written = false;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is compressed at full JPEG quality (100) into memory, then
                    // written to the file in a single call.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    fileOutputStream.write(baos.toByteArray());
                    fileOutputStream.flush();
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        // A failed close counts as a failed write, so the file is removed below.
                        written = false;
                        e.printStackTrace();
                    }
                    if (!written) {
                        // On failure the partial file is deleted and the screen stays open with no
                        // result set.
                        file.delete();
                        return;
                    }

                    // The MIME type is looked up from the ".jpg" extension and passed to the media
                    // scanner along with the file path.
                    String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
                    MediaScannerConnection.scanFile(CameraCropActivity.this, new String[]{file.getAbsolutePath()}, new String[]{type}, null);
                    // A result Uri is returned only when the write succeeded.
                    Intent data = new Intent();
                    data.setData(PathUtil.getUriFromFile(CameraCropActivity.this, file));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a crop error only the stack trace is printed, and the screen stays open.
                e.printStackTrace();
            }
        });
    }

    private void set() {
        mCivCrop.load(mUri)
                .useThumbnail(true)
                .execute(new LoadCallback() {
                    @Override
                    public void onSuccess() {
                        // After loading, a cropped bitmap wider than it is tall (for example
                        // 1600x1200) is rotated 90 degrees into portrait, with animation off so
                        // the turn is applied at once.
                        if (mCivCrop.getCroppedBitmap().getWidth() > mCivCrop.getCroppedBitmap().getHeight()) {
                            mCivCrop.setAnimationEnabled(false);
                            mCivCrop.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
        mCropCancel.setOnClickListener(v -> finish());
        mCropConfirm.setOnClickListener(v -> crop());
    }

    private void initView() {
        try {
            // If reading the extra throws, a toast is shown and finish is requested, but the
            // method still goes on to inflate the layout.
            mUri = getIntent().getParcelableExtra(CameraCropActivity.EXTRA_URI);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("图片为空");
            finish();
        }
        setContentView(R.layout.component_ocr_activity_camera_crop);
        mCivCrop = findViewById(R.id.civ_component_ocr_activity_camera_crop);
        mCropCancel = findViewById(R.id.tv_component_ocr_activity_camera_crop_cancel);
        mCropConfirm = findViewById(R.id.tv_component_ocr_activity_camera_crop_confirm);
    }
}
