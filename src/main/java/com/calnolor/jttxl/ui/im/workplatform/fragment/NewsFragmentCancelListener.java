/*
 * Cancels an FTP download when its dialog is cancelled, setting the application's enabledFlag and
 * disconnecting through the fragment's download task.
 */
package com.calnolor.jttxl.ui.im.workplatform.fragment;

import android.content.DialogInterface;

import com.calnolor.jttxl.VWeChatApplication;

class NewsFragmentCancelListener implements DialogInterface.OnCancelListener {
    NewsFragment fragment;

    @Override public void onCancel(DialogInterface dialog) {
        if (fragment.downLoadTask != null) {
            VWeChatApplication.getInstance().enabledFlag = true;
            fragment.downLoadTask.onCancelled();
        }
    }
}
