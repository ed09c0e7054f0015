/*
 * An ImageView that shows a brightened copy of its image while it is pressed, and puts the image
 * back on release or cancel. setImageDrawable and setImageResource record the image as the
 * original and drop any cached copy. The touch listener calls showBrightened on ACTION_DOWN and
 * restoreOriginal on ACTION_UP or ACTION_CANCEL. The copy is made by drawing the original into a
 * bitmap, then adding 30 to each red, green and blue value, capped at 255, while alpha is kept.
 */
package com.calnolor.jttxl.ui.address.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 自定义imageview,处理点击或者选中后，图片变亮的效果
 */
public class CustomImageView extends ImageView {
    /**
     * The image given last through setImageDrawable or setImageResource; restoreOriginal shows it
     * again.
     */
    private Drawable originalDrawable;
    /**
     * Cached brightened copy; it stays null until a press builds it, and also when no size can be
     * found for the image.
     */
    private Drawable brightenedDrawable;
    public CustomImageView(Context context) {
        super(context);
        // Each constructor installs the touch listener, so the effect works whether the view is
        // inflated or built in code.
        setupTouchListener();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouchListener();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        originalDrawable = drawable;
        brightenedDrawable = null;
        // Goes through the private helper, so swapping between the two drawables never resets the
        // fields set here.
        setSuperImageDrawable(originalDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The drawable that super loaded from the resource is read back, so it can be restored
        // after a press.
        originalDrawable = getDrawable();
        brightenedDrawable = null;
    }

    /**
     * Lets restoreOriginal and showBrightened change the shown drawable without passing through
     * the override above.
     */
    private void setSuperImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void restoreOriginal() {
        setSuperImageDrawable(originalDrawable);
    }

    public void showBrightened() {
        // The brightened copy is built on the first press after an image is set, and reused after that.
        createBrightenedDrawable();

        // If no copy could be built (no image, or no usable size), the current image stays as it
        // is.
        if (brightenedDrawable != null) {
            setSuperImageDrawable(brightenedDrawable);
        }
    }

    private void setupTouchListener() {
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showBrightened();
                        break;
                    case MotionEvent.ACTION_UP:
                        restoreOriginal();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        restoreOriginal();
                        break;
                }
                // Touches are consumed only when this view has no click or long-click handling of
                // its own; otherwise that handling also gets the event.
                return !view.isClickable() && !view.isLongClickable();
            }
        });
    }

    private void createBrightenedDrawable() {
        // The cached copy is cleared by setImageDrawable and setImageResource, so a press always
        // shows the current image brightened.
        if (brightenedDrawable==null && originalDrawable!=null) {
            int width = originalDrawable.getIntrinsicWidth();
            int height = originalDrawable.getIntrinsicHeight();
            // Drawables with no intrinsic size report 0 or less and fall back to the view's size;
            // before layout that size is also 0, so the method returns early and builds nothing.
            if (width <= 0) width = getWidth();
            if (height <= 0) height = getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }


            // Non-opaque drawables need ARGB_8888 to keep transparency; opaque ones can use the
            // smaller RGB_565.
            Bitmap.Config config = originalDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap originalBitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(originalBitmap);
            originalDrawable.setBounds(0, 0, width, height);
            originalDrawable.draw(canvas);

            // Example: a pixel of (200, 240, 10) becomes (230, 255, 40), because green is capped
            // at 255; alpha is unchanged.
            final int addBright = 30;

            // One int per pixel in row order, so index = y * width + x, the layout
            // createBitmap(int[], width, height, config) reads.
            int[] mapColors = new int[width*height];
            int rgbIndex = 0;
            int alpha = 0;
            int r, g, b;


            for(int y=0; y<height; y++) {
                for(int x=0; x<width; x++) {
                    int color = originalBitmap.getPixel(x, y);

                    r = Color.red(color) + addBright;
                    g = Color.green(color) + addBright;
                    b = Color.blue(color) + addBright;
                    alpha = Color.alpha(color);

                    if(r > 255) r = 255;
                    if(g > 255) g = 255;
                    if(b > 255) b = 255;

                    mapColors[rgbIndex] = Color.argb(alpha, r, g, b);
                    rgbIndex++;
                }
            }

            // Always ARGB_8888, so the alpha copied from each pixel is kept.
            Bitmap brightenedBitmap = Bitmap.createBitmap(mapColors, width, height, Bitmap.Config.ARGB_8888);
            brightenedDrawable = new BitmapDrawable(getResources(), brightenedBitmap);
        }
    }
}
