/*
 * Makes a downscaled, rotation-corrected JPEG copy of an image file and returns where it was
 * written. All three overloads follow the same steps: get a degree from ImageUtils.getRotateDegree
 * on the source path, load the bitmap bounded by size in both dimensions, rotate it about its
 * center by that degree, then save it as JPEG at the given quality. They differ only in the
 * destination folder and file name.
 */
package com.rennodor.votelibrary.utils;

import android.graphics.Bitmap;

import com.rennodor.utils.ImageUtils;

import java.io.File;

public class ThumbnailUtil {
    /**
     * 生成缩略图
     *
     * @param filePath   原图路径
     * @param size       生成图片大小
     * @param percentage 压缩比
     * @return 新图片路径
     */
    public static String createThumbnail(String filePath, int size, long percentage) {
        int degree = ImageUtils.getRotateDegree(new File(filePath).getAbsolutePath());
        Bitmap bitmap = ImageUtils.getBitmap(filePath, size, size);
        String filename = new File(filePath).getName();
        // The copy keeps the source's file name inside VoteUtil.PATH_CAMERA_TEMP, so two sources
        // with the same name overwrite each other's thumbnail.
        File dst = new File(VoteUtil.PATH_CAMERA_TEMP, filename);
        ImageUtils.save(ImageUtils.rotate(bitmap, degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2), dst, Bitmap.CompressFormat.JPEG, percentage);
        return dst.getPath();
    }

    /**
     * 生成缩略图
     *
     * @param filePath   原图路径
     * @param size       生成图片大小
     * @param percentage 压缩比
     * @return 新图片路径
     */
    public static String createThumbnail(String filePath, boolean isName, int size, long percentage) {
        int degree = ImageUtils.getRotateDegree(new File(filePath).getAbsolutePath());
        Bitmap bitmap = ImageUtils.getBitmap(filePath, size, size);
        String filename = new File(filePath).getName();
        if (isName) {
            // With isName the name becomes member id, underscore, current milliseconds and .JPEG,
            // so calls made in different milliseconds do not collide in PATH_CAMERA.
            filename = VoteUtil.getUserMemberid() + "_" + System.currentTimeMillis() + ".JPEG";
        }
        File dst = new File(VoteUtil.PATH_CAMERA, filename);
        ImageUtils.save(ImageUtils.rotate(bitmap, degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2), dst, Bitmap.CompressFormat.JPEG, percentage);
        return dst.getPath();
    }

    /**
     * 生成缩略图
     *
     * @param filePath   原图路径
     * @param fileName   新图片路径
     * @param size       生成图片大小
     * @param percentage 压缩比
     * @return 新图片路径
     */
    public static String createThumbnail(String filePath, String fileName, int size, long percentage) {
        int degree = ImageUtils.getRotateDegree(new File(filePath).getPath());
        Bitmap bitmap = ImageUtils.getBitmap(filePath, size, size);
        // fileName is used as the full destination path and returned as given, not resolved
        // against any folder.
        ImageUtils.save(ImageUtils.rotate(bitmap, degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2), new File(fileName), Bitmap.CompressFormat.JPEG, percentage);
        return fileName;
    }
}
