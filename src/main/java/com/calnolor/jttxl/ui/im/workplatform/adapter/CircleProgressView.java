package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形上传进度：灰色圆环上画出 0~100 的蓝色进度弧，中间显示百分比
 */
public class CircleProgressView extends View {

    private int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Width is in dp, so 3 at density 2.0 is 6 px.
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(0xFF3F7FBF);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 进度 0~100 */
    public void setProgress(Integer progress) {
        // null counts as 0, and values are clamped: 150 becomes 100 and -5 becomes 0.
        int value = progress == null ? 0 : progress;
        this.progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Inset by the stroke width so the ring is not clipped. Uses the shorter side so it stays
        // a circle, anchored at the top left.
        oval.set(stroke, stroke, size - stroke, size - stroke);
        canvas.drawOval(oval, ringPaint);
        // Starts at -90°, which is 12 o'clock, and sweeps clockwise. Progress 25 gives a 90° arc.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
        // ascent is negative, so this moves the baseline down to centre the text vertically.
        float y = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", size / 2, y, textPaint);
    }
}
