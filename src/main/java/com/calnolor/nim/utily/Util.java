package com.calnolor.nim.utily;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keyboard and time helpers of the friend circle.
 */
public class Util {

	public static void showKeyboard(Activity activity, EditText editText) {
		// The field must be focusable before requestFocus, or the request is ignored.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Time of a post (ms): "刚刚" under a minute, "N分钟前" under an hour, "N小时前" today,
	 * "昨天 HH:mm" yesterday, else "MM-dd HH:mm" this year or "yyyy-MM-dd" before.
	 */
	public static String formatTime(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		// A time in the future gives a negative diff and so "刚刚".
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Date date = new Date(time);
		if (time >= today.getTimeInMillis()) {
			// diff is at least an hour here: a post made at 08:10 and shown at 10:30 gives "2小时前".
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		// This covers anything from midnight of the day before.
		if (time >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
			return new SimpleDateFormat("昨天 HH:mm", Locale.CHINA).format(date);
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Same calendar year, but before yesterday.
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
