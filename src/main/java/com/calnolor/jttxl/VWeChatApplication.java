package com.calnolor.jttxl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.LayoutInflater;

import com.baidu.mapapi.SDKInitializer;
import com.calnolor.jttxl.androidrn.RNCommonPackage;
import com.calnolor.jttxl.androidrn.update.RNUpdateUtils;
import com.calnolor.jttxl.entity.ReplyInfo;
import com.calnolor.jttxl.entity.WorkCircleInfo;
import com.calnolor.jttxl.model.bean.CorpModel;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.CustomPacket;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.sqlcipher.SqlcipherUtil;
import com.calnolor.jttxl.ui.address.weixin.db.DatabaseWeixin;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.serverno.model.AppInfo;
import com.calnolor.jttxl.ui.im.workCircle.model.WorkModel;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.ui.setting.subscribe.util.Item;
import com.calnolor.jttxl.ui.theother.NewsInRemindBean;
import com.calnolor.jttxl.util.SharePreferenceUtil;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.Prefs;
import com.rennodor.utils.StringUtils;
import com.selririx.sdk.DuowanH5App;
import com.calnolor.jttxl.ui.setting.IMDao;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用的 Application（清单里只声明这一个）。
 * 启动时做各模块原本在各自 Application 里做的初始化：百度地图 SDK（BaseApplication、SsionApplication）、
 * 图片加载器（CircleGroupApplication）、H5 游戏的 X5 内核（DuowanH5App），以及 React Native。
 * 另外保存进程内的共享状态：聊天/分享的临时数据、企业参数、应用参数表、前后台与手势锁标志，
 * 并打开当前用户的通讯录数据库（表结构见 DatabaseWeixin）。
 */
public class VWeChatApplication extends Application implements ReactApplication {

	/**
	 * Set at the start of onCreate. Until then the static getters return null, and getAppContext
	 * and getContext throw.
	 */
	private static VWeChatApplication instance;

	/** 正式签名的哈希（与 GuideActivity.checkSignature 比较的是同一个值） */
	private static final int RELEASE_SIGNATURE_HASH = -519552790;
	/** 主包名，其他包名是同一签名的另一个版本 */
	private static final String MAIN_PACKAGE = "com.calnolor.jttxl";
	/** 会话计时：超过这么久没有活动就换新的会话 id */
	private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	// ---------------------------------------------------------------- 共享状态（各界面直接读写）

	/** 成员 id -> 头像地址的缓存 */
	public final Map<String, String> cache = new ConcurrentHashMap<String, String>();
	/** 已知的头像地址（即上面缓存里的值） */
	public final Collection<String> avatarCache = cache.values();
	/**
	 * 应用 id -> 应用参数（地址、页面类型、免登录标志、token 等）。
	 * contactMap、freeLoginMap 是同一张表的另两个名字。
	 */
	public final Map<String, String[]> appParams = new ConcurrentHashMap<String, String[]>();
	/**
	 * Both are the same map object as appParams, so a put or remove through any of the three names
	 * is seen by all.
	 */
	public final Map<String, String[]> contactMap = appParams;
	public final Map<String, String[]> freeLoginMap = appParams;
	/** 服务号 -> 应用列表 */
	public final Map<String, List<AppInfo>> appListCache = new ConcurrentHashMap<String, List<AppInfo>>();
	/** 企业参数（CorpSystemPermisonTask 取回），按参数码 */
	public final Map<String, CorpModel> corpModels = new ConcurrentHashMap<String, CorpModel>();
	public final List<WorkModel> workModels = new CopyOnWriteArrayList<WorkModel>();
	public final List<Item> subscribeItems = new CopyOnWriteArrayList<Item>();
	public final List<String> contactNames = new CopyOnWriteArrayList<String>();
	public final List<String> stringList = new CopyOnWriteArrayList<String>();
	/** 等待离线消息服务处理的包 */
	public final List<CustomPacket> packets = new CopyOnWriteArrayList<CustomPacket>();
	public CustomPacket currentPacket;
	public VWTProtocol.Response lastResponse;
	public WorkCircleInfo workCircleInfo;
	public ReplyInfo replyInfo;
	public LayoutInflater layoutInflater;

	public boolean connected;
	public boolean needsReload;
	public boolean enabledFlag;
	public boolean initialized = true;
	public boolean initDone;
	public boolean addressReset;
	public boolean isDownloading;

	// 表情：每页 20 个（第 21 格是删除键）
	public int facesPerPage = 20;
	/**
	 * Computed in loadEmojis by ceiling division; it stays 0 until onCreate has run.
	 */
	public int maxPages;
	private final Map<String, Integer> emojiResIds = new LinkedHashMap<String, Integer>();

