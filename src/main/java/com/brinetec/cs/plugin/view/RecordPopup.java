/*
 * Shows a full-screen popup that records microphone audio to a fixed file in the app's files
 * directory, plays it back and hands the file name to a callback on Finish. Only one popup exists
 * at a time: showRecordPopup returns the open one while the static instance is set, and dismiss
 * clears it. Start launches MediaRecorder and a background thread that stops it after the limit,
 * while timerTick, posted on a Handler, counts seconds on screen and re-enables the buttons once
 * the count passes the limit. The isRecording and isPlaying flags keep recording, playback and
 * Finish from overlapping.
 */
package com.brinetec.cs.plugin.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetec.cs.plugin.util.DeviceUtil;
import com.brinetec.cs.plugin.util.PluginResources;

import java.io.File;
import java.io.IOException;

/**
 * 控制Record组件打开、关闭等
 */
public class RecordPopup extends PopupWindow {

	private Context context;
	private View rootView;
	private RecordCallback callback;

	private Button startButton;
	private Button cancelButton;
	private Button playButton;
	private Button finishButton;
	private TextView timeView;
	private MediaRecorder recorder;
	private MediaPlayer player;
	/**
	 * Counts timer ticks; only onTimeout resets it to 0.
	 */
	private int recordSeconds;
	private Handler handler;
	/**
	 * Replaced by the constructor argument; both the stop thread and timerTick use it.
	 */
	private int maxSeconds = 5;

	/**
	 * The single open popup; set in showRecordPopup and cleared in dismiss.
	 */
	private static RecordPopup instance;

	public boolean isRecording;// 是否在录音中
	public boolean isPlaying;// 是否在播放中

	/**
	 * While a popup is open, the existing one is returned unchanged, so the new anchor, limit and
	 * callback are ignored.
	 */
	public static RecordPopup showRecordPopup(Context context, View anchorView, int maxSeconds, RecordCallback callback) {
		View popView = PluginResources.inflate(context, "brinetec_plugin_record");
		if (instance == null) {
			instance = new RecordPopup(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false, context, maxSeconds);
			instance.setBackgroundDrawable(new BitmapDrawable());
			instance.update();
			instance.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
			instance.setCallback(callback);
		}
		return instance;
	}

	private RecordPopup(View contentView, int width, int height, boolean focusable, Context context, int maxSeconds) {
		super(contentView, width, height, focusable);
		this.context = context;
		rootView = contentView;
		this.maxSeconds = maxSeconds;
		initButtons();
	}

