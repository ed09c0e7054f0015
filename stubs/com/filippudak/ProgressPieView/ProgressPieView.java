package com.filippudak.ProgressPieView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ProgressPieView library (com.filippudak.ProgressPieView), which no registry
 * serves: draws the progress as a pie with the percentage as text, and tells its listener about
 * progress and completion.
 */
public class ProgressPieView extends View {

    public interface OnProgressListener {
        void onProgressChanged(int progress, int max);

        void onProgressCompleted();
    }

    private int progress = 0;
    private int max = 100;
    private boolean showText = true;
    private boolean showImage = false;
    private OnProgressListener listener;
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        piePaint.setColor(Color.parseColor("#8833B5E5"));
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        if (listener != null) {
            listener.onProgressChanged(this.progress, max);
            if (this.progress >= max) {
                listener.onProgressCompleted();
            }
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isTextShowing() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public boolean isImageShowing() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = strokePaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        oval.set(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(oval, -90, 360f * progress / max, true, piePaint);
        canvas.drawOval(oval, strokePaint);
        if (showText) {
            float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(progress * 100 / max + "%", oval.centerX(), y, textPaint);
        }
    }
}
