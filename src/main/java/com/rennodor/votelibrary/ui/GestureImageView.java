package com.rennodor.votelibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 可双指缩放、拖动的图片：与宿主应用图片浏览的GestureImageView相同（交给PhotoView），
 * 另有Animator逐帧重绘用的redraw/waitForDraw
 */
public class GestureImageView extends com.calnolor.jttxl.ui.im.webview.GestureImageView {

    private final Object drawLock = new Object();
    /**
     * Set by onDraw and cleared by each waitForDraw, so a draw that happens before the wait starts
     * is not lost.
     */
    private boolean drawn = false;

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 请求重绘（可在任意线程调用）
     */
    public void redraw() {
        postInvalidate();
    }

    /**
     * 等待下一次绘制，最多timeout毫秒；画过返回true
     */
    public boolean waitForDraw(long timeout) throws InterruptedException {
        // onDraw runs on the UI thread, so waiting there blocks the draw and returns false after
        // timeout; timeout 0 waits without limit.
        synchronized (drawLock) {
            if (!drawn) {
                drawLock.wait(timeout);
            }
            boolean result = drawn;
            drawn = false;
            return result;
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
