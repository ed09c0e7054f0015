package com.rennodor.officesms.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.rennodor.library_officesms.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 定时发送的时间选择弹窗：日期（今天起一年）、小时、分钟三个滚轮
 */
public class TimeSelector {

	/**
	 * date为yyyyMMdd，mDateText为显示的日期，hour、minute为两位数字
	 */
	public interface ScrollChangedListener {
		void onTimePick(String date, String mDateText, String hour, String minute, boolean isBeforeToday);

		void onChanging(String date, String mDateText, String hour, String minute, boolean isBeforeToday);
	}

	/**
	 * 366 entries: today and the following 365 days.
	 */
	private static final int DAYS = 366;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Sunday is 1 there.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private ScrollChangedListener listener;
	private PopupWindow popupWindow;
	private NumberPicker ymdPicker, hourPicker, minPicker;
	private String[] dates;		//yyyyMMdd
	private String[] dateTexts;	//显示用
	private int curDay, curHour, curMin;

	public void setScrollChangedListener(ScrollChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 初始化数据：日期从今天起，时间定位到当前时分
	 */
	public void initData() {
		dates = new String[DAYS];
		dateTexts = new String[DAYS];
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		SimpleDateFormat textFmt = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		curHour = c.get(Calendar.HOUR_OF_DAY);
		curMin = c.get(Calendar.MINUTE);
		// Index 0 is always today, so the date wheel starts on today.
		curDay = 0;
		for (int i = 0; i < DAYS; i++) {
			dates[i] = dateFmt.format(c.getTime());
			// The first entry reads as today; the others show month, day and weekday.
			dateTexts[i] = i == 0 ? "今天" : textFmt.format(c.getTime()) + " " + WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void showPop(Activity activity, View anchor) {
		// The dates are built only on the first show, so they stay relative to the day of that
		// first show.
		if (dates == null) {
			initData();
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.time_selector, null);
		ymdPicker = (NumberPicker) view.findViewById(R.id.wl_ymd);
		hourPicker = (NumberPicker) view.findViewById(R.id.wl_hour);
		minPicker = (NumberPicker) view.findViewById(R.id.wl_min);

		ymdPicker.setMinValue(0);
		ymdPicker.setMaxValue(DAYS - 1);
		ymdPicker.setDisplayedValues(dateTexts);
		ymdPicker.setValue(curDay);
		// Without wrapping, the wheel cannot jump from today to the last day.
		ymdPicker.setWrapSelectorWheel(false);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setFormatter(TWO_DIGITS);
		hourPicker.setValue(curHour);
		minPicker.setMinValue(0);
		minPicker.setMaxValue(59);
		minPicker.setFormatter(TWO_DIGITS);
		minPicker.setValue(curMin);

		// One listener serves all three wheels and reads each of them, so the time it reports is
		// always the full current selection.
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				curDay = ymdPicker.getValue();
				curHour = hourPicker.getValue();
				curMin = minPicker.getValue();
				if (listener != null) {
					listener.onChanging(dates[curDay], dateTexts[curDay], pad(curHour), pad(curMin), isBeforeNow());
				}
			}
		};
		ymdPicker.setOnValueChangedListener(changeListener);
		hourPicker.setOnValueChangedListener(changeListener);
		minPicker.setOnValueChangedListener(changeListener);

		view.findViewById(R.id.cancle_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.checked_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curDay = ymdPicker.getValue();
				curHour = hourPicker.getValue();
				curMin = minPicker.getValue();
				popupWindow.dismiss();
				if (listener != null) {
					listener.onTimePick(dates[curDay], dateTexts[curDay], pad(curHour), pad(curMin), isBeforeNow());
				}
			}
		});

		// The window is focusable and outside-touchable, so a touch outside dismisses it; older
		// platforms also need a background drawable for that.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 所选时间是否早于现在
	 */
	private boolean isBeforeNow() {
		// Both values are 12-digit yyyyMMddHHmm numbers, so comparing them as longs compares the
		// times; the same minute counts as not before.
		String picked = dates[curDay] + pad(curHour) + pad(curMin);
		String now = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(Calendar.getInstance().getTime());
		return Long.parseLong(picked) < Long.parseLong(now);
	}

	private static String pad(int value) {
		// 7 becomes "07"; 15 stays "15".
		return value < 10 ? "0" + value : "" + value;
	}

	/**
	 * The wheels show two-digit hours and minutes, matching pad.
	 */
	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return pad(value);
		}
	};
}
