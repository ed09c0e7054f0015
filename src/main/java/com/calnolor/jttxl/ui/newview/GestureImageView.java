package com.calnolor.jttxl.ui.newview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 可缩放、拖动的图片（即 ui.im.webview 的 GestureImageView），另供本包的动画线程（Animator）逐帧重绘：
 * redraw 请求重绘，waitForDraw 等到这一帧画完。
 */
public class GestureImageView extends com.calnolor.jttxl.ui.im.webview.GestureImageView {

	private final Object drawLock = new Object();
	private boolean drawn;

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 请求重绘（可在非界面线程调用）
	 */
	public void redraw() {
		synchronized (drawLock) {
			// Cleared before postInvalidate, so waitForDraw reports true only once a draw has run
			// after this call.
			drawn = false;
		}
		postInvalidate();
	}

	/**
	 * 等待最近一次 redraw 画完，最多等 timeout 毫秒
	 *
	 * @return 是否已画完
	 */
	public boolean waitForDraw(long timeout) throws InterruptedException {
		synchronized (drawLock) {
			if (!drawn) {
				// Waits once, not in a loop. After a timeout or spurious wakeup it returns the
				// current flag, and a timeout of 0 waits with no limit.
				drawLock.wait(timeout);
			}
			return drawn;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (drawLock) {
			drawn = true;
			drawLock.notifyAll();
		}
	}
}
