package com.calnolor.jttxl.ui.im.announcement.util;

import com.calnolor.jttxl.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 公告（GG）的本地 H5 文件，以及随机串
 */
public class GGUtil {

	/** 本地最多保留的公告文件数 */
	private static final int MAX_CACHED = 50;
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	private GGUtil() {
	}

	/**
	 * 指定长度的随机串（字母和数字），登录时作会话密钥
	 */
	public static String getStringRandom(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn from the 62 letters and digits. Length 0 gives "", and a
			// negative length throws in the StringBuilder constructor.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	private static File htmlDir() {
		return new File(Constant.webViewFilePath);
	}

	/**
	 * 把公告内容写成 .HTML_INFO 目录下的文件
	 *
	 * @param name 文件名
	 * @param info 公告的 HTML 内容
	 */
	public static void writeHTML(String name, String info) {
		if (name == null || name.length() == 0 || info == null) {
			return;
		}
		File dir = htmlDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			// An existing file with the same name is overwritten. A failed mkdirs surfaces here as
			// an IOException that is only logged.
			out = new FileOutputStream(new File(dir, name));
			out.write(info.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 删除全部本地公告文件（清除缓存时）
	 */
	public static void DeleteFile() {
		// listFiles returns null when the directory does not exist yet.
		File[] files = htmlDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 只保留最新的若干个公告文件，其余删除
	 */
	public static void deleteMoreGG() {
		File[] files = htmlDir().listFiles();
		// Nothing is deleted while 50 or fewer files exist.
		if (files == null || files.length <= MAX_CACHED) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newest first, so indexes from MAX_CACHED upward are the oldest files.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (int i = MAX_CACHED; i < files.length; i++) {
			files[i].delete();
		}
	}
}
