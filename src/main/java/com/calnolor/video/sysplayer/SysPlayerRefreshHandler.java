/*
 * Handler on the player's own looper thread that keeps a 500 ms status trace going and shuts the
 * thread down on request.
 */
package com.calnolor.video.sysplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnolor.video.Util;

public class SysPlayerRefreshHandler extends Handler {  
    private static final int SLEEP_TIME = 500;  
    final SysPlayer sysPlayer;
    private boolean HandlerRun = false;
    /**
     * Cleared by the quit message, after which every message is ignored.
     */
    private boolean m_bIsRunning = true;
    public SysPlayerRefreshHandler(SysPlayer sysPlayer)
    {
    	this.sysPlayer = sysPlayer;
    }
    @Override  
    public void handleMessage(Message msg) {  
    	 if(!m_bIsRunning)
    	 {
    		 return ;
    	 }
        
        switch(msg.what)  
        {
        // Each timer message schedules the next one, so once started, the status is traced every
        // 500 ms.
        case 0: //MSG_TIMER
        	sleep(System.currentTimeMillis());
        	Util.Trace("playerGetStatus is : " + sysPlayer.playerGetStatus());
            break;
        case 1: //MSG_PLAYERQUIT
        	m_bIsRunning = false;
        	// Ends Looper.loop in SysPlayerInitRunnable, which lets the handler thread finish.
        	Looper.myLooper().quit();
        	break;
        }
    }      
    public void sleep(long delayMillis) {  
        // Removes any pending timer first, so at most one timer message is ever queued.
        this.removeMessages(0);  
        sendMessageDelayed(this.obtainMessage(0), SLEEP_TIME);  
        } 
}
