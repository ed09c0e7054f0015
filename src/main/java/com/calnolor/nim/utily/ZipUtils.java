package com.calnolor.nim.utily;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ZipUtils {

	/**
	 * Writes the files (by their names) into zipFile, with the comment; missing files are
	 * skipped.
	 */
	public static void zipFiles(List<File> files, File zipFile, String comment) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			for (File file : files) {
				if (file == null || !file.isFile()) {
					continue;
				}
				// Only the file name is stored, so two files with the same name make putNextEntry
				// throw ZipException.
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// The input is closed even when a read fails; the zip itself is closed by the
					// outer finally.
					in.close();
				}
				out.closeEntry();
			}
			// The comment is written with the central directory when the stream is closed.
			out.setComment(comment);
		} finally {
			out.close();
		}
	}
}
