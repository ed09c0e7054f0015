package com.calnolor.jttxl.ui.im.webview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * 可双指缩放、拖动的图片（交给 PhotoView）；翻页后 reset 回到原始大小
 */
public class GestureImageView extends PhotoView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without a drawable there is nothing to scale, so the call is skipped.
     */
    public void reset() {
        if (getDrawable() != null) {
            setScale(getMinimumScale());
        }
    }

    /** 放大后左右拖动图片，不翻页 */
    boolean isZoomed() {
        // Zoomed means above the minimum scale. While zoomed, MyViewPager stops intercepting.
        return getDrawable() != null && getScale() > getMinimumScale();
    }
}
