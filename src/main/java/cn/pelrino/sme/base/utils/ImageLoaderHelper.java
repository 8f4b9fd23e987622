/*
 * Displays an image from a string URL or a Uri in an ImageView through YsbImageLoader, with
 * overloads that also pass a default resource through setImageOnDefault. Every overload catches
 * both Exception and Error and logs them, so these are not passed on to the caller.
 */
package cn.pelrino.sme.base.utils;

import android.net.Uri;
import android.widget.ImageView;

import cn.pelrino.sme.base.utils.imageloader.YsbImageLoader;

import com.eltetor.common.logger.LogUtil;

public class ImageLoaderHelper {
    /**
     * resId is passed to setImageOnDefault before the load is started.
     */
    public static void displayImage(String url, ImageView image, int resId) {
        try {
            YsbImageLoader
                    .begin()
                    .setImageOnDefault(resId)
                    .displayImage(url, image);
        } catch (Exception e) {
            LogUtil.LogErr(ImageLoaderHelper.class, e);
        } catch (Error e) {
            // An Error such as OutOfMemoryError is logged as a new Exception carrying only its
            // message, so the logged trace starts here rather than where the Error was thrown.
            LogUtil.LogErr(ImageLoaderHelper.class, new Exception("error is -->" + e.getMessage()));
        }
    }

    public static void displayImage(String url, ImageView image) {
        try {
            YsbImageLoader
                    .begin()
                    .displayImage(url, image);
        } catch (Exception e) {
            LogUtil.LogErr(ImageLoaderHelper.class, e);
        } catch (Error e) {
            LogUtil.LogErr(ImageLoaderHelper.class, new Exception("error is -->" + e.getMessage()));
        }
    }

    public static void displayImage(Uri uri, ImageView image, int resId) {
        try {
            YsbImageLoader
                    .begin()
                    .setImageOnDefault(resId)
                    .displayImage(uri, image);
        } catch (Exception e) {
            LogUtil.LogErr(ImageLoaderHelper.class, e);
        } catch (Error e) {
            LogUtil.LogErr(ImageLoaderHelper.class, new Exception("error is -->" + e.getMessage()));
        }
    }

    /**
     * Same as the String overload without a default resource, but for a Uri.
     */
    public static void displayImage(Uri uri, ImageView image) {
        try {
            YsbImageLoader
                    .begin()
                    .displayImage(uri, image);
        } catch (Exception e) {
            LogUtil.LogErr(ImageLoaderHelper.class, e);
        } catch (Error e) {
            LogUtil.LogErr(ImageLoaderHelper.class, new Exception("error is -->" + e.getMessage()));
        }
    }
}