	// 录音按钮和播放按钮设置监听
	private void initButtons() {
		handler = new Handler();
		timeView = findView("time");
		startButton = (Button) findView("btnStart");// 开始录音按钮
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The buttons are locked only when recording starts (result 0). They come back in
				// onTimeout, after the tick count passes maxSeconds, not when the stop thread ends
				// the recording.
				if (startRecording(maxSeconds) == 0) {
					// 在录音时让其他按钮无效
					finishButton.setEnabled(false);
					playButton.setEnabled(false);
					startButton.setEnabled(false);
					cancelButton.setEnabled(false);

					// 计时
					timeView.setVisibility(View.VISIBLE);
					handler.post(timerTick);

				}
			}
		});

		playButton = (Button) findView("btnPlay");// 播放录音按钮
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playRecording();
			}
		});
		// Play and Finish stay disabled until a first recording has run its full time.
		playButton.setEnabled(false);

		finishButton = (Button) findView("btnFinish");// 确认按钮
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finish is ignored while recording or playing. The callback gets the fixed file
				// name; the recorder writes it in the app's files folder.
				if (isRecording) {
					// 录音中此按钮无效
					return;
				}
				if (isPlaying) {
					// 播放中此按钮无效
					return;
				}
				if (callback != null) {
					callback.callBack("brinetecRecord.mp3");
                }
				RecordPopup.this.dismiss();

			}
		});
		finishButton.setEnabled(false);

		cancelButton = (Button) findView("btnCancel");// 关闭按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RecordPopup.this.dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// Stops pending ticks and clears the single instance so the next showRecordPopup builds a
		// new popup.
		handler.removeCallbacks(timerTick);
		handler = null;
		if (instance != null) {
			instance = null;
		}
		super.dismiss();
	}

	/**
	 * @param seconds
	 *            最长时间
	 * @return 错误代码： 0 开始录音 。1 设备不可录音。 2 当前正在语音播放。 3 当前正在语音录制。4 录制出错。
	 */
	private int startRecording(final int seconds) {

		if (!DeviceUtil.canRecord()) {
			return 1;
		}
		if (isPlaying == true) {
			return 2;
		}
		if (isRecording == true) {
			return 3;
		}
		try {
			// MediaRecorder needs this order: source, then output format, then file and encoder,
			// then prepare, then start. Only IOException is mapped to code 4.
			recorder = new MediaRecorder();
			// 设置音频文件来源
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制后的文件格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置录制后的文件位置
			recorder.setOutputFile(getRecordPath());
			// 设置录制类型
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 准备状态，必须在start之前调用
			recorder.prepare();
			// 开始录制
			recorder.start();
			// 在另一个线程中，当录制的时间超过设置的时间时，结束录制并释放recorder资源，
			// 如果用户已经先结束录制的话则不做任何操作。
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Stops after the given seconds whatever the on-screen timer shows;
						// stopRecording does nothing if recording has already ended.
						Thread.sleep(seconds * 1000);// 隔seconds时间,执行
						stopRecording();
					} catch (InterruptedException e) {
					}
				}
			}).start();

			// isRecording is set only after start succeeds and the stop thread is launched.
			isRecording = true;

			return 0;
		} catch (IOException e) {
			isRecording = false;
			return 4;
		}
	}

	/**
	 * 停止录音
	 * 
	 * @return 错误代码：0 停止成功。1 停止失败。
	 */
	public int stopRecording() {
		try {
			// Acts only while recording; any exception from stop or release returns 1 and leaves
			// isRecording unchanged.
			if (isRecording) {
				recorder.stop();
				recorder.release();
				recorder = null;
				isRecording = false;
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * 播放最近一次录制的音频
	 * 
	 * @return 错误代码： 0 播放成功。1 当前正在语音录制。2 当前正在语音播放。 3 播放失败 。
	 */
	public int playRecording() {
		// Refused while recording or playing; it plays the fixed file from getRecordPath.
		if (isRecording == true) {
			return 1;
		}
		if (isPlaying == true) {
			return 2;
		}
		try {
			player = new MediaPlayer();
			// 设置音频源，重新加载
			player.setDataSource(getRecordPath());
			player.prepare();
			player.start();
			// 播放结束后状态变为未播放
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Clearing isPlaying lets play and Finish work again.
					isPlaying = false;
				}
			});
			isPlaying = true;
			return 0;
		} catch (IOException e) {
			isPlaying = false;
			return 3;
		}
	}

	/**
	 * 停止播放
	 * 
	 * @return 错误代码：0 停止成功。1 停止失败。
	 */
	public int stopPlaying() {
		try {
			if (isPlaying) {
				// Releasing the player also ends playback; nothing happens when not playing.
				player.release();
				player = null;
				isPlaying = false;
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	// 定时器
	private Runnable timerTick = new Runnable() {

		@Override
		public void run() {
			// Runs on the handler's thread, first at once from Start and then every second. With
			// maxSeconds 5 the shown values go from 1 to 6; at 6 onTimeout runs and the toast
			// reports 5 seconds.
			recordSeconds++;
			timeView.setText(recordSeconds + "秒");
			handler.postDelayed(timerTick, 1000);
			if (recordSeconds > maxSeconds) {
				onTimeout();
			}
		}

		// 计时结束，停止计时并恢复按钮
		private void onTimeout() {
			timeView.setVisibility(View.GONE);
			// Removes the tick posted just above, which ends the loop.
			handler.removeCallbacks(timerTick);

			Toast.makeText(context, "您录制了 " + (recordSeconds - 1) + " 秒钟的音频", Toast.LENGTH_LONG).show();
			recordSeconds = 0;
			finishButton.setEnabled(true);
			playButton.setEnabled(true);
			startButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	};

	/**
	 * 获取界面上的控件对象
	 * 
	 * @param name
	 *            控件名称
	 * @return 控件对象
	 */
	private <T extends View> T findView(String name) {
		return PluginResources.findView(rootView, context, name);
	}

	// 录音文件的完整路径（应用私有目录）
	private String getRecordPath() {
		// The same file name that Finish passes to RecordCallback, placed in the app's files
		// directory.
		return new File(context.getFilesDir(), "brinetecRecord.mp3").getAbsolutePath();
	}

	public void setCallback(RecordCallback callback) {
		this.callback = callback;
	}

	/**
	 * 录音文件回调接口
	 */
	public interface RecordCallback {

		/**
		 * 回调接口：获取录音文件路径
		 * 
		 * @param fileName
		 *            录音文件路径名称
		 */
		public void callBack(String fileName);

	}
}
