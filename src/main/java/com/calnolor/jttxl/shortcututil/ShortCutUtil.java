/*
 * Keeps launcher home-screen shortcuts, one per enterprise, in step with a server list.
 * GetShortListTask fetches the list from interface "14110" on HomeTabHostAcitivity.threadPool and,
 * depending on its type, creates missing shortcuts, replaces changed ones, or only records in
 * ACache under "<user name>SortCut" whether the user has any. Existing shortcuts are found by
 * querying the favorites table of the launcher's own content provider, whose authority
 * getAuthorityFromPermission discovers. Each shortcut opens GuideActivity with the enterprise id
 * and URL as extras; saveCorpId caches that id on entry and getShortCutEnterpriseInfo consumes it
 * once.
 */
package com.calnolor.jttxl.shortcututil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.GuideActivity;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.HttpUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 创建 企业微桌面动态
 * 
 */
public class ShortCutUtil {
	/**
	 * Standard launcher broadcast actions for adding and removing shortcuts.
	 */
	private static final String installAction = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String uninstallAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static ShortCutUtil shortCutUtil = new ShortCutUtil();

	public ShortCutUtil() {
	}

	// 静态工厂方法
	public static ShortCutUtil getInstance() {
		if (shortCutUtil == null) {
			shortCutUtil = new ShortCutUtil();
		}
		return shortCutUtil;
	}

	// 首次,扫码登录
	public void loginAction() {
		// 请求服务器
		new GetShortListTask(GetShortListTask.LOGINTYPE)
				.executeOnExecutor(
						HomeTabHostAcitivity.threadPool,
						new String[] {});
	}

	// 切换账号
	public void reloadAction() {
		new GetShortListTask(GetShortListTask.RELOADINGTYPE)
				.executeOnExecutor(
						HomeTabHostAcitivity.threadPool,
						new String[] {});
	}

	// 检查
	public void checkAction() {
		new GetShortListTask(GetShortListTask.CHECKTYPE).executeOnExecutor(
				HomeTabHostAcitivity.threadPool,
				new String[] {});
	}

