/*
 * Loads local image files as down-sampled bitmaps on one background thread and keeps them in an
 * in-memory LRU cache keyed by path. On a cache hit, loadImage returns the bitmap at once. On a
 * miss, it returns null, decodes on the executor, delivers the bitmap to the callback through a
 * Handler and then caches it. decodeSampledBitmap reads the image bounds first, so
 * calculateInSampleSize can pick a sample factor from the requested size.
 */
package com.calnolor.jttxl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader {

    /**
     * Both the capacity and the entry sizes are measured in kilobytes.
     */
    private LruCache<String, Bitmap> cache;
    private ExecutorService executor;

    /**
     * Created eagerly when the class loads, so the cache size follows the heap limit at that
     * moment.
     */
    private static NativeImageLoader instance = new NativeImageLoader();

    private NativeImageLoader() {
        // Example: a 256 MB heap limit is 262144 KB, which gives a 65536 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Example: a 1000×800 RGB_565 bitmap has 2000 row bytes, so it counts as 2000 ×
                // 800 / 1024 = 1562 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

        // With a single thread, decodes run one at a time in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    public static NativeImageLoader getInstance() {
        return instance;
    }

    public Bitmap loadImage(final String path, final Point point, final NativeImageCallBack callBack) {
        Bitmap bitmap = getCachedBitmap(path);
        // Created on the calling thread without an explicit Looper, so loadImage must run on a
        // thread that has a Looper, and the callback then runs on that same thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bitmap = (Bitmap) msg.obj;
                callBack.onImageLoaded(bitmap, path);
            }
        };
        // On a hit the callback is not called, and the caller uses the returned bitmap instead. On
        // a miss the callback may receive null when decoding fails.
        if (bitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    int width = 0;
                    int height = 0;
                    // A null point means 0×0, which calculateInSampleSize treats as full size.
                    if (point != null) {
                        width = point.x;
                        height = point.y;
                    }
                    Bitmap loadedBitmap = decodeSampledBitmap(path, width, height);
                    Message message = handler.obtainMessage();
                    message.obj = loadedBitmap;
                    handler.sendMessage(message);
                    // Two misses for one path queued before the first finishes both decode;
                    // cacheBitmap stores only the first result and never stores null.
                    cacheBitmap(path, loadedBitmap);
                }
            });
        }
        return bitmap;
    }


    private void cacheBitmap(String path, Bitmap bitmap) {
        if (getCachedBitmap(path) == null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String path) {
        return cache.get(path);
    }

    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Because inJustDecodeBounds is set, this pass only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // A zero requested dimension turns sampling off.
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (width > reqWidth || height > reqHeight) {
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            // Taking the smaller ratio keeps both sides near or above the request. Example:
            // 4000×3000 for 800×800 gives ratios 5 and 4 (3.75 rounded), so 4. The decoder rounds
            // factors that are not powers of two down, so 5 would become 4.
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    public interface NativeImageCallBack {
        public void onImageLoaded(Bitmap bitmap, String path);
    }

}
