package com.calnolor.jttxl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that reports its measured size (the image loader decodes thumbnails to that size). */
public class MyImageView extends ImageView {

    public interface OnMeasureListener {
        void onSizeMeasured(int width, int height);
    }

    private OnMeasureListener onMeasureListener;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.onMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureListener != null) {
            // Runs after super has set the size, on every measure pass, so it may report the same
            // size more than once.
            onMeasureListener.onSizeMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
