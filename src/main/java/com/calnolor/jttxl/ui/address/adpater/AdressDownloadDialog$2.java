package com.calnolor.jttxl.ui.address.adpater;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Handler 接受 改变的 信息 作出中样更改
 *
 */
class AdressDownloadDialog$2 extends Handler {
	AdressDownloadDialog dialog;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 下载完成
		case 2:
			dialog.dismiss();
			break;
		// 下载失败
		case 3:
			Toast.makeText(dialog.context, "下载失败", 0).show();
			dialog.downloadTask.onCancelled();
			break;
		// 连接异常
		case 4:
			Toast.makeText(dialog.context, "下载失败,请检查网络", 0).show();
			dialog.downloadTask.onCancelled();
			break;
		// 附件不存在
		case 5:
			Toast.makeText(dialog.context, "附件不存在", 0).show();
			dialog.downloadTask.onCancelled();
			break;
		case 1:
			int size = msg.getData().getInt("size");
			dialog.progressBar.setProgress(size);
			dialog.statusText.setText("下载中..."
					+ dialog.progressBar.getProgress() / 1024 + "k/"
					+ dialog.progressBar.getMax() / 1024 + "k");
			dialog.percentText.setText(""
					+ (int) (((float) dialog.progressBar.getProgress() / (float) dialog.progressBar
							.getMax()) * 100.0f) + "%");
			if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()) {
				Toast.makeText(dialog.context, "下载完成", 0).show();
				dialog.listener.onComplete();
			}
			break;
		}
	}
}
