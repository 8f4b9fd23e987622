/*
 * Turns an image behind a content Uri into a Base64 string of JPEG bytes. Each public method opens
 * the Uri through the ContentResolver and decodes a Bitmap with a private helper. It then
 * JPEG-encodes that Bitmap at quality 100 in bitmapToBase64 and recycles it. One path first
 * shrinks the image to fit maxSize, while the other keeps the decoded size, and both turn JPEG
 * sources upright from their EXIF orientation on API 24 and later. A failure inside a helper is
 * printed and gives a null Bitmap, which becomes an empty string.
 */
package cn.pelrino.sme.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.nio.charset.StandardCharsets;

public class Base64HandleUtils {
    private static final String TAG = Base64HandleUtils.class.getSimpleName();

    //返回一张按maxSize压缩并旋转后的图片base64代码
    public static String getYSBImageBase64Code(Context context, Uri selectedImage, float maxSize) {
        // Rotation is requested (true), so the result is both fitted to maxSize and upright; null
        // here means the Uri could not be opened or decoded.
        Bitmap needBitmap = compressAndRotateBitmap(context, selectedImage, maxSize, true);

        String imageBase64Code = bitmapToBase64(needBitmap, 100);
        //防止内存泄漏，引用泄露，回收数据
        if (needBitmap != null && !needBitmap.isRecycled()) {
            // Recycled only after bitmapToBase64 has produced the string, because encoding still
            // reads the pixels.
            needBitmap.recycle();
        }
        return imageBase64Code;
    }

    //返回一张图片原尺寸base64代码
    public static String getYSBImageBase64CodeWithOrigin(Context context, Uri selectedImage) {
        // Full-size decode that is only rotated, so large photos give long strings and use memory
        // in proportion to their pixel count.
        Bitmap needBitmap = RotateBitmap(context, selectedImage);
        String imageBase64Code = bitmapToBase64(needBitmap, 100);
        //防止内存泄漏，引用泄露，回收数据
        if (needBitmap != null && !needBitmap.isRecycled()) {
            needBitmap.recycle();
        }
        return imageBase64Code;
    }


    /**
     * Shrinks in two stages: inSampleSize cuts the image during decoding, then a Matrix scale fits
     * the longer side to maxSize. Example: a 3000x2000 image with maxSize 1000 gives be = 3, which
     * the decoder rounds down to the power of two 2, yielding 1500x1000; selectScale =
     * min(1000/1500, 1000/1000) ≈ 0.667 then makes it 1000x667.
     */
    private static Bitmap compressAndRotateBitmap(Context context, Uri selectedImage, float maxSize, boolean needRotate) {
        try {
            //使用ContentProvider通过URI获取原始图片
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(selectedImage, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            //通过option设定相关属性
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only dimensions and MIME type into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            if ((options.outWidth > maxSize) || (options.outHeight > maxSize)) {
                // The ratio is truncated, so a 1500-pixel side against maxSize 1000 gives 1 and no
                // sampling; the guard keeps the sample size at least 1.
                int be = (int) (Math.max(options.outWidth / maxSize, options.outHeight / maxSize));
                if (be <= 0) {
                    be = 1;
                }
                options.inSampleSize = be;
            }
            options.inJustDecodeBounds = false;
            // The same descriptor is decoded a second time, now producing pixels at the reduced
            // size.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            // Sizes come from the sampled Bitmap, so the scale below works on what was actually
            // decoded.
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            float degree = 0;
            // The ExifInterface(FileDescriptor) constructor exists only from API 24; on older
            // versions and for non-JPEG images degree stays 0, as it also does for orientation
            // values other than the three plain rotations, such as mirrored ones.
            if (needRotate && options.outMimeType.contains("jpeg") && Build.VERSION.SDK_INT >= 24) {
                ExifInterface ei = new ExifInterface(fileDescriptor);
                switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }

            float selectScale = 1;
            //重新调整bitmap的大小
            if ((width > maxSize) || (height > maxSize)) {
                // Taking the smaller ratio keeps both sides within maxSize and preserves aspect
                // ratio; images already within bounds keep scale 1.
                selectScale = Math.min(maxSize / width, maxSize / height);
            }

            float scaleTo2 = Math.max(Math.max(width / maxSize, height / maxSize), 1);
            Matrix matrix = new Matrix();
            matrix.postScale(selectScale, selectScale);
            // Rotation is applied after the scale, and createBitmap with filtering builds the
            // final image; a 90 or 270 degree turn swaps output width and height.
            matrix.postRotate(degree);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // Closed only on the success path; on an exception the method prints the trace and
            // returns null.
            parcelFileDescriptor.close();
            return resizedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the whole image at its stored size and applies only the EXIF rotation; outMimeType,
     * which the JPEG check reads, is filled by this single decode.
     */
    private static Bitmap RotateBitmap(Context context, Uri selectedImage) {
        Bitmap resizedBitmap = null;
        try {
            //使用ContentProvider通过URI获取原始图片
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(selectedImage, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            //通过option设定相关属性
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            float degree = 0;
            if (options.outMimeType.contains("jpeg") && Build.VERSION.SDK_INT >= 24) {
                ExifInterface ei = new ExifInterface(fileDescriptor);
                switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // If decoding returned null, this line throws, the catch prints it, and null is
            // returned.
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * Compresses to JPEG whatever the source format, then Base64-encodes with flags 0 (DEFAULT),
     * which puts line breaks in the output; a null Bitmap is logged and gives "".
     */
    private static String bitmapToBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            Log.i(TAG, "bitmap is null");
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bytes = baos.toByteArray();
        String result = new String(Base64.encode(bytes, 0, baos.toByteArray().length, 0), StandardCharsets.UTF_8);
        // Logs the JPEG byte count and the pixel size of the encoded Bitmap.
        String info = "\nBase64code length = " + baos.toByteArray().length +
                "\nBase64code w = " + bitmap.getWidth() +
                "\nBase64code h = " + bitmap.getHeight();
        Log.i(TAG, info);
        return result;
    }
}
