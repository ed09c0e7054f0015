package com.calnolor.im.activity;

/**
 *  定位线程启动，用于动态的获取当前的位置
 */
class LocationRunnable implements Runnable
{
	final GroupChattingActivity activity;
	/**
	 * Samples the recording amplitude and reposts voiceLevelRunnable every 400 ms until its
	 * callbacks are removed from the handler.
	 */
	public void run()
	{
		double amplitude = activity.soundMeter.getAmplitude();
		activity.updateVoiceLevel(amplitude);
		activity.handler.postDelayed(activity.voiceLevelRunnable, 400);
	}
	
	LocationRunnable(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
