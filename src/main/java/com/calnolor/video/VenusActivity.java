package com.calnolor.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

/**
 * Stand-in for the host activity of the Venus (Lua/native) video engine of another version. The
 * native engine is not part of this program, so the native hooks here do no native work: events
 * for the engine are traced, the player element calls go to the media view, and the player
 * state answers "closed". Nothing in this program starts this activity.
 */
public class VenusActivity extends Activity {
	private static VenusActivity instance;

	public static Context appContext;
	public static Activity appActivity;
	/** 视频播放视图 */
	public static MediaView videoview;

	/** Surface of the video view, set by MediaView when its surface changes */
	public Surface mSurface;
	/**
	 * The handler is bound to the main looper, so posts from any thread run on the UI thread.
	 */
	public Handler venusEventHandler = new Handler(Looper.getMainLooper());
	public boolean mHaveStatusBar = true;
	public AbsoluteLayout venusView;

	public static VenusActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The statics point at the most recently created activity.
		instance = this;
		appContext = getApplicationContext();
		appActivity = this;
		venusView = new AbsoluteLayout(this);
		videoview = new MediaView(this, this);
		// MediaView starts as a 1x1 px view at (0,0) until it is moved.
		venusView.addView(videoview, new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
		setContentView(venusView);
	}

	@Override
	protected void onDestroy() {
		// Only the current instance clears the statics, so a newer activity created before this
		// one is destroyed keeps them. appContext is the application's context and stays set.
		if (instance == this) {
			instance = null;
			appActivity = null;
		}
		super.onDestroy();
	}

	/** Event for the engine, with two int arguments (280: player suspend/resume) */
	public void nativesendevent(int event, int arg1, int arg2) {
		Util.Trace("nativesendevent " + event + " " + arg1 + " " + arg2);
	}

	/** Event for the engine with a string argument (4098: refresh the message list) */
	public void nativesendeventstring(int event, String arg) {
		Util.Trace("nativesendeventstring " + event + " " + arg);
	}

	/** Tells the engine that mSurface changed. */
	public void nativeupdatesurface() {
		Util.Trace("nativeupdatesurface " + (mSurface != null));
	}

	/** Player element commands go to MediaView.mediaControl with the same arguments. */
	public int JavaCreateElement(int type, String name, int width, int height, int x, int y) {
		if (videoview == null) {
			// Returns -1 while no activity has created the media view.
			return -1;
		}
		return videoview.mediaControl(type, name, width, height, x, y);
	}

	public void sendMoveWindowMessage(int x, int y, int width, int height) {
		if (videoview != null) {
			videoview.sendMoveWindowMessage(x, y, width, height);
		}
	}

	public void javaSetMediaplayerType(int type) {
		if (videoview != null) {
			videoview.MEDIA_PLAYER_TYPE = type;
		}
	}

	public SurfaceView getSurfaceView() {
		return videoview;
	}

	public int javaGetRenderWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public int javaGetRenderHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public int javaGetSurfaceViewWidth() {
		// Before layout the view's width is 0, so the screen width is returned instead.
		return videoview != null && videoview.getWidth() > 0 ? videoview.getWidth() : javaGetRenderWidth();
	}

	/** Shows or hides the status bar. */
	public void setBarVisibility(boolean visible) {
		if (visible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// FLAG_FULLSCREEN hides the status bar for this window.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** No native player runs here: its state is always PLAYER_CLOSE. */
	public int tmpcGetPlayerState(int handle) {
		return MediaView.PLAYER_CLOSE;
	}

	public boolean tmpcBeginShow() {
		return false;
	}

	public void tmpcEndShow() {
	}

	/** No picture from a native player: nothing is written, 0 bytes. */
	public int tmpcGetRawPicture(int[] picture, int size) {
		// The picture array is left untouched.
		return 0;
	}

	private DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}
}
