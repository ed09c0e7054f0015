/*
 * Stops the dialog's download task by raising its cancelled flag, then cancels and dismisses the
 * DownloadDialog on click.
 */
package com.calnolor.jttxl.util;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    DownloadDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.task.onCancelled();
        dialog.cancel();
        dialog.dismiss();
    }
}
