/*
 * Watches outgoing-call and phone-state broadcasts and tells the native side to suspend or resume
 * playback through event 280. getIntentFilter registers both actions; onReceive sends suspend when
 * a call is dialled or rings and resume when the line turns idle.
 */
package com.calnolor.video.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

/*
电话状态监听器
*/
public class MonitorPhoneCall extends MonitorBase{
	
	public MonitorPhoneCall()
	{		
		super();
	}
	
	public MonitorPhoneCall(Object context)
	{
		super();
		mHandle = context;
	}

	@Override
	public boolean Init(VenusActivity context)
	{
		mHandle = context;
		return true;
	}
	
	@Override
	public boolean DeInit(VenusActivity context) {
		return true;
	}

	@Override
	public IntentFilter getIntentFilter() 
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);		
		filter.addAction("android.intent.action.PHONE_STATE");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{ 
		String action = intent.getAction(); 
		Util.Trace("WriteLogs:  ACTION::"+action);
		if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
		{
			Util.Trace("===onReceive===ACTION_NEW_OUTGOING_CALL===");
			//正在拨打电话时，通知暂停播放
			VenusActivity.getInstance().nativesendevent(280,NotifyEventType_Resume,NotifyEventType_Suspend);
		}
		else
		{
			// Any other action is the phone-state one; the current state comes from
			// TelephonyManager, not from the intent extras.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) 
			{  
			case TelephonyManager.CALL_STATE_RINGING:  
				//来电响铃时，通知暂停播放
				VenusActivity.getInstance().nativesendevent(280,NotifyEventType_Resume,NotifyEventType_Suspend);
				Util.Trace("===onReceive===CALL_STATE_RINGING===");
				break;  
			// Off-hook sends nothing, so playback stays suspended from ringing or dialling until
			// idle.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Util.Trace("===onReceive===CALL_STATE_OFFHOOK===");
				break;  
			case TelephonyManager.CALL_STATE_IDLE: 
				Util.Trace("===onReceive===CALL_STATE_IDLE===");
				// Idle passes Resume as the last argument, undoing the earlier Suspend.
				VenusActivity.getInstance().nativesendevent(280,NotifyEventType_Resume,NotifyEventType_Resume);
				break; 
			}
		}
	}
	
	/**
	 * Values passed as the last argument of nativesendevent to choose suspend or resume.
	 */
	private static final  int NotifyEventType_Suspend = 0;//暂停
	private static final  int NotifyEventType_Resume  = 1;//恢复
}
