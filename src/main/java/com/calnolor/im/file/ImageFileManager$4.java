package com.calnolor.im.file;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Downloads a file and sends what 1001 to handler with the ImageView and the saved path. Failure
 * sends nothing.
 */
class ImageFileManager$4 implements Runnable {
	ImageFileManager manager;
	private String url;
	private String filePath;
	private Handler handler;
	private ImageView imageView;

	@Override
	public void run() {
		String bitMapPath = ImageFileManager.downloadFile(url, filePath);
		// downloadFile signals failure with the literal "false".
		if (!bitMapPath.equals("false")) {
			Message msg = this.handler.obtainMessage();
			msg.what = 1001;
			Bundle data = new Bundle();
			data.putString("path", bitMapPath);
			msg.obj = imageView;
			msg.setData(data);
			msg.sendToTarget();
		}
	}
}
