/*
 * Downloads a chat message's attachment into a per-user folder and records the status on the
 * message. downloadFile first marks the entity "sending", then picks the URL and the target folder
 * from the type. It then either reuses an existing file or streams the HTTP response to disk, and
 * ends with reserve1 set to "200" or "download fail". Each status change goes to saveMessage and
 * is followed by an empty message to the handler, which broadcasts DETAIL_REFRESH_BROADCAST with
 * type 2. AsyncDownFileLoaderTask runs downloadFile from a Runnable.
 */
package com.calnolor.jttxl.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class AsyncDownFileLoader {
    private final String TAG = "AsyncDownFileLoader";
    /**
     * Not set by the constructor; status changes reach the database only once it holds a
     * MessageManager.
     */
    Object messageManager;
    Context context;

    public AsyncDownFileLoader(Context context) {
        this.context = context;
    }

    /**
     * Built without a Looper, so it binds to the thread that constructs the loader, and each
     * broadcast runs there even when downloadFile runs on another thread. It reads context only
     * when a message is dispatched, after the constructor has set it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 通知详情页刷新
            Intent intent = new Intent("DETAIL_REFRESH_BROADCAST");
            intent.putExtra("type", 2);
            context.sendBroadcast(intent);
        }
    };

    /**
     * 下载消息附件并更新消息状态
     * @param type 1:图片 2:语音 3:视频
     */
    void downloadFile(ChatEntity entity, int type) {
        InputStream inputStream = null;
        entity.setReserve1("sending");
        saveMessage(entity);
        handler.sendEmptyMessage(0);
        String filename = "";
        String filePath = "";
        String urlPath = "";
        if (type == 1 || type == 3) {
            // Images and videos take the URL from showImage up to the first '#'; for "a/b.jpg#x"
            // only "a/b.jpg" is resolved.
            urlPath = URLConnect.resolveUrl(entity.getShowImage().split("#")[0]);
        } else {
            urlPath = URLConnect.resolveUrl(entity.getContent());
        }
        if (urlPath != null && urlPath.length() != 0) {
            // The name is the text after the last '/'. A URL ending in '/' gives an empty name,
            // and then nothing is downloaded or saved.
            filename = urlPath.substring(urlPath.lastIndexOf("/") + 1);
        }
        if (!"".equals(filename)) {
            switch (type) {
                case 1: // 图片
                    filePath = Constant.getUserRootPath() + ".Camera/temp/";
                    entity.setAudioInfo(filePath + filename);
                    break;
                case 2: // 语音
                    filePath = Constant.getUserRootPath() + ".voice/";
                    // Voice stores only the file name in audioInfo, while image and video store
                    // folder plus name.
                    entity.setAudioInfo(filename);
                    break;
                case 3: // 视频
                    filePath = Constant.getUserRootPath() + ".Video/temp/";
                    entity.setAudioInfo(filePath + filename);
                    break;
                default:
                    // Any other type clears audioInfo and leaves filePath empty.
                    entity.setAudioInfo("");
                    break;
            }

            File outputFile = new File(filePath, filename);
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // An existing file of that name, or a directory, counts as already downloaded: the
            // status becomes "200" with no network access.
            if (outputFile.exists() || outputFile.isDirectory()) {
                Log.e(TAG, "文件已存在！");
                entity.setReserve1("200");
                saveMessage(entity);
                handler.sendEmptyMessage(0);
                return;
            }

            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            try {
                // The output file is opened before connecting, so a failure from here on leaves an
                // empty or partial file, which the catch deletes.
                fos = new FileOutputStream(outputFile);
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();
                // 60 000 ms bounds connecting only, not reading.
                conn.setConnectTimeout(1000 * 60);
                inputStream = conn.getInputStream();
                // Returns -1 when the length header is absent, and then the size check below
                // is skipped.
                int totalLength = conn.getContentLength();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // When the length is known, only an exact byte count counts as success. A short
                // read deletes the partial file so a retry isn't skipped by the exists check.
                if (totalLength < 0 || outputFile.length() == totalLength) {
                    entity.setReserve1("200");
                    saveMessage(entity);
                    handler.sendEmptyMessage(0);
                } else {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    entity.setReserve1("download fail");
                    saveMessage(entity);
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends in "download fail", including a malformed URL or an HTTP
                // error status raised by getInputStream.
                Log.e(TAG, e.toString() + "下载及保存时出现异常！");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                entity.setReserve1("download fail");
                saveMessage(entity);
                handler.sendEmptyMessage(0);
            } finally {
                // Runs whatever the outcome; the streams are closed first and the connection is
                // released last.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    void saveMessage(ChatEntity chatEntity) {
        // Skips storage when the field is null or of another type; the entity still carries its
        // new status.
        if (messageManager instanceof MessageManager) {
            ((MessageManager) messageManager).updateMessage(chatEntity);
        }
    }
}
