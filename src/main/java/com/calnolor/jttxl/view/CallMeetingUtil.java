/*
 * Eagerly created singleton that saves and reads the current user's last phone-meeting selection
 * in ACache under a per-user key. The instance is created at class load, which also loads the
 * default_graypic bitmap from application resources, so the application instance must exist first.
 * handleMeetingCall has an empty body.
 */
package com.calnolor.jttxl.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.LoginUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallMeetingUtil {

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

    /** Keeps the last phone-meeting selection ("names#...#lastMemberId") of the current user. */
    public void saveCallInfo(String callInfo) {
        // A null selection is stored as an empty string.
        ACache.get(VWeChatApplication.getInstance()).put(callInfoKey(), callInfo == null ? "" : callInfo);
    }

    public String getCallInfo() {
        return ACache.get(VWeChatApplication.getInstance()).getAsString(callInfoKey());
    }

    private static String callInfoKey() {
        // For example, user "u1" gives "u1_call_meeting_info", so accounts don't share saved
        // selections.
        return LoginUtil.getCurrentUserName() + "_call_meeting_info";
    }
}
