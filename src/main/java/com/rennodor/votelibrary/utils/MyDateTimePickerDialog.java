package com.rennodor.votelibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择框：日期和时间两个选择器，点确定后回调（月份从1开始）
 */
public class MyDateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final OnDateTimeSetListener listener;

    public MyDateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
        super(context);
        this.listener = listener;
        Calendar c = Calendar.getInstance();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // DatePicker months are 0-based, which Calendar.MONTH already matches. The listener is
        // null because values are read only on confirm.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        setTitle("选择时间");
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", this);
        // The cast picks the OnClickListener overload, since a bare null would be ambiguous with
        // the Message one. A null listener just dismisses.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            // Clearing focus commits any value typed into a picker field before it is read.
            datePicker.clearFocus();
            timePicker.clearFocus();
            // Month is shifted to 1-12; hour is 0-23 in 24-hour view.
            listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }
}
