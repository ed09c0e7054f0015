package com.calnolor.im.file;

import android.os.Handler;
import android.os.Message;

import com.calnolor.im.download.DownloadProgressListener;
import com.calnolor.nim.manager.SystemManager;

/**
 * Turns downloaded bytes into a percent. It sends what 23 each time, and what 21 once the percent
 * reaches 100.
 */
class ImageFileManager$3$1 implements DownloadProgressListener {
	final ImageFileManager$3 downloadThread;
	private final String url;
	private final Handler handler;

	ImageFileManager$3$1(ImageFileManager$3 downloadThread, String url, Handler handler) {
		this.downloadThread = downloadThread;
		this.url = url;
		this.handler = handler;
	}

    @Override
	public final void onProgress(int downloadSize) {
		// The size is reloaded while it is zero. If it stays zero, the float division gives
		// Infinity or NaN, and the int cast yields Integer.MAX_VALUE or 0.
		if (this.downloadThread.manager.totalSize == 0) {
			this.downloadThread.manager.totalSize = SystemManager.getInstance().dbFactory.fileDownloadDAO.getFileSize(this.url);
		}
		// Example: 30000 of 120000 bytes gives 25.
		int percent = (int) ((float) downloadSize / (float) this.downloadThread.manager.totalSize * 100);
		Message msg = this.handler.obtainMessage();
		msg.what = 23;
		msg.obj = percent;
		this.handler.sendMessage(msg);

		if (percent == 100) {
			msg = new Message();
			msg.what = 21;
			this.handler.sendMessage(msg);
		}
	}
}
