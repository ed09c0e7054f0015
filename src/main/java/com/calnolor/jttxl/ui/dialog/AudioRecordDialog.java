/*
 * Press-and-hold voice recording dialog. Touching down on the button starts an AudioRecorder and a
 * Timer that ticks ten times per second; each tick updates a level image from the recorder's
 * amplitude, and the Timer stops recording at the maximum length. Releasing or cancelling the
 * touch stops recording and dismisses the dialog. A clip shorter than a second is then discarded;
 * otherwise its path goes to the listener. The tag given to show sets the maximum length in
 * seconds.
 */
package com.calnolor.jttxl.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.util.AudioRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordDialog extends DialogFragment implements
		View.OnClickListener, View.OnTouchListener {
	private ImageView levelImage;
	private Button recordButton;
	private int elapsedTicks = 0;
	private int ticksPerSecond = 10;
	/**
	 * Static, so a limit set by show on one dialog applies to every instance until it is changed
	 * again.
	 */
	static int maxSeconds = 60;
	static int minSeconds = 1;
	private View backgroundView;
	private String filePath = "";
	private String fileNamePrefix = "";
	private AudioRecorder recorder;
	private Timer timer;
	private IRecordLisener listener;
	static float amplitude = 0.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_audio_dialog, container,
				false);
		backgroundView = view.findViewById(R.id.audio_bg);
		levelImage = (ImageView) view.findViewById(R.id.audio_level);

		recordButton = (Button) view.findViewById(R.id.audio_record);

		bindTouch();

		// Tapping the root view dismisses the dialog.
		view.setOnClickListener(this);
		return view;
	}

	private void bindTouch() {
		recordButton.setOnTouchListener(this);
	}

	private void showTooShortToast() {
		Toast toast = new Toast(getActivity());
		LinearLayout container = new LinearLayout(getActivity());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(20, 20, 20, 20);

		ImageView imageWarning = new ImageView(getActivity());
		imageWarning.setImageResource(R.drawable.voice_to_short);

		TextView textWarning = new TextView(getActivity());
		textWarning.setText("时间太短   录音失败");
		textWarning.setTextSize(14);
		textWarning.setTextColor(Color.WHITE);

		container.addView(imageWarning);
		container.addView(textWarning);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundResource(R.drawable.record_bg);

		toast.setView(container);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void startRecording() {
		recordButton.setBackgroundResource(R.drawable.fu_press_saypre);
		recordButton.setText("松开 结束");
		backgroundView.setVisibility(View.VISIBLE);

		levelImage.setImageResource(R.drawable.record_animate_01);

		// Deletes the file of the previous press before starting a new one; the initial empty path
		// matches no existing file.
		if (filePath != null) {
			deleteFile(filePath);
		}

		filePath = fileNamePrefix + "_" + System.currentTimeMillis() + ".amr";
		recorder = new AudioRecorder(getActivity(), filePath);
		// recorder.path replaces the requested name, so later deletion and the listener use the
		// path AudioRecorder actually built.
		filePath = recorder.path;
		if (!recorder.IS_ERROR)
			recorder.start();

		elapsedTicks = 0;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			// With a 100 ms period the check stops after ticksPerSecond * maxSeconds ticks, 600
			// for the default 60 seconds; the first tick runs at once.
			public void run() {
				// elapsedTicks is reset when each recording starts.
				if (elapsedTicks++ >= ticksPerSecond * maxSeconds) {
					// The stop is posted to the UI thread.
					cancel();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopRecording();
						}
					});
				} else {
					// Skips the level update when no recorder is set.
					if (recorder == null)
						return;

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateLevelImage(recorder.getAmplitude());
						}
					});
				}
			}
		}, 0, 1000 / ticksPerSecond);
	}

	/**
	 * Maps amplitude to one of 14 images; for example, 1000 falls between 800 and 1600 and shows
	 * image 04. A value exactly on a bound, such as 200 or 400, matches no branch and leaves the
	 * image unchanged.
	 */
	void updateLevelImage(double amplitude) {
		if (amplitude < 200.0) {
			levelImage.setImageResource(R.drawable.record_animate_01);
		} else if (amplitude > 200.0 && amplitude < 400.0) {
			levelImage.setImageResource(R.drawable.record_animate_02);
		} else if (amplitude > 400.0 && amplitude < 800.0) {
			levelImage.setImageResource(R.drawable.record_animate_03);
		} else if (amplitude > 800.0 && amplitude < 1600.0) {
			levelImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude > 1600.0 && amplitude < 3200.0) {
			levelImage.setImageResource(R.drawable.record_animate_05);
		} else if (amplitude > 3200.0 && amplitude < 5000.0) {
			levelImage.setImageResource(R.drawable.record_animate_06);
		} else if (amplitude > 5000.0 && amplitude < 7000.0) {
			levelImage.setImageResource(R.drawable.record_animate_07);
		} else if (amplitude > 7000.0 && amplitude < 10000.0) {
			levelImage.setImageResource(R.drawable.record_animate_08);
		} else if (amplitude > 10000.0 && amplitude < 14000.0) {
			levelImage.setImageResource(R.drawable.record_animate_09);
		} else if (amplitude > 14000.0 && amplitude < 17000.0) {
			levelImage.setImageResource(R.drawable.record_animate_10);
		} else if (amplitude > 17000.0 && amplitude < 20000.0) {
			levelImage.setImageResource(R.drawable.record_animate_11);
		} else if (amplitude > 20000.0 && amplitude < 24000.0) {
			levelImage.setImageResource(R.drawable.record_animate_12);
		} else if (amplitude > 24000.0 && amplitude < 28000.0) {
			levelImage.setImageResource(R.drawable.record_animate_13);
		} else if (amplitude > 28000.0) {
			levelImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	protected void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists())
			file.delete();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		
		// The views exist only after the first onCreateView, so on a re-show the button text and
		// background are reset here.
		if (recordButton != null)
			recordButton.setText("按住 说话");
		if (backgroundView != null)
			backgroundView.setVisibility(View.GONE);
		
		try {
			// A numeric tag such as 30 limits recording to 30 seconds, or 300 ticks; any other tag
			// restores 60.
			maxSeconds = Integer.parseInt(tag);
		} catch (Exception e) {
			maxSeconds = 60;
		}
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;

		case MotionEvent.ACTION_CANCEL:
		// A cancelled gesture ends recording the same way as a release.
		case MotionEvent.ACTION_UP:
			stopRecording();
			break;
		}

		// Returning true consumes the press, so the button keeps receiving the UP or CANCEL event
		// that stops recording.
		return true;
	}

	private void stopRecording() {
		recordButton.setText("按住 说话");
		if (timer != null)
			timer.cancel();
		this.dismiss();

		recorder.stop();
		// Fewer than minSeconds * ticksPerSecond ticks, 10 by default, counts as too short: the
		// clip is deleted and the listener is not called. A recorder in error also skips the
		// listener.
		if (elapsedTicks < minSeconds * ticksPerSecond) {
			showTooShortToast();
			deleteFile(filePath);
		} else if (!recorder.IS_ERROR) {
			if (listener!=null){
				listener.onSuccess(filePath);
			}
		}
	}

	/**录音成功监听器，录音结束后 onSuccess() 收到文件路径*/
	public void setRecordListener(IRecordLisener listener) {
		this.listener = listener;
	}

}
