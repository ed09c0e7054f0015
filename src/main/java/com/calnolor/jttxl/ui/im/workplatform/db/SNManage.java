/*
 * Keeps the signed-in member's collected service accounts as one JSON array in ACache and launches
 * those accounts as web pages or installed apps. Adding, removing and reading each load the whole
 * cached array, change it in memory and write it back. A separate import list is cached under a
 * fixed key and searched by its sign. Launching picks a path from isFreeLogin: "1" fetches an SSO
 * token on an AsyncTask first, "2" appends URL parameters or passes the stored token, and other
 * values start the app directly. One shared instance is created lazily, and loadingDialog is
 * shared between launchWithSso and its callback.
 */
package com.calnolor.jttxl.ui.im.workplatform.db;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity1;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.AppDetailActivity;
import com.calnolor.jttxl.ui.im.workplatform.dao.BannerBean;
import com.calnolor.jttxl.ui.im.workplatform.manager.HDHManager;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.util.AppSharedPre;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 服务号管理类
 */
public class SNManage {
	
	/**
	 * getAppListKey prefixes this with the member id, so each signed-in member keeps a separate
	 * collection list.
	 */
	private final String appListKey = "APPLIST";
	/**
	 * Used without a member prefix, so every login reads and overwrites the same import list.
	 */
	private final String importAppListKey = "IMPORTAPPLIST";
	/**
	 * Matched against ImportApp.getAppSign in getKhjlImportApp.
	 */
	private final String khjlAppSign = "KHJL";
    private final String clxwAppSign = "CLXW";
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built object once another
	 * thread has published it.
	 */
	private static volatile SNManage instance = null;
	public static boolean enabled = false;
	/**
	 * Created and shown by launchWithSso, then dismissed in its onPostExecute, which reads this
	 * field rather than a local copy.
	 */
	LoadingDialog loadingDialog  ;
	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second
	 * check stops two threads that both saw null from each building one.
	 */
	public static SNManage getInstance() {
		if (instance == null) {
			synchronized (SNManage.class) {
				if (instance == null) {
					instance = new SNManage();
				}
			}
		}
		return instance;
	}

	/**
	 * The application context keeps the cache and preferences independent of any Activity's
	 * lifetime.
	 */
	private Context getAppContext() {
		return VWeChatApplication.getInstance();
	}

	/**
	 * 保存收藏服务号列表json
	 */
	public void saveAppListJson(String json) {
		// Replaces the current member's whole list with the given JSON, with no merge.
		ACache.get(getAppContext()).put(getAppListKey(), json);
	}

	/**
	 * 清空用户图标配置信息
	 *
	 * @param context
	 */
	public void clearAppList(Context context, boolean clearMessage) {
		// Only the current member's list is removed; messages are cleared only when clearMessage
		// is true.
		ACache.get(getAppContext()).remove(getAppListKey());
		if (clearMessage) {
			MessageManager.getInstance(context).clearMessages(LoginUtil.getMemberId(context));
		}
	}

	private String getAppListKey() {
		// For example, member id "1001" gives the key "1001APPLIST".
		return LoginUtil.getMemberId(getAppContext()) + appListKey;
	}

	/**
	 *
	 * 新增收藏服务号
	 *
	 */
	public void addCollectionApp(CollectionAppDTO app) {
		ACache aCache = ACache.get(getAppContext());
		String jsonArray = aCache.getAsString(getAppListKey());
		List<CollectionAppDTO> allApps = new ArrayList<CollectionAppDTO>();
		if (!StringUtils.isEmpty(jsonArray)) {
			List<CollectionAppDTO> appList = JSON.parseArray(jsonArray, CollectionAppDTO.class);
			if (appList != null) {
				allApps.addAll(appList);
			}
		}
		// indexOf relies on CollectionAppDTO.equals, so an entry equal to app is dropped and app
		// is appended at the end, replacing the stored data and moving it last.
		int index = allApps.indexOf(app);
		if (index > -1) {
			allApps.remove(index);
		}
		allApps.add(app);
		// Per-app settings are written before the list itself.
		saveAppConfig(aCache, app);
		// 保存配置到缓存文件(APPLIST)
		aCache.put(getAppListKey(), JSON.toJSONString(allApps));
	}

