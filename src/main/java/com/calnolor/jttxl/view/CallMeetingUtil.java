package com.calnolor.jttxl.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallMeetingUtil {

    /**
     * Created eagerly at class load, so the application instance and its resources must already
     * exist by then.
     */
    private static CallMeetingUtil instance = new CallMeetingUtil();
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    private Bitmap defaultBitmap = ((BitmapDrawable) VWeChatApplication.getInstance().getResources().getDrawable(R.drawable.default_graypic)).getBitmap();

    private CallMeetingUtil() {

    }

    public static CallMeetingUtil getInstance() {
        return instance;
    }

    public void handleMeetingCall(String confStatusSn) {
    }
}
