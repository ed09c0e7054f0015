package com.calnolor.jttxl.netty.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calnolor.jttxl.VWeChatApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 轻量的键值缓存（ASimpleCache 的用法）：每个键一个文件，放在应用缓存目录的 ACache 子目录里，
 * 值可以是字符串、字节、可序列化对象或图片，可带保存时长（秒）。
 * 应用只有一份缓存：各个取法（get、getInstance、getDefault、getSecondary 等）拿到的是同一份。
 */
public class ACache {

	/** 一小时、一天（秒），给 put 的保存时长用 */
	public static final int TIME_HOUR = 60 * 60;
	public static final int TIME_DAY = TIME_HOUR * 24;

	private static final String DIR_NAME = "ACache";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** 文件头：截止时间（毫秒，0 表示不过期）后跟一个换行 */
	private static final byte NEWLINE = '\n';

	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
		}
	}

	// ---------------------------------------------------------------- 取缓存

	public static ACache get(Context ctx) {
		return get(ctx, DIR_NAME);
	}

	/**
	 * 第二个参数在各处调用里都是 true，取到的还是同一份缓存
	 */
	public static ACache get(Context ctx, boolean shared) {
		return get(ctx);
	}

	public static ACache get(Context ctx, String cacheName) {
		File dir = new File(ctx.getApplicationContext().getCacheDir(), cacheName);
		return get(dir);
	}

	public static synchronized ACache get(File cacheDir) {
		String key = cacheDir.getAbsolutePath();
		ACache cache = instances.get(key);
		if (cache == null) {
			cache = new ACache(cacheDir);
			instances.put(key, cache);
		}
		return cache;
	}

	public static ACache get() {
		return get(VWeChatApplication.getAppContext());
	}

	public static ACache getInstance() {
		return get();
	}

	public static ACache getInstance(Context ctx) {
		return get(ctx);
	}

	public static ACache getDefault() {
		return get();
	}

	public static ACache getSecondary() {
		return get();
	}

	public static ACache getSecondary(Context ctx, boolean shared) {
		return get(ctx);
	}

	public static ACache getSecure(Context ctx, boolean shared) {
		return get(ctx);
	}

	public static ACache getCache(Context ctx) {
		return get(ctx);
	}

	public static ACache getUserCache() {
		return get();
	}

	public static ACache getLoginCache() {
		return get();
	}

	public static ACache getGlobalCache() {
		return get();
	}

	// ---------------------------------------------------------------- 写

	public void put(String key, String value) {
		put(key, value, -1);
	}

	/**
	 * @param saveTime 保存时长（秒），小于等于 0 为不过期
	 */
	public void put(String key, String value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		write(key, value.getBytes(UTF8), saveTime);
	}

	public void put(String key, byte[] value) {
		put(key, value, -1);
	}

	public void put(String key, byte[] value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		write(key, value, saveTime);
	}

	public void put(String key, Serializable value) {
		put(key, value, -1);
	}

	public void put(String key, Serializable value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			write(key, baos.toByteArray(), saveTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, Bitmap value) {
		put(key, value, -1);
	}

	public void put(String key, Bitmap value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, baos);
		write(key, baos.toByteArray(), saveTime);
	}

	// ---------------------------------------------------------------- 读

	/**
	 * 字符串值；没有或已过期为 null
	 */
	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, UTF8);
	}

	public String getString(String key) {
		return getAsString(key);
	}

	public byte[] getAsBinary(String key) {
		return read(key);
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} catch (Exception e) {
			// 不是序列化的对象（比如用 put(String, String) 存的）时按字符串返回
			return new String(data, UTF8);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = read(key);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 缓存里的文件（图片等直接用路径时）
	 */
	public File file(String key) {
		File f = newFile(key);
		return f.exists() ? f : null;
	}

	// ---------------------------------------------------------------- 删

	public synchronized boolean remove(String key) {
		return newFile(key).delete();
	}

	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	// ---------------------------------------------------------------- 文件

	private synchronized void write(String key, byte[] data, int saveTime) {
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0L;
		File f = newFile(key);
		File tmp = new File(f.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(String.valueOf(deadline).getBytes(UTF8));
			out.write(NEWLINE);
			out.write(data);
			out.close();
			out = null;
			if (!tmp.renameTo(f)) {
				f.delete();
				tmp.renameTo(f);
			}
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

	private synchronized byte[] read(String key) {
		File f = newFile(key);
		if (!f.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}
			byte[] all = baos.toByteArray();
			int nl = 0;
			while (nl < all.length && all[nl] != NEWLINE) {
				nl++;
			}
			if (nl >= all.length) {
				return null;
			}
			long deadline = Long.parseLong(new String(all, 0, nl, UTF8));
			if (deadline > 0 && System.currentTimeMillis() > deadline) {
				in.close();
				in = null;
				f.delete();
				return null;
			}
			byte[] data = new byte[all.length - nl - 1];
			System.arraycopy(all, nl + 1, data, 0, data.length);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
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

	private File newFile(String key) {
		return new File(cacheDir, hashKey(key));
	}

	private static String hashKey(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(String.valueOf(key).getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(String.valueOf(key).hashCode());
		}
	}
}