	private void saveAppConfig(ACache aCache, CollectionAppDTO app) {
		//sn参数
		if (app.getType()==3) {
			aCache.put(app.getId() + "_SN", app.getSquareMenuVos());
		} else if (!app.getParamFlag().equals("0")) {
			//业务参数
			new AppSharedPre(getAppContext()).putString(app.getId(),
					app.getParamList());
		}
		//token
		ServiceNoUtil.undeleteServiceNo(app.getId(), getAppContext());
		ServiceNoUtil.saveCollectionAppChat(app);
	}

	/**
	 *
	 * 删除收藏服务号
	 *
	 */
	public void removeCollectionApp(CollectionAppDTO app) {
		ACache aCache = ACache.get(getAppContext());
		String jsonArray = aCache.getAsString(getAppListKey());
		List<CollectionAppDTO> allApps = new ArrayList<CollectionAppDTO>();
		if (!StringUtils.isEmpty(jsonArray)) {
			List<CollectionAppDTO> appList = JSON.parseArray(jsonArray, CollectionAppDTO.class);
			if (appList != null) {
				allApps.addAll(appList);
				// If the cached text is empty or parses to null, nothing happens, and the app's
				// messages are kept as well.
				allApps.remove(app);
				MessageManager.getInstance(getAppContext()).deleteAppMessages(app.getId(),
						LoginUtil.getMemberId(getAppContext()));
				aCache.put(getAppListKey(), JSON.toJSONString(allApps));
			}
		}

	}

	/**
	 *
	 * 获取收藏服务号
	 *
	 */
	public List<CollectionAppDTO> getCollectionApps() {
		ACache aCache = ACache.get(getAppContext());
		String jsonArray = aCache.getAsString(getAppListKey());
		List<CollectionAppDTO> apps = new ArrayList<CollectionAppDTO>();
		if (!StringUtils.isEmpty(jsonArray)) {

			// A parse failure is swallowed, so callers get an empty list and never null.
			try {
				List<CollectionAppDTO> appList = JSON.parseArray(jsonArray, CollectionAppDTO.class);
				if (appList != null) {
					apps.addAll(appList);
				}
			} catch (Exception e) {

			}
		}

		return apps;
	}

	/**
	 * 根据收藏id获取收藏服务号
	 *
	 * @param id
	 *
	 */
	public CollectionAppDTO getCollectionApp(String id) {
		ACache aCache = ACache.get(getAppContext());
		String jsonArray = aCache.getAsString(getAppListKey());
		if (!StringUtils.isEmpty(jsonArray)) {
			// Unlike getCollectionApps, a parse failure here is not caught and reaches the caller.
			List<CollectionAppDTO> appList = JSON.parseArray(jsonArray, CollectionAppDTO.class);
			if (appList != null) {
				// A probe holding only the id finds the stored entry only if
				// CollectionAppDTO.equals matches on id.
				CollectionAppDTO dto = new CollectionAppDTO(id);
				int index = appList.indexOf(dto);
				if (index > -1) {
					return appList.get(index);
				}
			}
		}
		return null;
	}

	public void refresh() {
	}

	/**
	 * @param json 保存导入服务号
	 */
	public void saveImportAppList(String json) {
		ACache.get(getAppContext()).put(importAppListKey, json);
	}

	/**
	 * @return 获取客户经理服务号
	 */
	public ImportApp getKhjlImportApp() {
		ACache aCache = ACache.get(getAppContext());
		String json = aCache.getAsString(importAppListKey);
		if (!StringUtils.isEmpty(json)) {
			List<ImportApp> apps = JSON.parseArray(json, ImportApp.class);
			if (apps != null) {
				for (ImportApp app : apps) {
					// The first import entry whose sign equals khjlAppSign is returned; null means
					// there is no list or no match.
					if (app.getAppSign().equals(khjlAppSign)) {
						return app;
					}
				}
			}
		}
		return null;
	}

