package com.rennodor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 文件工具类（commons-io 的同名方法，另加 MD5、后缀、打开文件）
 */
public final class FileUtils {

    /**
     * Units are 1024-based, so 1536 bytes shows as "1 KB".
     */
    private static final long ONE_KB = 1024;
    private static final long ONE_MB = ONE_KB * ONE_KB;
    private static final long ONE_GB = ONE_KB * ONE_MB;

    private static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};
    private static final String[] VIDEO_SUFFIXES = {"mp4", "3gp", "avi", "rm", "rmvb", "mov", "wmv", "flv", "mkv"};

    private FileUtils() {
    }

    /**
     * 读文件全部字节；文件为空、不存在或读失败时返回 null（调用方都按 null 判断）
     */
    public static byte[] readFileToBytes(File file) {
        // Directories and missing files give null, just like read errors.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            long length = file.length();
            byte[] data = new byte[(int) length];
            int offset = 0;
            int read;
            // read may return fewer bytes than requested, so the loop runs until the array is full
            // or the stream ends.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            // A file that shrank during the read ends short and gives null, not a partial array.
            return offset < data.length ? null : data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readFileToString(File file, Charset encoding) throws IOException {
        byte[] bytes = readFileToBytes(file);
        if (bytes == null) {
            // Turns the null from readFileToBytes into an exception that carries the path.
            throw new IOException("读取失败: " + (file == null ? null : file.getAbsolutePath()));
        }
        return new String(bytes, encoding);
    }

    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        writeByteArrayToFile(file, data, false);
    }

    public static void writeByteArrayToFile(File file, byte[] data, boolean append) throws IOException {
        File parent = file.getParentFile();
        // mkdirs can fail when the directory was created by someone else in the meantime, so
        // isDirectory is checked before giving up.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("无法创建目录: " + parent);
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void writeStringToFile(File file, String data, Charset encoding, boolean append) throws IOException {
        // Null data writes an empty array: a new empty file, or unchanged content when appending.
        writeByteArrayToFile(file, data == null ? new byte[0] : data.getBytes(encoding), append);
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException("源文件不存在: " + srcFile);
        }
        if (srcFile.isDirectory()) {
            throw new IOException("源文件是目录: " + srcFile);
        }
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("无法创建目录: " + parent);
        }
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // The lengths are compared after both streams are closed, so a short copy throws.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("复制不完整: " + srcFile + " -> " + destFile);
        }
        // The copy keeps the source's modification time.
        destFile.setLastModified(srcFile.lastModified());
    }

    /**
     * 删除目录及其内容；目录不存在时什么也不做
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        // The contents go first, because File.delete fails on a non-empty directory.
        cleanDirectory(directory);
        if (!directory.delete()) {
            throw new IOException("无法删除目录: " + directory);
        }
    }

    /**
     * 清空目录但保留目录本身
     */
    public static void cleanDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " 不存在");
        }
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " 不是目录");
        }
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("无法列出目录: " + directory);
        }
        // Deletion continues after a failure, and the last failure is thrown at the end, so one
        // stuck file does not stop the rest.
        IOException failure = null;
        for (File file : files) {
            try {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else if (file.exists() && !file.delete()) {
                    throw new IOException("无法删除文件: " + file);
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * 删除文件或目录，不抛异常
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                // Errors while cleaning are ignored; delete then returns false if anything was
                // left behind.
                cleanDirectory(file);
            }
        } catch (Exception ignored) {
        }
        try {
            return file.delete();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 可读的文件大小，如 "1 KB"、"3 MB"（整除，与 commons-io 相同）
     */
    public static String byteCountToDisplaySize(long size) {
        // Integer division truncates: 1,900,000 bytes gives "1 MB", and 1023 gives "1023 bytes".
        if (size / ONE_GB > 0) {
            return size / ONE_GB + " GB";
        } else if (size / ONE_MB > 0) {
            return size / ONE_MB + " MB";
        } else if (size / ONE_KB > 0) {
            return size / ONE_KB + " KB";
        }
        return size + " bytes";
    }

    /**
     * 文件内容的 MD5（32 位小写十六进制）
     */
    public static String encodeFileMD5(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // BigInteger drops leading zeros, so the hex string is padded back to 32 characters.
            String hex = new BigInteger(1, digest.digest()).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so callers only have to handle IOException.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /**
     * 后缀（不含点）；没有点时返回空串
     */
    public static String getSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        // A dot before the last separator does not count: "a.b/c" has no suffix.
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        // "name." gives an empty suffix; ".bashrc" gives "bashrc".
        return fileName.substring(dot + 1);
    }

    /**
     * 去掉后缀的文件名
     */
    public static String getFileNosSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            // A dot only in a folder name leaves the whole path unchanged: "a.b/c" stays "a.b/c".
            return fileName;
        }
        return fileName.substring(0, dot);
    }

    /**
     * 文件格式（小写后缀），给 MediaUtils.getMediaType 用
     */
    public static String getFileFormat(String filePath) {
        // Lower-cased, so "PHOTO.JPG" matches "jpg".
        return getSuffix(filePath).toLowerCase(Locale.ENGLISH);
    }

    public static boolean isImage(String path) {
        return hasSuffix(path, IMAGE_SUFFIXES);
    }

    public static boolean isVideo(String path) {
        return hasSuffix(path, VIDEO_SUFFIXES);
    }

    private static boolean hasSuffix(String path, String[] suffixes) {
        String suffix = getFileFormat(path);
        for (String s : suffixes) {
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用系统里能打开该类型的应用打开文件；没有这样的应用时返回 false
     */
    public static boolean openFile(Context context, File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileFormat(file.getName()));
        if (mime == null) {
            mime = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mime);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // With no matching app the method returns false instead of throwing.
            return false;
        }
    }
}
