/*
 * Bitmap helpers for sampled decoding from a file, JPEG-to-Base64 encoding, drawable-to-bitmap
 * conversion, saving to a path and width-based scaling. Null input gives null or false instead of
 * an exception.
 */
package com.eltetor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    /**
     * 按不超过 maxWidth x maxHeight 的采样率解码
     */
    public static Bitmap getOptBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the image size into options; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more would still meet either limit; 4000x3000 with
        // a 1000x1000 limit goes 1, 2, 4 and decodes at about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * JPEG压缩后转Base64，用于上传
     */
    public static String compressAndBase64Bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100; the Base64 text has no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmap(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return getBitmap(context.getResources().getDrawable(resId));
    }

    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned, not a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn into a new ARGB bitmap at their intrinsic size; a size of -1,
        // as for color drawables, becomes 1 so createBitmap gets a valid size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 保存图片，.png 结尾存PNG，其他存JPEG
     */
    public static boolean saveImageToPath(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // Parent directories are created first; if that fails, opening the stream throws and false
        // is returned.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension check ignores case, so "a.PNG" is saved as PNG, where quality 100 has
            // no effect.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 缩放到指定宽度，保持宽高比
     */
    public static Bitmap getAbsoluteWidthBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        // Height keeps the aspect ratio and is at least 1; 400x300 scaled to width 200 gives 150.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
