/*
 * Draws the current progress as a white percentage label centred over a ProgressBar: setProgress
 * recomputes the label, and onDraw paints it on top of the bar.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
    Paint paint;
    String text;

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public MyProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getTextBounds returns bounds relative to the baseline origin, so subtracting their
        // centre places the text's centre at the view's centre. Example: a 400×60 view with bounds
        // left 2, right 82, top -32, bottom 0 draws at x = 200 - 42 = 158, y = 30 + 16 = 46.
        Rect rect = new Rect();
        paint.getTextBounds(this.text, 0, this.text.length(), rect);
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // Paint text size is in raw pixels, not scaled for screen density.
        paint.setTextSize(45);
    }

    // 设置文字内容
    private void setText(int progress) {
        // Integer percentage of getMax, truncated. Example: progress 37 with max 200 gives 3700 /
        // 200 = 18, shown as "18%".
        int i = (progress * 100) / this.getMax();
        this.text = String.valueOf(i) + "%";
    }
}
