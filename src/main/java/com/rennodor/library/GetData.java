package com.rennodor.library;

import android.content.Context;

import com.rennodor.library.listener.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志上传时附带用户数据库：把数据库文件打包成临时 zip，路径交给回调；上传后 deleteTempDBFile 删掉它
 */
public class GetData {

	/**
	 * Only the most recently built zip is tracked, so deleteTempDBFile removes just that one.
	 */
	private static File tempFile;

	private GetData() {
	}

	/**
	 * @param context  上下文
	 * @param dbName   数据库名
	 * @param dbKey    数据库密钥（打包的是库文件本身，不需要解密）
	 * @param userName 用户（作临时文件名）
	 * @param result   得到打包文件路径；数据库不存在或打包失败时为空串
	 */
	public static void getData(Context context, String dbName, String dbKey, String userName, Result result) {
		File db = context.getDatabasePath(dbName);
		String path = "";
		if (db.exists()) {
			// The name depends only on userName, so a second call for the same user overwrites the
			// earlier zip.
			File out = new File(context.getCacheDir(), "db_" + userName + ".zip");
			try {
				zip(db, out);
				synchronized (GetData.class) {
					tempFile = out;
				}
				path = out.getAbsolutePath();
			} catch (IOException e) {
				// A partly written zip is removed and the callback gets the empty string.
				out.delete();
			}
		}
		if (result != null) {
			// Called synchronously on the caller's thread, with "" when the database file does not
			// exist.
			result.doLoad(path);
		}
	}

	private static void zip(File src, File out) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out));
		try {
			// The single entry takes the database file's own name.
			zos.putNextEntry(new ZipEntry(src.getName()));
			InputStream in = new FileInputStream(src);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					zos.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			zos.closeEntry();
		} finally {
			zos.close();
		}
	}

	public static synchronized void deleteTempDBFile() {
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}
}
