package com.calnolor.im.file;

import android.os.Handler;

import com.calnolor.im.activity.ChatMsgViewAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads with a fixed length and tries twice at most. The first failure retries silently; only
 * the second failure reports what 19.
 */
class ImageFileManager$2 extends Thread {

    final ImageFileManager manager;
    private final String url;
    private final String filePath;
    private final ChatMsgViewAdapter.UploadRunnable mRunnable;
    private final Handler handler;

    ImageFileManager$2(ImageFileManager manager, String uploadURL, String largeFile,
            ChatMsgViewAdapter.UploadRunnable mRunnable, Handler handler) {
        this.manager = manager;
        this.url = uploadURL;
        this.filePath = largeFile;
        this.mRunnable = mRunnable;
        this.handler = handler;
    }

    @Override
    public void run() {
        int time = 0;
        while (time < 2) {
            time++;
            try {
                URL murl = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                FileInputStream fis = new FileInputStream(new File(this.filePath));
                int count = fis.available();
                // Content-Length must match the bytes written. If it does not, fixed-length
                // streaming throws, and that takes the retry path.
                conn.setRequestProperty("Content-Length", count + "");
                conn.setFixedLengthStreamingMode(count);
                OutputStream os = conn.getOutputStream();
                byte[] buffer = new byte[1024 * 100];
                int lastCount = 0;
                int read = -1;
                int totalSize = 0;
                int percent = 0;
                while ((read = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                    totalSize += read;
                    // Example: 51200 of 204800 bytes gives 25. totalSize*100 overflows above about
                    // 21 MB.
                    percent = (totalSize * 100) / count;
                    if (percent > lastCount) {
                        mRunnable.setProgress(percent);
                        mRunnable.setWhat(20);
                        // Removing the callback first keeps at most one pending post, so the UI
                        // sees only the latest state. mRunnable is shared and updated in place.
                        handler.removeCallbacks(mRunnable);
                        handler.post(mRunnable);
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
                // Progress is forced to 100 on success even when the last percent was lower.
                mRunnable.setProgress(100);
                mRunnable.setWhat(18);
                mRunnable.setResult(str.toString());
                handler.removeCallbacks(mRunnable);
                handler.post(mRunnable);
                // Success ends the retry loop.
                return;

            } catch (Exception e) {
                e.printStackTrace();
                if (time != 1) {
                    mRunnable.setWhat(19);
                    mRunnable.setResult(e.getMessage());
                    handler.removeCallbacks(mRunnable);
                    handler.post(mRunnable);
                }
            }
        }
    }
}
