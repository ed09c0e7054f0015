/*
 * Copies an input stream into a ".tmp" sibling of the target path, reports progress to an optional
 * Handler, and renames the temporary file onto the target once the stream ends. The return value
 * gives the outcome: the target path on success, "cancel" when stopped, or null after an
 * exception.
 */
package com.calnolor.jttxl.mail.utils;

import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.mail.app.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	/**
	 * Checked after every read, together with the application-wide flag, so setting it from
	 * another thread stops the copy at the next chunk.
	 */
	private boolean cancelled;

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String download(InputStream input, String filepath, Handler handler) {
		File file = new File(filepath + ".tmp");
		if (!file.exists()) {
			// The parent directory is everything before the last slash, so the target path must
			// contain one.
			String path = filepath.substring(0, filepath.lastIndexOf("/"));
			File f = new File(path);
			f.mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			file.delete();
		}
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[4096];
			int total = 0;
			int len = -1;
			long startTime = System.currentTimeMillis();
			while ((len = input.read(buf)) != -1) {
				total = total + len;
				if (cancelled || MyApplication.getInstance().isDownloadCancelled()) {
					// cancelled: skip flushing, renaming and the completion message
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
					filepath = "cancel";
					return filepath;
				}

				// Progress messages use what=1 and go out at most about once a second; obj holds
				// the running byte count as text and the target path.
				if (handler != null && (System.currentTimeMillis() - startTime) > 1000) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = new String[]{total + "", filepath};
					handler.sendMessage(msg);
					startTime = System.currentTimeMillis();
				}
				try {
					// The 10 ms pause per 4096-byte chunk limits how fast the copy runs.
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				bos.write(buf, 0, len);
			}
			bos.flush();
			file.renameTo(new File(filepath));
			if (handler != null) {
				Message msg = new Message();
				msg.what = 1;
				// The final message also uses what=1, but it carries a completion string where the
				// byte count would be.
				msg.obj = new String[]{"完成", filepath};
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			filepath = null;
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filepath;
	}

}
