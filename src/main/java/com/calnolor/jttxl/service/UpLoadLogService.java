package com.calnolor.jttxl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.sqlcipher.SqlcipherUtil;
import com.calnolor.jttxl.util.URLConnect;
import com.rennodor.library.GetData;
import com.rennodor.library.listener.Result;
import com.rennodor.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the client logs without asking, when the chat server orders it (RequestAction type 7,
 * extra "command"): the same package and request as the settings screen's log upload
 * (GetData export, function 6014 "clientLogs").
 */
public class UpLoadLogService extends Service {

    private volatile boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (running || LoginUtil.getCurrentUserName() == null || LoginUtil.getCurrentUserName().length() == 0) {
            if (!running) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        running = true;
        try {
            GetData.getData(this, URLConnect.getDbName(this), SqlcipherUtil.getDatabaseKey(this),
                    LoginUtil.getUserName(this), new Result() {
                        @Override
                        public void doLoad(final String path) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    upload(path);
                                    running = false;
                                    stopSelf();
                                }
                            }).start();
                        }
                    });
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
            running = false;
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void upload(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            String md5 = "";
            try {
                md5 = FileUtils.encodeFileMD5(path);
            } catch (Exception ignored) {
                // sent empty, as the settings screen does
            }
            params.put("corpId", ACache.getInstance().getAsString("ENTERPRISE_INFO"));
            params.put("md5Str", md5);
            params.put("telNum", LoginUtil.getCurrentUserName());
            String response = HttpUtil.getInstance().postWithParams(params, "6014", "clientLogs", path);
            if (response != null && response.length() > 0) {
                JSONObject o = new JSONObject(response);
                if ("200".equals(o.optString("result")) && "true".equals(o.optString("uploadStatus"))) {
                    LogFileUtil.getInstance().deleteCrashLogs();
                }
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        } finally {
            new File(path).delete();
            GetData.deleteTempDBFile();
        }
    }
}
