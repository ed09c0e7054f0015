/*
 * Builds the list of bitmaps that a CircleImageView draws as one grouped picture. A
 * LoadBitmapsRunnable goes through its image sources in order: URL, in-memory bitmap, resource or
 * file. Each bitmap it gets replaces the placeholder in the same slot. It then caches the list in
 * the adapter under keyPrefix + keySuffix and posts a UI task that hands the list to the view,
 * redraws it and calls the optional listener.
 */
package com.example.circleimagelist.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.ArrayList;

import com.example.circleimagelist.bean.BitmapSources;
import com.example.circleimagelist.utils.Utils;
import com.example.circleimagelist.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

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
        /**
         * Called from the UI-thread task only after the view has received its new bitmaps and been
         * invalidated.
         */
        public void onImageLoaded();
    }

    private static volatile CircleStringAdapter instance = null;

    /**
     * Each value is a whole bitmap list, stored by LoadBitmapsRunnable under keyPrefix +
     * keySuffix.
     */
    LruCache<String, ArrayList<Bitmap>> bitmapCache;

    ImageLoaderListener listener;
    
    /**
     * A null bitmap leaves the slot untouched, so a failed load keeps the placeholder. An
     * out-of-range index throws in remove before the list changes, and the exception is swallowed.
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

    /**
     * An entry's weight is the sum of its bitmaps' byte counts. For example, two 100x100 ARGB_8888
     * bitmaps weigh 2 * 40,000 = 80,000 bytes, and an empty list weighs 0.
     */
    static class BitmapBytesCache extends LruCache<String, ArrayList<Bitmap>> {
        @Override
        protected int sizeOf(String key, ArrayList<Bitmap> value) {
            return getBitmapsSize(key, value);
        }

        protected int getBitmapsSize(String key, ArrayList<Bitmap> bitmaps){
            int count = 0;
            for (Bitmap bitmap : bitmaps) {
                count = bitmap.getByteCount() + count;
            }
            return count;
        }

        protected BitmapBytesCache() {
            // The budget is in bytes, as sizeOf counts them: an eighth of the largest heap.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }
    }

    /**
     * Weighs and budgets entries exactly as BitmapBytesCache does; on a 64 MB heap the budget is 8
     * MB.
     */
    static class BitmapListCache extends LruCache<String, ArrayList<Bitmap>> {
        @Override
        protected int sizeOf(String key, ArrayList<Bitmap> value) {
            return getBitmapsSize(key, value);
        }

        protected int getBitmapsSize(String key, ArrayList<Bitmap> bitmaps){
            int count = 0;
            for (Bitmap bitmap : bitmaps) {
                count = bitmap.getByteCount() + count;
            }
            return count;
        }

        protected BitmapListCache() {
            // The budget is in bytes, as sizeOf counts them: an eighth of the largest heap.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }
    }

    /**
     * sources and bitmaps are parallel lists: the source at index i fills slot i of bitmaps, for
     * the first count indices.
     */
    static class LoadBitmapsRunnable implements Runnable {
        ArrayList sources;
        ArrayList bitmaps;
        String keyPrefix;
        String keySuffix;
        CircleImageView imageView;
        int count;
        CircleStringAdapter adapter;

        @Override
        public void run() {
            // With an empty bitmaps list nothing is loaded, cached or posted, and the listener is
            // not called.
            if (bitmaps.size() > 0) {
                Bitmap bitmap_demo = (Bitmap)bitmaps.get(0);

                // Target size comes from the first bitmap: a 300x300 first bitmap gives 150x150
                // with fewer than four bitmaps, and 100x100 (ratio 3) with four or more.
                int ratio = 2;
                if (bitmaps.size() >= 4) {
                    ratio = 3;
                }

                ImageSize dst = new ImageSize(bitmap_demo.getWidth() / ratio, bitmap_demo.getHeight() / ratio);

                // count must not exceed sources.size(), since sources.get throws outside it. An
                // index past the end of bitmaps is absorbed by replaceBitmap.
                for (int index_bitmap = 0; index_bitmap < count; index_bitmap++) {
                    BitmapSources source = (BitmapSources)sources.get(index_bitmap);
                    // A source that matches none of the four kinds leaves its slot unchanged.
                    if (source.isUrl()) {
                        Bitmap bitmap_tmp = ImageLoader.getInstance().loadImageSync(source.getUrl(), dst);
                        adapter.replaceBitmap(index_bitmap, bitmap_tmp, bitmaps);
                    }
                    else
                        if (source.isBitmap()) {
                            adapter.replaceBitmap(index_bitmap, source.getBitmap(), bitmaps);
                        }
                        else
                            if (source.isResource()) {
                                Bitmap bitmap_tmp = BitmapFactory.decodeResource(adapter.activity.getResources(), source.getResourceId());
                                adapter.replaceBitmap(index_bitmap, bitmap_tmp, bitmaps);
                            }
                            else
                                if (source.isFile()) {
                                    Bitmap bitmap_tmp = null;
                                    try {
                                        // A missing file leaves bitmap_tmp null, so the
                                        // placeholder stays in that slot.
                                        if(new File(source.getFilePath()).exists()){
                                        bitmap_tmp = BitmapFactory.decodeFile(source.getFilePath());
                                        }else{
                                            bitmap_tmp = null;
                                        }
                                    } catch (Exception e) {

                                    }
                                    adapter.replaceBitmap(index_bitmap, bitmap_tmp, bitmaps);
                                }
                }
                // The list is cached before the UI update, so the cache and the view end up
                // holding the same list object.
                adapter.bitmapCache.put(keyPrefix + keySuffix, bitmaps);
                Utils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        imageView.setImageBitmaps(bitmaps);
                        imageView.invalidate();
                        if (adapter.listener != null) {
                            adapter.listener.onImageLoaded();
                        }
                    }
                }, 0, LoadBitmapsRunnable.this.adapter.activity);
            }
        }
    }
}
