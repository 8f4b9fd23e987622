/*
 * Builds Glide requests for ImageViews, with an optional default image that serves as both
 * placeholder and error image. The short displayImage overloads load straight into the view. The
 * config overload loads a Bitmap, reports start, failure and success to the config's listener, and
 * in decode mode delivers to a DecodeTarget instead of the view. Each instance holds only its own
 * default resource, so begin() returns a fresh one for every chain.
 */
package cn.pelrino.sme.base.utils.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.pelrino.sme.base.utils.imageloader.listener.ImageLoadingListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide-backed image loading: YsbImageLoader.begin()[.setImageOnDefault(res)].displayImage(...).
 * The source may be a web url, a file path or a Uri. The default image (a drawable or colour
 * resource) shows while loading and when loading fails. A new request on a view cancels the one
 * it had.
 */
public class YsbImageLoader {
    /**
     * 0 means no default image.
     */
    private int mImageOnDefault;

    public static YsbImageLoader begin() {
        return new YsbImageLoader();
    }

    public YsbImageLoader setImageOnDefault(int resId) {
        mImageOnDefault = resId;
        return this;
    }

    public void displayImage(String url, ImageView imageView) {
        withDefault(Glide.with(imageView).load(url), mImageOnDefault).into(imageView);
    }

    public void displayImage(Uri uri, ImageView imageView) {
        withDefault(Glide.with(imageView).load(uri), mImageOnDefault).into(imageView);
    }

    public void displayImage(final String url, ImageView imageView, ImageLoaderConfig config) {
        final ImageLoadingListener listener = config.listener;
        final boolean onlyDecode = config.onlyDecodeImage;
        // The config's default wins when it is non-zero; otherwise this loader's default is used.
        int defaultRes = config.imageResOnDefault != 0 ? config.imageResOnDefault : mImageOnDefault;
        if (listener != null) {
            // This is called synchronously, before Glide starts the request.
            listener.onLoadingStarted(url, imageView);
        }
        RequestBuilder<Bitmap> request = withDefault(Glide.with(imageView).asBitmap().load(url), defaultRes)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingFailed(url, imageView, e);
                        }
                        // Returning false lets Glide go on to show the error image on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // In decode mode the listener keeps the bitmap, so it gets a copy
                            // that Glide's pool does not reuse.
                            listener.onLoadingComplete(url, imageView, onlyDecode ? resource.copy(Bitmap.Config.ARGB_8888, false) : resource);
                        }
                        // Returning false lets the target receive the bitmap as well.
                        return false;
                    }
                });
        if (onlyDecode) {
            // Decode mode still binds to the view, so a later request cancels this one, but the
            // bitmap is never set on it.
            request.into(new DecodeTarget(imageView));
        } else {
            request.into(imageView);
        }
    }

    private static <T> RequestBuilder<T> withDefault(RequestBuilder<T> request, int resId) {
        // The same resource serves as placeholder and error image; 0 leaves the request unchanged.
        return resId == 0 ? request : request.placeholder(resId).error(resId);
    }

    /**
     * Tied to the view so a later request on it cancels this one, but only shows the default
     * image while loading; the result goes to the listener alone.
     */
    private static class DecodeTarget extends CustomViewTarget<ImageView, Bitmap> {
        DecodeTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void onResourceLoading(@Nullable Drawable placeholder) {
            if (placeholder != null) {
                // Only the placeholder is shown, and only when one was set.
                getView().setImageDrawable(placeholder);
            }
        }

        /**
         * Left empty on purpose: the bitmap reaches only the listener.
         */
        @Override
        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
        }

        /**
         * Nothing is reset, so the view keeps whatever it showed last.
         */
        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
        }
    }
}
