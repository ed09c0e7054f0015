package com.calnolor.jttxl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用常量：存储目录、缓存键、通知参数、提示音。
 * 外部存储的目录结构：/V_WeChat/（公共）与 /V_WeChat/<手机号>/（按用户）。
 */
public class Constant {

	/** 外部存储下的应用目录名 */
	private static final String APP_DIR = "V_WeChat";

	/** /sdcard/V_WeChat/ （以分隔符结尾） */
	public static final String BASE_PATH = getBasePath();
	/** 应用文件（应用广场、预置应用、企业应用的安装包）的根目录，同 BASE_PATH */
	public static final String FILE_ROOT_PATH = BASE_PATH;
	/**
	 * Fixed when the class loads, like BASE_PATH; getBasePath() reads the storage directory again
	 * on every call.
	 */
	public static final String appFilePath = BASE_PATH;
	/** 下载目录 */
	public static final String DOWNLOAD_DIR = BASE_PATH + "Download" + File.separator;
	/** 相册可见的图片目录（保存图片用） */
	public static final String externalPicturePath = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + APP_DIR + File.separator;
	/** 公告等 H5 文件目录 */
	public static final String webViewFilePath = BASE_PATH + ".HTML_INFO" + File.separator;
	/** 日志目录（接在外部存储根目录后），与 FileDeleteUtils.crashLogDir、日志上传打包的目录相同 */
	public static final String crashLogDir = File.separator + "v-crash-log" + File.separator;

	// 缓存键
	/** 应用广场已安装应用列表 */
	public static final String APP_CACHE_KEY = "APP_CACHE_KEY";
	/** 默认应用目录（已添加到工作台的应用） */
	public static final String defaultAppDir = "DEFAULT_APP_DIR";
	/** 应用下载状态 */
	public static final String DOWNLOAD_FLAG = "DOWNLOAD_FLAG";
	/** 任务提醒开关前缀（后接任务 id） */
	public static final String soundPrefix = "SOUND_";
	/** 会议邀请前缀（后接身份 id） */
	public static final String meetingPrefix = "MEETING_";

	// 通知点开后传给主界面的参数
	public static final String comingNotificationKey = "comingNotification";
	public static final String comingNotificationTypeKey = "comingNotificationType";
	/** 通知类型：聊天消息 */
	public static final int flagOne = 1;
	/** 消息通知的 id */
	public static final int magicCode = 0x7f0a2b;

	// 主界面切换标签
	public static final String KEY_TAB_INDEX = "tabIndex";
	public static final String KEY_SWITCH_TAB = "switchTab";
	/** 消息标签 */
	public static final int HOME_TAB_INDEX = 0;

	/** 一次最多选的联系人数 */
	public static final int sizeLimit = 200;

	// 服务端页面（接在 sysUrl 后）
	public static final String questListUrl = "cag/question/list";
	public static final String sendQuestUrl = "cag/question/send";
	public static final String businessInfoUrl = "h5/html/business/index.html";

	// 新消息提示音：默认（系统通知音）与系统的其他提示音
	public static final String defaultLabel = "default";
	public static final Map<String, String> labelMap;
	public static final List<String> labelList;

	static {
		// LinkedHashMap keeps insertion order, so labelList is always 默认, 铃声, 闹铃, in that order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("默认", defaultLabel);
		// Values are the URI strings of the system default sounds; 默认 maps to the marker "default"
		// instead of a URI.
		map.put("铃声", Settings.System.DEFAULT_RINGTONE_URI.toString());
		map.put("闹铃", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
		labelMap = Collections.unmodifiableMap(map);
		// The keys are copied into a list so a picker can address them by index. Both collections
		// are unmodifiable.
		labelList = Collections.unmodifiableList(new ArrayList<String>(map.keySet()));
	}

	/**
	 * /sdcard/V_WeChat/
	 */
	public static String getBasePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR + File.separator;
	}

	public static String getStoragePath() {
		return getBasePath();
	}

	/**
	 * 当前用户的目录 /sdcard/V_WeChat/<手机号>/
	 */
	public static String getUserRootPath() {
		// Not logged in means an empty name, which gives the shared base directory. For example,
		// user "123" gives <external storage>/V_WeChat/123/.
		return getUserPathFor(LoginUtil.getCurrentUserName());
	}

	/**
	 * 某个用户的目录 /sdcard/V_WeChat/<手机号>/；号码为空时就是 /sdcard/V_WeChat/
	 */
	public static String getUserPathFor(String tel) {
		if (tel == null || tel.length() == 0) {
			return getBasePath();
		}
		return getBasePath() + tel + File.separator;
	}

	/**
	 * 解码图片用的选项
	 */
	public static class ImageValue {

		/**
		 * RGB_565（每像素 2 字节），列表里的缩略图等用
		 */
		public static BitmapFactory.Options createRgb565Options() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 has no alpha channel, so transparent parts of an image are not kept.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return options;
		}

		/**
		 * RGB_565 且宽高减半，看大图时省内存
		 */
		public static BitmapFactory.Options createSampledOptions() {
			BitmapFactory.Options options = createRgb565Options();
			// Halves each side. A 2000x1000 image decodes to 1000x500, a quarter of the pixels:
			// about 1 MB at 2 bytes each, against 8 MB at ARGB_8888.
			options.inSampleSize = 2;
			return options;
		}

		public static BitmapFactory.Options getDecodeConfig() {
			// Each call builds a new Options object, so callers may change it freely.
			return createRgb565Options();
		}

		public static BitmapFactory.Options getDefaultValue() {
			return createRgb565Options();
		}
	}
}
