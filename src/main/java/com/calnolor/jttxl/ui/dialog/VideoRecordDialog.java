/*
 * Records a video clip while the user holds the record button, inside a full-screen dialog.
 * Surface callbacks drive the camera: creating the surface opens the back camera, changing it sets
 * orientation and starts the preview, and destroying it releases the camera. Pressing inside the
 * record button unlocks the camera into a new MediaRecorder and starts a timer that fills a
 * progress bar. Lifting the finger, or the bar reaching its maximum, stops the recorder and
 * relocks the camera. Cancel then deletes the clip, and confirm hands its path to the listener;
 * the camera, recorder, timer and path are fields shared across all these callbacks.
 */
package com.calnolor.jttxl.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rennodor.utils.FileUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordDialog extends DialogFragment implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private View backButton;
	private View cameraButton;
	private ProgressBar countdownBar;
	private View cancelButton;
	private View recordButton;
	private View configButton;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private Timer timer;
	private String outputPath;
	/**
	 * Receives outputPath when the user confirms; if it is null, confirm only dismisses the
	 * dialog.
	 */
	private IRecordLisener recordListener;
	/** 录像最大时长，以秒为单位 */
	private int durationSeconds = 60;
	/** 录像时长条刻度，每秒刻度 */
	private int ticksPerSecond = 10;
	/** 当前摄像头信息 */
	private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    
    /** 视频文件前缀 */
    private String filePrefix = "15500000000";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.h5_video_record_dialog, container, false);
		// 初始化相机相关控件
		surfaceView = (SurfaceView) contentView.findViewById(R.id.video_surface);
		surfaceHolder = surfaceView.getHolder();
		// 初始化屏幕控件
		backButton = contentView.findViewById(R.id.video_back);
		cameraButton = contentView.findViewById(R.id.video_camera);
		countdownBar = (ProgressBar) contentView.findViewById(R.id.video_countdown);
		cancelButton = contentView.findViewById(R.id.video_cancle);
		recordButton = contentView.findViewById(R.id.video_recording);
		configButton = contentView.findViewById(R.id.video_config);
		// 为相关控件绑定监听器
		bindListeners();
		return contentView;
	}

	/** 
	 * 绑定监听器
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		recordButton.setOnTouchListener(this);
		configButton.setOnClickListener(this);
		// The camera is opened and released only through these surface callbacks, so it follows
		// the lifetime of the surface.
		surfaceHolder.addCallback(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// outputPath is null until a recording has been started, so the delete is skipped if
		// nothing was recorded.
		case R.id.video_back:
			dismiss();
			if (outputPath != null) {
				FileUtils.deleteQuietly(new File(outputPath));
			}
			break;
		case R.id.video_camera:
			switchCamera();
			break;
		// Deletes the last clip and returns the controls to the record state; outputPath still
		// names the deleted file afterwards.
		case R.id.video_cancle:
			FileUtils.deleteQuietly(new File(outputPath));
			resetControls();
			break;
		case R.id.video_config:
			dismiss();
			if (recordListener != null) {
				// The path may be null if createOutputPath could not make the directory.
				recordListener.onSuccess(outputPath);
			}
			break;
		}
	}
	
	/**录像确认后 onSuccess() 收到文件路径*/
	public void setRecordListener(IRecordLisener recordListener) {
		this.recordListener = recordListener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		resetControls();
	}
	
	/**
	 * Each view is null-checked so this does not fail when the dialog is dismissed before its
	 * views are inflated.
	 */
	private void resetControls() {
		if (configButton != null) {
			cancelButton.setVisibility(View.GONE);
		}
		if (configButton != null) {
			configButton.setVisibility(View.GONE);
		}
		if (countdownBar != null) {
			countdownBar.setProgress(0);
		}
		if (recordButton != null) {
			recordButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// SurfaceView创建时，自动启用
		openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Surface发生改变时（如旋转手机）重新设置并开始预览
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next surfaceCreated reopens the back camera, so a switch to the front camera is not
		// kept across surface loss.
		releaseCamera();
	}
	
	public String createOutputPath() {
		// Cleared first so that a failure returns null rather than the previous clip's path.
		outputPath = null;
		try {
			String sdCardDir = "";
    	    boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    	    if(sdCardExist) {
    	        sdCardDir = Environment.getExternalStorageDirectory() + File.separator;
    	    }
    	    if (sdCardDir != null) {
        		File dir = new File(Constant.getUserRootPath() + "Video");
        		if (dir.exists() || dir.mkdirs()) {
        			// The result has the form <user root>Video/<prefix>_<millis>.mp4, which is
        			// unique per millisecond.
        			outputPath = dir.getAbsolutePath() + "/" + filePrefix + "_" + System.currentTimeMillis() + ".mp4";
        		}
    	    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputPath;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a press outside the view stops this view from receiving the rest
			// of that gesture.
			if (isTouchInside(event, view)) {
				// 录像
				startRecording();
				// 时长条
				startCountdown();
				// 隐藏切换摄像头按钮
				cameraButton.setVisibility(View.INVISIBLE);
			}
			else {
				// 取消
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 显示切换摄像头按钮
			cameraButton.setVisibility(View.VISIBLE);
			// 取消计时器
			cancelCountdown();
			// 停止摄像
			stopRecording();
			// Releasing inside offers cancel and confirm; releasing outside only clears the bar,
			// and the file stays on disk.
			if (isTouchInside(event, view)) {
				// 显示取消和确定按钮
				showPreviewControls();
			}
			else {
				// 保持时间条0
				countdownBar.setProgress(0);
			}
			break;
		}
		return true;
	}
	
	/**
	 * Coordinates are relative to the view, and edges count as inside: with a width of 200, x =
	 * 200 is inside and x = 200.5 is not.
	 */
	private boolean isTouchInside(MotionEvent event, View view) {
		double x = event.getX();
		double y = event.getY();
		double width = view.getWidth();
		double height = view.getHeight();
		// 超出控件范围
		if (x < 0 || y < 0 || x > width || y > height) {
			return false;
		}
		return true;
	}

	/**
	 * 显示取消、确定按钮
	 */
	private void showPreviewControls() {
		cancelButton.setVisibility(View.VISIBLE);
		configButton.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化摄像头
	 * @param cameraType 摄像头编号
	 */
	private void openCamera(int cameraType) {
		// 释放摄像头
		if (camera != null) {
			releaseCamera();
		}
		// 打开摄像头
		camera = Camera.open(cameraType);
		// The shared cameraInfo is updated to the newly opened camera. No preview is started here;
		// surfaceChanged or switchCamera must call startPreview.
		Camera.getCameraInfo(cameraType, cameraInfo);
		// 设置预览
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (Exception e) {
			// On failure the camera is released and left null, so startPreview returns early.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}
	
	/**
	 * 切换摄像头
	 */
	private void switchCamera() {
		// Opens the first camera whose facing differs from the current one. For example, with id 0
		// facing back and id 1 facing front, a back camera switches to 1; if all cameras share one
		// facing, nothing changes.
		if (cameraButton != null) {
			// 查询相机可用个数
			int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras > 0) {
				// 找到不同于当前相机朝向的相机编号
				Camera.CameraInfo cam = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cam);
					if (cam.facing != cameraInfo.facing) {
						// 开启新相机并刷新预览
						openCamera(i);
						startPreview();
						break;
					}
				}
			}
		}
		else {
			// 没有切换按钮时打开默认摄像头
			openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		}
	}

	/**
	 * Rotates the preview by 90° in portrait and marks it as a recording preview on API 14 and
	 * later. Any failure is only printed, so the preview may simply not start.
	 */
	@SuppressLint("NewApi")
	private void startPreview() {
		try {
			if (camera == null) {
				return;
			}
			// 获取相机参数
			Camera.Parameters parameters = camera.getParameters();
			// 非横屏时预览需旋转90°
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				camera.setDisplayOrientation(90);
			}
			else {
				camera.setDisplayOrientation(0);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// 该参数表示这是一段用于视频录制的预览
				parameters.setRecordingHint(true);
			}
			// 设置相机参数
			camera.setParameters(parameters);
			// 预览
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The camera is nulled last so openCamera and startPreview see that it is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 开始录像
	 */
	private void startRecording() {
		// A recorder left from an earlier press is stopped and released before a new one is made.
		if (mediaRecorder != null) {
			stopRecordingOnError();
		}
		// 实例化MediaRecorder
		mediaRecorder = new MediaRecorder();
		// 设置录像方向
		mediaRecorder.setOrientationHint(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? cameraInfo.orientation : 90);
		// 解锁相机
		camera.unlock();
		// 设置录制相机
		mediaRecorder.setCamera(camera);
		// MediaRecorder requires this order: sources before the output format, the format before
		// encoders and size, and the output file before prepare. If a step throws, the recorder
		// stays non-null so a later stop cleans it up.
		try {
			// 设置视频源
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 设置录音源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置视频输出格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置视频编码
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// 设置音频编码
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 设置视频宽高
			mediaRecorder.setVideoSize(640, 480);
			// 设置预览
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			// 设置视频输出文件路径
			mediaRecorder.setOutputFile(createOutputPath());
			// 准备
			mediaRecorder.prepare();
			// 录制
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop throws if no valid data was recorded, for example after a very short press. The catch
	 * still resets, releases and relocks.
	 */
	private void stopRecording() {
		if (mediaRecorder != null) {
			try {
				// 停止
				mediaRecorder.stop();
				// 重置
				mediaRecorder.reset();
				// 释放
				mediaRecorder.release();
				// 上锁
				camera.lock();
				mediaRecorder = null;
			} catch (Exception e) {
				// 停止出错，重置
				mediaRecorder.reset();
				// 释放
				mediaRecorder.release();
				// 上锁
				camera.lock();
				mediaRecorder = null;
			}
		}
	}
	
	/**
	 * Unlike stopRecording, only IllegalStateException is caught here, so other exceptions from
	 * stop reach startRecording.
	 */
	private void stopRecordingOnError() {
		if (mediaRecorder != null) {
			try {
				// 停止
				mediaRecorder.stop();
				// 重置
				mediaRecorder.reset();
				// 释放
				mediaRecorder.release();
				// 上锁
				camera.lock();
				mediaRecorder = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// 重置
				mediaRecorder.reset();
				// 释放
				mediaRecorder.release();
				// 上锁
				camera.lock();
				mediaRecorder = null;
			}
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// 最大进度为总刻度数，每个刻度0.1秒
		countdownBar.setMax(ticksPerSecond * durationSeconds);
		// 开始位置为0秒
		countdownBar.setProgress(0);
		// 初始化定时器
		timer = new Timer();
		// 定时器启动
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				countdownBar.setProgress(countdownBar.getProgress() + 1);
				if (countdownBar.getProgress() >= countdownBar.getMax()) {
					// View changes at the limit are posted to the UI thread, because this callback
					// runs on the timer thread.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// 取消定时器
							cancelCountdown();
							// 停止摄像
							stopRecording();
							// 达到最大录制时长
							cameraButton.setVisibility(View.VISIBLE);
							showPreviewControls();
						}
					});
				}
			}
		}, 0, 1000 / ticksPerSecond);
	}

	/**
	 * 取消倒计时
	 */
	private void cancelCountdown() {
		if (timer != null) {
			// A cancelled Timer cannot be reused, which is why startCountdown creates a new one on
			// each press.
			timer.cancel();
		}
	}
}
