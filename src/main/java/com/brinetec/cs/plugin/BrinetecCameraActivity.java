/*
 * Launches the system image capture screen and returns the photo to its caller as a JPEG at
 * quality 90, encoded by ImageUtil2.encodeBase64 into the extras "type" and "data". A cancel, a
 * missing result or a missing bitmap gives RESULT_CANCELED. If no camera app can be started, it
 * cancels and closes at once.
 */
package com.brinetec.cs.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.brinetec.cs.plugin.util.ImageUtil2;

import java.io.ByteArrayOutputStream;

/**
 * 拍照：调用相机拍一张照片，以JPEG的Base64返回（extra "type"="jpg"，"data"=Base64）。
 */
public class BrinetecCameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launches only on first creation; after the activity is recreated, the capture started
		// earlier is still pending, so it is not started twice.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQUEST_CAPTURE);
			} catch (Exception ex) {
				Log.e("brinetec", "无法开启相机！", ex);
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without EXTRA_OUTPUT, the capture intent returns only a small thumbnail Bitmap in the
		// "data" extra, and that thumbnail is what gets encoded.
		Bitmap bitmap = (resultCode == RESULT_OK && data != null && data.getExtras() != null)
				? (Bitmap) data.getExtras().get("data") : null;
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			Intent result = new Intent();
			result.putExtra("type", "jpg");
			result.putExtra("data", ImageUtil2.encodeBase64(baos.toByteArray()));
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
