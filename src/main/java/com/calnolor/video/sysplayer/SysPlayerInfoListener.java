/*
 * Copies the MediaPlayer's raw info code into SysPlayer's shared status and returns false.
 */
package com.calnolor.video.sysplayer;

import android.media.MediaPlayer;

import com.calnolor.video.Util;

class SysPlayerInfoListener implements android.media.MediaPlayer.OnInfoListener {
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Util.Trace("status : " + what);
		// Stores the MediaPlayer code as is, so the status can hold values outside the 0 to 10
		// list until playerGetStatus replaces it.
		SysPlayer.m_nStatus = what;
		return false;
	}
}
