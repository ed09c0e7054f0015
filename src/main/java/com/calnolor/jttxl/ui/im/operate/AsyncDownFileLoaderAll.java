/*
 * Downloads chat attachments into folders chosen by the caller and records the outcome on the
 * message. Unlike AsyncDownFileLoader, it sets no "sending" status first and takes its target
 * folders from voiceDir, videoDir and imageDir. It also accepts type 8, whose URL comes from
 * audioInfo and whose file goes to imageDir. Each outcome sets reserve1 to "200" or "download
 * fail", passes the entity to saveMessage and triggers the handler, which broadcasts
 * DETAIL_REFRESH_BROADCAST with type 1. AsyncDownFileLoaderAllTask runs downloadFile from a
 * Runnable.
 */
package com.calnolor.jttxl.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnolor.jttxl.netty.util.LogFileUtil;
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
public class AsyncDownFileLoaderAll {
    Object messageManager;
    Context context;
    /**
     * 语音保存目录
     */
    public String voiceDir;
    /**
     * 视频保存目录
     */
    public String videoDir;
    /**
     * 图片保存目录
     */
    public String imageDir;

    /**
     * Binds to the Looper of the constructing thread, and sends type 1 where AsyncDownFileLoader
     * sends 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 通知详情页刷新
            Intent intent1 = new Intent("DETAIL_REFRESH_BROADCAST");
            intent1.putExtra("type", 1);
            context.sendBroadcast(intent1);
        }
    };

    void downloadFile(ChatEntity entity, int type) {
        InputStream inputStream = null;
        String filename = "";
        String filePath = "";
        String urlPath = null;
        if (type == 1 || type == 3) {
            // Images and videos use showImage up to the first '#' as the URL.
            urlPath = URLConnect.resolveUrl(entity.getShowImage().split("#")[0]);
        } else if (type == 8) {
            // Type 8 reads its URL from audioInfo, which the switch below then overwrites with the
            // local path.
            urlPath = URLConnect.resolveUrl(entity.getAudioInfo());
        } else {
            urlPath = URLConnect.resolveUrl(entity.getContent());
        }
        if (urlPath != null && urlPath.length() != 0) {
            filename = urlPath.substring(urlPath.lastIndexOf("/") + 1);
        }
        if (!"".equals(filename)) {
            switch (type) {
                // Type 8 falls through to the image case, so it gets the same folder and a
                // full-path audioInfo.
                case 8:
                case 1: // 图片
                    // The folder fields must be set before a download. audioInfo joins folder and
                    // name by plain concatenation, so image and video folders need a trailing
                    // separator, while new File(filePath, filename) adds one itself.
                    filePath = imageDir;
                    entity.setAudioInfo(filePath + filename);
                    break;
                case 2: // 语音
                    filePath = voiceDir;
                    entity.setAudioInfo(filename);
                    break;
                case 3: // 视频
                    filePath = videoDir;
                    entity.setAudioInfo(filePath + filename);
                    break;
                default:
                    entity.setAudioInfo("");
                    break;
            }

            File outputFile = new File(filePath, filename);
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // An existing file or directory with this name is reported as "200" without
            // downloading.
            if (outputFile.exists() || outputFile.isDirectory()) {
                Log.e("AsyncDownFileLoaderAll", "文件已存在！");
                entity.setReserve1("200");
                saveMessage(entity);
                handler.sendEmptyMessage(0);
                return;
            }

            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            try {
                // Opening the file before connecting means a failure can leave it behind, which is
                // why the catch deletes it.
                fos = new FileOutputStream(outputFile);
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(1000 * 60);
                inputStream = conn.getInputStream();
                int totalLength = conn.getContentLength();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // Without a Content-Length header totalLength is -1, and any complete read counts
                // as success. With one, say 2048, a 2000-byte file is deleted and marked failed.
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
                // The log-file entry records the URL being fetched, which the logcat line leaves
                // out.
                LogFileUtil.getInstance().log("AsyncDownFileLoaderAll :" + e.toString() + "...当前下载地址:" + urlPath);
                Log.e("AsyncDownFileLoaderAll", e.toString() + "下载及保存时出现异常！");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                entity.setReserve1("download fail");
                saveMessage(entity);
                handler.sendEmptyMessage(0);
            } finally {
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
        // Storage is skipped unless the field holds a MessageManager.
        if (messageManager instanceof MessageManager) {
            ((MessageManager) messageManager).updateMessage(chatEntity);
        }
    }
}
