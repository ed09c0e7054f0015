/*
 * Answers the "date" JS action with a date picker preset to today; DatePickerTask shows it on the
 * UI thread, and DateSetListener or DatePickerCancelListener reply.
 */
package com.jalvilio;

import java.util.Calendar;

import org.json.JSONArray;

public class DatePickerPlugin implements JsPluginAction {

    /**
     * js调用的入口
     */
    @Override
    public final void handle(String funcName, JSONArray args, JsCallback resultCallback) {
            // Any other function name gets no reply.
            if ("date".equals(funcName))
            {
                showDatePicker(resultCallback);
            }
    }

    private synchronized void showDatePicker(JsCallback resultCallback) {
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final DatePickerTask task = new DatePickerTask(this, resultCallback, year, month, day);
        // The dialog must be created on the UI thread, so the task is posted there.
        resultCallback.getActivity().runOnUiThread(task);
    }
}
