/*
 * Composes QR code bitmaps onto other images without altering the inputs.
 */
package com.google.zxing.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers for the app's QR codes.
 */
public class CodeCreator {

    /**
     * Draws the code on a copy of the background, centred and half the background's width wide
     * (keeping the code's proportions). Null when either bitmap is missing.
     */
    public static Bitmap mergeToPin(Bitmap background, Bitmap code) {
        if (background == null || code == null) {
            return null;
        }
        // A mutable copy, so the canvas can draw on it while the background stays untouched.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth() / 2;
        // E.g. a 600x800 background and a 300x300 code give width 300, height 300, left 150 and
        // top 250.
        int height = width * code.getHeight() / code.getWidth();
        int left = (result.getWidth() - width) / 2;
        int top = (result.getHeight() - height) / 2;
        new Canvas(result).drawBitmap(code, null, new Rect(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
