package com.calnolor.jttxl.mail.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 邮件模块通用工具：字符串、提示、文件、WebView、软键盘等
 */
public class CommonUtils {

	/** 两次点击的最短间隔（毫秒） */
	private static final long CLICK_INTERVAL = 500;
	/**
	 * One timestamp is shared by every caller, so a click anywhere counts against a click on any
	 * other button.
	 */
	private static long lastClickTime;

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$");
	private static final Pattern BREAK_PATTERN = Pattern.compile("(?i)<br\\s*/?>|</p\\s*>|</div\\s*>|</tr\\s*>|</li\\s*>");
	private static final Pattern BLOCK_PATTERN = Pattern.compile("(?is)<(style|script|head)[^>]*>.*?</\\1\\s*>");
	private static final Pattern TAG_PATTERN = Pattern.compile("(?s)<!--.*?-->|<[^>]*>");

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * null、空串都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String str) {
		return !isEmpty(str) && EMAIL_PATTERN.matcher(str.trim()).matches();
	}

	/**
	 * 任意线程都可调用，提示在主线程弹出
	 */
	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * 与showToast相同，显示时间较长
	 */
	public static void showMessage(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, final String text, final int duration) {
		if (context == null) {
			return;
		}
		// The application context is used so that a toast posted for later does not hold on to an
		// Activity.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Toasts are created on the main looper. Calls from other threads are posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, text, duration).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, text, duration).show();
				}
			});
		}
	}

	/**
	 * 防止重复点击：距上次点击不足500毫秒时返回true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// A negative interval, from the clock moving backwards, is not treated as a double click
		// and resets the time.
		if (interval >= 0 && interval < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 没有UID时需要用Message-ID标识邮件
	 */
	public static boolean needsMessageId(String uid) {
		return isEmpty(uid);
	}

	/**
	 * 根据异常信息判断是否为网络连接类错误
	 */
	public static boolean isConnectionError(String message) {
		if (isEmpty(message)) {
			return false;
		}
		String msg = message.toLowerCase(Locale.US);
		return msg.contains("connect") || msg.contains("timed out") || msg.contains("timeout")
				|| msg.contains("unknownhost") || msg.contains("unable to resolve host")
				|| msg.contains("network is unreachable") || msg.contains("socket");
	}

	/**
	 * 转为可作文件名的字符串（去掉路径和非法字符）
	 */
	public static String toFileName(String str) {
		if (str == null) {
			return "";
		}
		// Path separators, reserved characters and whitespace all become "_". For example, "a/b
		// c.txt" becomes "a_b_c.txt".
		return str.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	/**
	 * 编码为只含十六进制字符的串（MD5），用作文件名和路径
	 */
	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				// Each byte becomes two lowercase hex digits, giving 32 characters for MD5.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// This fallback still yields a usable file name, but it is not limited to hex
			// characters.
			return toFileName(str);
		} catch (IOException e) {
			return toFileName(str);
		}
	}

	/**
	 * 时间格式化为 yyyy-MM-dd HH:mm
	 */
	public static String formatDate(long time) {
		// A new formatter is created per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 邮件大小格式化
	 */
	public static String formatSize(int size) {
		return formatFileSize(size);
	}

	/**
	 * 文件大小格式化，例如 1536 为 "1.5K"
	 */
	public static String formatFileSize(long size) {
		// 1023 gives "1023B" and 1048576 gives "1.0M".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
		} else {
			return String.format(Locale.US, "%.1fG", size / (1024.0 * 1024 * 1024));
		}
	}

	/**
	 * html转为纯文本：换行标签变为换行，去掉其余标签，还原常用实体
	 */
	public static String removeHtml(String html) {
		if (html == null) {
			return null;
		}
		// Style, script and head blocks are removed together with their content first. Otherwise
		// tag stripping would leave their text behind.
		String text = BLOCK_PATTERN.matcher(html).replaceAll("");
		// Line breaks are inserted before the remaining tags are stripped, since the break tags
		// themselves are removed next.
		text = BREAK_PATTERN.matcher(text).replaceAll("\n");
		text = TAG_PATTERN.matcher(text).replaceAll("");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return text;
	}

	/**
	 * 把原邮件内容（html）包成引用块，附在回复/转发的正文后
	 */
	public static String quoteHtml(String html) {
		return "<br><blockquote style=\"margin:0 0 0 .8ex;border-left:1px #ccc solid;padding-left:1ex\">"
				+ (html == null ? "" : html) + "</blockquote>";
	}

	/**
	 * 读取文本文件（UTF-8）
	 */
	public static String readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 根据扩展名取MIME类型，未知时为 * / *
	 */
	public static String getMimeType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0 && dot < name.length() - 1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * 用系统中能打开此类文件的应用打开
	 */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(context, "没有打开文件的应用");
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示邮件内容用的WebView设置
	 *
	 * @param zoom      是否可缩放
	 * @param fitScreen 是否按屏幕宽度排版
	 */
	public static void initWebView(WebView webView, boolean zoom, boolean fitScreen) {
		if (webView == null) {
			return;
		}
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		// 内嵌图片保存在本地，以file://引用
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(zoom);
		settings.setBuiltInZoomControls(zoom);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(fitScreen);
		settings.setLoadWithOverviewMode(fitScreen);
		webView.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 从父布局移除并销毁WebView
	 */
	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		// The WebView is detached from its parent before it is destroyed.
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * 界面销毁时解除输入法对其视图的引用，防止界面泄漏
	 */
	public static void releaseActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// These are hidden fields looked up by reflection. Each one is tried on its own, so a
		// missing field does not stop the others.
		String[] fields = {"mCurRootView", "mServedView", "mNextServedView"};
		for (String name : fields) {
			try {
				Field field = InputMethodManager.class.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(imm);
				// A field is cleared only when its view belongs to this activity, so views of
				// other windows are left alone.
				if (value instanceof View && ((View) value).getContext() == activity) {
					field.set(imm, null);
				}
			} catch (Throwable e) {
				// 不同系统版本字段不同，找不到时跳过
			}
		}
	}

	/**
	 * 截取当前界面（去掉状态栏和顶部top像素高的标题栏）
	 */
	public static Bitmap takeScreenshot(Activity activity, float top) {
		View view = activity.getWindow().getDecorView();
		// Before layout the size can be 0, and createBitmap rejects a zero size.
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(full));
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The crop start is clamped to the range 0 to height-1, so at least one row remains. For
		// example, with height 1920, frame.top 72 and top 144, y is 216 and 1704 rows are kept.
		int y = Math.max(0, Math.min(height - 1, frame.top + (int) top));
		Bitmap result = Bitmap.createBitmap(full, 0, y, width, height - y);
		// createBitmap can return the source itself when the region covers the whole bitmap. Only
		// a distinct bitmap may be recycled.
		if (result != full) {
			full.recycle();
		}
		return result;
	}
}
