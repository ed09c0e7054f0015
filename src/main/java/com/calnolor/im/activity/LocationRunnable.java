package com.calnolor.im.activity;

/**
 *  定位线程启动，用于动态的获取当前的位置
 */
class LocationRunnable implements Runnable
{
	final GroupChattingActivity activity;
	public void run()
	{
		double d = activity.gpsHelper.getAmplitude();
		activity.updateLocation(d);
		activity.handler.postDelayed(activity.locationRunnable, 400);
	}
	
	LocationRunnable(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
