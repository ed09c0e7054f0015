package com.calnolor.jttxl.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/** Tab strip that shows its left/right shade images while more tabs lie beyond that edge. */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollPosition);
    }

    private View content;
    private ImageView leftShade;
    private ImageView rightShade;
    private RelativeLayout column;
    private int screenWidth;
    private Activity activity;
    private OnScrollChangedListener onScrollChangedListener;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
                         ImageView rightShade, RelativeLayout column) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        this.column = column;
        // Applied at once; content that is not measured yet has width 0, so both shades stay
        // hidden until the next scroll.
        updateShades(getScrollX());
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l);
        }
    }

    private void updateShades(int scrollX) {
        if (content == null || leftShade == null || rightShade == null) {
            return;
        }
        int contentWidth = content.getMeasuredWidth();
        // The content fits within screenWidth, so there is nothing to scroll and no shade is
        // shown.
        if (contentWidth <= screenWidth) {
            leftShade.setVisibility(View.GONE);
            rightShade.setVisibility(View.GONE);
            return;
        }
        // The left shade shows once scrolled off the start; the right one while scrollX +
        // screenWidth ends before the content does. E.g. content 1000, screen 720: at scrollX 280
        // the right shade hides.
        leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        rightShade.setVisibility(scrollX + screenWidth < contentWidth ? View.VISIBLE : View.GONE);
    }
}
