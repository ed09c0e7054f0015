/*
 * Loads bitmaps from URLs using a two-level cache keyed by the decimal string of the URL's
 * hashCode. The first level is an LruCache in memory, sized in bitmap bytes; the second is JPEG
 * files in an imageloader/Cache folder on external storage. loadImage asks getBitmap, which checks
 * memory and then disk. On a miss it hands the download to a lazily created two-thread pool, posts
 * the decoded bitmap back through a Handler on the calling thread, and then writes it to disk.
 * Downloads are downsampled so the decoded image stays near a 480x800 pixel budget, and shutdown
 * discards the pool so the next load builds a new one.
 */
package com.calnolor.jttxl.ui.setting.subscribe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownLoader {
    // 图片下载完成后的回调接口
    public interface onImageLoaderListener {
        /**
         * Receives the downloaded bitmap, or null when the network read or decode failed, together
         * with the URL that was requested.
         */
        void onImageLoaded(Bitmap bitmap, String url);
    }

    public interface onImageLoaderListenerNext {
        /**
         * Same callback plus a list position, delivered by ImageResultHandler, which carries the
         * position itself.
         */
        void onImageLoaded(int position, Bitmap bitmap, String url);
    }
    /**
     * Created lazily by getExecutor and cleared by shutdown, so callers should reach it through
     * getExecutor rather than this field.
     */
    private ExecutorService executor = null; // 固定2个线程来执行任务
    private int maxWidth = 480;
    private int maxHeight = 800;
    /**
     * Pixel budget handed to calculateSampleSize: 480 * 800 = 384000 pixels.
     */
    private int maxPixels = maxWidth * maxHeight;
    private LruCache<String, Bitmap> memoryCache; // 图片缓冲技术

    public ImageDownLoader(Context context) {
        // 使用最大可用内存值的1/8作为缓存的大小。
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Bytes held by the pixels, row stride times rows; a 480x270 RGB_565 bitmap is
                // about 960 * 270 = 259200 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public ExecutorService getExecutor() {
        // Checked again inside the lock because another thread may have created the pool while
        // this one was waiting.
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    // 内存缓存的写入未启用，图片不会被放入内存缓存
    public void putToMemory(String key, Bitmap bitmap) {
    }

    public Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG at cacheDir/key, creating the directory first; a
     * null bitmap writes nothing, and I/O errors propagate to the caller.
     */
    public void saveToDisk(String key, Bitmap bitmap) throws IOException {
        if (bitmap != null) {
            String dir = getCacheDirectory();
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File imgFile = new File(dir + File.separator + key);
            imgFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
    }

    /**
     * Returns a cached bitmap synchronously, or returns null after queueing a download whose
     * result arrives later through listener. The Handler binds to the calling thread's Looper, so
     * this must be called from a thread that has one, usually the main thread.
     */
    public Bitmap loadImage(final String url, final onImageLoaderListener listener) {
        // getBitmap hashes its argument, so the key looked up matches the key that saveToDisk
        // writes under.
        Bitmap result = getBitmap(url); // 首先尝试从缓存中恢复图片
        if (result == null) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    listener.onImageLoaded((Bitmap) msg.obj, url);
                }
            };
            getExecutor().execute(new Runnable() {
                public void run() {
                    // Runs on a pool thread; bitmap is null if the download or decode failed.
                    Bitmap bitmap = downloadBitmap(url);
                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    // The listener is notified before the disk write, so delivery does not wait on
                    // file I/O.
                    handler.sendMessage(msg);
                    try {
                        // saveToDisk skips a null bitmap, so a failed download leaves no file
                        // behind.
                        saveToDisk("" + url.hashCode(), bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    putToMemory("" + url.hashCode(), bitmap);
                }
            });
        } else {
            return result;
        }
        return null;
    }

    public long getCachedFileSize(String key) {
        // File.length returns 0 both for a missing file and for an empty one.
        return new File(getCacheDirectory() + File.separator + key).length();
    }

    private String getCacheDirectory() {
        // All cache files live in this single folder, named by key alone.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/imageloader/Cache";
    }

    public boolean isCached(String key) {
        return new File(getCacheDirectory() + File.separator + key).exists();
    }

    public Bitmap decodeFromDisk(String key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory at the cost of
        // transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(getCacheDirectory() + File.separator + key, options);
    }

    public Bitmap getBitmap(String url) {
        // The key is the decimal hashCode, which may be negative, such as "-1234".
        String key = "" + url.hashCode();
        Bitmap result = null;
        if (getFromMemory(key) != null) {
            result = getFromMemory(key);
        } else {
            // Empty files are treated as a miss instead of being decoded.
            if (isCached(key) && getCachedFileSize(key) != 0) {
                result = decodeFromDisk(key);
                putToMemory(key, result);
            } else {
                return null;
            }
        }
        return result;
    }

    /**
     * 从网络上获取图片，如果图片尺寸过大，则按采样倍数压缩后再解码。
     */
    final Bitmap downloadBitmap(String url) {
        // Any exception, including a network or decode error, makes this return null.
        try {
            Bitmap bitmap = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            byte[] data = readStream(new URL(url).openStream());
            // This first pass only fills outWidth and outHeight; bitmap stays null and no pixels
            // are allocated.
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // Example: a 1920x1080 source gives sample size 4, so the second pass decodes a
            // 480x270 bitmap from the same bytes.
            opts.inSampleSize = calculateSampleSize(opts, -1, maxPixels); // 获取合适的压缩倍数
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] readStream(InputStream ins) {
        // Copies the stream in 2 KB chunks; on an IOException it returns whatever was read so far,
        // possibly an empty array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int index = 0;
        try {
            while ((index = ins.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, index);
                baos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * 调用时可以选择通过宽度或者总的像素数大小进行压缩。 </br>
     */
    private int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Rounds the raw size up to a power of two when it is 8 or less (3 becomes 4, 5 becomes
        // 8), and up to a multiple of 8 above that (10 becomes 16).
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 计算初始的压缩倍数
     */
    private int computeRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize;
        double w = options.outWidth;
        double h = options.outHeight;
        // Smallest factor that brings the pixel count under the budget; 1920x1080 gives
        // ceil(sqrt(2073600 / 384000)) = ceil(2.32) = 3. Passing -1 disables this limit.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // With minSideLength -1, as downloadBitmap passes, the cap is 128, so it only matters for
        // very large images.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel budget wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        return initialSize;
    }

    public synchronized void shutdown() {
        // 立即停止线程池中的任务，并丢弃线程池，下次使用时重新创建
        if (executor != null) {
            // Running downloads are interrupted and queued ones are dropped, so listeners for the
            // dropped tasks are never called.
            executor.shutdownNow();
            executor = null;
        }
    }
}
