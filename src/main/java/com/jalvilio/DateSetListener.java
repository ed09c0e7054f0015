/*
 * Turns the picked date into JSON {year, month, day} with month and day padded to two digits, then
 * sends it to the JS callback.
 */
package com.jalvilio;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.jalvilio.sys.util.Globals;

import org.json.JSONException;
import org.json.JSONObject;

final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    private final JsCallback callback;

    DateSetListener(DatePickerTask dialog, JsCallback resultCallback)
    {
        callback = resultCallback;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        final JSONObject dateInfo = new JSONObject();
        // DatePicker months are zero-based: monthOfYear 0 becomes "01", and day 9 becomes "09".
        final int month = monthOfYear + 1;
        try {
            String m = String.valueOf(month);
            m = month < 10 ? "0" + m : m;
            String d = String.valueOf(dayOfMonth);
            d = dayOfMonth < 10 ? "0" + d : d;
            dateInfo.put("year", year);
            dateInfo.put("month", m);
            dateInfo.put("day", d);
        } catch (JSONException e) {
            Globals.logError("日期选择", e, this.callback.getActivity());
            this.callback.sendResult("error", "JSON error");
        }
        this.callback.sendResult("success", dateInfo.toString());
    }
}
