/*
 * Universal Image Loader displayer that wraps each loaded bitmap in a CircleDrawable with the
 * configured border width and sets it on the wrapped ImageView.
 */
package com.calnolor.jttxl.view;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 显示圆形的图片
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
    /**
     * Pixels subtracted from the circle radius by CircleDrawable; the no-argument constructor uses
     * 0.
     */
    protected final int borderWidth;

    public CircleBitmapDisplayer() {
        this(0);
    }

    public CircleBitmapDisplayer( int borderWidth ){
        this.borderWidth = borderWidth;
    }

    @Override
    public void display( Bitmap bitmap, ImageAware ia, LoadedFrom ef ){
        // Only ImageViewAware targets are accepted; any other ImageAware fails before anything is
        // drawn.
        if( !( ia instanceof ImageViewAware ) )
        {
            throw new IllegalArgumentException( "ImageAware should wrap ImageView. ImageViewAware is expected." );
        }
        // A null bitmap leaves the view as it is.
        if( bitmap != null )
        {
            ia.setImageDrawable( new CircleDrawable( bitmap, borderWidth ) );
        }
    }
}
