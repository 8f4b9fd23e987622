package com.brinetec.cs.plugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 照片缩放（按比例缩到不超过给定宽高，JPEG）和Base64编码
 */
public class ImageUtil2 {

	public static byte[] scaleImage(byte[] jpeg, int maxWidth, int maxHeight) {
		Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (src == null) {
			return jpeg;
		}
		float scale = Math.min(1f, Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight()));
		Bitmap dst = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
				Math.max(1, (int) (src.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dst.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
