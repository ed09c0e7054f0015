/*
 * Records the ERROR status when the MediaPlayer reports an error, and returns true to report the
 * error as handled.
 */
package com.calnolor.video.sysplayer;

import android.media.MediaPlayer;

import com.calnolor.video.Util;

class SysPlayerErrorListener implements android.media.MediaPlayer.OnErrorListener {
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Util.Trace("onError : " + what);
		// Because true is returned, the MediaPlayer does not go on to call its completion listener
		// after this error.
		SysPlayer.m_nStatus = 8; // error
		return true;
	}
}
