package com.calnolor.im.file;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file in chunked mode. It reports progress with what 20, the body with 18, and errors
 * with 19, all through handler.
 */
class ImageFileManager$1 extends Thread {
	private String url ;
	private String filePath;
	private Handler handler ;
	
	@Override
	public void run() {
		try {
			URL murl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)murl.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			FileInputStream fis = new FileInputStream(new File(filePath));
			// available() is taken as the file size. An empty file makes count 0, and the percent
			// division then throws.
			int count = fis.available();
			//有分块了
			conn.setChunkedStreamingMode(count);
			OutputStream os = conn.getOutputStream();
			byte[] buffer = new byte[1024*100];
			int read = -1;

			int lastCount = 0;
			int totalSize = 0;
			int percent = 0;
			while((read = fis.read(buffer)) > 0) {
			    os.write(buffer, 0, read);
			    totalSize += read;
		        // totalSize*100 overflows int for files above about 21 MB.
		        percent = (totalSize * 100) / count;
			    // Sends only when the whole percent goes up, so each value is sent at most once.
			    if (percent > lastCount) {
			    	Message msg = handler.obtainMessage(20, percent);
				    handler.sendMessage(msg);
				}
			    lastCount = percent;
			}
			fis.close();
		   	os.flush();
		   	os.close();
			
		   	BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			StringBuffer str = new StringBuffer();
			while ((read = in.read(buffer)) != -1) {
				str = str.append(new String(buffer, 0, read));
			}
			in.close();
			Message msg = handler.obtainMessage(18, str.toString());
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(19, e.getMessage());
			handler.sendMessage(msg);
		}
	}

		
}
