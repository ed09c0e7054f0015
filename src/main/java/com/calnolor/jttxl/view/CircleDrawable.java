/*
 * Paints a bitmap through a clamped BitmapShader as a circle centred in the drawable's bounds.
 * Each bounds change rescales the shader and recomputes the radius, so both follow the size the
 * view gives the drawable.
 */
package com.calnolor.jttxl.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 将位图绘制为圆形，并按边框宽度缩小半径
 */
public class CircleDrawable extends Drawable {
    protected final int borderWidth;
    protected final BitmapShader shader;
    protected float radius;
    protected final Paint paint;
    protected Bitmap bitmap;

    public CircleDrawable(Bitmap bitmap, int borderWidth) {
        this.borderWidth = borderWidth;
        this.bitmap = bitmap;
        // CLAMP stretches the edge pixels wherever the scaled bitmap falls short of the circle.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
        updateRadius();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, radius, paint);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha( alpha );
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void updateShaderMatrix(){
        final Rect bounds = getBounds();
        if( bounds != null ){
            final Matrix m = new Matrix();
            float scale;
            float scaleX = bounds.width() / (float)bitmap.getWidth();
            float scaleY = bounds.height() / (float)bitmap.getHeight();
            // The larger scale makes the bitmap cover both sides. For example, 100x100 bounds and
            // a 200x50 bitmap give scaleX 0.5 and scaleY 2, so scale 2 yields 400x100. With no
            // translation, the image stays anchored at its top-left and the excess is cut from the
            // right or bottom.
            scale = scaleX > scaleY ? scaleX : scaleY;
            m.postScale(scale, scale);
            shader.setLocalMatrix(m);
        }
    }

    public void updateRadius(){
        final Rect bounds = getBounds();
        // For example, 100x80 bounds with borderWidth 4 give min(46, 36) = 36.
        radius = Math.min(bounds.width() / 2f - borderWidth, bounds.height() / 2f - borderWidth);
    }
}
