/*
 * Dialog button handler that turns the owning activity's cloud flag off by setting its isCloudOn
 * field to false when clicked.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.content.DialogInterface;

class CancelCloudOnClickListener implements DialogInterface.OnClickListener {
    WorkGridActivity activity;

    CancelCloudOnClickListener(WorkGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.isCloudOn = false;
    }
}
