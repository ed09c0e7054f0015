/*
 * Runnable that shows a non-cancelable date picker preset to the given date, with the OK path
 * ending in DateSetListener and Cancel in DatePickerCancelListener.
 */
package com.jalvilio;

import android.app.DatePickerDialog;

final class DatePickerTask implements Runnable
{
    private final JsCallback callback;
    private final int year;
    /**
     * Zero-based month, as read from Calendar.MONTH.
     */
    private final int month;
    private final int day;

    DatePickerTask(DatePickerPlugin parent, JsCallback resultCallback, int year, int month,
                   int day) {
        this.callback = resultCallback;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final void run() {

        final DatePickerDialog datePicker = new DatePickerDialog(
                this.callback.getActivity(),
                new DateSetListener(this, this.callback),
                this.year, this.month, this.day);
        // The dialog is its own OK listener; its click handling then calls the OnDateSetListener.
        datePicker.setButton(" 确 定 ", datePicker);
        datePicker.setButton2(" 取 消 ", new DatePickerCancelListener(this, this.callback));
        // Not cancelable, so the dialog can only close through a button that replies.
        datePicker.setCancelable(false);
        datePicker.show();
    }
}
