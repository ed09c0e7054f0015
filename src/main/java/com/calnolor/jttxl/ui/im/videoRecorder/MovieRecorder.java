/*
 * Records camera video with microphone audio into an MP4 file through one shared MediaRecorder,
 * exposing the Camera and a recording flag as public fields that the calling screen reads and
 * resets. startRecording opens and unlocks the camera, configures the recorder and writes to a
 * file from createOutputFile; stopRecording ends the session and returns that file. The Camera is
 * never released here: callers lock and release it, while releaseCamera frees only the recorder.
 */
package com.calnolor.jttxl.ui.im.videoRecorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceView;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;

import java.io.File;

public class MovieRecorder {
	private MediaRecorder mediaRecorder;
	private static MovieRecorder instance;
	public Camera camera;
	public boolean recording;// 是否录制
	private File outputFile;

	private static String filePrefix;

	public static MovieRecorder getInstance(Context context) {
		if (instance == null) {
			// The member id is read only on the first call, so every later file name uses the
			// prefix fetched then.
			filePrefix = LoginUtil.getMemberId(context);
			instance = new MovieRecorder();
		}
		return instance;
	}

	public void startRecording(SurfaceView svSurface) {
		try {
			mediaRecorder = new MediaRecorder();// 创建mediarecorder对象
			mediaRecorder.setOrientationHint(90);
			// 设置录制视频源为Camera(相机)
			camera = Camera.open();

			Camera.Parameters parameters = camera.getParameters();

			camera.setDisplayOrientation(90);

			camera.setParameters(parameters);
			camera.stopPreview();
			// The camera must be unlocked so that MediaRecorder, handed it by setCamera, can take
			// control of it.
			camera.unlock();

			mediaRecorder.setCamera(camera);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制完成后视频的封装格式THREE_GPP为3gp.MPEG_4为mp4 指定视频输出格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置录制的视频编码h263 h264
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// 设置录制的音频编码aac aac_eld ...(该项设置必须要放在setOutputFormat后面，不然报错)
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
			mediaRecorder.setPreviewDisplay(svSurface.getHolder().getSurface());
			// 设置视频文件输出的路径
			outputFile = createOutputFile();
			mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
			try {
				// 准备、开始
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure recording stays false, while the recorder and camera fields keep the
				// objects created above.
				return;
			}

			// Only reached when prepare and start succeeded.
			recording = true; // 设置正在录制为真
		} catch (IllegalStateException e) {
		} catch (RuntimeException e) {
		}
	}

	public File stopRecording() {
		if (mediaRecorder != null) {
			try {
				// stop() throws if almost no data was recorded; the recorder is still released, and
				// the invalid file is deleted and not returned.
				mediaRecorder.stop();
			} catch (Exception e) {
				if (outputFile != null) {
					outputFile.delete();
				}
				outputFile = null;
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		// If no recorder was active, the file from the previous session, or null, is returned
		// unchanged.
		return outputFile;
	}

	public File createOutputFile() {
		File file = null;
		try {
			String filename = "";
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				filename = Environment.getExternalStorageDirectory()
						+ File.separator;
			}
			// filename is never null, so a directory under Constant.getUserRootPath() is used
			// whether or not external storage is mounted.
			if (filename != null) {
				File dir = new File(Constant.getUserRootPath() + ".Video");
				if (!dir.exists()) {
					if (!dir.mkdirs())
						return file;
				}
				// Names the file <prefix>_<current millis>.mp4 and also stores it in outputFile,
				// which stopRecording later returns.
				outputFile = new File(dir.getAbsolutePath() + "/"
						+ filePrefix + "_" + System.currentTimeMillis() + ".mp4");
				file = outputFile;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 释放MediaRecorder
	 */
	public void releaseCamera() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
}
