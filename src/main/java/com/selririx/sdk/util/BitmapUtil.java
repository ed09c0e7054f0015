package com.selririx.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 下载网络图片，失败或地址为空时返回 null；须在子线程调用
	 */
	public static Bitmap loadBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			// Network access on the main thread throws NetworkOnMainThreadException, which the
			// catch turns into null.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Throws for HTTP error statuses, so those also end as null; each timeout is 10
			// seconds.
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * base64 字符串解码为字节
	 */
	public static byte[] decodeBase64(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
