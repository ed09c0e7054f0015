/*
 * Handler owned by an ExtAppBridge that acts on message codes. Code 0 runs the owner's installApk,
 * and code 2 shows a toast saying the server file does not exist. Codes 1 and other values leave
 * nothing visible changed.
 */
package com.jalvilio;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * 升级handler
 */
final class UpdateHandler extends Handler {

	private ExtAppBridge owner;
	
	UpdateHandler(ExtAppBridge owner) {
		this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
        	ProgressBar progressBar = null;
            if (progressBar != null) progressBar.setVisibility(ProgressBar.INVISIBLE);
            AlertDialog builderProgress =  null;
            if (builderProgress != null) builderProgress.dismiss();
            // installApk returns quietly if the stored file name no longer resolves to an existing
            // file in the update folder.
            owner.installApk(); // 安装
            break;
        case 2:
        	ProgressBar progressBar1 = null;
            if (progressBar1 != null) progressBar1.setVisibility(ProgressBar.INVISIBLE);
            AlertDialog builderProgress1 =  null;
            if (builderProgress1 != null) builderProgress1.dismiss();
            // The toast is built from the owner's context, so downloadApp must have run first to
            // set it.
            Toast.makeText(owner.context, "服务器文件不存在",
                    Toast.LENGTH_LONG).show();
            break;
        case 1:
        	ProgressBar progressBar2 = null;
            if (progressBar2 != null) progressBar2.setProgress(0);
            break;
        default:
            break;
        }
    }
}
