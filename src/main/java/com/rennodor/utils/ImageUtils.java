package com.rennodor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具类：解码、圆角、旋转、保存
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 按给定选项解码文件；文件不存在或解码失败返回 null
     */
    public static Bitmap getBitmap(String filePath, BitmapFactory.Options options) {
        // A missing file returns null before BitmapFactory is called; a file that exists but is
        // not an image also decodes to null.
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 按给定选项解码文件，并把采样率放大到解码后的像素字节数不超过 maxBytes
     */
    public static Bitmap getBitmap(String filePath, BitmapFactory.Options options, long maxBytes) {
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        // This bounds-only pass reads the size without allocating pixels. If the header can't be
        // read, outWidth stays non-positive and the loop guard leaves sample at 1.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        // Only RGB_565 counts as 2 bytes per pixel; every other config is estimated at 4.
        int bytesPerPixel = options != null && options.inPreferredConfig == Bitmap.Config.RGB_565 ? 2 : 4;
        int sample = 1;
        // Doubles the sample until the estimate fits. Example: 4000x3000 at 4 bytes with maxBytes
        // 8,000,000 gives 48,000,000, then 12,000,000 at 2, then 3,000,000 at 4, so sample is 4.
        while (bounds.outWidth > 0 && bounds.outHeight > 0
                && (long) (bounds.outWidth / sample) * (bounds.outHeight / sample) * bytesPerPixel > maxBytes) {
            sample *= 2;
        }
        // The caller's options object is reused and modified: inJustDecodeBounds and inSampleSize
        // are overwritten.
        BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
        decode.inJustDecodeBounds = false;
        // A larger inSampleSize already set by the caller wins.
        decode.inSampleSize = Math.max(sample, decode.inSampleSize);
        return BitmapFactory.decodeFile(filePath, decode);
    }

    /**
     * 解码为不超过 maxWidth x maxHeight 的图（按 2 的幂采样）
     */
    public static Bitmap getBitmap(String filePath, int maxWidth, int maxHeight) {
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Relies on outWidth/outHeight from the bounds pass above, carried in the same options
        // object.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap getBitmap(File file, int maxWidth, int maxHeight) {
        return file == null ? null : getBitmap(file.getAbsolutePath(), maxWidth, maxHeight);
    }

    /**
     * 解码图片资源
     */
    public static Bitmap getBitmap(Resources res, int resId, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap getBitmap(byte[] data, int offset) {
        return getBitmap(data, offset, null);
    }

    public static Bitmap getBitmap(byte[] data, int offset, BitmapFactory.Options options) {
        // An offset at or past the end yields null instead of decoding zero bytes.
        if (data == null || data.length <= offset) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
    }

    /**
     * Largest power of two that still leaves both sides at or above the limits, so the result can
     * be bigger than maxWidth x maxHeight. Example: 4000x3000 with 1000x1000 gives 2 (2000x1500),
     * since 4 would make the height 750. A non-positive limit means full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 圆角图
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps the area outside the rounded rect transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The mask must be drawn first: SRC_IN then keeps bitmap pixels only where the mask is
        // opaque.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 圆形图（取中间的正方形）
     */
    public static Bitmap toRound(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Center crop on the shorter side: a 300x200 bitmap gives size 200, left 50, top 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 读 EXIF 中的旋转角度（0/90/180/270）
     */
    public static int getRotateDegree(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also map to 0, as does a read failure below.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 绕 (px, py) 旋转
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees, float px, float py) {
        // Returns the same instance, not a copy, when there is nothing to rotate.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100; PNG ignores the quality value.
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 按质量压缩为 JPEG 再解码
     */
    public static Bitmap compressByQuality(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha, so transparent areas come back opaque.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean save(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        return save(bitmap, new File(filePath), format, 0L);
    }

    public static boolean save(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, long quality) {
        return save(bitmap, new File(filePath), format, quality);
    }

    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        return save(bitmap, file, format, 0L);
    }

    /**
     * 保存到文件，按文件大小压缩：maxBytes 是文件大小上限（字节）。JPEG/WEBP 从质量 100 起每次降 10（最低 10），
     * 直到不超过上限；PNG 无损，按原样写。图为空或写失败返回 false
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, long maxBytes) {
        if (bitmap == null || file == null) {
            return false;
        }
        // Parent directories are created first so FileOutputStream can open the file.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        // Compression goes into memory before the file is opened, so a failed first compress
        // leaves any existing file untouched.
        if (!bitmap.compress(format, quality, baos)) {
            return false;
        }
        if (format != Bitmap.CompressFormat.PNG) {
            // maxBytes 0 disables the limit. Quality steps 100, 90, ... 10 and stops at 10 even if
            // still too large; that last result is written anyway.
            while (maxBytes > 0 && baos.size() > maxBytes && quality > 10) {
                quality -= 10;
                baos.reset();
                bitmap.compress(format, quality, baos);
            }
        }
        OutputStream os = null;
        try {
            // Replaces any existing file. A close failure is ignored and does not change the
            // result.
            os = new FileOutputStream(file);
            baos.writeTo(os);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
