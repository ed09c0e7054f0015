package com.calnolor.jttxl.view.workCircleListView;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 下拉刷新后提示更新条数的Toast（显示在顶部），有新数据时同时响一声提示音
 */
public class NewDataToast extends Toast {

	private boolean sound;
	private Context context;

	private NewDataToast(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * @param isSound 是否播放提示音
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		// The toast and the ringtone lookup use the application context, so the activity is not
		// kept by them.
		NewDataToast toast = new NewDataToast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(0xFFFFFFFF);
		textView.setBackgroundColor(0xCC2E7BCF);
		// 10 dp in pixels. At density 2 that is 20 px of padding, and the toast sits 120 px below
		// the top.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding * 2, padding, padding * 2, padding);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, padding * 6);
		toast.sound = isSound;
		return toast;
	}

	@Override
	public void show() {
		super.show();
		if (sound) {
			// Plays the default notification sound on every show() when sound is set. Nothing
			// plays if there is no ringtone.
			Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}
}
