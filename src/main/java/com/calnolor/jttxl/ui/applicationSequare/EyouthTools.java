package com.calnolor.jttxl.ui.applicationSequare;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公共工具：SD 卡、网络、版本号、登录用户、密码加密（MD5）
 */
public class EyouthTools {

	private static EyouthTools instance;

	/**
	 * Created lazily once; synchronized so two threads cannot create separate instances.
	 */
	public static synchronized EyouthTools getInstance() {
		if (instance == null) {
			instance = new EyouthTools();
		}
		return instance;
	}

	/**
	 * SD 卡根目录（以 / 结尾），没有挂载 SD 卡时返回 null
	 */
	public String getSdCardPath() {
		// Returns null rather than a path when storage is not mounted; callers must check before
		// building file paths.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * SD 卡可用空间（字节），没有挂载 SD 卡时为 0
	 */
	public long getSdAvailableSize() {
		// Checked first so StatFs is never built on unmounted storage; 0 then means no usable
		// space.
		if (getSdCardPath() == null) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/**
	 * 当前登录的用户（手机号），没有登录时返回 null
	 */
	public String getLoginUser() {
		Context context = VWeChatApplication.getInstance();
		if (!LoginUtil.isUserLoggedIn(context)) {
			return null;
		}
		return LoginUtil.getCurrentUserName();
	}

	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 是否有可用的网络连接
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 同 isNetworkConnected */
	public boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/**
	 * 字符串的 MD5（32 位小写十六进制）
	 */
	public static String md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// UTF-8 is fixed so the digest does not depend on the device charset. A null value
			// throws NullPointerException.
			byte[] bytes = digest.digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// & 0xff keeps negative bytes from sign-extending and %02x pads, so byte 0x0a
				// gives "0a" and 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 登录密码加密后上送（MD5） */
	public static String encrypt(String password) {
		return md5(password);
	}

	/** 修改密码时新密码加密后上送，与登录一致（MD5） */
	public static String encryptPassword(String password) {
		return encrypt(password);
	}
}
