package com.rennodor.anhui.huiyilibrary.view.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.rennodor.anhui.huiyilibrary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 预约会议的时间选择弹窗：日期（今天起一年）、小时、分钟三个滚轮。
 * 日期文字为“yyyy年 MM月dd日 ”，时、分为两位数字。
 */
public class TimertaskManager {

    /**
     * timer为日期文字，nyr为小时，second为分钟（minute与second相同）；
     * 滚动时回调onChanging(..., false)，点确定时回调onTimePick(..., true)，由调用方决定是否disPop
     */
    public interface ScrollChangedListener {
        void onChanging(String timer, String minute, String nyr, String second, boolean appointmentBool);

        void onTimePick(String timer, String minute, String nyr, String second, boolean appointmentBool);
    }

    /**
     * Today plus the following 365 days; index 0 of dateTexts is the day initData ran, and curDay
     * is an offset from it.
     */
    private static final int DAYS = 366;
    /**
     * The trailing space lets callers append "HH:mm" directly and parse the result with "yyyy年
     * MM月dd日 HH:mm".
     */
    private static final String DATE_TEXT = "yyyy年 MM月dd日 ";

    private ScrollChangedListener listener;
    private PopupWindow popupWindow;
    private NumberPicker ymdPicker, hourPicker, minPicker;
    private String[] dateTexts;
    private int curDay, curHour, curMin;

    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化数据：日期从今天起，时间定位到当前时分
     */
    public void initData() {
        dateTexts = new String[DAYS];
        SimpleDateFormat textFmt = new SimpleDateFormat(DATE_TEXT, Locale.CHINA);
        Calendar c = Calendar.getInstance();
        curHour = c.get(Calendar.HOUR_OF_DAY);
        curMin = c.get(Calendar.MINUTE);
        curDay = 0;
        // Calendar.add rolls over months and years, so month ends and leap days come out right.
        for (int i = 0; i < DAYS; i++) {
            dateTexts[i] = textFmt.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 把 yyyy-MM-dd HH:mm 显示为选择器的文字；空的返回""
     */
    public static String initTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
            // The result has two spaces between date and time: one from DATE_TEXT and one added
            // here.
            return new SimpleDateFormat(DATE_TEXT, Locale.CHINA).format(d) + " "
                    + new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
        } catch (ParseException e) {
            // Input that does not match yyyy-MM-dd HH:mm is returned unchanged.
            return time;
        }
    }

    public void showPop(Activity activity) {
        // The day list is built only once per instance; later opens reuse it.
        if (dateTexts == null) {
            initData();
        }
        // A new view and popup are built on every call; the pickers start from the last values
        // read.
        View view = LayoutInflater.from(activity).inflate(R.layout.conference_time_selector_dialog, null);
        ymdPicker = (NumberPicker) view.findViewById(R.id.wl_ymd);
        hourPicker = (NumberPicker) view.findViewById(R.id.wl_hour);
        minPicker = (NumberPicker) view.findViewById(R.id.wl_min);

        ymdPicker.setMinValue(0);
        ymdPicker.setMaxValue(DAYS - 1);
        ymdPicker.setDisplayedValues(dateTexts);
        ymdPicker.setValue(curDay);
        // Set after the range is fixed, so the day wheel stops at both ends instead of wrapping
        // from the last day back to today.
        ymdPicker.setWrapSelectorWheel(false);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(TWO_DIGITS);
        hourPicker.setValue(curHour);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setFormatter(TWO_DIGITS);
        minPicker.setValue(curMin);

        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickers();
                if (listener != null) {
                    // curDay stays within 0..DAYS-1 because the picker range matches the length of
                    // dateTexts.
                    listener.onChanging(dateTexts[curDay], pad(curMin), pad(curHour), pad(curMin), false);
                }
            }
        };
        ymdPicker.setOnValueChangedListener(changeListener);
        hourPicker.setOnValueChangedListener(changeListener);
        minPicker.setOnValueChangedListener(changeListener);

        view.findViewById(R.id.cancle_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disPop();
            }
        });
        view.findViewById(R.id.checked_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read again here because the user may confirm without scrolling.
                readPickers();
                if (listener != null) {
                    listener.onTimePick(dateTexts[curDay], pad(curMin), pad(curHour), pad(curMin), true);
                }
            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    public void disPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void readPickers() {
        curDay = ymdPicker.getValue();
        curHour = hourPicker.getValue();
        curMin = minPicker.getValue();
    }

    private static String pad(int value) {
        // Two digits for 0–59: 5 becomes "05", 12 stays "12".
        return value < 10 ? "0" + value : "" + value;
    }

    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return pad(value);
        }
    };
}