	/**
	 * Copy-on-write lets finishAllActivities iterate while a finishing activity calls
	 * removeActivity.
	 */
	private final List<Activity> activities = new CopyOnWriteArrayList<Activity>();
	/**
	 * This list and shareParamList are parallel: entry i of one belongs to entry i of the other.
	 * Both are touched only under the instance lock.
	 */
	private final List<String> shareFileList = new ArrayList<String>();
	private final List<String> shareParamList = new ArrayList<String>();

	private boolean goBackFlag;
	private boolean goBackEnabled;
	private boolean inBackground;
	private boolean foreground = true;
	private boolean needLogin;
	private boolean needGestureLock;
	private boolean appPaused;
	private boolean chatOpen;
	private int state;
	private Intent pendingIntent;
	private String pendingScheme;
	private VWTProtocol.Response pendingResponse;
	private String temporaryText;
	private String currentUserName;
	private ChatEntity currentChat;
	private ChatEntity shareEntity;
	private NewsInRemindBean newsRemind;
	private SharePreferenceUtil preferenceUtil;

	/**
	 * Static state guarded by the class lock through the synchronized static session methods.
	 */
	private static String sessionId;
	private static long sessionTime;

	private DatabaseWeixin databaseHelper;
	private String databaseUser;
	private SQLiteDatabase database;

