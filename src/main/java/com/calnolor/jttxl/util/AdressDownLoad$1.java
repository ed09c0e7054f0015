package com.calnolor.jttxl.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AdressDownLoad$1 extends Handler {
    AdressDownLoad downloader;

    AdressDownLoad$1(AdressDownLoad downloader) {
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int length = msg.arg1;
                break;
            case 2:
                String dataDir = downloader.context.getApplicationInfo().dataDir;
                String path = dataDir + "/databases";
                downloader.unzipFile(dataDir, "databases", path, 0);
                break;
            case 3:
                Toast.makeText(downloader.context, "下载失败", Toast.LENGTH_SHORT).show();
                downloader.listener.onFailure();
                break;
            case 4:
                Toast.makeText(downloader.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
                downloader.listener.onFailure();
                break;
            case 5:
                Toast.makeText(downloader.context, "附件不存在", Toast.LENGTH_SHORT).show();
                downloader.downloadTask.onCancelled();
                downloader.listener.onFailure();
                break;
        }
    }
}