	// 创建包含url链接的桌面动态
	public void createShortCut(final Context context, final String CropId,
			final String Name, final String Url, final boolean replace) {

		// Runs on its own thread because Glide's get() blocks until the bitmap is loaded.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Intent actionIntent = new Intent(Intent.ACTION_MAIN);
					actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					// The shortcut intent reaches GuideActivity; its extras end up in the
					// launcher's stored intent string, which hasShortcut later searches for the
					// id.
					actionIntent.setClass(context, GuideActivity.class);// 链接的跳转目标
					Bundle bundle = new Bundle();
					bundle.putString("enterCropId", CropId);
					bundle.putString("CropUrl", Url);
					actionIntent.putExtras(bundle);
					Intent shortcutintent = new Intent(
							"com.android.launcher.action.INSTALL_SHORTCUT");
					// 快捷方式不可以重复
					shortcutintent.putExtra("duplicate", false);
					// 快捷方式名称
					shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, Name);
					// The icon is loaded from the same Url, scaled to 128×128, and the
					// android_template drawable is used if loading fails.
					Bitmap thumbnail = Glide.with(context).load(Url)
							.asBitmap().error(R.drawable.android_template)
							.fitCenter().override(128, 128)
							.into(128, 128).get();// 缩略图
					shortcutintent.putExtra(
							Intent.EXTRA_SHORTCUT_ICON,
							thumbnail);
					shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
							actionIntent);
					Thread.sleep(100);
					context.sendBroadcast(shortcutintent);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oom) {
					oom.printStackTrace();
				}
			}
		});
		t.start();
	}

	// 检测是否含有该桌面动态
	public static boolean hasShortcut(Context cx, String CropId) {
		boolean result = false;
		String auth = getAuthorityFromPermission(cx);
		if (auth == null) {
			result = false;
		} else {
			final Uri CONTENT_URI = Uri.parse("content://" + auth
					+ "/favorites?notify=true");
			ContentResolver cr = cx.getContentResolver();
			Cursor favorCursor = cr.query(CONTENT_URI, new String[] { "title",
					"intent", "_id" }, "intent LIKE ?",
					new String[] { "%" + CropId + "%" }, null);
			if (favorCursor != null && favorCursor.moveToNext()) {
				result = true;
			}
		}
		return result;

	}

	/**
	 * 如果存在并相同crop 且不等于 crop_Id返回true 相同则不动 1。不存在创建 2.存在则更改
	 * 
	 * @param cx
	 * @param CropId
	 * @return 返回false 不创建也不删除 返回true 直接创建
	 */
	public static boolean deleteShortCutByCrop(Context cx, String CropId,
			String Name, String Url) {
		boolean result = true;
		String auth = getAuthorityFromPermission(cx);
		if (auth == null) {
			result = true;
		} else {
			final Uri CONTENT_URI = Uri.parse("content://" + auth
					+ "/favorites?notify=true");
			ContentResolver cr = cx.getContentResolver();
			Cursor favorCursor = cr.query(CONTENT_URI, new String[] { "title",
					"intent", "_id" }, "intent LIKE ?",
					new String[] { "%" + CropId + "%" }, null);
			if (favorCursor != null && favorCursor.moveToNext()) {
				// 提取URL，如果包含该Cropid 加url比较 相同则不动
				try {
					// Column 1 is the stored intent URI; its CropUrl extra is compared with Url,
					// and column 0, the title, with Name.
					Intent intent = Intent.parseUri(favorCursor.getString(1),
							0);
					String url = "";
					if (intent != null && intent.getExtras() != null) {
						url = intent.getExtras().getString("CropUrl");
					}
					// Only the first matching row is examined, e.g. a row with the same URL and
					// title returns false, while a changed title removes that row and returns
					// true.
					if (url != null && favorCursor.getString(0) != null
							&& Url.equals(url) && Name.equals(favorCursor
							.getString(0))) {// 地址没变 名称没变 不替换
						result = false;
					} else {
						removeShortcut(cx, Intent.parseUri(favorCursor.getString(1),
								0), favorCursor
								.getString(0));
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}

	/*
	 * 通过账号删除绑定的账号的桌面动态
	 */
	public static boolean deleteShortCutByTelNnm(Context cx) {
		// Matches rows whose intent contains the current user name, such as shortcuts built by
		// removeShortcutAndcreate, which put it in the "userID" extra; it removes only the first
		// match.
		boolean result = false;
		String auth = getAuthorityFromPermission(cx);
		if (auth == null) {
			result = false;
		} else {
			final Uri CONTENT_URI = Uri.parse("content://" + auth
					+ "/favorites?notify=true");
			ContentResolver cr = cx.getContentResolver();
			Cursor favorCursor = cr.query(CONTENT_URI, new String[] { "title",
					"intent", "_id" },
					"intent LIKE ?",
					new String[] { "%" + LoginUtil.getCurrentUserName() + "%" },
					null);
			if (favorCursor != null && favorCursor.moveToNext()) {
				try {
					removeShortcut(cx, Intent.parseUri(favorCursor.getString(1),
							0), favorCursor.getString(0));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// Reports true once a row is found, even if its intent could not be parsed and
				// nothing was removed.
				result = true;
			}
		}
		return result;
	}

	/*
	 * 通过名称删除桌面动态
	 */
	public static boolean deleteShortCutByName(Context cx, String Name) {
		// Same as deleteShortCutByTelNnm but matches a substring of the title and removes only the
		// first matching row.
		boolean result = false;
		String auth = getAuthorityFromPermission(cx);
		if (auth == null) {
			result = false;
		} else {
			final Uri CONTENT_URI = Uri.parse("content://" + auth
					+ "/favorites?notify=true");
			ContentResolver cr = cx.getContentResolver();
			Cursor favorCursor = cr.query(CONTENT_URI, new String[] { "title",
					"intent", "_id" }, "title LIKE ?",
					new String[] { "%" + Name + "%" }, null);
			if (favorCursor != null && favorCursor.moveToNext()) {
				try {
					removeShortcut(cx, Intent.parseUri(favorCursor.getString(1),
							0), favorCursor.getString(0));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Sends the uninstall broadcast carrying both the title and the launch intent, which the
	 * launcher uses to pick the shortcut to delete.
	 */
	public static void removeShortcut(Context cx, Intent intent, String title) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 获取shortcut名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcut.putExtra("duplicate", false);
		// 获取shortcut对应的intent
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送删除快捷方式的广播
		cx.sendBroadcast(shortcut);

	}

	// 删除原图标，创建新图标
	public static void removeShortcutAndcreate(final Context cx,
			final Intent intent, final String Oldname, final String newName,
			final String newCropid, final String newUrl) {
		// Uninstalls the old shortcut, waits 100 ms, then installs a replacement; unlike
		// createShortCut it adds the current user name as the "userID" extra.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Intent shortcut = new Intent(uninstallAction);
					// 获取shortcut名称
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, Oldname);
					shortcut.putExtra("duplicate", false);
					// 获取shortcut对应的intent
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
					cx.sendBroadcast(shortcut);
					Thread.sleep(100);
					Intent actionIntent = new Intent(Intent.ACTION_MAIN);
					actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					actionIntent.setClass(cx, GuideActivity.class);// 链接的跳转目标
					Bundle bundle = new Bundle();
					bundle.putString("enterCropId", newCropid);
					bundle.putString("userID", LoginUtil.getCurrentUserName());
					bundle.putString("CropUrl", newUrl);
					actionIntent.putExtras(bundle);
					Intent shortcutintent = new Intent(
							"com.android.launcher.action.INSTALL_SHORTCUT");
					// 快捷方式不可以重复
					shortcutintent.putExtra("duplicate", false);
					// 快捷方式名称
					shortcutintent
							.putExtra(Intent.EXTRA_SHORTCUT_NAME, newName);
					Bitmap thumbnail = Glide.with(cx).load(newUrl).asBitmap()
							.error(R.drawable.android_template)
							.override(128, 128).into(128, 128)
							.get();// 缩略图
					shortcutintent.putExtra(
							Intent.EXTRA_SHORTCUT_ICON,
							thumbnail);
					shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
							actionIntent);
					cx.sendBroadcast(shortcutintent);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oom) {
				}

			}
		});
		t.start();
	}

	/**
	 * Uninstall by name only, with no launch intent attached.
	 */
	public static void removeShortcut(Context cx, String name) {
		Intent shortcut = new Intent(uninstallAction);
		// 获取shortcut名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false);
		cx.sendBroadcast(shortcut);
	}

	/**
	 * Resolves the default home activity, lists that package's content providers, and returns the
	 * authority of the first one whose read permission matches ".*launcher.*READ_SETTINGS"; null
	 * when there is no home activity or no match.
	 */
	private static String getAuthorityFromPermission(Context context) {
		String authority = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		PackageManager packageMgr = context.getPackageManager();
		ResolveInfo resInfo = packageMgr.resolveActivity(intent, 0);
		if (resInfo == null) {
			return null;
		}

		List<ProviderInfo> providers = packageMgr.queryContentProviders(
				resInfo.activityInfo.packageName,
				resInfo.activityInfo.applicationInfo.uid, PackageManager.GET_PROVIDERS);
		if (providers != null) {

			for (int i = 0, size = providers.size(); i < size; ++i) {
				ProviderInfo pi = providers.get(i);
				if (pi.readPermission != null
						&& Pattern.matches(".*launcher.*READ_SETTINGS",
								pi.readPermission)) {
					authority = pi.authority;
					break;
				}
			}
		}

		return authority;
	}

	// 缓存入口企业Id
	public static void saveCorpId(Context context) {
		ACache mCache = ACache.getInstance();
		if (((Activity) context).getIntent().getExtras() != null) {
			mCache.put("SHORTCUT_ENTER_CROPID", ""+((Activity) context).getIntent()
							.getExtras().getString("enterCropId"));
		} else {
			mCache.put("SHORTCUT_ENTER_CROPID", "");
		}
	}

	/*
	 * 缓存中的标记为 "ture" 时返回true
	 */
	public static boolean haveSortCut() {
		// Compares with the literal "ture", the value GetShortListTask writes, so both places have
		// to change together.
		boolean result = false;
		ACache mCache = ACache.getInstance();
		String cacheResult = mCache.getString(LoginUtil.getCurrentUserName() + "SortCut");
		if (cacheResult != null && cacheResult.equals("ture")) {
			result = true;
		}
		return result;
	}

	/**
	 * One-shot read: the cached id is cleared after the lookup whether or not a matching
	 * enterprise is found, so a second call returns null.
	 */
	public static EnterpriseInfo getShortCutEnterpriseInfo() {
		EnterpriseInfo entInfo = null;
		ACache mCache = ACache.getInstance();
		String cropId = mCache.getString("SHORTCUT_ENTER_CROPID");
		if (cropId != null && !cropId.isEmpty()) {
			// The cast to fastjson's JSONArray picks that overload of loadEnterpriseList.
			List<EnterpriseInfo> mlist = LoginUtil.loadEnterpriseList((JSONArray) null);
			for (EnterpriseInfo entInfo_ : mlist) {
				if (entInfo_.getCorpId().equals(cropId)) {
					entInfo = entInfo_;
					break;
				}
			}
			// 用完置为空
			mCache.put("SHORTCUT_ENTER_CROPID", "");
		}
		return entInfo;
	}

	/**
	 * Type codes are 1 for login, 2 for account switch and 4 for check; other values behave like
	 * check.
	 */
	private static class GetShortListTask extends
			AsyncTask<String, Integer, String> {

		private int type = 0;
		public static int LOGINTYPE = 1;
		public static int RELOADINGTYPE = 2;
		public static int CHECKTYPE = 4;

		public GetShortListTask(int code) {
			this.type = code;
		}

		@Override
		protected String doInBackground(String... params) {

			HashMap<String, String> parMap = new HashMap<String, String>();
			// Sends an empty parameter map, so the server selects the list from the session alone.
			String data = HttpUtil.getInstance().requestAes(parMap, "14110");
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				ACache mCache = ACache.getInstance();
				// A null or malformed response throws here, so the catch at the end leaves the
				// cached flag unchanged.
				JSONObject jsonObj = new JSONObject(result);

				String JsonStr = jsonObj.getString("response_body");
				List<shortcutbean> sortCutList = new ArrayList<shortcutbean>();
				List<shortcutbean> parselist = JSON.parseArray(JsonStr,
						shortcutbean.class);
				sortCutList.addAll(parselist);

				// 去除重复元素
				Set<shortcutbean> set = new HashSet<shortcutbean>();
				set.addAll(sortCutList);
				sortCutList.clear();
				Iterator<shortcutbean> iter = set.iterator();
				while (iter.hasNext()) {
					sortCutList.add(iter.next());
				}

				if (sortCutList.size() == 0) {
					mCache.put(LoginUtil.getCurrentUserName() + "SortCut", "false");
				} else {
					// 只有一个没有企业Id的结果
					if (sortCutList.size() == 1
							&& sortCutList.get(0).getCorpId() == null) {
						mCache.put(LoginUtil.getCurrentUserName() + "SortCut", "false");
					} else {
						// 根据不同情况作不同处理
						// 登录时创建桌面动态
						if (type == LOGINTYPE) {
							mCache.put(LoginUtil.getCurrentUserName() + "SortCut",
									"ture");
							for (shortcutbean sprop : sortCutList) {
								// Only entries with corp id, logo name and logo URL are used;
								// spaces are stripped from all three before comparing and
								// creating.
								if (sprop.getCorpId() != null
										&& sprop.getLogoName() != null
										&& sprop.getLogoUrl() != null) {
									// 判断是否创建桌面动态
									if (!ShortCutUtil.hasShortcut(
											VWeChatApplication.getAppContext(),
											sprop.getCorpId().replace(" ", ""))) {
										ShortCutUtil.getInstance()
												.createShortCut(
														VWeChatApplication
																.getAppContext(),
														sprop.getCorpId()
																.replace(" ",
																		""),
														sprop.getLogoName()
																.replace(" ",
																		""),
														sprop.getLogoUrl()
																.replace(" ",
																		""), true);
									}
								}
							}
						} else if (type == RELOADINGTYPE) {
							// 账号切换更新只更新图标即可
							// 获取服务器返回结果,更新桌面动态。

							for (shortcutbean sprop : sortCutList) {
								if (sprop.getCorpId() != null
										&& sprop.getLogoName() != null
										&& sprop.getLogoUrl() != null) {
									if (ShortCutUtil.deleteShortCutByCrop(
											VWeChatApplication.getAppContext(),
											sprop.getCorpId().replace(" ", ""),
											sprop.getLogoName().replace(" ",
													""), sprop.getLogoUrl()
													.replace(" ", ""))) {
										ShortCutUtil.getInstance()
												.createShortCut(
														VWeChatApplication
																.getAppContext(),
														sprop.getCorpId()
																.replace(" ",
																		""),
														sprop.getLogoName()
																.replace(" ",
																		""),
														sprop.getLogoUrl()
																.replace(" ",
																		""), true);
									}
								}
							}

						} else if (type == CHECKTYPE) {
							mCache.put(LoginUtil.getCurrentUserName() + "SortCut",
									"ture");
						} else {
							mCache.put(LoginUtil.getCurrentUserName() + "SortCut",
									"ture");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