	private ReactNativeHost reactNativeHost;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup so getInstance() is non-null for everything run after
		// this point.
		instance = this;
		layoutInflater = LayoutInflater.from(this);
		Prefs.INSTANCE.init(this);
		// The SQLCipher native libraries must be loaded before openDatabase or any other use of
		// SQLiteDatabase.
		SQLiteDatabase.loadLibs(this);
		// 百度地图（原 BaseApplication、SsionApplication）
		SDKInitializer.initialize(this);
		// 图片加载器（原 CircleGroupApplication）
		initImageLoader();
		// H5 游戏的 X5 内核（原 DuowanH5App）
		new DuowanH5App().initX5(this);
		// 网页容器库（library_tbs）的宿主回调：任何浏览器页打开前都要注册
		com.calnolor.jttxl.ui.im.WebLibraryInit.getInstance();
		// 聊天推送的通知处理器：在主线程上建好并给它上下文，再有连接收消息
		com.calnolor.jttxl.netty.hanlder.NotifyMessageHandler.getInstance().setContext(this);
		// Must run before any GridViewFaceAdapter is built, since the adapter reads getEmojiResIds
		// and facesPerPage.
		loadEmojis();
		// Creates the host eagerly; getReactNativeHost would create it lazily anyway.
		prepareReactNative();
	}

	public static VWeChatApplication getInstance() {
		return instance;
	}

	public static VWeChatApplication getSharedInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	private void initImageLoader() {
		// Three loader threads, a 2 MB memory cache, and a disk cache capped at 50 MB or 100
		// files. LIFO loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(100)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 表情：编码（如 "[微笑]"）与图片资源按 R.array.emoji_codes、R.array.emoji_images 一一对应
	 */
	private void loadEmojis() {
		String[] codes = getResources().getStringArray(R.array.emoji_codes);
		TypedArray images = getResources().obtainTypedArray(R.array.emoji_images);
		try {
			// Stops at the shorter array, so a length mismatch drops the extra entries instead of
			// throwing. A duplicate code keeps its first position but takes the last resource id.
			for (int i = 0; i < codes.length && i < images.length(); i++) {
				emojiResIds.put(codes[i], images.getResourceId(i, 0));
			}
		} finally {
			// TypedArray must be recycled; the finally block does it even if reading an entry
			// throws.
			images.recycle();
		}
		// Ceiling division: 105 emojis at 20 per page gives (105 + 19) / 20 = 6 pages, and 0
		// emojis gives 0 pages.
		maxPages = (emojiResIds.size() + facesPerPage - 1) / facesPerPage;
	}

	public Map<String, Integer> getEmojiResIds() {
		return emojiResIds;
	}

	// ---------------------------------------------------------------- React Native

	/**
	 * 建好 React Native 宿主（注册应用自己的原生模块包），各 RN 界面共用
	 */
	public synchronized void prepareReactNative() {
		// The synchronized null check means only one host is ever built, even when called from
		// several threads.
		if (reactNativeHost != null) {
			return;
		}
		reactNativeHost = new ReactNativeHost(this) {
			@Override
			protected List<ReactPackage> getPackages() {
				List<ReactPackage> packages = new ArrayList<ReactPackage>();
				packages.add(new RNCommonPackage());
				return packages;
			}

			@Override
			protected String getJSBundleFile() {
				File bundle = RNUpdateUtils.getmInstace().getBundleFile();
				// Returning null makes React Native load the bundle packaged in the assets when no
				// downloaded bundle file exists.
				return bundle.exists() ? bundle.getAbsolutePath() : null;
			}
		};
	}

	@Override
	public ReactNativeHost getReactNativeHost() {
		prepareReactNative();
		return reactNativeHost;
	}

	// ---------------------------------------------------------------- 数据库

	/**
	 * 当前用户的通讯录数据库
	 */
	public SQLiteDatabase openDatabase() {
		return openDatabase(LoginUtil.getUserName(this));
	}

	/**
	 * 某个用户（手机号）的通讯录数据库：每个用户一个文件，换用户时关掉旧的
	 */
	public synchronized SQLiteDatabase openDatabase(String user) {
		String name = StringUtils.defaultIfEmpty(user);
		// Reuses the handle only while it is open and belongs to the same user. Any other case
		// closes the old database and opens this user's file.
		if (database != null && database.isOpen() && name.equals(databaseUser)) {
			return database;
		}
		closeDatabase();
		// 库名同 URLConnect.buildDbName：vwt_<手机号>_db
		databaseHelper = new DatabaseWeixin(this, "vwt_" + name + "_db");
		database = databaseHelper.getWritableDatabase(SqlcipherUtil.getDatabaseKey(this));
		// Recorded only after a successful open. If getWritableDatabase throws, the fields stay
		// cleared from closeDatabase.
		databaseUser = name;
		return database;
	}

	public synchronized void closeDatabase() {
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		// Fields are cleared even when no helper exists, so the next openDatabase always opens
		// afresh.
		databaseHelper = null;
		database = null;
		databaseUser = null;
	}

	// ---------------------------------------------------------------- 签名、版本

	private int getSignatureHash(Context context) {
		return ApkUtil.getSignatureHash(context, context.getPackageName());
	}

	/**
	 * 用正式签名签的包（接口加 platform=OL 等）
	 */
	public boolean isPackageSign(Context context) {
		return getSignatureHash(context) == RELEASE_SIGNATURE_HASH;
	}

	/**
	 * 用正式签名签的另一个版本（包名不是主包名；用另一套 appId、aesKey，版本检查走 1104）
	 */
	public boolean isPackageSignAlt(Context context) {
		// True for the release signature with any package name other than MAIN_PACKAGE.
		return isPackageSign(context) && !MAIN_PACKAGE.equals(context.getPackageName());
	}

	public boolean isExtraSettingsEnabled(Context context) {
		return isPackageSign(context);
	}

	public boolean isSpecialEnterprise(Context context) {
		return isPackageSignAlt(context);
	}

	public boolean shouldHideMemberCount(Context context) {
		return isPackageSignAlt(context);
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives an empty string rather than null when the package info can't be read.
			return "";
		}
	}

	public String getAppName() {
		return getResources().getString(R.string.app_name);
	}

	public static boolean isSdkAtLeast(int sdkInt) {
		return Build.VERSION.SDK_INT >= sdkInt;
	}

	// ---------------------------------------------------------------- 网络

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection.
		return info != null && info.isAvailable();
	}

	public boolean isNetworkAvailable() {
		return isNetworkAvailable(this);
	}

	/**
	 * 0 无网络，1 WiFi，2 移动 2G/3G，3 移动 4G
	 */
	public int getNetworkType() {
		if (!isNetworkAvailable(this)) {
			return 0;
		}
		if (NetworkUtils.isWifi(this)) {
			return 1;
		}
		// Any mobile class other than 4G, including an unknown one, reports 2.
		return NetworkUtils.getMobileNetworkClass(this) == NetworkUtils.NETWORK_CLASS_4_G ? 3 : 2;
	}

	/**
	 * 本进程是否在前台
	 */
	public static boolean isForegroundProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name counts; processes with a
			// suffixed name are skipped.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// No entry for this package is treated as not in the foreground.
		return false;
	}

	// ---------------------------------------------------------------- 会话 id（统计用）

	/**
	 * 有活动时调用：距上次超过 30 分钟（或还没有）就换一个新的会话 id
	 */
	public static synchronized void startSessionTimer() {
		long now = System.currentTimeMillis();
		// The first call, or a gap longer than SESSION_TIMEOUT (30 minutes), starts a new
		// 32-hex-character id; otherwise the current id is kept.
		if (sessionId == null || now - sessionTime > SESSION_TIMEOUT) {
			sessionId = UUID.randomUUID().toString().replace("-", "");
		}
		// Refreshed on every call, so the timeout counts from the last activity, not from when the
		// id was created.
		sessionTime = now;
	}

	public static synchronized String getSessionId() {
		if (sessionId == null) {
			// Starts a session only when none exists; reading the id otherwise does not refresh
			// the timer.
			startSessionTimer();
		}
		return sessionId;
	}

	// ---------------------------------------------------------------- 界面

	public void addActivity(Activity activity) {
		// The contains check keeps each activity listed once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Also drops any activity that was still listed after its finish call.
		activities.clear();
	}

	public SharePreferenceUtil getPreferenceUtil() {
		if (preferenceUtil == null) {
			// One instance over the "saveUserNamePwd" file, shared by getSharePreferenceUtil and
			// getCollectCache.
			preferenceUtil = new SharePreferenceUtil(this, "saveUserNamePwd");
		}
		return preferenceUtil;
	}

	public SharePreferenceUtil getSharePreferenceUtil() {
		return getPreferenceUtil();
	}

	/**
	 * 收藏（常用联系人）与 SharePreferenceUtil 的常用联系人是同一份
	 */
	public SharePreferenceUtil getCollectCache() {
		return getPreferenceUtil();
	}

	/**
	 * 新消息提醒设置（每次从库里读当前用户的）
	 */
	public NewsInRemindBean getNewsRemind() {
		// Re-read from the database on every call; the field only keeps the last result.
		newsRemind = IMDao.getInstance().getRemindSettings();
		return newsRemind;
	}

	// ---------------------------------------------------------------- 分享

	public ChatEntity getShareEntity() {
		return shareEntity;
	}

	public void setShareEntity(ChatEntity shareEntity) {
		this.shareEntity = shareEntity;
	}

	public ChatEntity getCurrentChat() {
		return currentChat;
	}

	public void setCurrentChat(ChatEntity currentChat) {
		this.currentChat = currentChat;
	}

	/**
	 * 分享进来的文件：路径与对应的参数
	 */
	public synchronized void addNameValue(String filePath, String param) {
		// Both lists are always appended together so the indices stay aligned.
		shareFileList.add(filePath);
		shareParamList.add(param);
	}

	public synchronized List<String> getShareFileList() {
		// Returns a copy so callers can iterate without the lock and cannot change the stored
		// list.
		return new ArrayList<String>(shareFileList);
	}

	public synchronized List<String> getShareParamList() {
		return new ArrayList<String>(shareParamList);
	}

	public synchronized void clearNamesAndValues() {
		shareFileList.clear();
		shareParamList.clear();
	}

	public void clearShareFiles() {
		clearNamesAndValues();
	}

	// ---------------------------------------------------------------- 标志

	public boolean getGoBackFlag() {
		return goBackFlag;
	}

	public void setGoBackFlag(boolean goBackFlag) {
		this.goBackFlag = goBackFlag;
		// 退到后台的时间：回到前台时据此决定是否要求手势密码
		if (goBackFlag) {
			// Stored as a millisecond string under "GO_BACK_TIME", and only when the flag is set
			// to true.
			ACache.get(this).put("GO_BACK_TIME", String.valueOf(System.currentTimeMillis()));
		}
	}

	public boolean isGoBackEnabled() {
		return goBackEnabled;
	}

	public void setGoBackEnabled(boolean goBackEnabled) {
		this.goBackEnabled = goBackEnabled;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}

	public boolean isForeground() {
		return foreground;
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public boolean isNeedGestureLock() {
		return needGestureLock;
	}

	public void setNeedGestureLock(boolean needGestureLock) {
		this.needGestureLock = needGestureLock;
	}

	public boolean isAppPaused() {
		return appPaused;
	}

	public void setAppPaused(boolean appPaused) {
		this.appPaused = appPaused;
	}

	public boolean isChatOpen() {
		return chatOpen;
	}

	public void setChatOpen(boolean chatOpen) {
		this.chatOpen = chatOpen;
	}

	/**
	 * 聊天连接的登录状态（1 为已登录，其他为应答码）
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Intent getPendingIntent() {
		return pendingIntent;
	}

	public void setPendingIntent(Intent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

	public String getPendingScheme() {
		return pendingScheme;
	}

	public void setPendingScheme(String pendingScheme) {
		this.pendingScheme = pendingScheme;
	}

	public VWTProtocol.Response getPendingResponse() {
		return pendingResponse;
	}

	public void setPendingResponse(VWTProtocol.Response pendingResponse) {
		this.pendingResponse = pendingResponse;
	}

	/**
	 * 注册/验证码登录过程中服务端给的 sessionId
	 */
	public String getTemporaryText() {
		return temporaryText;
	}

	public void setTemporaryText(String temporaryText) {
		this.temporaryText = temporaryText;
	}

	public String getCurrentUserName() {
		// Falls back to LoginUtil when no name has been set or the set name is empty.
		return StringUtils.isEmpty(currentUserName) ? LoginUtil.getCurrentUserName() : currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	/**
	 * 登录前要用到的数据都已就绪（通讯录数据库已能打开）
	 */
	public void ensureInitialized() {
		// Opens the database only when a user name is known; initialized becomes true in either
		// case.
		if (StringUtils.isNotEmpty(LoginUtil.getUserName(this))) {
			openDatabase();
		}
		initialized = true;
	}
}
