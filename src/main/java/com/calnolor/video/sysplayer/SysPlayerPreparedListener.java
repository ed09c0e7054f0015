/*
 * Finishes asynchronous preparation: it marks the player READY, seeks to the requested start
 * offset and starts playback.
 */
package com.calnolor.video.sysplayer;

import android.media.MediaPlayer;

class SysPlayerPreparedListener implements android.media.MediaPlayer.OnPreparedListener {
	public void onPrepared(MediaPlayer mp) {
		SysPlayer.m_nStatus = 2; // ready
		if (SysPlayer.m_posttime > 0) {
			// The offset is clamped to the duration, for example 90000 ms against a 60000 ms clip
			// seeks to 60000.
			if(SysPlayer.m_posttime>mp.getDuration()){
				SysPlayer.m_posttime = mp.getDuration();
			}
			mp.seekTo(SysPlayer.m_posttime);
		}
		mp.start();
	}
}
