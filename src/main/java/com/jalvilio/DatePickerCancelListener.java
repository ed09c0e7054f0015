/*
 * Handles the date picker's cancel button: closes the dialog and reports error "1" to the JS
 * callback.
 */
package com.jalvilio;

import android.content.DialogInterface;

final class DatePickerCancelListener implements DialogInterface.OnClickListener {

    private final JsCallback callback;

    /**
     * The task argument is not kept.
     */
    DatePickerCancelListener(DatePickerTask task, JsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.callback.sendResult("error", "1");
    }
}
