/*
 * Stores the latest buffering percentage reported by the MediaPlayer in SysPlayer's shared static
 * field, where playerGetBufferPercent reads it.
 */
package com.calnolor.video.sysplayer;

import android.media.MediaPlayer;

import com.calnolor.video.Util;

class SysPlayerBufferingUpdateListener implements android.media.MediaPlayer.OnBufferingUpdateListener {
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Util.Trace("percent : " + percent);
		SysPlayer.m_nBufferingPercent = percent;
	}
}
