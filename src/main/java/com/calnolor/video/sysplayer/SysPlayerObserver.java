/*
 * Lazily created single front end that the host uses to drive playback. InitObserver with the
 * "sys" provider creates a SysPlayer, and nearly every other method forwards to it, so those calls
 * need InitObserver to have run first. DeInitObserver releases that player and drops it, and a
 * later InitObserver creates a fresh one. Methods with no system player counterpart return fixed
 * values.
 */
package com.calnolor.video.sysplayer;

import com.calnolor.video.MediaView;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

public class SysPlayerObserver {
	public static final String PROVIDER_SYS = "sys"; 

	private String ACTIVE_PROVIDER = null;
	private static SysPlayerObserver instance = null;
	private SysPlayer player;
	private VenusActivity venusHandle = null;

	/**
	 * The instance is created on the first call; later calls keep the original activity and ignore
	 * the one passed in.
	 */
	public static SysPlayerObserver getInstance(VenusActivity activity){
		Util.Trace("PlayerObserver::getInstance1-------------------");
		if(instance == null){
			instance = new SysPlayerObserver(activity);
			Util.Trace("PlayerObserver::getInstance2");
		}
		return instance;
	}
	private SysPlayerObserver(VenusActivity activity){
		instance = this;
		venusHandle = activity;
	}

	public boolean BeginShow()
	{
		return true;
	}

	public boolean Create(int x,int y,int w,int h)
	{
		Util.Trace("playObserver ----Create--"+x+","+y+","+w+","+h);
		return player.playerCreate(x, y, w, h);
	}

	/**
	 * Clears the provider and releases the player, leaving the singleton ready for another
	 * InitObserver.
	 */
	public void DeInitObserver(){
		ACTIVE_PROVIDER = null;
		if (player != null) {
			player.playerRelease();
			player = null;
		}
	}

	public boolean DrawPicture(short[] pData,int len, int[] pnSrcRect, int[] pnDestRect,
								   int[] clipValue, int[] pnVideoFrameRate){
		return true;
	}

	public boolean EndShow()
	{
		return true;
	}
	
	public boolean FullScreen(boolean bFullScreen)
	{
		return player.FullScreen(bFullScreen);
	}

	public int GetBufferPercent(){
		return player.playerGetBufferPercent();
	}
	
	public int GetCurTime() {
		return player.playerGetCurTime();
	}

	public int GetPlayerState2(int playerType){
		return 0;
	}

	public int GetRawPicture(int[] data){
		return 0;
	}
	
	public int GetStatus() {
		// Calls playerGetStatus twice, once for the trace and once for the result.
		Util.Trace("PlayerWD ----GetStatus--"+player.playerGetStatus());
		return player.playerGetStatus();
	}

	public int GetTotalTime(){
			return player.playerGetTotalTime();
	}

	public int GetVideoHeight() {
		return player.playerGetHeight();
	}
	
	public int GetVideoWidth() {
		return player.playerGetWidth();
	}
	
	public int GetVolume(){
		return player.playerGetVolume();
	}

	public boolean InitObserver(String provider){

		Util.Trace("InitObserver "+provider); 
		this.ACTIVE_PROVIDER = provider;

		Util.Trace("InitObserver ----ACTIVE_PROVIDER--"+ACTIVE_PROVIDER);
		// Any provider other than "sys" returns false but still stays stored as ACTIVE_PROVIDER.
		if (PROVIDER_SYS.equals(ACTIVE_PROVIDER)) {
			// An existing player is reused, so calling this again does not replace a created
			// MediaPlayer.
			if (player == null) {
				player = new SysPlayer(this.venusHandle);
			}
			venusHandle.javaSetMediaplayerType(MediaView.SYSTEM_MEDIA_PALYER);
			Util.Trace("InitObserver ----player--"+player);
		} else {
			return false;
		}

		return true;
	}

	public boolean MoveWindow(int x,int y,int w,int h) {
		player.playerMoveWindow(x, y, w, h);
		return true;
	}

	public boolean Open(String url,int a,int b){
		Util.Trace("Open ----IN--"+url);
		// Only the second argument is passed on, as the start offset in seconds; the third is
		// ignored.
		return player.playerOpen(url,a);
	}

	public boolean Pause() {
				Util.Trace("PlayerWD ----Pause");
		return player.playerPause();
	}
	
	public boolean Play() {
		return player.playerPlay();
	}

	public boolean Release(){
		return player.playerRelease();
	}

	public boolean Seek(int posttime) {
		return player.playerSeek(posttime);
	}

	public int SetVolume(int vol){
		return player.playerSetVolume(vol);
	}

	public boolean Show(boolean bShow) {
		return player.playerShow(bShow);
	}

	public boolean Stop() {
		return player.playerStop();
	}
	
	public boolean UpdateSurface(){
		player.UpdateSurface();
		
		return true;
	}
	
	public String getPlayerProvider(){
		return ACTIVE_PROVIDER;
	}
}