	public static void openMyPrivateAccount(Activity activity) {
			HDHManager hdhManager = new HDHManager();
			// HDHManager builds the login URL, which opens in ServiceBrowserActivity as an ad page
			// titled "我的私号".
			String url = hdhManager.buildLoginUrl(activity);

			Intent intent = new Intent(activity, ServiceBrowserActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("titletext", "我的私号");
			intent.putExtra("isAd", true);

			intent.putExtra("req_type", "corp");

			activity.startActivity(intent);
	}


	//点击首页收藏服务号
	public void openCollectionApp(Context context, CollectionAppDTO app) {
		//前台登录
		if ("1".equals(app.getIsFreeLogin())) {
			// "1" means foreground login, so the page opens only after launchWithSso obtains a
			// token.
			SNManage.getInstance().launchWithSso(context, app);
		} else {
			Intent intent = new Intent(context, ContainerBrowserActivity1.class);
			intent.putExtra("app_id", app.getId());
			intent.putExtra("app_name", app.getName());
			intent.putExtra("sessionId", app.getSessionID());
			String url = app.getFtpUrl();
			//免登录
			if ("2".equals(app.getIsFreeLogin())) {
				url = url + ServiceNoUtil.buildAppUrlParams(context, url, app);
				if (app.isAD()) {
					intent.putExtra("isAd", true);
				}
			}
			intent.putExtra("url", url);

			intent.putExtra("req_type", "corp");

			if ("投票".equals(app.getName())) {
			}

			context.startActivity(intent);
		}
	}



	/**
	 * 点击广告
	 *
	 * @param context
	 * @param app
	 * @param bannerBean
	 */
	public void openBannerApp(Context context, CollectionAppDTO app, BannerBean bannerBean) {

		Intent intent = new Intent(context, ContainerBrowserActivity1.class);
		intent.putExtra("app_id", app.getId());
		intent.putExtra("app_name", app.getName());
		intent.putExtra("sessionId", app.getSessionID());
		String url1 = app.getFtpUrl();
		// Banners always get the extra URL parameters, whatever isFreeLogin holds.
		String url = url1 + ServiceNoUtil.buildAppUrlParams(context, url1, app);
		if (app.isAD()) {
			intent.putExtra("isAd", true);
		}
		// The share extras and the otherIcon flag are added only when the banner carries share
		// info.
		if(bannerBean.getShareInfo()!=null){
			intent.putExtra("otherIcon", 1);
			BannerBean.ShareInfo shareInfo = bannerBean.getShareInfo();
			intent.putExtra("banner_share_url",shareInfo.getShareUrl());
			intent.putExtra("banner_share_title",shareInfo.getShareTitle());
			intent.putExtra("banner_share_desc",shareInfo.getShareDesc());
			intent.putExtra("banner_share_icon",shareInfo.getShareIcon());
		}
		intent.putExtra("url", url);

		intent.putExtra("req_type", "corp");

		if ("投票".equals(app.getName())) {
		}

		context.startActivity(intent);
	}


	private void launchWithSso(final Context context, final CollectionAppDTO app) {
		// The dialog is shown on the calling thread before the request starts and is dismissed in
		// onPostExecute on every outcome.
		loadingDialog = new LoadingDialog(context, R.style.dialogNeed,
				"请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {


				HashMap<String, String> texts_ = new HashMap<String, String>();
				ACache cache =  ACache.get(context);
				// The SSO base address comes from the cache key "SSOURL"; the request path is
				// appended to it.
				String URL = cache.getAsString("SSOURL");
				texts_.put("squareId", app.getId());
				texts_.put("telNum", LoginUtil.getCurrentUserName());
				texts_.put("userId", LoginUtil.getCurrentMemberId());

				// 未配置SSO地址时请求地址为空串
				String result = URLClientUtil.postForm(texts_ , URL==null?"":URL+"/SSO/SSO/getToken");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try {
					// A null or empty response is treated as a network failure.
					if(!"".equals(result) && result !=null) {


					JSONObject jsonObject = new JSONObject(result);
					// Only a result of "200" counts as success; a missing key makes JSONObject
					// throw and reach the catch toast.
					if (jsonObject.getString("result").equals("200")) {
						//web应用
						if (app.getType() == 2) {
							if ("投票".equals(app.getName())) {
							}

							Intent intent = new Intent(context, ServiceBrowserActivity.class);
							intent.putExtra("app_id", app.getId());
							intent.putExtra("req_type", "corp");
							intent.putExtra("app_name", app.getName());
							intent.putExtra("url", jsonObject.getString("url"));
							context.startActivity(intent);
						} else {
							Intent intent = AppUtils.getLaunchIntentForPackage(context, app.getPackageName());
							intent.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName());
							intent.putExtra("FromUserId", LoginUtil.getMemberId(context));
							intent.putExtra("token", jsonObject.getString("token"));
							intent.putExtra("src", "v");
							intent.putExtra("requestBody",
									ServiceNoUtil.buildRequestBody(context, app));
							checkUpAddressUtil.startAppOrDetail(context, intent,
									"corp", app.getPackageName());
						}
					} else {
						UIHelper.showToast(context, "数据异常，请重试！");
					}

				}else {
					UIHelper.showToast(context, "连接异常，请检查网络！");
					}
				} catch (Exception e) {
					UIHelper.showToast(context, "连接异常，请重试！");
				}

			}
		}.execute();
	}

	/**
	 * postForm returns its response directly, so this call blocks until the POST finishes, unlike
	 * launchWithSso.
	 */
	public String getSessionId() {


			HashMap<String, String> texts_ = new HashMap<String, String>();
			texts_.put("FromUserTelNum", LoginUtil.getCurrentUserName());
			texts_.put("FromUserId", LoginUtil.getCurrentMemberId());

		// The address comes from URLConnect.getSysUrl, not from the cached SSOURL.
		String result = URLClientUtil.postForm(texts_ , URLConnect.getSysUrl(VWeChatApplication.getInstance()) +"/SSO/SSO/getSessionId");
		String sessionId = "";
		// Any failure, non-200 result or exception gives "".
		try {
			if(!"".equals(result) && result !=null) {


					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("result").equals("200")){
						sessionId = 	jsonObject.getString("sessionId");
					}

			}else {
				sessionId = "";
			}
		} catch (Exception e) {
			sessionId = "";
		}

		return sessionId;
	}

	/**
	 * 打开应用
	 *
	 * @param context
	 * @param app
	 */
	public void openApp(final Context context,final CollectionAppDTO app) {

		// Launching needs an SD card path and the ApplicationSquare folder, which is created here
		// when it is missing.
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(context, R.string.sd_null);
			return;
		}
		File file = new File(Constant.appFilePath + "ApplicationSquare");
		boolean fileState = true;
		if (!file.exists())
			fileState = file.mkdirs();

		if (!fileState) {
			UIHelper.showToast(context, "文件不存在");
			return;
		}
			// Free-login apps launch only when a package name is set and receive the cached token;
			// startAppOrDetail gets the app id here, while launchWithSso passes the package name.
			if ("2".equals(app.getIsFreeLogin())) {// 免登应用
			if (!TextUtils.isEmpty(app.getPackageName())) {
				Intent intent = AppUtils.getLaunchIntentForPackage(context,
						app.getPackageName());
				if (intent != null) {
				intent.putExtra("FromUserTelNum",
						LoginUtil.getCurrentUserName());		//用户电话
				intent.putExtra("token", app.getToken());
				intent.putExtra("FromUserId", LoginUtil.getMemberId(context));
				intent.putExtra("src", "v");
				intent.putExtra("requestBody",
						ServiceNoUtil.buildRequestBody(context, app));
				}
				checkUpAddressUtil.startAppOrDetail(context, intent, "corp",
						app.getId());
			}
		} else if ("1".equals(app.getIsFreeLogin())) {
			// If the package is not installed, the detail page opens; if it is, the launch goes
			// through SSO.
			Intent intent = AppUtils.getLaunchIntentForPackage(context,
					app.getPackageName());
			//前台登录去详情页
			if (intent == null) {
				context.startActivity(new Intent(context,
						AppDetailActivity.class)
						.putExtra("appId", app.getId()));
			} else {
				launchWithSso(context,app);
			}
		} else {
			// Any other isFreeLogin value starts the package with no extras.
			Intent
					intent = AppUtils.getLaunchIntentForPackage(context,
					app.getPackageName());
			checkUpAddressUtil.startAppOrDetail(context, intent, "corp",
					app.getId());
		}
	}

	/**
	 * @return 获取用户安装的应用（非系统应用）
	 */
	public ConcurrentHashMap<String, Boolean> getUserInstalledPackages(
			Context context) {
		// The map is used as a set; every value stored is true.
		ConcurrentHashMap<String, Boolean> pkgs = new ConcurrentHashMap<String, Boolean>();
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo info : packageInfos) {
			// Packages whose flags include FLAG_SYSTEM are skipped, leaving only apps the user
			// installed.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				pkgs.put(info.packageName, true);
			}
		}
		return pkgs;
	}

}
