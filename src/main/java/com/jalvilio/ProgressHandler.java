package com.jalvilio;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * 进度条及提示的handler
 */
final class ProgressHandler extends Handler {

	private OpenFilePlugin owner;
	
	ProgressHandler(OpenFilePlugin ownerPlugin) {
		owner = ownerPlugin;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            OpenFilePlugin.getProgressBar(owner).setVisibility(ProgressBar.INVISIBLE);
            AlertDialog builderProgress =  null;
            if (builderProgress != null) builderProgress.dismiss();
            break;
        case 2:
            OpenFilePlugin.getProgressBar(owner).setVisibility(ProgressBar.INVISIBLE);
            AlertDialog builderProgress1 =  null;
            if (builderProgress1 != null) builderProgress1.dismiss();
            Toast.makeText(OpenFilePlugin.getProgressBar(owner).getContext(), "服务器文件不存在",
                    Toast.LENGTH_LONG).show();
            break;
        case 1:
            OpenFilePlugin.getProgressBar(owner).setProgress(OpenFilePlugin.getProgress(owner));
            break;
        default:
            break;
        }
    }
}
