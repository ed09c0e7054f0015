package com.calnolor.jttxl.ui.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.calnolor.jttxl.Constant;
import com.rennodor.votelibrary.utils.ThumbnailUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 聊天图片的压缩与保存。图片存在当前用户目录的 .image/ 下，返回新文件的路径；失败时返回 ""
 * （调用处直接 new File(路径)，再看文件在不在）。
 */
public class ThumbnailUtils {

    /** 发送用的中等图：长边不超过 960 */
    private static final int MIDDLE_SIZE = 960;

    /** 列表中显示的小图：长边不超过 200 */
    private static final int SMALL_SIZE = 200;

    /**
     * The folder is created on demand. If mkdirs fails, the later write throws, and the caller
     * gets "".
     */
    private static File imageDir() {
        File dir = new File(Constant.getUserRootPath() + ".image/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 按文件大小对图片压缩，见 votelibrary 的 ThumbnailUtil
     */
    public static String createThumbnail(String filePath, String fileName, int size, long percentage) {
        return ThumbnailUtil.createThumbnail(filePath, fileName, size, percentage);
    }

    /**
     * 保存中等图（按拍摄方向转正）。newName 为 true 时用新的文件名，否则由原文件名得出（加前缀 m_，不会覆盖原图）。
     */
    public static String savePic(String path, boolean newName) {
        // With newName false, sources that share a base name (a.png and a.jpg) map to the same m_
        // file and overwrite each other.
        String name = newName ? "IMG_" + System.currentTimeMillis() + ".jpg" : "m_" + baseName(path) + ".jpg";
        return scaleTo(path, new File(imageDir(), name), MIDDLE_SIZE, 80);
    }

    /**
     * 保存小图（缩略图）
     */
    public static String savePic_2(String path) {
        // Thumbnails from sources with the same base name overwrite one another.
        return scaleTo(path, new File(imageDir(), "thumb_" + baseName(path) + ".jpg"), SMALL_SIZE, 70);
    }

    /**
     * 工作圈图片：等比缩放到中等图大小，存到指定路径
     */
    public static String savePicByGZQ(String path, String destPath) {
        return scaleTo(path, new File(destPath), MIDDLE_SIZE, 80);
    }

    /**
     * 保存位图；名称以 .png 结尾时存为 PNG，否则为 JPEG（quality 为 0 时取 100）
     */
    public static String saveBitmap(Bitmap bitmap, String name, int quality) {
        // The extension check ignores case. A quality of 0 or less becomes 100; PNG ignores
        // quality.
        boolean png = name.toLowerCase().endsWith(".png");
        return write(bitmap, new File(imageDir(), name), png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                quality <= 0 ? 100 : quality);
    }

    /**
     * 以 JPEG 保存位图（如地图截图）
     */
    public static String saveBitmap2(Bitmap bitmap, int quality) {
        // Unlike saveBitmap, quality is passed on unchanged.
        return write(bitmap, new File(imageDir(), "IMG_" + System.currentTimeMillis() + ".jpg"),
                Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * 保存图片数据（如分享的缩略图）；没有数据时返回 ""
     */
    public static String saveBitmapFromStream(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        File file = new File(imageDir(), "share_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(out);
        }
    }

    /**
     * 第三方应用分享的图片：有文件路径时压缩该文件，否则保存图片数据后压缩；失败时返回 null
     */
    public static String getShareImg(VWTImageObject imageObject) {
        if (imageObject == null) {
            return null;
        }
        String source = imageObject.imagePath;
        // If imagePath no longer exists, imageData is used instead.
        if (source == null || !new File(source).exists()) {
            source = saveBitmapFromStream(imageObject.imageData);
            if ("".equals(source)) {
                return null;
            }
        }
        // The raw share_ file stays in .image/ next to the scaled copy.
        String path = savePic(source, true);
        // This turns the "" failure value into null for callers of this method.
        return "".equals(path) ? null : path;
    }

    private static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot, such as .nomedia, whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 按长边 maxSize 采样读入、按 EXIF 方向转正后保存
     */
    private static String scaleTo(String path, File dest, int maxSize, int quality) {
        if (path == null || !new File(path).exists()) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // This decodes bounds only. For an unreadable file the sizes are -1, so sample stays 1 and
        // the full decode below returns null.
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // This picks the largest power of two that keeps the long side at or above maxSize. For
        // example, 4000px with 960: 4000/4 = 1000 ≥ 960 but 4000/8 = 500, so sample is 4 and a
        // 1000px bitmap is decoded.
        while (longSide / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        // This finishes the reduction exactly, for example 1000px × 0.96 = 960px. It never
        // enlarges.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        int degree = rotateDegree(path);
        if (degree != 0) {
            // Rotation is applied after scaling, so the saved JPEG is upright without relying on
            // the tag.
            matrix.postRotate(degree);
        }
        // When nothing changes, the decoded bitmap is written as it is, with no extra copy.
        if (scale < 1f || degree != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return write(bitmap, dest, Bitmap.CompressFormat.JPEG, quality);
    }

    private static int rotateDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF, and flipped or transposed orientations, all count as no rotation.
            return 0;
        }
    }

    /**
     * This returns the absolute path on success, and "" for a null bitmap or an IOException.
     */
    private static String write(Bitmap bitmap, File dest, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return "";
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(format, quality, out);
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(out);
        }
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }
}
