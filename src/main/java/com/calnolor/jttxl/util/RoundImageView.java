/*
 * Draws an ImageView's normal content clipped to a rounded rectangle. onLayout keeps bounds equal
 * to the view's size. draw first paints an opaque rounded-rectangle mask into an offscreen layer.
 * It then renders the image into a second layer whose paint uses SRC_IN, so only pixels over the
 * mask survive when that layer is composited. The corner radius starts at 6 dp, converted to
 * pixels once in init, and setRectAdius can replace it.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    private final RectF bounds = new RectF();
    /**
     * Corner radius in pixels once init has run; for example, 6 at a density of 2.0 becomes 12.
     */
    private float radius = 6.0F;
    private final Paint xferPaint = new Paint();
    private final Paint maskPaint = new Paint();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF); // no transparency to determine the mask
        // convert dp to px, apparently rx/ry must be in px
        this.radius *= getResources().getDisplayMetrics().density;
    }

    /**
     * Stores the value as given, with no density scaling, and invalidates so the next draw uses
     * it.
     */
    public void setRectAdius(float rectAdius){
        this.radius = rectAdius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,  left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();

        bounds.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, maskPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        canvas.saveLayer(bounds, xferPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }
}
