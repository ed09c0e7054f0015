/*
 * Button handler of CameraPlugin's low-storage dialog; it reports error "1" so the JS caller gets
 * an answer.
 */
package com.jalvilio;

import android.content.DialogInterface;

final class LowStorageListener implements DialogInterface.OnClickListener {

    private final JsCallback callback;

    LowStorageListener(CameraPlugin plugin, JsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.sendResult("error", "1");
    }
}
