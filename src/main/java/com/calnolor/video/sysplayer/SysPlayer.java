/*
 * Wraps one Android MediaPlayer for the video layer. playerCreate builds the player, a refresh
 * Handler thread and the view element. playerOpen starts asynchronous preparation, and the play,
 * pause, seek and stop calls act only in the states that playerGetStatus reports. The status, the
 * paused and stopped flags, the buffering percent and the start offset are static so the separate
 * listener classes can write them, and every SysPlayer instance shares them. The methods must run
 * in order: playerCreate first, then playerOpen or UpdateSurface, and playerRelease last, because
 * the other methods use the MediaPlayer that playerCreate made.
 */
package com.calnolor.video.sysplayer;

import android.media.MediaPlayer;

import com.calnolor.video.MediaView;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class SysPlayer {
	//0-----IDLE		kstatus_idle
	//1-----CONNECTING		kstatus_connecting
	//2-----READY		kstatus_ready
	//3-----BUFFERING		kstatus_buffering
	//4-----PLAYING		kstatus_playing
	//5-----PAUSED		kstatus_paused
	//6-----STOPPED		kstatus_stopped
	//7-----FINISHED		kstatus_finished
	//8-----ERROR		kstatus_error
	//9-----TIMEOUT		kstatus_timeout
	//10----INVALIDURL		kstatus_invalidurl
	static int m_nStatus = 0;

	private static final int STATUS_IDLE		   = 0;
	private static final int STATUS_CONNECTING    = 1;
	private static final int STATUS_READY 		  = 2;
	private static final int STATUS_BUFFERING     = 3;
	private static final int STATUS_PLAYING 	  = 4;
	private static final int STATUS_PAUSED 	      = 5;
	private static final int STATUS_STOPPED 	  = 6;
	private static final int STATUS_FINISHED 	  = 7;
	private static final int STATUS_ERROR 	      = 8;
	private static final int STATUS_TIMEOUT 	  = 9;
	private static final int STATUS_INVALIDURL    = 10;
	private int[] m_rectDisplay;
	/**
	 * Static, so it is shared across instances and the constructor clears it; playerGetStatus
	 * checks it before the stopped flag.
	 */
	private static boolean m_bIsPaused = false;
	private static boolean m_bIsStopped = false;

	private static String m_strPath = "";
	static int m_nBufferingPercent = 0;
	/**
	 * Start offset in milliseconds, set by playerOpen and read by SysPlayerPreparedListener when
	 * preparation finishes.
	 */
	static int m_posttime = 0;
	/**
	 * Rectangle captured by playerCreate; FullScreen(false), playerShow(true) and playerOpen put
	 * the element back to it, and playerMoveWindow leaves it unchanged.
	 */
	private static int m_nHalfScrLeft = 0;
	private static int m_nHalfScrTop = 0;
	private static int m_nHalfScrWidth = 0;
	private static int m_nHalfScrHeight = 0;

	private static final MediaPlayer.OnInfoListener InfoListener = new SysPlayerInfoListener();
	private static final MediaPlayer.OnBufferingUpdateListener BufferingUpdateListener = new SysPlayerBufferingUpdateListener();
	private static final MediaPlayer.OnPreparedListener PreparedListener = new SysPlayerPreparedListener();
	public static MediaPlayer.OnErrorListener ErrorListener = new SysPlayerErrorListener();
	
	public SysPlayerRefreshHandler playerHandler;
	/**
	 * Count of one, released by SysPlayerInitRunnable once playerHandler exists on its looper
	 * thread.
	 */
	final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private MediaPlayer m_pMediaPlayer = null;
	/**
	 * Set once UpdateSurface has attached the display and registered the listeners, so playerOpen
	 * does not register them a second time.
	 */
	private boolean m_bInitPlayer = false;
	private VenusActivity venusHandle = null;
	/**
	 * Total length in whole seconds, with -1 meaning not yet computed; playerOpen sets it back to
	 * -1 for each new source.
	 */
	private int totalTime = -1;
	/**
	 * Held per instance because it is built with this player, unlike the static listeners above.
	 */
	private final MediaPlayer.OnCompletionListener CompletionListener = new SysPlayerCompletionListener(this);
	private static final int MSG_TIMER 	      =  0;
	private static final int MSG_PLAYERQUIT   =	 1;

	public SysPlayer(VenusActivity activity) {
		venusHandle = activity;
		m_bInitPlayer = false;
		m_bIsPaused = false;
	}

	private boolean _playerMoveWindowAtBegin(int x, int y, int w, int h)
	{
		// Arguments go to JavaCreateElement as width, height, left, top, the same order FullScreen
		// and playerShow use.
		venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Visble, "test", w, h, x, y);
		return true;
	}

	public boolean FullScreen(boolean bFullScreen)
	{
		if (bFullScreen) {
			// Full screen always uses a fixed 800 by 480 element at the origin, whatever the size
			// given to playerCreate.
			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_FullScreen, "PlayerSYS::FullScreen", 800, 480, 0, 0);
		} else {
			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Normal, "PlayerSYS::FullScreen", m_nHalfScrWidth, m_nHalfScrHeight, m_nHalfScrLeft, m_nHalfScrTop);
		}
		return true;
	}

	public void UpdateSurface() {
		// Returns early until the MediaView surface is ready, so this can be called again when the
		// surface appears.
		if (!((MediaView)venusHandle.getSurfaceView()).isSurfaceViewReady()) {
			return ;
		}
		if (m_bInitPlayer) {
			m_pMediaPlayer.setDisplay(venusHandle.getSurfaceView().getHolder());
			// When the surface comes back, the display is reattached and a paused video resumes;
			// other states are only traced.
			switch(playerGetStatus()) {
				case STATUS_PAUSED:
					playerPlay();
					break;
				default:
					Util.Trace("UpdateSurface");
					break;
			}
		}else {
			Util.Trace("PlayerWD ----UpdateSurface---playinit--in");
			m_pMediaPlayer.setDisplay(venusHandle.getSurfaceView().getHolder());
			// Listeners are registered only once per player; this flag also stops playerOpen from
			// registering them again.
			if (!m_bInitPlayer) {
				m_pMediaPlayer.setOnInfoListener(InfoListener);
				m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
				m_pMediaPlayer.setOnCompletionListener(CompletionListener);
				m_pMediaPlayer.setOnPreparedListener(PreparedListener);
				m_pMediaPlayer.setOnErrorListener(ErrorListener);
				m_bInitPlayer = true;
			}
		}
	}

	public boolean playerCreate(int x,int y,int w,int h) {
		// A second call returns false and keeps the existing player and rectangle.
		if (m_pMediaPlayer != null) {
			return false;
		}

		Util.Trace("[SysPlayer playerCreate : "+x+","+y+","+w+","+h+"]");
		m_pMediaPlayer = new MediaPlayer();
		SysPlayer.m_nHalfScrLeft = x;
		SysPlayer.m_nHalfScrTop = y;
		SysPlayer.m_nHalfScrWidth = w;
		SysPlayer.m_nHalfScrHeight = h;
		// The refresh handler lives on its own looper thread; wait until it exists
		new Thread(new SysPlayerInitRunnable(this)).start();
		try
		{
			// Blocks until the handler thread has built playerHandler, so playerRelease can post
			// to it; if interrupted, the call goes on without waiting.
			handlerInitLatch.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Create, "PlayerSYS::Create", w, h, x, y);
		return true;
	}
	
	public int playerGetBufferPercent() {
		return m_nBufferingPercent;
	}

	public int playerGetCurTime() {
		// Also refreshes the cached total, for example 125400 ms becomes 125 seconds because
		// integer division truncates.
		totalTime = m_pMediaPlayer.getDuration() / 1000;
		return m_pMediaPlayer.getCurrentPosition() / 1000;
	}

	public int playerGetHeight() {
		Util.Trace("video true Height is : " + m_pMediaPlayer.getVideoHeight());
		return m_pMediaPlayer.getVideoHeight();
	}

	public int playerGetStatus() {
		// Precedence: an actual playing state wins, then the paused flag, then the stopped flag;
		// otherwise the last value written by playerOpen or a listener is returned.
		if (m_pMediaPlayer.isPlaying()) {
			m_nStatus = STATUS_PLAYING;
		} else if (m_bIsPaused) {
			Util.Trace("m_nStatus = STATUS_PAUSED");
			m_nStatus = STATUS_PAUSED;
		} else if (m_bIsStopped) {
			m_nStatus = STATUS_STOPPED;
		}
		
		return m_nStatus;
	}

	public int playerGetTotalTime() {
		// Returns 0 while connecting or after an error, when no duration is reported yet.
		if (m_nStatus == STATUS_CONNECTING || m_nStatus == STATUS_ERROR) {
			return 0;
		}
		if (totalTime == -1) {
			totalTime = m_pMediaPlayer.getDuration() / 1000;
		}

		return totalTime;
	}

	public int playerGetVolume() {
		return 0;
	}

	public int playerGetWidth() {
		Util.Trace("video true Width is : " + m_pMediaPlayer.getVideoWidth());
		return m_pMediaPlayer.getVideoWidth();
	}

	public boolean playerMoveWindow(int x, int y,int w,int h) {
		// Only forwards the move to the activity; the stored rectangle used by FullScreen(false)
		// stays as playerCreate set it.
		venusHandle.sendMoveWindowMessage(x, y, w, h);
		return true;
	}

	public boolean playerOpen(String strPath, int posttime) {
		boolean bRet = true;
		// Seconds become milliseconds for onPrepared, for example 30 becomes 30000; 0 or less
		// means no seek.
		m_posttime = posttime*1000;
		try {
			Util.Trace("[SysPlayer playerOpen : "+strPath+"]");
			m_strPath = strPath;
			playerShow(true);
			m_nStatus = STATUS_CONNECTING;
			totalTime = -1;
			m_pMediaPlayer.setDataSource(strPath);
			// Preparation finishes later on SysPlayerPreparedListener, which sets READY and starts
			// playback; this call returns before that.
			m_pMediaPlayer.prepareAsync();
			if (!m_bInitPlayer) {
				m_pMediaPlayer.setOnInfoListener(InfoListener);
				m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
				m_pMediaPlayer.setOnCompletionListener(CompletionListener);
				m_pMediaPlayer.setOnPreparedListener(PreparedListener);
				m_pMediaPlayer.setOnErrorListener(ErrorListener);
			}
			_playerMoveWindowAtBegin(m_nHalfScrLeft, m_nHalfScrTop,m_nHalfScrWidth, m_nHalfScrHeight);
			// Reached only when every step above succeeded; after an exception the method returns
			// false and the stopped flag keeps its old value.
			m_bIsStopped = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			bRet = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			bRet = false;
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	public boolean playerPause() {
		boolean bRet = true;
		try {
			// Pauses only while playing; a failed pause clears the paused flag so the status is
			// not reported as PAUSED.
			if (playerGetStatus() == STATUS_PLAYING) {
				m_pMediaPlayer.pause();
				m_bIsPaused = true;
			}
		} catch (Exception e) {
			m_bIsPaused = false;
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	public boolean playerPlay() {
		if (!((MediaView)venusHandle.getSurfaceView()).isSurfaceViewReady()) {
			return false;
		}
		boolean bRet = true;
		try {
			// Starts only from PAUSED or READY, so a stopped player must be reopened first.
			if (playerGetStatus() == STATUS_PAUSED||playerGetStatus() == STATUS_READY) {
				m_pMediaPlayer.start();
				m_bIsPaused = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	public boolean playerRelease() {
		// Requires playerCreate to have run so playerHandler exists; the quit message ends its
		// looper thread before the MediaPlayer is released.
		playerHandler.sendEmptyMessageDelayed(MSG_PLAYERQUIT,0);
		m_pMediaPlayer.release();
		return true;
	}

	public boolean playerSeek(int posttime) {
		boolean bRet = true;
		try {
			if (playerGetStatus() == STATUS_PLAYING) {
				// Seeks only while playing, converting seconds to milliseconds.
				m_pMediaPlayer.seekTo(posttime*1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	public int playerSetVolume(int volume) {
		return 0;
	}

	public boolean playerShow(boolean bShow) {
		// Pushes the current video dimensions to the shared view before the element is shown or
		// hidden.
		VenusActivity.videoview.setRealSize(playerGetWidth(), playerGetHeight());
		if (bShow) {
			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Visble, "PlayerSYS::Show", m_nHalfScrWidth, m_nHalfScrHeight, m_nHalfScrLeft, m_nHalfScrTop);
		} else {
			// Hiding shrinks the element to 1 by 1 at the origin instead of removing it.
			venusHandle.JavaCreateElement(MediaView.Enum_CmdType_MP_Hidden, "PlayerSYS::Show", 1,1, 0, 0);
		}
		return true;
	}
	
	public boolean playerStop(){
		boolean bRet = true;
		try {
			// The stopped flag guard makes repeated stops do nothing.
			if (!m_bIsStopped && (playerGetStatus() == STATUS_PAUSED||playerGetStatus()==STATUS_READY
					||playerGetStatus() == STATUS_PLAYING||playerGetStatus() == STATUS_STOPPED
					||playerGetStatus() == STATUS_FINISHED)) {
				m_pMediaPlayer.stop();
				// reset returns the MediaPlayer to its idle state so setDataSource can be called
				// again by a later open.
				m_pMediaPlayer.reset();
				playerShow(false);
				m_bIsStopped = true;
				m_bIsPaused = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	public void playerSwitchPausePlay() {
		if (m_pMediaPlayer.isPlaying()) {
			playerPause();
		} else {
			playerPlay();
		}
	}
	
	public void playerSwitchStopOpen() {
		if (m_bIsStopped) {
			try {
				Util.Trace("playerSwitchStopOpen------to open");
				playerShow(true);
				m_pMediaPlayer.setDataSource("/mnt/sdcard/1.3gp");
				// Unlike playerOpen, this path prepares synchronously and starts immediately,
				// without the prepared listener's seek.
				m_pMediaPlayer.prepare();
				m_pMediaPlayer.start();
				m_bIsStopped = m_bIsStopped ? false : true;
			} catch (Exception e){
				e.printStackTrace();
			}
		} else {
			Util.Trace("playerSwitchStopOpen------to stop");
			playerStop();
		}
	}
}
