/*
 * Records a short landscape video from the camera into brinetecVedio.mp4 in the app's files
 * directory and returns a result code to the caller. While idle, a surface callback keeps a
 * preview Camera open. startRecord releases that camera and hands the surface to a MediaRecorder.
 * A one-second Handler tick counts up and calls stopRecord once the count passes the limit read
 * from the intent. stopRecord then restores the preview and enables play and confirm. Confirm
 * returns RESULT_OK when the last stop succeeded and RESULT_FIRST_USER otherwise, and cancel
 * returns RESULT_CANCELED.
 */
package com.brinetec.cs.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brinetec.cs.plugin.util.PluginResources;
import com.brinetec.cs.plugin.pub.AppConfig2;

import java.io.File;
import java.io.IOException;

public class BrinetecVedioActivity extends Activity {
	private SurfaceView surfaceView;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder recorder;
	private TextView timeView;

	private Handler handler;

	private Button recordButton;
	private Button playButton;
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * The 3-second default is replaced in readParams by the intent's vedioTime. The 320x240 size
	 * below stays only when the matching config value is missing or not an integer.
	 */
	private int maxSeconds = 3;
	private int videoWidth = 320;
	private int videoHeight = 240;

	/**
	 * elapsedSeconds counts ticks of the current recording and is reset to 0 when it ends.
	 * recording blocks a second start while a recorder is live. resultOk selects the code that
	 * confirm returns.
	 */
	private int elapsedSeconds;
	private boolean recording;
	private boolean resultOk;

	/**
	 * Reschedules itself before the limit check, and stopRecord removes that pending tick. With
	 * maxSeconds 3 the ticks run at 0, 1, 2 and 3 seconds, and the fourth makes the count 4, which
	 * is greater than 3, so recording stops.
	 */
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			elapsedSeconds++;
			timeView.setText(elapsedSeconds + "秒");
			handler.postDelayed(timeRunnable, 1000);
			if (elapsedSeconds > maxSeconds) {
				stopRecord();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("brinetec", "BrinetecVedioActivity -onCreate ...");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform rejects it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(PluginResources.getLayoutId(this, "brinetec_plugin_vedio"));

		readParams();
		initViews();
		Log.i("brinetec", "BrinetecVedioActivity -onCreate ok.");
	}

