/*
 * Lazily created singleton that posts a fixed telephone-meeting notification; tapping it opens the
 * given intent as an activity.
 */
package com.rennodor.anhui.huiyilibrary.view.util.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.rennodor.anhui.huiyilibrary.R;

public class NotifyManager {
	
	private static volatile NotifyManager nm;
	
	private NotifyManager(){
		
	}
	
	public static NotifyManager getInstance(){
		// Double-checked locking. Because nm is volatile, other threads see a fully constructed
		// instance.
		if(nm==null){
			synchronized(NotifyManager.class){
				if(nm==null){
					nm=new NotifyManager();
				}
			}
		}
		return nm;
	}
	
	public void notifys(Intent intent,Context context){
		NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.phone_meeting_work);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.phone_meeting_work));
		builder.setContentTitle("电话会议");
		builder.setContentText("您有一个电话会议");
		builder.setDefaults(Notification.DEFAULT_ALL);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
		// launches the intent from the latest call.
		PendingIntent pendintent=PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendintent);
		// Because the id is fixed at 0, each call overwrites the previous notification instead of
		// adding another one.
		manager.notify(0, builder.build());
	}
}
