/*
 * Static helpers that build Uris for files, drawable resources and new MediaStore images, and
 * check whether a file can be opened through the ContentResolver. They share no state; each takes
 * a Context only for its resources or ContentResolver.
 */
package cn.pelrino.sme.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.pelrino.sme.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PathUtil {

    public static Uri getUriFromFile(Context context, File file) {
        // A missing file yields null, so callers must null-check before sharing the Uri.
        if (!file.exists()) {
            return null;
        }
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authorities = context.getResources().getString(R.string.file_provider_authorities);
            uri = FileProvider.getUriForFile(context, authorities, file);
        }
        return uri;
    }

    public static boolean isAndroidQFileExists(Context context, File file) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authorities = context.getResources().getString(R.string.file_provider_authorities);
                uri = FileProvider.getUriForFile(context, authorities, file);
            }
            // Opening for read is the existence probe: a null descriptor or FileNotFoundException
            // gives false, and an opened descriptor is closed at once.
            AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(uri, "r");
            if (afd == null) {
                return false;
            }
            afd.close();
            return true;
        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Uri getUriFromDrawableRes(Context context, int resId) {
        Resources resources = context.getResources();
        String splash = resources.getResourcePackageName(resId)
                + "/" + resources.getResourceTypeName(resId)
                + "/" + resources.getResourceEntryName(resId);
        return Uri.parse("android.resource://" + splash);
    }

    public static Uri createMediaImageUri(Context context) {
        try {
            // The name has one-second resolution, so two calls within the same second get the same
            // name.
            String imgNo = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.ImageColumns.DESCRIPTION, imgNo);
            cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imgNo);
            // DATE_MODIFIED is stored in seconds, hence the division of milliseconds by 1000.
            cv.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            // Returns the new row's Uri, or null if insert returns none or anything throws.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