	@Override
	protected void onDestroy() {
		Log.i("brinetec", "BrinetecVedioActivity -onDestroy ...");
		// Drop any pending tick so it cannot call stopRecord after teardown. recorder is non-null
		// only while recording, because stopRecord and a failed startRecord null it.
		handler.removeCallbacks(timeRunnable);
		releaseCamera();
		if (null != recorder) {
			// Leaving just after the start makes stop throw too; the recorder is released all the same.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e("brinetec", "BrinetecVedioActivity -onDestroy.stop error.", e);
			}
			recorder.release();
		}
		super.onDestroy();
		Log.i("brinetec", "BrinetecVedioActivity -onDestroy ok.");
	}

	private void initViews() {
		timeView = (TextView) findViewByName("time");

		recordButton = (Button) findViewByName("luXiang_bt");
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecord();
			}
		});

		playButton = (Button) findViewByName("bofang_bt");
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});
		playButton.setEnabled(false);

		confirmButton = (Button) findViewByName("queren");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("brinetec", "BrinetecVedioActivity -btnFinish onClick");
				setResult(resultOk ? Activity.RESULT_OK
						: Activity.RESULT_FIRST_USER);
				finish();
			}
		});
		confirmButton.setEnabled(false);

		cancelButton = (Button) findViewByName("cancel");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		// Created on the main thread in onCreate, so the timer ticks run there and can update
		// views directly.
		handler = new Handler();

		surfaceView = (SurfaceView) findViewByName("surfaceview");
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(800, 480);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setKeepScreenOn(true);
		// Ties the preview camera to the surface's lifetime: it opens when the surface appears,
		// unless one is already held, starts on size changes, and is released when the surface
		// goes away.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				if (null == camera) {
					camera = Camera.open();
					try {
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						Log.e("brinetec", "BrinetecVedioActivity -initViews.mSufaceHolder.surfaceCreated error.", e);
					}
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				camera.startPreview();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				releaseCamera();
			}
		});
	}

	private void readParams() {
		Bundle bundle = getIntent().getExtras();
		// If the extra is absent, getInt gives 0, so the first tick (1 > 0) already stops the
		// recording.
		maxSeconds = bundle.getInt("vedioTime");

		String tmp = "";
		// Any lookup or parse failure is swallowed, which leaves the field at its default.
		try {
			tmp = AppConfig2.getValue("VedioWidth");
			videoWidth = Integer.parseInt(tmp);
		} catch (Exception e) {
		}
		try {
			tmp = AppConfig2.getValue("VedioHeight");
			videoHeight = Integer.parseInt(tmp);
		} catch (Exception e) {
		}
		Log.i("brinetec", "BrinetecVedioActivity -init toTime=" + maxSeconds);
		Log.i("brinetec", "BrinetecVedioActivity -init width=" + videoWidth);
		Log.i("brinetec", "BrinetecVedioActivity -init height=" + videoHeight);
	}

	private void play() {
		try {
			// The file written in startRecord, shared with the player through the app's FileProvider.
			Uri uri = FileProvider.getUriForFile(this, "cn.pelrino.sme.fileprovider", new File(getFilesDir(), "brinetecVedio.mp4"));
			// The read grant lets the external player open the provider URI. If no player is
			// available or the URI fails, the catch below shows a toast.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/mp4");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("brinetec", "BrinetecVedioActivity -startPlay error.", e);
			Toast.makeText(this, "视频播放失败！", Toast.LENGTH_LONG).show();
		}
	}

	private void startRecord() {
		Log.i("brinetec", "BrinetecVedioActivity -startRecord ...");
		if (recording) {
			return;
		}
		recording = true;
		// After a start only stopRecord re-enables these, so the timer is the only way to end a
		// recording; a failed start re-enables record and cancel.
		recordButton.setEnabled(false);
		cancelButton.setEnabled(false);
		playButton.setEnabled(false);
		confirmButton.setEnabled(false);
		try {
			// The preview camera is released because a MediaRecorder with a CAMERA source opens
			// the camera itself.
			releaseCamera();

			File saveFile = new File(getFilesDir(), "brinetecVedio.mp4");
			saveFile.createNewFile();
			recorder = new MediaRecorder();
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			// MediaRecorder accepts these calls only in this order: sources, then output format,
			// then size, rate and encoders, then the file, then prepare and start.
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoSize(videoWidth, videoHeight);
			recorder.setVideoFrameRate(4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setMaxDuration(30 * 60 * 1000); // 最大时长30分钟
			recorder.setOutputFile(saveFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			timeView.setVisibility(View.VISIBLE);
			// post runs the first tick at once, so the display reads 1秒 as recording begins.
			handler.post(timeRunnable);
		} catch (Exception e) {
			Log.e("brinetec", "BrinetecVedioActivity -startRecord error.", e);
			resultOk = false;
			// Undo the start: free the recorder that never started, clear the flag, give back
			// record and cancel, and reopen the preview camera released above.
			if (null != recorder) {
				recorder.release();
				recorder = null;
			}
			recording = false;
			recordButton.setEnabled(true);
			cancelButton.setEnabled(true);
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (Exception ce) {
				Log.e("brinetec", "BrinetecVedioActivity -startRecord reopen camera error.", ce);
			}
			Toast.makeText(this, "视频录制失败...", Toast.LENGTH_LONG).show();
		}
	}

	private void stopRecord() {
		try {
			if (recording) {
				recorder.stop();
				recorder.release();
				recorder = null;
				handler.removeCallbacks(timeRunnable);
				timeView.setVisibility(View.GONE);
				// The count is one ahead because a tick fires at the start, so the toast subtracts
				// 1. Four ticks report 3 seconds.
				final int tmp = elapsedSeconds;
				elapsedSeconds = 0;
				recording = false;
				Toast.makeText(this, "您录制了 " + (tmp - 1) + " 秒钟的视频",
						Toast.LENGTH_LONG).show();
			}
			// startRecord released the camera, so it is reopened here to bring the preview back.
			if (null == camera) {
				camera = Camera.open();
				try {
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {
					Log.e("brinetec", "BrinetecVedioActivity -stop.mCamera.setPreviewDisplay error.", e);
				}
			}
			camera.startPreview();
			// All four buttons come back only here, so play and confirm stay off until a recording
			// has stopped successfully.
			recordButton.setEnabled(true);
			cancelButton.setEnabled(true);
			playButton.setEnabled(true);
			confirmButton.setEnabled(true);
			resultOk = true;
		} catch (Exception e) {
			Log.e("brinetec", "BrinetecVedioActivity -stop error.", e);
			resultOk = false;
			// A failed stop still ends the recording: stop the timer, free the recorder and give
			// back record and cancel.
			handler.removeCallbacks(timeRunnable);
			if (recording) {
				recorder.release();
				recorder = null;
				timeView.setVisibility(View.GONE);
				elapsedSeconds = 0;
				recording = false;
				recordButton.setEnabled(true);
				cancelButton.setEnabled(true);
			}
			Toast.makeText(this, "视频停止失败...", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing when no camera is held, so surfaceDestroyed, startRecord and onDestroy can each
	 * call it in any order.
	 */
	private void releaseCamera() {
		if (null != camera) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Finds the view whose id PluginResources resolves for the name. The cast is unchecked, so a
	 * wrong type fails where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T findViewByName(String name) {
		return (T) findViewById(PluginResources.getId(this, name));
	}

}
