/*
 * Shows video from an external player in an absolutely positioned SurfaceView, with behaviour
 * chosen by MEDIA_PLAYER_TYPE. Commands arrive through mediaControl, which places and sizes the
 * view, records the raw frame size and player handle, switches full screen, visibility and
 * orientation, or builds an AudioTrack. For the TMPC and PE types, a RefreshHandler on the main
 * looper calls update about every 15 ms: it pulls int pixels from the VenusActivity into a buffer,
 * copies them into an RGB_565 bitmap and draws that through a fitting matrix onto the activity's
 * shared Surface. The TMPC public-surface loop only keeps the holder at the raw size, and the
 * remaining types hand the Surface to native code or SysPlayerObserver from the surface callbacks.
 * The loop runs only between enable(true) and enable(false), and the static surfaceLock guards the
 * buffers, the transform and drawing.
 */
package com.calnolor.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.calnolor.video.connection.SystemConnectionManager;
import com.calnolor.video.sysplayer.SysPlayerObserver;

/**
 * Every method tests MEDIA_PLAYER_TYPE when it is called, so the type must be set before commands
 * and surface callbacks arrive.
 */
public class MediaView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Player kinds compared against MEDIA_PLAYER_TYPE; of these, only the system-player value is
	 * public.
	 */
	public static final int SYSTEM_MEDIA_PALYER = 6;
	private static final int PE_MEDIA_PLAYER = 2;
	private static final int TMPC_MEDIA_PLAYER = 1;
	private static final int PE_MEDIA_PALYER_OVERLEY = 4;
	private static final int TMPC_MEDIA_PLAYER_PublicSurface = 3;
	private static final int WD_MEDIA_PLAYER_PublicSurface = 5;
	/**
	 * Static, so one lock is shared by every MediaView; it serialises buffer reallocation,
	 * transform updates and drawing to m_Instance.mSurface.
	 */
	private static final Object surfaceLock = new Object();
	public SurfaceHolder m_Holder = null;
	private VenusActivity m_Instance = null;

	/**
	 * Draw offset of the bitmap in its own unscaled coordinates, set by setPictureFixToHolder and
	 * zeroed by cleanSurface; m_PictureW and m_PictureH hold the scaled size.
	 */
	private int m_PictureX;
	private int m_PictureY;
	private int m_PictureW;
	private int m_PictureH;

	/**
	 * Player states as returned by tmpcGetPlayerState; update draws only when the state is above
	 * PLAYER_STOPED.
	 */
	public final static int PLAYER_CLOSE = 0;
	public final static int PLAYER_STOPED = 1;
	public final static int PLAYER_STARTED = 2;
	public final static int PLAYER_GOTINFO = 3;
	public final static int PLAYER_PAUSED = 4;
	public final static int PLAYER_BUFFERING = 5;
	public final static int PLAYER_PLAYING = 6;

	/**
	 * create and setVisibility force PLAYER_PLAYING here, and update overwrites it from the native
	 * player on every step.
	 */
	private int m_State;
	/**
	 * One int per pixel, m_RawWidth by m_RawHeight, filled by tmpcGetRawPicture and then copied
	 * into m_Bitmap.
	 */
	private int[] m_RawPicture;
	private Bitmap m_Bitmap;
	/**
	 * Frame size announced by the SetInfo command; it becomes m_RawWidth and m_RawHeight only when
	 * both sides are positive.
	 */
	private int m_VideoRawWidth;
	private int m_VideoRawHeight;
	/**
	 * Stays false until the first update, which replaces the black background set by create with a
	 * transparent one.
	 */
	private boolean m_BViewCreated = false;
	/**
	 * When true, fullScreen requests landscape, and changeWindow and stop request portrait.
	 */
	private boolean m_BAutoRotateScreen = false;

	/**
	 * Last window rectangle given by create, changeWindow or fullScreen; restMediaRect and
	 * GetRealSurfaceSize apply it again.
	 */
	int m_VideoSurfaceX = 0, m_VideoSurfaceY = 0, m_VideoSurfaceWidth = 1,
			m_VideoSurfaceHeight = 1;
	public boolean m_VideoIsFull = false;
	private int m_g_player_handle = 0;
	public static final char Enum_CmdType_MP_Create = 0;
	public static final char Enum_CmdType_MP_SetHandle = 1;
	public static final char Enum_CmdType_MP_SetInfo = 2;
	public static final char Enum_CmdType_MP_Normal = 3;
	public static final char Enum_CmdType_MP_FullScreen = 4;
	public static final char Enum_CmdType_MP_AudioTrack = 5;
	public static final char Enum_CmdType_MP_Stop = 6;
	public static final char Enum_CmdType_MP_Visble = 7;
	public static final char Enum_CmdType_MP_Hidden = 8;
	public static final char Enum_CmdType_MP_UrlRoute = 9;
	public static final char Enum_CmdType_MP_MoveWindow = 10;
	public static final char Enum_CmdType_MP_SetAutoRotateScreen = 11;
	/**
	 * Target period in milliseconds between frame steps; the real delay subtracts the step's own
	 * time but never drops below 5.
	 */
	private long WAIT_TIME = 15;
	private int m_TmpcState;
	private int m_RawWidth = 0;
	private int m_RawHeight = 0;
	private Rect m_RectDest;
	private Paint m_Paint;
	private Canvas m_Canvas;
	private Matrix m_Matrix;
	/**
	 * Native surface size that WDPictureSizeChanged letterboxes; zero means unknown, and the
	 * window is then used unscaled.
	 */
	int m_RealWidth = 0;
	int m_RealHeight = 0;
	/**
	 * Window rectangle as last requested through changeWindow.
	 */
	public int m_InitWidth=0;
	public int m_InitHeight=0;
	public int m_InitX=0;
	public int m_InitY=0;
	/**
	 * Static and shared by all instances; when m_Holder is null the size getters fall back to it,
	 * or return 0 if no frame was ever read.
	 */
	static Rect rect = null;

	/**
	 * Player kind from the constants above; the initial 0 matches none of them.
	 */
	public int MEDIA_PLAYER_TYPE = 0;
	public AudioTrack mAudioTrack = null;
	/**
	 * Minimum buffer size from the last creatAudioTrack call that got past its format checks.
	 */
	public int audiotrack_buffersize = 0;
	/**
	 * Built on the main looper, so every frame step runs on the UI thread.
	 */
	private RefreshHandler m_RedrawHandler = new RefreshHandler(this,
			Looper.getMainLooper());

	/**
	 * Leaves m_Instance null and registers no holder callback; the methods that reach the activity
	 * need the two-argument constructor.
	 */
	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, VenusActivity instance) {
		super(context);
		m_Instance = instance;
		SurfaceHolder holder = getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		// Registering here makes surfaceCreated, surfaceChanged and surfaceDestroyed drive the
		// Surface hand-over.
		holder.addCallback(this);
	}

	/**
	 * fmt is passed as the sample rate in Hz, quality as bits per sample (16 or 8) and channel as
	 * 1 or 2; any other value traces an error and returns, keeping any earlier mAudioTrack. For
	 * example, 44100, 16, 2 builds a 16-bit stereo streaming track at 44100 Hz on the music stream
	 * with exactly the minimum buffer.
	 */
	private void creatAudioTrack(int fmt, int quality, int channel) {
		int format, chnl, buffsize;
		Util.Trace("demo: creatAudioTrack ");
		switch (quality) {
		case 16:
			format = AudioFormat.ENCODING_PCM_16BIT;
			break;

		case 8:
			format = AudioFormat.ENCODING_PCM_8BIT;
			break;

		default:
			Util.Trace("format Error");
			return;
		}

		switch (channel) {
		case 1:
			chnl = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			break;

		case 2:
			chnl = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			break;

		default:
			Util.Trace("channels Error");
			return;
		}

		// A rate the device rejects makes getMinBufferSize return a negative error code, which is
		// stored as is and passed to the AudioTrack constructor.
		audiotrack_buffersize = buffsize = AudioTrack.getMinBufferSize(fmt,
				chnl, format);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, fmt, chnl,
				format, buffsize, AudioTrack.MODE_STREAM);
		Util.Trace("buffsersize = " + buffsize);

	}

	/**
	 * mediaControl passes x=attr3, y=attr4, width=attr1, height=attr2. Places the view and records
	 * the rectangle; for the frame-drawing and public-surface types it also marks the player
	 * playing and starts the refresh loop at once.
	 */
	private void create(int x, int y, int width, int height) {
		if (!m_BViewCreated) {
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER
					|| MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
				this.setBackgroundColor(0xFF000000); // black
			}
		}

		if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			WDPictureSizeChanged(width, height, x, y);
		} else {
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		}
		m_VideoSurfaceX = x;
		m_VideoSurfaceY = y;
		m_VideoSurfaceWidth = width;
		m_VideoSurfaceHeight = height;

        if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface
    			|| MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
			m_State = PLAYER_PLAYING;
			m_RedrawHandler.enable(true);
			Message msg = m_RedrawHandler.obtainMessage(11);
			// Message 11 starts the loop; handleMessage ignores the code, and later steps are
			// queued as message 0 by sleep.
			m_RedrawHandler.sendMessageDelayed(msg, 0);
		}

		setVisibility(View.VISIBLE);
	}

	/**
	 * Called on every drawing step; it does nothing unless the size differs and both sides are
	 * positive, so a zero SetInfo size keeps the old buffers. On a change it reallocates buffer
	 * and bitmap under the lock, then recomputes the transform for this view's holder.
	 */
	private void rawPictureSizeChanged(int rawWidth, int rawHeight) {

		if ((m_RawWidth != rawWidth) || (m_RawHeight != rawHeight)) {
			if (rawWidth > 0 && rawHeight > 0) {
				m_RawWidth = rawWidth;
				m_RawHeight = rawHeight;
				Util.Trace("rawPictureSizeChanged");
				Util.Trace("rawW =" + m_RawWidth + "  rawH = " + m_RawHeight);
				synchronized (surfaceLock) {

					Util.Trace("new rawPicture");
					m_RawPicture = null;
					m_RawPicture = new int[m_RawWidth * m_RawHeight];
					m_Bitmap = Bitmap.createBitmap(m_RawWidth, m_RawHeight,
							Bitmap.Config.RGB_565);

				}
				SurfaceHolder holder = getHolder();
				setPictureFixToHolder(m_RawWidth, m_RawHeight, holder);
			}
		}
	}

	/**
	 * Public-surface variant with the same checks: it only sets the holder's fixed size. The raw
	 * size is recorded even while m_Holder is null, so surfaceCreated can apply it later.
	 */
	private void rawPictureSizeChanged2(int rawWidth, int rawHeight) {
		if ((m_RawWidth != rawWidth) || (m_RawHeight != rawHeight)) {
			if (rawWidth > 0 && rawHeight > 0) {
				m_RawWidth = rawWidth;
				m_RawHeight = rawHeight;

				if (m_Holder != null) {
					m_Holder.setFixedSize(m_RawWidth, m_RawHeight);
					m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
				}
			}
		}
	}

	/**
	 * Computes the matrix, paint and offsets that fit the raw frame into the holder's surface
	 * frame, keeping aspect ratio and centring, and stores the holder's Surface in the activity. A
	 * null holder or a non-positive size only traces, leaving the previous transform.
	 */
	private void setPictureFixToHolder(int rawWidth, int rawHeight,
			SurfaceHolder holder) {

		if (holder == null) {
			Util
					.Trace("TMPCPlayer::setPictureFixToHolder: holder = null");
		} else if (rawWidth <= 0 || rawHeight <= 0) {
			Util
					.Trace("TMPCPlayer::setPictureFixToHolder: width = "
							+ rawWidth + "; height = " + rawHeight);
		} else {
			Util.Trace("setPictureFixToHolder0");
			synchronized (surfaceLock) {
				Util.Trace("setPictureFixToHolder1");
				m_Instance.mSurface = null;
				m_Instance.mSurface = holder.getSurface();

				m_RectDest = null;
				m_RectDest = holder.getSurfaceFrame();
				m_Matrix = null;
				m_Matrix = new Matrix();

				int rectWidth = m_RectDest.right - m_RectDest.left;
				int rectHeight = m_RectDest.bottom - m_RectDest.top;
				Util
						.Trace("rect = " + m_RectDest.left + " " + m_RectDest.top
								+ " " + m_RectDest.right + " "
								+ m_RectDest.bottom);

				float scaleX = 0;
				float scaleY = 0;
				float scale = 0;
				int rotation = 0;

				Util.Trace("setPictureFixToHolder2 :" + rectWidth + "*"
						+ rectHeight + " => " + rawWidth + "*" + rawHeight);

				// A 90-degree turn is chosen when frame and surface disagree in orientation, such
				// as a 320x240 frame on a 480x800 surface; a square side on either counts as no
				// mismatch.
				if ((rawWidth > rawHeight && rectWidth < rectHeight)
						|| (rawWidth < rawHeight && rectWidth > rectHeight)) {
					rotation = 90;
					Util.Trace("rotation = 90");
				}

				// Example: surface 800x480 and frame 320x240 give scales 2.5 and 2.0, so scale
				// 2.0, picture 640x480, X=(800-640)/2=80 and Y=0.
				if (rotation == 0) {
					scaleX = (float) rectWidth / rawWidth;
					scaleY = (float) rectHeight / rawHeight;

					scale = scaleX < scaleY ? scaleX : scaleY;

					m_PictureW = (new Float(rawWidth * scale)).intValue();
					m_PictureH = (new Float(rawHeight * scale)).intValue();

					if (m_PictureW < rectWidth) {
						m_PictureX = (rectWidth - m_PictureW) / 2;
					} else {
						m_PictureX = 0;
					}

					if (m_PictureH < rectHeight) {
						m_PictureY = (rectHeight - m_PictureH) / 2;
					} else {
						m_PictureY = 0;
					}
				} else {
					// When rotated, the surface sides swap roles. For 320x240 on 480x800: scales
					// 800/320=2.5 and 480/240=2.0, so scale 2.0, picture 640x480, X=80, and since
					// 480 is not below 480, Y=-480.
					scaleX = (float) rectHeight / rawWidth;
					scaleY = (float) rectWidth / rawHeight;

					scale = scaleX < scaleY ? scaleX : scaleY;

					m_PictureW = (new Float(rawWidth * scale)).intValue();
					m_PictureH = (new Float(rawHeight * scale)).intValue();

					if (m_PictureW < rectHeight) {
						m_PictureX = (rectHeight - m_PictureW) / 2;
					} else {
						m_PictureX = 0;
					}

					if (m_PictureH < rectWidth) {
						// The 90-degree rotation maps a point (x, y) to (-y, x), so drawing in the
						// band from -rectWidth to 0 lands across 0..rectWidth of the surface.
						m_PictureY = (rectWidth - m_PictureH) / 2
								- rectWidth;
					} else {
						m_PictureY = -rectWidth;
					}
				}

				// The matrix also scales the draw position, so offsets are turned into bitmap
				// units: the rotated example becomes X=40, Y=-240, which after scaling by 2 and
				// rotating covers 0..480 across and 80..720 down.
				m_PictureX = (new Float(m_PictureX / scale)).intValue();
				m_PictureY = (new Float(m_PictureY / scale)).intValue();
				m_Paint = null;
				// Bitmap filtering is switched on only when the frame is actually scaled.
				if (scale != 1) {
					m_Paint = new Paint();
					m_Paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				}
				m_Matrix.postScale(scale, scale);
				m_Matrix.postRotate(rotation);

			}
		}

	}

	/**
	 * One frame step for TMPC and PE: read state, apply any new raw size, copy the frame between
	 * tmpcBeginShow and tmpcEndShow, draw it through m_Matrix, then queue the next step. Once the
	 * handler is disabled it paints one black frame and does not reschedule, which ends the loop.
	 */
	final void update() {

		long startTime = System.currentTimeMillis();
		m_TmpcState = m_Instance.tmpcGetPlayerState(m_g_player_handle);

		m_State = m_TmpcState;

		if (!m_BViewCreated) {
			this.setBackgroundColor(0x00000000);
			m_BViewCreated = true;
		}

		if (m_State > PLAYER_STOPED) {

			rawPictureSizeChanged(m_VideoRawWidth, m_VideoRawHeight);

			// After a successful tmpcBeginShow, each exit calls tmpcEndShow, including the early
			// return for an empty buffer.
			if (m_Instance.tmpcBeginShow()) {

				if (m_RawPicture == null || m_RawPicture.length == 0) {
					m_Instance.tmpcEndShow();
					Util.Trace("...................... rawPicture == null!!!");
					return;
				}
				// Capacity is given in bytes, four per int pixel: a 320x240 buffer offers 307200.
				int pictureBuffer = m_Instance.tmpcGetRawPicture(
						m_RawPicture, m_RawPicture.length << 2);

				if (pictureBuffer > 0 || (m_RawPicture != null)) {

					m_Bitmap.setPixels(m_RawPicture, 0, this.m_RawWidth, 0, 0,
							this.m_RawWidth, m_RawHeight);

					synchronized (surfaceLock) {

						// Drawing is skipped while the surface is gone or no transform has been
						// computed; a failed or null lock only traces.
						if (m_Instance.mSurface != null && m_RectDest != null) {
							m_Canvas = null;
							try {
								m_Canvas = m_Instance.mSurface
								.lockCanvas(m_RectDest);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (m_Canvas != null) {
								m_Canvas.concat(m_Matrix);
								m_Canvas.drawBitmap(m_Bitmap, m_PictureX,
										m_PictureY, m_Paint);
								m_Instance.mSurface
										.unlockCanvasAndPost(m_Canvas);
							} else
								Util
										.Trace("...................... canvas = null");
						} else
							Util.Trace("...................... surface = null");
					}
				} else {
					Util.Trace("..................... NO pictureBuffer");
				}
				m_Instance.tmpcEndShow();
			}
		}

		long stopTime = System.currentTimeMillis();
		// Example: a step taking 4 ms queues the next after 11 ms, and any step taking 10 ms or
		// more waits the 5 ms floor.
		long deltaTime = WAIT_TIME - (stopTime - startTime);
		if (deltaTime < 5) {
			deltaTime = 5;
		}
		if (m_RedrawHandler.isRun()) {
			m_RedrawHandler.sleep(deltaTime);
		} else {
			Util.Trace("---STOP REFRESH HANDLER---");
			Util.Trace("---rawWidth=" + m_RawWidth + "  rawHeight="
					+ m_RawHeight + "---");
			// With a known raw size, a zero-filled frame replaces m_RawPicture and is drawn
			// through the same transform, blanking the last picture.
			if (m_RawWidth != 0 && m_RawHeight != 0) {
				int color = 0;
				int[] rawPicture = new int[m_RawWidth * m_RawHeight];
				m_RawPicture = rawPicture;
				if (m_RawPicture != null) {
					for (int i = 0; i < rawPicture.length; i++) {
						m_RawPicture[i] = color;
					}
					// Created here when no size change ever allocated a bitmap.
					if (m_Bitmap == null)
						m_Bitmap = Bitmap.createBitmap(m_RawWidth, m_RawHeight,
								Bitmap.Config.RGB_565);
					m_Bitmap.setPixels(rawPicture, 0, m_RawWidth, 0, 0,
							m_RawWidth, m_RawHeight);
					synchronized (surfaceLock) {
						if (m_Instance.mSurface != null) {

							if (m_RectDest != null) {
								m_Canvas = null;
								try {
									m_Canvas = m_Instance.mSurface
											.lockCanvas(m_RectDest);
								} catch (Exception e) {
									e.printStackTrace();
								}
							
								if (m_Canvas != null) {
									m_Canvas.concat(m_Matrix);
									m_Canvas.drawBitmap(m_Bitmap, m_PictureX,
											m_PictureY, m_Paint);
									m_Instance.mSurface
											.unlockCanvasAndPost(m_Canvas);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Frame step for the TMPC public-surface type, which draws nothing in Java: it refreshes the
	 * state, keeps the holder at the raw frame size, and reschedules with the same timing; when
	 * disabled it just stops.
	 */
	final void update2() {

		long startTime = System.currentTimeMillis();

		m_TmpcState = m_Instance.tmpcGetPlayerState(m_g_player_handle);

		rawPictureSizeChanged2(m_VideoRawWidth, m_VideoRawHeight);

		long stopTime = System.currentTimeMillis();
		long deltaTime = WAIT_TIME - (stopTime - startTime);
		if (deltaTime < 5)
			deltaTime = 5;

		if (m_RedrawHandler.isRun())
			m_RedrawHandler.sleep(deltaTime);
	}

	/**
	 * Stores the native size at once, then on the activity's event handler resizes the holder and
	 * letterboxes the view in the last window rectangle. The runnable reads the fields when it
	 * runs, so a later call wins, and it dereferences m_Holder.
	 */
	public void GetRealSurfaceSize(int realSurfaceWidth, int realSurfaceHeight) {
		m_RealWidth = realSurfaceWidth;
		m_RealHeight = realSurfaceHeight;

		m_Instance.venusEventHandler.post(new Runnable() {
			public void run() {
				m_Holder.setFixedSize(m_RealWidth, m_RealHeight);
				invalidate();
				WDPictureSizeChanged(m_VideoSurfaceWidth,m_VideoSurfaceHeight,m_VideoSurfaceX,m_VideoSurfaceY);
			}
		});
	}

	/**
	 * Reads the current surface frame into the shared static rect before taking its height.
	 */
	public int GetSurfaceViewHeight() {
		int surfaceViewHeight = 0;
		if (m_Holder != null) {
			rect = m_Holder.getSurfaceFrame();
		}

		if (rect != null) {
			surfaceViewHeight = rect.height();
		}
		return surfaceViewHeight;
	}

	/**
	 * Same lookup as GetSurfaceViewHeight, refreshing the same shared rect.
	 */
	public int GetSurfaceViewWidth() {
		int surfaceViewWidth = 0;
		if (m_Holder != null) {
			rect = m_Holder.getSurfaceFrame();
		}
		if (rect != null) {
			surfaceViewWidth = rect.width();
		}
		return surfaceViewWidth;
	}

	/**
	 * Fits the native surface's aspect ratio into the box and centres it: an 800x480 box at (0,0)
	 * with a 640x480 real size gives scales 1.25 and 1.0, so a 640x480 view at (80,0). Without a
	 * positive real size the box is used as given.
	 */
	public void WDPictureSizeChanged(int width, int height, int x, int y) {
		int fullScreenWidth = 0, fullScreenHeight = 0;
		int fullScreenX = 0, fullScreenY = 0;
		if (m_RealWidth > 0 && m_RealHeight > 0) {

			float scaleX = 1;
			float scaleY = 1;
			float scale = 1;
			scaleX = (float) width / (float) m_RealWidth;
			scaleY = (float) height / (float) m_RealHeight;
			scale = scaleX < scaleY ? scaleX : scaleY;
			fullScreenWidth = (new Float(m_RealWidth * scale)).intValue();
			fullScreenHeight = (new Float(scale * m_RealHeight)).intValue();

			fullScreenX = x;
			fullScreenY = y;
			if (fullScreenWidth < width) {
				fullScreenX = x + (width - fullScreenWidth) / 2;
			}
			if (fullScreenHeight < height) {
				fullScreenY = y + (height - fullScreenHeight) / 2;
			}
			Util.Trace("WDPictureSizeChanged====" + "fullScreenX:" + fullScreenX
					+ "," + "fullScreenY:" + fullScreenY);

			Util.Trace("WDPictureSizeChanged0====" + "width" + width + ","
					+ "height:" + height + "," + "fullScreenWidth:"
					+ fullScreenWidth + "," + "fullScreenHeight:"
					+ fullScreenHeight);

			setLayoutParams(new AbsoluteLayout.LayoutParams(fullScreenWidth,
					fullScreenHeight, fullScreenX, fullScreenY));
		} else {
			Util.Trace("WDPictureSizeChanged1====" + "width" + width + ","
					+ "height:" + height + "," + "realWidth:" + m_RealWidth
					+ "," + "realHeight:" + m_RealHeight + ","
					+ "fullScreenWidth:" + fullScreenWidth + ","
					+ "fullScreenHeight:" + fullScreenHeight);
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));

		}
	}

	/**
	 * Forwards a non-empty URL to SystemConnectionManager as event 0 under the key "route"; null
	 * or empty input does nothing.
	 */
	public void changeRoute(String strUrl) {
		if (strUrl == null || strUrl.length() == 0) {
			return;
		}

		Bundle data = new Bundle();
		data.putString("route", strUrl);

		SystemConnectionManager.getInstance().PostEvent(0, data);
	}

	/**
	 * Leaves full screen: restores the status bar the activity had, returns to portrait if
	 * auto-rotation is on, and resets venusView to the full render size at the origin before
	 * placing this view and recording the rectangle.
	 */
	public void changeWindow(int x, int y, int width, int height) {
		Util
				.Trace("Enum_CmdType_MP_Normal: width=" + width + ", height="
						+ height);
		
		
		m_InitWidth=width;
		m_InitHeight=height;
		m_InitX=x;
		m_InitY=y;
		

		
		
		m_VideoIsFull = false;
		m_Instance.setBarVisibility(m_Instance.mHaveStatusBar);
		if (m_BAutoRotateScreen == true) {
			VenusActivity.appActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		m_Instance.venusView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				m_Instance.javaGetRenderWidth(), m_Instance
						.javaGetRenderHeight(), 0, 0));

		if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			WDPictureSizeChanged(width, height, x, y);
		} else {
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		}

		m_VideoSurfaceX = x;
		m_VideoSurfaceY = y;
		m_VideoSurfaceWidth = width;
		m_VideoSurfaceHeight = height;

	}

	/**
	 * Paints a black frame of rawWidth by rawHeight, scaled by the same fit factor as update but
	 * unrotated and anchored at the frame's top-left. It writes the shared m_PictureW/H and zeroes
	 * m_PictureX/Y, which update keeps using until setPictureFixToHolder runs again.
	 */
	public void cleanSurface(int rawWidth, int rawHeight) {
		if (m_Holder == null || m_Holder.getSurfaceFrame() == null) {
			return;
		}
		Rect rectDest = m_Holder.getSurfaceFrame();

		Util.Trace("rectDest===cleanSurface==" + "rectDest.left="
				+ rectDest.left);
		Matrix matrix = new Matrix();
		int rectWidth = rectDest.right - rectDest.left;
		int rectHeight = rectDest.bottom - rectDest.top;
		float scaleX = 0;
		float scaleY = 0;
		float scale = 0;

		// With a zero side this float division yields infinity or NaN rather than throwing, and
		// the method returns before drawing.
		scaleX = (float) rectWidth / rawWidth;
		scaleY = (float) rectHeight / rawHeight;

		scale = scaleX < scaleY ? scaleX : scaleY;

		m_PictureW = (new Float(rawWidth * scale)).intValue();
		m_PictureH = (new Float(rawHeight * scale)).intValue();

		m_PictureX = 0;
		m_PictureY = 0;

		matrix.postScale(scale, scale);
		// The blank frame has the raw frame size; the stored window size is kept for restMediaRect.
		if (rawWidth == 0 || rawHeight == 0) {
			return;
		}
		int mColor = 0;
		int[] panels = new int[rawWidth * rawHeight];
		for (int i = 0; i < panels.length; i++) {
			panels[i] = mColor;
		}

		Bitmap bitmap = Bitmap.createBitmap(rawWidth, rawHeight,
				Bitmap.Config.RGB_565);
		bitmap.setPixels(panels, 0, rawWidth, 0, 0, rawWidth,
				rawHeight);
		synchronized (surfaceLock) {
			Canvas canvas = null;
			if (m_Instance.mSurface != null) {
				if (rectDest != null) {
					try {
						canvas = m_Instance.mSurface.lockCanvas(rectDest);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (canvas != null) {
						canvas.concat(matrix);
						canvas.drawBitmap(bitmap, m_PictureX, m_PictureY,
								m_Paint);
						m_Instance.mSurface.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	/**
	 * Hides the bars, requests landscape if auto-rotation is on, and sizes the view to the render
	 * area; WD and system types letterbox the native size into it. The recorded rectangle becomes
	 * the full render area at the origin.
	 */
	public void fullScreen() {
		Util.Trace("fullScreen");
		m_Instance.setBarVisibility(false);
		m_VideoIsFull = true;

		if (m_BAutoRotateScreen == true) {
			VenusActivity.appActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			WDPictureSizeChanged(m_Instance.javaGetRenderWidth(),
				m_Instance.javaGetRenderHeight(), 0, 0);
		} else {
			setLayoutParams(new AbsoluteLayout.LayoutParams(m_Instance
					.javaGetSurfaceViewWidth(), m_Instance
					.javaGetRenderHeight(), 0, 0));
		}

		m_VideoSurfaceX = 0;
		m_VideoSurfaceY = 0;
		m_VideoSurfaceWidth = m_Instance.javaGetRenderWidth();
		m_VideoSurfaceHeight = m_Instance.javaGetRenderHeight();

	}

	/**
	 * True once a surface callback has stored a holder; surfaceDestroyed clears only the
	 * activity's Surface, so it stays true afterwards.
	 */
	public boolean isSurfaceViewReady() {
		return m_Holder != null;
	}

	/**
	 * For the window commands attr1/attr2 are width and height and attr3/attr4 are x and y;
	 * SetHandle, SetInfo, AudioTrack and SetAutoRotateScreen read attr1 onward as their own
	 * values. Unknown codes are ignored, and 0 is returned every time.
	 */
	public int mediaControl(int cmdType, String url, int attr1, int attr2,
			int attr3, int attr4) {
		Util.Trace(cmdType + "  " + url + " " + attr1 + " " + attr2 + " "
				+ attr3 + " " + attr4);
		switch (cmdType) {
		case Enum_CmdType_MP_Create:
			create(attr3, attr4, attr1, attr2);
			break;
		case Enum_CmdType_MP_SetHandle:
			setTMPCHandle(attr1);
			break;
		case Enum_CmdType_MP_SetInfo:
			setVideoRewSize(attr1, attr2);
			break;
		case Enum_CmdType_MP_Normal:
			changeWindow(attr3, attr4, attr1, attr2);
			break;
		case Enum_CmdType_MP_FullScreen:
			fullScreen();
			break;
		case Enum_CmdType_MP_AudioTrack:
			creatAudioTrack(attr1, attr2, attr3);
			break;
		case Enum_CmdType_MP_Stop:
			stop();
			break;
		case Enum_CmdType_MP_Visble:
			Util.Trace("Enum_CmdType_MP_Visble: width=" + attr1 + ", height="
					+ attr2);
			setVisibility(true);
			break;
		case Enum_CmdType_MP_Hidden:
			setVisibility(false);
			break;
		case Enum_CmdType_MP_UrlRoute:
			changeRoute(url);
			break;
		case Enum_CmdType_MP_MoveWindow:
			// MoveWindow takes the same path as Normal.
			changeWindow(attr3, attr4,
					attr1, attr2);
			break;
		case Enum_CmdType_MP_SetAutoRotateScreen:
			setAutoRotateScreen(attr1);
			break;
		}
		return 0;
	}
	/**
	 * Size handed to sendMoveWindowMessage; the posted runnable reads width and height from here
	 * when it runs, so a later call overwrites them.
	 */
	public int gWidth = 0;
	public int gHeight = 0;
	public int gleft = 0;
	public int gtop = 0;
	
	
	/**
	 * Reapplies the last recorded window rectangle, letterboxed for the WD type.
	 */
	public void restMediaRect(){
		if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			WDPictureSizeChanged(m_VideoSurfaceWidth,m_VideoSurfaceHeight,m_VideoSurfaceX,m_VideoSurfaceY);
		} else {
			setLayoutParams(new AbsoluteLayout.LayoutParams(m_VideoSurfaceWidth,m_VideoSurfaceHeight,m_VideoSurfaceX,m_VideoSurfaceY));
		}
	}
	
	/**
	 * Sets the holder's fixed size on the activity's event handler and then invalidates the
	 * activity's static videoview, not necessarily this view.
	 */
	public void sendMoveWindowMessage(int x, int y, int width, int height){
		gWidth = width;
		gHeight = height;	
		gleft = x;
		gtop = y;
		
		
		
		m_Instance.venusEventHandler.post(new Runnable() {
			public void run() {
				m_Holder.setFixedSize(gWidth, gHeight);
			
				VenusActivity.videoview.invalidate();
			}
	    });
	}

	/**
	 * Only 0 and 1 change the flag; any other value leaves it as it was.
	 */
	public void setAutoRotateScreen(int attr1) {
		if (attr1 == 0) {
			m_BAutoRotateScreen = false;
		} else if (attr1 == 1) {
			m_BAutoRotateScreen = true;
		}
	}

	/**
	 * Unlike GetRealSurfaceSize, only stores the size; it takes effect on the next
	 * WDPictureSizeChanged.
	 */
	public void setRealSize(int realWidth, int realHeight) {
		m_RealWidth = realWidth;
		m_RealHeight = realHeight;
	}

	/**
	 * Handle passed to tmpcGetPlayerState on every frame step.
	 */
	public void setTMPCHandle(int tmpcHandle) {
		m_g_player_handle = tmpcHandle;
	}

	/**
	 * The frame-drawing types apply the size in their next update; the TMPC public-surface type
	 * resizes the holder right away.
	 */
	public void setVideoRewSize(int width, int height) {
		m_VideoRawWidth = width;
		m_VideoRawHeight = height;
		Util.Trace("Enum_CmdType_MP_SetInfo: [" + m_VideoRawWidth + ", "
				+ m_VideoRawHeight + "]");
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			rawPictureSizeChanged2(m_VideoRawWidth, m_VideoRawHeight);
		}

	}

	/**
	 * Showing restarts the frame loop for TMPC, PE and both public-surface types, even after stop;
	 * hiding blanks the surface for TMPC and PE first but leaves the loop enabled.
	 */
	public void setVisibility(boolean bVisiable) {
		if (bVisiable == true) {
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER
					|| MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER
					|| MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface
					|| MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
				m_State = PLAYER_PLAYING;
				m_RedrawHandler.enable(true);
				Message msg = m_RedrawHandler.obtainMessage(11);
				m_RedrawHandler.sendMessageDelayed(msg, 0);
			}
			setVisibility(View.VISIBLE);
		} else {

  			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER) {
				cleanSurface(m_RawWidth, m_RawHeight);
			}
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Disabling the handler makes the next frame step paint black and stop rescheduling;
	 * cleanSurface also blanks at once for PE, TMPC and WD.
	 */
	public void stop() {
		m_Instance.setBarVisibility(m_Instance.mHaveStatusBar);
		m_VideoIsFull = false;
		if (m_BAutoRotateScreen == true) {
			VenusActivity.appActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (m_RedrawHandler != null) {
			m_RedrawHandler.enable(false);
		}
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER
				|| MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			cleanSurface(m_RawWidth, m_RawHeight);
		}

		setVisibility(View.INVISIBLE);
	}

	/**
	 * Stores the new holder and its Surface, then per type: TMPC public surface refreshes the
	 * holder size and tells native code; TMPC and PE recompute the transform and request RGB_565;
	 * the overlay type records the frame as the window rectangle; WD and the system player hand
	 * the Surface on.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Util.Trace("===surfaceChanged===Start===");
		Util.Trace("*** changed rawWidth: " + m_RawWidth + " rawHeight: " + m_RawHeight);

		m_Holder = holder;
		m_Instance.mSurface = m_Holder.getSurface();

		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			update2();
			m_Instance.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER
				|| MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
			// The surface frame is read again here, so the fit follows the new surface size; with
			// no raw size yet it only traces.
			setPictureFixToHolder(m_RawWidth, m_RawHeight, m_Holder);

			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Holder
					.setFormat(PixelFormat.RGB_565);
		} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY) {
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			m_Holder.setFormat(PixelFormat.TRANSLUCENT);
			Rect rectDest = m_Holder.getSurfaceFrame();
			m_VideoSurfaceX = rectDest.left;
			m_VideoSurfaceY = rectDest.top;
			m_VideoSurfaceWidth = rectDest.right - rectDest.left;
			m_VideoSurfaceHeight = rectDest.bottom - rectDest.top;
			m_Instance.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Instance.mSurface = m_Holder.getSurface();
			m_Instance.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			SysPlayerObserver.getInstance(m_Instance).UpdateSurface();
		}

	}

	/**
	 * Stores the first holder and applies the same per-type setup as surfaceChanged; the TMPC
	 * public-surface type sizes the holder to the raw frame before handing the Surface to native
	 * code.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Util.Trace("===surfaceCreated===Start===");
		Util.Trace("*** created rawWidth: " + m_RawWidth + " rawHeight: " + m_RawHeight);
		Util.Trace("===surfaceCreated===MEDIA_PLAYER_TYPE =" + MEDIA_PLAYER_TYPE);
		m_Holder = holder;

		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			m_Holder.setFixedSize(m_RawWidth, m_RawHeight);
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Instance.mSurface = m_Holder.getSurface();
			m_Instance.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER
				|| MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {

			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Holder
					.setFormat(PixelFormat.RGB_565);
			m_Instance.mSurface = m_Holder.getSurface();

			setPictureFixToHolder(m_RawWidth, m_RawHeight, m_Holder);

		} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY) {

			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			m_Holder.setFormat(PixelFormat.TRANSLUCENT);
			m_Instance.mSurface = m_Holder.getSurface();

			setPictureFixToHolder(m_RawWidth, m_RawHeight, m_Holder);
			m_Instance.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Instance.mSurface = m_Holder.getSurface();
			m_Instance.nativeupdatesurface();
		}
		if (MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			Util.Trace("playerPlay");
			m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			SysPlayerObserver.getInstance(m_Instance).UpdateSurface();
		}

	}

	/**
	 * Clearing the activity's Surface makes update and cleanSurface skip drawing; both
	 * public-surface types then tell native code.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		Util.Trace("====>surfaceDestroyed");
		this.m_Instance.mSurface = null;
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			m_Instance.nativeupdatesurface();
		}
	}

	/**
	 * Runs the frame loop on the given looper: each message runs one step for the current type,
	 * and that step calls sleep to queue the next while HandlerRun is set.
	 */
	class RefreshHandler extends Handler {
		// 间隔时间

		public static final int SLEEP_TIME = 5;
		private boolean HandlerRun = false;

		/**
		 * Raises the main thread's priority when the view's type is PE at the moment the handler
		 * is built.
		 */
		public RefreshHandler(MediaView vi, Looper looper) {
			super(looper);
			if (vi.MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
				Thread mInstanceT = Looper.getMainLooper().getThread();
				mInstanceT.setPriority(Thread.MAX_PRIORITY);
			}
		}

		public void enable(boolean bFlag) {
			HandlerRun = bFlag;
		}

		/**
		 * Redraws the video frame for the active player type.
		 */
		public void handleMessage(Message msg) {

			// The message code is not checked, so both the start message 11 and the queued 0 run
			// one step; other types do nothing and the loop ends.
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER
					|| MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
				update();
			} else if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
				update2();
			}

		}

		public boolean isRun() {
			return HandlerRun;
		}

		public void sleep(long delayMillis) {
	   		// Removing pending message 0 first keeps at most one queued step of that code.
	   		this.removeMessages(0);
			Message msg = obtainMessage(0);
			sendMessageDelayed(msg, delayMillis);
		}
	};
}
