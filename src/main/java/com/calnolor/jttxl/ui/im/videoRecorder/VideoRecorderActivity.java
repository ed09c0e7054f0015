/*
 * Lets the user record a clip of at most about 30 seconds, play it back on the same SurfaceView
 * and return it to the calling screen as the videoRecorderFile result extra. The start button
 * toggles recording through startRecording, and a Timer thread counts recordSeconds and asks the
 * main-thread handler to stop at 30. Handler message 1 finishes a recording and shows its size,
 * while message 2, sent from onPause, discards an unfinished one and resets the screen. A non-null
 * videoFile means a finished clip exists, which turns the start button and the Back key into
 * discard-confirmation dialogs.
 */
package com.calnolor.jttxl.ui.im.videoRecorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.IMDetailActivity;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecorderActivity extends BaseActivity implements
		View.OnClickListener {
	private SurfaceView sv_surface;// 屏幕的显示控件
	private RelativeLayout sendLayout;

	private ImageView startButton;// 录制按钮
	private ImageView playButton;
	private ImageView recImage;
	private TextView timeText;
	private TextView warnText;
	private TextView sizeText;

	/**
	 * Re-read from recImage at each start, since setBackgroundResource puts a new drawable in
	 * place.
	 */
	private AnimationDrawable recAnimation;

	private Handler uiHandler;
	private Timer timer;

	private File videoFile;
	/**
	 * Incremented on the timer thread and read on the main thread to reject clips under 2 seconds.
	 */
	private int recordSeconds = 0;
	private Runnable animationTask = new Runnable() {

		@Override
		public void run() {
			startAnimation(recAnimation);
		}
	};

	SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			// holder only tracks the current surface; recording and playback take sv_surface
			// directly.
			holder = surfaceHolder;

		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
				int height) {
			holder = surfaceHolder;
		}
	};

	SurfaceHolder holder;
	/**
	 * Builder reused for both discard-confirmation dialogs.
	 */
	private AlertDialog.Builder mSetImeiDialog;

	// 处理录制结束(1)和录制中断(2)的消息
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Under 2 counted seconds the stop request is ignored and the timer keeps running,
				// so recording goes on.
				if (recordSeconds < 2) {
					Toast.makeText(VideoRecorderActivity.this,
							"视频录制时间过短", Toast.LENGTH_SHORT).show();
				} else {
					// Cancelling the timer freezes timeText at the last second shown, which is
					// then appended to the size text.
					timer.cancel();
					videoFile = MovieRecorder.getInstance(
							VideoRecorderActivity.this).stopRecording();
					// stopRecording leaves the recorder's flag set, so it is cleared here for the
					// next start press to record again.
					MovieRecorder.getInstance(VideoRecorderActivity.this).recording = false;

					startButton.setImageResource(R.drawable.video_recorder_start_btn_xml);
					playButton.setVisibility(View.VISIBLE);
					sendLayout.setVisibility(View.VISIBLE);
					recImage.setBackgroundResource(android.R.color.transparent);
					timeText.setVisibility(View.GONE);

					// videoFile is null when stop failed, so the size text stays hidden.
					if (videoFile != null) {
						sizeText.setText(formatSize(videoFile.length()) + " "
								+ timeText.getText());
						sizeText.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case 2: {
				// 判断是否正在录制
				if (MovieRecorder.getInstance(VideoRecorderActivity.this).recording) {
					if (timer != null) {
						timer.cancel();
					}
					videoFile = MovieRecorder.getInstance(
							VideoRecorderActivity.this).stopRecording();
					MovieRecorder.getInstance(VideoRecorderActivity.this).recording = false;
					if (videoFile != null) {
						// Deleting the unfinished clip returns videoFile to null, so the next
						// start press records without a dialog.
						videoFile.delete();
						videoFile = null;
					}
					if (MovieRecorder.getInstance(VideoRecorderActivity.this).camera != null) {
						// lock() takes the camera back from MediaRecorder before release().
						MovieRecorder.getInstance(VideoRecorderActivity.this).camera
								.lock();
						MovieRecorder.getInstance(VideoRecorderActivity.this).camera
								.release();
						MovieRecorder.getInstance(VideoRecorderActivity.this).camera = null;
					}
					MoviePlayer.getInstance().release();
					MovieRecorder.getInstance(VideoRecorderActivity.this)
							.releaseCamera();

					startButton
							.setImageResource(R.drawable.video_recorder_start_btn_xml);
					startButton.setVisibility(View.VISIBLE);
					warnText.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
					sendLayout.setVisibility(View.GONE);
					recImage.setVisibility(View.VISIBLE);
					recImage
							.setBackgroundResource(R.drawable.video_recorder_rec_anim);
					timeText.setVisibility(View.VISIBLE);
					timeText.setText("00:00");
					recordSeconds = 0;

					sizeText.setVisibility(View.INVISIBLE);

					// The black background covers the surface again until the next start press
					// makes it transparent.
					sv_surface.setBackgroundColor(getResources().getColor(
							R.color.black));
				}
				break;
			}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_recorder);
		initViews();
		bindListeners();
	}

	private void initViews() {
		// Main-looper handler through which the timer thread updates timeText and the recording
		// animation is started.
		uiHandler = new Handler(getMainLooper());
		sendLayout = (RelativeLayout) findViewById(R.id.video_recorder_send_Layout);
		startButton = (ImageView) findViewById(R.id.video_recorder_start_ImageView);
		timeText = (TextView) findViewById(R.id.timeTextView);
		warnText = (TextView) findViewById(R.id.warnTextView);
		sizeText = (TextView) findViewById(R.id.sizeTextView);
		playButton = (ImageView) findViewById(R.id.playImageView);
		recImage = (ImageView) findViewById(R.id.recImageView);
		recImage.setBackgroundResource(R.drawable.video_recorder_rec_anim);
		recAnimation = (AnimationDrawable) recImage.getBackground();

		sv_surface = (SurfaceView) findViewById(R.id.surfaceView);
		holder = sv_surface.getHolder();
		holder.addCallback(shCallback);
		// Push-buffer type is what camera preview needed on older platforms; newer ones set it
		// automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 服务于Camera的方式

	}

	private void bindListeners() {
		startButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
	}

	protected void startAnimation(AnimationDrawable animationDrawable) {
		if (animationDrawable != null) {
			if (!animationDrawable.isRunning()) {
				// The isRunning check keeps a repeated call from restarting the frame sequence.
				animationDrawable.run();
			}
		}
	}

	/**
	 * 销毁
	 */

	@Override
	protected void onDestroy() {
		if (MovieRecorder.getInstance(this).camera != null) {
			MovieRecorder.getInstance(this).camera.lock();
			MovieRecorder.getInstance(this).camera.release();
			MovieRecorder.getInstance(this).camera = null;
		}
		MoviePlayer.getInstance().release();
		MovieRecorder.getInstance(this).releaseCamera();
		super.onDestroy();
	}

	public String formatTime(long time) {
		String min = "";
		try {
			// Formats the milliseconds as an instant keeping only minutes and seconds: 65000 gives
			// 01:05 in a time zone with a whole-hour offset, and an hour or more wraps around.
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
			min = sdf.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return min;
	}

	public String formatSize(long size) {
		BigDecimal decimal = new BigDecimal(size);
		// The size in MB, rounded up to two decimals, picks the unit: 3,145,728 bytes gives 3.0MB,
		// while exactly 1,048,576 bytes is not above 1 and gives 1024.0KB.
		float sizeMb = decimal
				.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (sizeMb > 1) {
			return sizeMb + "MB";
		} else {
			float sizeKb = decimal
					.divide(new BigDecimal(1024), 2, BigDecimal.ROUND_UP)
					.floatValue();
			return sizeKb + "KB";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_recorder_start_ImageView:
			sv_surface.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			// With no clip the press starts or stops recording; with a clip it first asks to
			// discard it.
			if (videoFile == null) {
				startRecording();
			} else {
				mSetImeiDialog = new AlertDialog.Builder(this);
				mSetImeiDialog.setTitle("提示");
				mSetImeiDialog.setMessage("重拍将丢弃之前已拍摄的视频");
				mSetImeiDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the flag and dropping the clip makes startRecording
								// begin a new session instead of sending a stop message.
								MovieRecorder.getInstance(
										VideoRecorderActivity.this).recording = false;
								if (videoFile != null) {
									videoFile.delete();
									videoFile = null;
								}
								if (MovieRecorder.getInstance(
										VideoRecorderActivity.this).camera != null) {
									MovieRecorder.getInstance(
											VideoRecorderActivity.this).camera
											.lock();
									MovieRecorder.getInstance(
											VideoRecorderActivity.this).camera
											.release();
									MovieRecorder.getInstance(
											VideoRecorderActivity.this).camera = null;
								}
								startRecording();
							}
						});
				mSetImeiDialog.setNegativeButton("取消", null);
				mSetImeiDialog.create().show();
			}
			break;
		case R.id.video_recorder_send_Layout:
			Intent intent = new Intent(this, IMDetailActivity.class);
			// File is Serializable, so the clip travels to the caller as a serializable extra.
			intent.putExtra("videoRecorderFile", videoFile);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.playImageView:
			if (videoFile != null) {
				// The camera is released before playback takes over the same surface.
				if (MovieRecorder.getInstance(this).camera != null) {
					MovieRecorder.getInstance(this).camera.lock();
					MovieRecorder.getInstance(this).camera.release();
					MovieRecorder.getInstance(this).camera = null;
				}
				startButton.setVisibility(View.GONE);
				// playButton is passed as the cover, so it hides while playing and reappears on
				// completion; the hidden start button marks playback mode for the Back dialog.
				MoviePlayer.getInstance().play(videoFile.getAbsolutePath(),
						sv_surface, playButton);
			} else {
				Toast.makeText(this, "此视频文件不存在", Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}
	}

	private void startRecording() {
		// A press while recording becomes stop message 1, handled like the 30-second limit.
		if (!MovieRecorder.getInstance(this).recording) {
			MovieRecorder.getInstance(this).startRecording(sv_surface);
			// The flag is set here as well, whatever the outcome of MovieRecorder.startRecording.
			MovieRecorder.getInstance(this).recording = true;
			startButton.setImageResource(R.drawable.video_recorder_recording_btn);
			warnText.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			recImage.setVisibility(View.VISIBLE);
			recImage.setBackgroundResource(R.drawable.video_recorder_rec_anim);
			recAnimation = (AnimationDrawable) recImage.getBackground();
			timeText.setVisibility(View.VISIBLE);

			sizeText.setVisibility(View.INVISIBLE);

			uiHandler.postDelayed(animationTask, 50);
			recordSeconds = 0;
			timer = new Timer();
			// The first tick runs at once, so timeText shows 00:01 right away; the tick that finds
			// recordSeconds at 30, about 30 seconds in, sends stop message 1 once, since the count
			// then moves past 30.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (recordSeconds == 30) {
						handler.sendEmptyMessage(1);
					}
					recordSeconds++;
					// TimerTask runs on the Timer's own thread, so the text update is posted to
					// the main looper.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							timeText.setText(formatTime(recordSeconds * 1000));
						}
					});
				}
			}, 0, 1000);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release: swallowed while recording, confirmed through a dialog
		// when a clip exists, and passed on otherwise.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (MovieRecorder.getInstance(this).recording) {
					return true;
				}
				if (videoFile != null) {
					mSetImeiDialog = new AlertDialog.Builder(this);
					mSetImeiDialog.setTitle("提示");
					mSetImeiDialog.setMessage("取消将丢弃之前已拍摄的视频");
					mSetImeiDialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A hidden start button means playback was started, so
									// confirming discards the clip and resets to the ready state;
									// otherwise it deletes the clip and closes the screen.
									if (startButton.getVisibility() == View.GONE) {
										MovieRecorder.getInstance(
												VideoRecorderActivity.this).recording = false;
										if (videoFile != null) {
											videoFile.delete();
											videoFile = null;
										}
										if (MovieRecorder.getInstance(
												VideoRecorderActivity.this).camera != null) {
											MovieRecorder
													.getInstance(
															VideoRecorderActivity.this).camera
													.lock();
											MovieRecorder
													.getInstance(
															VideoRecorderActivity.this).camera
													.release();
											MovieRecorder.getInstance(
													VideoRecorderActivity.this).camera = null;
										}
										MoviePlayer.getInstance().release();
										MovieRecorder.getInstance(
												VideoRecorderActivity.this)
												.releaseCamera();

										startButton
												.setImageResource(R.drawable.video_recorder_start_btn_xml);
										startButton
												.setVisibility(View.VISIBLE);
										warnText.setVisibility(View.VISIBLE);
										playButton.setVisibility(View.GONE);
										sendLayout.setVisibility(View.GONE);
										recImage.setVisibility(View.VISIBLE);
										recImage.setBackgroundResource(R.drawable.video_recorder_rec_anim);
										timeText.setVisibility(View.VISIBLE);
										timeText.setText("00:00");
										recordSeconds = 0;

										sizeText.setVisibility(View.INVISIBLE);
									} else {
										if (videoFile != null) {
											videoFile.delete();
											videoFile = null;
										}
										finish();
									}
								}
							});
					mSetImeiDialog.setNegativeButton("取消", null);
					mSetImeiDialog.create().show();
					// super is not called, so the default Back action does not run while the
					// dialog waits for an answer.
					return false;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler processes this later on the main thread, discarding any unfinished recording
		// and keeping a finished clip.
		handler.sendEmptyMessage(2);
	}
}
