/*
 * Bitmap helpers: a blocking download of a bitmap from a URL and JPEG encoding of a bitmap to
 * bytes.
 */
package cn.pelrino.sme.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DrawableUtils {

    /**
     * Downloads and decodes the image at url. The download runs on its own thread (the main
     * thread may not use the network) and this call waits for it, at most 10 s. Returns null on
     * any failure.
     */
    public static Bitmap getLocalFromNetBitmap(final String url) {
        // A one-element array lets the worker thread hand its result back, since the inner class
        // can only capture final locals.
        final Bitmap[] result = new Bitmap[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = download(url);
            }
        });
        thread.start();
        try {
            // When the 10 s wait runs out, whatever the worker has stored so far is returned,
            // normally null; the worker itself keeps running.
            thread.join(10000);
        } catch (InterruptedException e) {
            return null;
        }
        return result[0];
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are 5 s each, so a slow server can use most of the 10
            // s wait.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            try {
                // This gives null when the data is not a decodable image, and the caller then sees
                // null.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The bitmap as JPEG bytes (for share thumbnails).
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bytes are JPEG at quality 85 of 100, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
