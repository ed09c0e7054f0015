package com.calnolor.jttxl.ui.im.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩、解压文件（日志上传、附件打包、通讯录下载包）
 */
public class ZipUtils {

    /**
     * The 64 KB size is used both for the stream buffers and for the copy buffer.
     */
    private static final int BUFF_SIZE = 1024 * 64;

    /**
     * 把文件和文件夹（含子目录）压缩到 zipFile；不存在的文件跳过
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
        try {
            for (File resFile : resFileList) {
                // Each item goes in at the archive root under its own name. Two items with the
                // same name make putNextEntry throw a ZipException, which ends the whole call.
                zipFile(resFile, zipout, "");
            }
        } finally {
            zipout.close();
        }
    }

    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws IOException {
        if (!resFile.exists()) {
            return;
        }
        // Entry paths use "/" as the separator, whatever the platform uses.
        String name = rootpath + resFile.getName();
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            // An empty or unlistable folder is stored as a single "name/" entry, so it still
            // exists after unzipping.
            if (fileList == null || fileList.length == 0) {
                zipout.putNextEntry(new ZipEntry(name + "/"));
                zipout.closeEntry();
                return;
            }
            for (File file : fileList) {
                zipFile(file, zipout, name + "/");
            }
        } else {
            InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
            try {
                zipout.putNextEntry(new ZipEntry(name));
                copy(in, zipout);
                zipout.closeEntry();
            } finally {
                in.close();
            }
        }
    }

    /**
     * 解压到 folderPath；指向目标目录之外的条目不解压
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        // The trailing separator stops a sibling folder such as out2 from matching the prefix of
        // out.
        String base = desDir.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File desFile = new File(desDir, entry.getName());
                // Entries whose canonical path leaves desDir, such as "../x", are skipped without
                // error.
                if (!desFile.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    desFile.mkdirs();
                    continue;
                }
                File fileParentDir = desFile.getParentFile();
                if (fileParentDir != null && !fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                // An existing file at the same path is overwritten.
                OutputStream out = new FileOutputStream(desFile);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        int realLength;
        // The loop stops on -1 at end of stream.
        while ((realLength = in.read(buffer)) > 0) {
            out.write(buffer, 0, realLength);
        }
        out.flush();
    }
}
