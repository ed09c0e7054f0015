/*
 * A Glide transformation that turns any bitmap into a circular image. The shorter side sets the
 * diameter, and a centered square is cut from the source. That square is painted through a clamped
 * shader as an anti-aliased circle onto a bitmap taken from Glide's pool when one is available.
 * The requested output width and height are ignored.
 */
package com.calnolor.jttxl.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCircleTransform extends BitmapTransformation {


    public GlideCircleTransform(Context context) {
        super(context);
    }
    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return createCircleBitmap(pool, toTransform);
    }
    /**
     * Returning the class name gives every instance the same cache key.
     */
    @Override public String getId() {
        return getClass().getName();
    }
    private static Bitmap createCircleBitmap(BitmapPool mBitmapPool, Bitmap source){
        if (source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());


        // Example: a 200 by 100 source gives size 100, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);

        // The pool can hand back null, in which case a fresh bitmap of the same size and config is
        // made.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        //创建了与上述代码正方形图像差不多区域的BitmapShader对象。
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        //画圆形
        canvas.drawCircle(r, r, r, paint);


        return result;

    }


}
