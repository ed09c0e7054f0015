package com.example.circleimagelist.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.ArrayList;

/**
 * 这个 Adapter 用于显示圆角群样式。
 * 
 * 
 */
public class CircleStringAdapter extends CircleBaseAdapter {
    /**
     * 供外部使用的接口，在图片加载完成后回调。 
     * 
     */
    public interface ImageLoaderListener {
        public void onImageLoaded();
    }

    /**
     * This is volatile so that a reference written on one thread is seen on others.
     */
    private static volatile CircleStringAdapter instance = null;

    /**
     * The cache maps a key string to the list of bitmaps drawn in one circle image.
     */
    LruCache<String, ArrayList<Bitmap>> bitmapCache;

    ImageLoaderListener listener;
    
    /**
     * A null bitmap keeps the existing placeholder at index. For an out-of-range index, remove
     * throws before add runs, so the exception is swallowed and the list is left unchanged.
     */
    final void replaceBitmap(int index, Bitmap bitmap, ArrayList<Bitmap> bitmaps) {
        if (bitmap != null) {
            try {
                bitmaps.remove(index);
                bitmaps.add(index, bitmap);
            } catch (Exception e) {
            }
        }
    }
    
    public void setOnImageloaderListener( ImageLoaderListener listener) {
       this.listener = listener;
    }

    protected CircleStringAdapter() {
    }
}
