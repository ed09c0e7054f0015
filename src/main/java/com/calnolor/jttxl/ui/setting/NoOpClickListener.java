/*
 * Dialog button listener whose click does nothing.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
