/*
 * Immutable options for one image request. The Builder collects them, and YsbImageLoader reads the
 * package-private fields directly.
 */
package cn.pelrino.sme.base.utils.imageloader;

import cn.pelrino.sme.base.utils.imageloader.listener.ImageLoadingListener;

/**
 * Options of one YsbImageLoader request, made with Builder.
 */
public class ImageLoaderConfig {
    /**
     * true: the image is only decoded and handed to the listener, which shows it itself; the view
     * then only gets the default image while loading.
     */
    final boolean onlyDecodeImage;
    /**
     * 0 means none; the loader then falls back to its own default image.
     */
    final int imageResOnDefault;
    /**
     * May be null, and then no callbacks are made.
     */
    final ImageLoadingListener listener;

    /**
     * Private, so the only way to get a config is Builder.build.
     */
    private ImageLoaderConfig(Builder builder) {
        onlyDecodeImage = builder.onlyDecodeImage;
        imageResOnDefault = builder.imageResOnDefault;
        listener = builder.listener;
    }

    public static class Builder {
        /**
         * The defaults are false, 0 and null: the image is shown in the view, no default image is
         * set and no listener is called.
         */
        private boolean onlyDecodeImage;
        private int imageResOnDefault;
        private ImageLoadingListener listener;

        public Builder onlyDecodeImage(boolean onlyDecodeImage) {
            this.onlyDecodeImage = onlyDecodeImage;
            return this;
        }

        public Builder imageResOnDefault(int resId) {
            this.imageResOnDefault = resId;
            return this;
        }

        public Builder setListener(ImageLoadingListener listener) {
            this.listener = listener;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
