/*
 * Dialog click listener with an empty body, so a click has no effect of its own.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
