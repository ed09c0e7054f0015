/*
 * Marks playback FINISHED in SysPlayer's shared status when the MediaPlayer reports the end of the
 * media.
 */
package com.calnolor.video.sysplayer;

import android.media.MediaPlayer;

class SysPlayerCompletionListener implements android.media.MediaPlayer.OnCompletionListener {
	final SysPlayer sysPlayer;
	SysPlayerCompletionListener(SysPlayer sysPlayer){
		this.sysPlayer = sysPlayer;
	}
	public void onCompletion(MediaPlayer mp) {
		SysPlayer.m_nStatus = 7; // finished
	}
}
