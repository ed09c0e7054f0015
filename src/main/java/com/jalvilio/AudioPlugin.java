package com.jalvilio;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;

/**
 * 录音插件(AudioPlugin)：startRecord 开始录音，stopRecord 停止并转成mp3，返回mp3路径
 */
public class AudioPlugin implements JsPluginAction {

	/**
	 * Both fields are static, so all plugin instances share one recording at a time.
	 */
	private static CommonUtil recorder;
	private static String mp3Path;

	@Override
	public void handle(String action, JSONArray args, JsCallback callback) throws Exception {
		if ("startRecord".equals(action)) {
			// A second startRecord first stops the running recording. That also encodes its mp3,
			// which is then no longer reported.
			if (recorder != null) {
				recorder.stopRecording();
			}
			File dir = callback.getActivity().getDir("audio_recorder_2_mp3", Context.MODE_PRIVATE);
			String name = String.valueOf(System.currentTimeMillis());
			mp3Path = new File(dir, name + ".mp3").getAbsolutePath();
			// The raw and mp3 files share one timestamp name in the app-private directory.
			recorder = new CommonUtil(callback.getActivity(), new File(dir, name + ".raw").getAbsolutePath(), mp3Path);
			// The second value is always "1". Only the status tells success from failure.
			callback.sendResult(recorder.startRecording() ? "success" : "error", "1");
		} else if ("stopRecord".equals(action)) {
			if (recorder == null) {
				callback.sendResult("error", "not recording");
				return;
			}
			recorder.stopRecording();
			// Clearing the recorder makes a second stopRecord answer "not recording".
			recorder = null;
			callback.sendResult("success", mp3Path);
		} else {
			callback.sendResult("error", "unknown action " + action);
		}
	}
}
