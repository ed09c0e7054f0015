/*
 * Raises a warning when a fixed process is reported as foreground while a package outside its
 * prefix sits on top of the activity stack. The warning is a toast plus a notification that opens
 * SericityActivity with the top package name. checkJiechi runs the check and calls doNotify for
 * each hit, and the shared instance remembers when the last notification was posted.
 */
package com.calnolor.video;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.calnolor.activity.SericityActivity;
import com.calnolor.nim.activity.ActivitysManager;
import com.calnolor.nim.utily.log.Log;

public class SericityUtil {
	private static final String TAG = "SericityUtil";
	private static SericityUtil instance = null;
	/**
	 * Set at construction, so a notification within two seconds of the instance being created is
	 * also silent.
	 */
	private long m_lastTime = System.currentTimeMillis();

	public static SericityUtil getInstance(){
		if(instance == null)
			instance = new SericityUtil();
		return instance;
	}
	
	public void checkJiechi(Context context)
	{
        ActivityManager mm = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        
        List<RunningAppProcessInfo> runningProcesses = mm.getRunningAppProcesses();

        for (RunningAppProcessInfo runningProcessInfo : runningProcesses)
        {
            if (runningProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
            	Log.debug(TAG, "IMPORTANCE_FOREGROUND:" + runningProcessInfo.processName);
            	if("com.calnolor.jttxl".equals(runningProcessInfo.processName))
            	{
            		String top_package = ActivitysManager.getTopPackageName(context);
                	Log.debug(TAG, "top:" + top_package);
                	// A null top package, or one sharing the watched prefix, means nothing foreign
                	// is in front, so no warning.
                	if((top_package!=null)&&(!top_package.startsWith("com.calnolor.jttxl")))
                	{
                		// Settings screens are skipped so that opening system settings is not
                		// reported.
                		if(top_package.startsWith("com.android.settings") || top_package.startsWith("android.settings.SETTINGS"))
                			continue;
                		String warning = "和信安全服务提醒您，应用可能已被其他恶意应用劫持，请注意防范敏感信息被盗的风险！" + top_package;
                		Log.warn(TAG,warning);
                		Toast.makeText(context, "和信安全服务提醒您，应用可能已被其他恶意应用劫持，请注意防范敏感信息被盗的风险！", Toast.LENGTH_LONG).show();

                		ApplicationInfo appInfo = context.getApplicationInfo();
                		Intent intent = new Intent(context, SericityActivity.class);
                		intent.putExtra("pkg", top_package);
                		// A fixed id means each new warning replaces the previous notification
                		// instead of adding another.
                		doNotify(context, appInfo.icon, "安全风险", "和信安全服务提醒您，应用可能已被其他恶意应用劫持，请注意防范敏感信息被盗的风险！",
                				 201407, intent);     
                	}
            	}
            }
        }
	}

	public void doNotify(Context context, int icon, String title, String content, int id, Intent intent)
	{
		long cur = System.currentTimeMillis();
		// The gap is measured from the previous call. For example, calls at 10000 and 11500 ms
		// give 1500, which is under 2000, so that notification is silent.
		long interv = cur - m_lastTime;
		m_lastTime = cur;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its "pkg"
		// extra with the latest package.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = new Notification();
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		nf.icon = icon;
		nf.tickerText = title;
		// No sound when notifications follow each other within two seconds
		if(interv < 2000) {
			nf.defaults &= ~Notification.DEFAULT_SOUND;		
		} else {
			nf.defaults = Notification.DEFAULT_SOUND;
		}
		nf.setLatestEventInfo(context, title, content, contentIntent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, nf);
	}	


}
