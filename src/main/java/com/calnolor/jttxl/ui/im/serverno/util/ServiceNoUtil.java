/*
 * Keeps service-number, light-app and enterprise records in step across the application's
 * in-memory maps, the ACache disk cache and the chat-list database, and builds the news rows and
 * launch URLs used when one is opened. The parse methods turn a server JSON reply into a sorted,
 * de-duplicated AppInfo list, fill the shared appParams map with per-app launch values, and create
 * or refresh one chat row per service number through saveServiceNoChat. Several lists live in
 * ACache as delimited text: service ids ending in ";" under sysId+"_SNINFO", deleted ids under
 * "DEL_SNIDS", and enterprise entries "id;name;type#" under sysId+"_CORPINFO". Row clicks rebuild
 * the URL through buildUrlParams, which can pull member fields through buildRequestBody, encode
 * them with AESUtil and hex them with toHex.
 */
package com.calnolor.jttxl.ui.im.serverno.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.bean.NewsItem;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.applicationSequare.ApkUtils;
import com.calnolor.jttxl.ui.applicationSequare.ParseJSONTools;
import com.calnolor.jttxl.ui.im.BaseIMActivity;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.model.AppInfo;
import com.calnolor.jttxl.ui.im.serverno.model.EnterpriseApp;
import com.calnolor.jttxl.ui.im.workCircle.model.WorkModel;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.util.DownImgUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务号的了保存工具类
 * 
 */
public class ServiceNoUtil {

	/**
	 * Returns the list already held in appListCache under the raw reply text itself, so an
	 * identical reply is parsed once; only a missing or empty cached list leads to parsing.
	 * Passing is as true marks a corporate pass: the stored id list for sysId is cleared first,
	 * the apk section's "allApk" array is also read, and chat rows are labelled "corp" instead of
	 * "system".
	 */
	public static List<AppInfo> parseAppList(String result, String sysId, boolean is) {
		List<AppInfo> cacheConfig = VWeChatApplication.getInstance().appListCache.get(result);
		if (null == cacheConfig || cacheConfig.size() == 0) {

			cacheConfig = new ArrayList<AppInfo>();
			ACache mACache = ACache.get(VWeChatApplication.getInstance().getApplicationContext());

			StringBuilder snid_info = new StringBuilder("");
			// With is true the stored ids are rebuilt only from this reply; otherwise new ids are
			// appended to the ones stored before.
			if (is) {
				mACache.remove(sysId + "_SNINFO");
			}
			String snids_str = mACache.getAsString(sysId + "_SNINFO") == null ? "" : mACache.getAsString(sysId + "_SNINFO");
			// snid_info is still empty here, so the test passes whenever the stored text is
			// non-empty and snid_info starts as a copy of it.
			if (!snid_info.toString().contains(snids_str)) {
				snid_info.append(snids_str);
			}
			try {
				JSONObject json = new JSONObject(result);

				// 依次解析apk、html5和服务号的数据
				String[] type = { "apk", "html5", "serviceNo" };
				// a runs 1 to 3 and doubles as the type code written by setType: 1 apk, 2 html5, 3
				// serviceNo. A missing section or array makes getJSONObject or getJSONArray throw,
				// which ends parsing at that point; items added before it stay in the list.
				for (int a = 1; a <= type.length; a++) {
					JSONObject sublist = json.getJSONObject(type[a - 1]);
					// Entries under "personal" get appType "0" and entries under "preset" get "1";
					// otherwise both arrays are handled the same way.
					JSONArray array = sublist.getJSONArray("personal");
					for (int b = 0; b < array.length(); b++) {
						AppInfo stu = new AppInfo();
						JSONObject object = array.optJSONObject(b);
						stu = (AppInfo) ParseJSONTools.getInstance().parseObject(object, stu.getClass());
						stu.setType(a + "");
						stu.setAppType(0 + "");
						cacheConfig.add(stu);
						if (a == 1) {
							// For apk entries appParams maps the app id to {isFreeLogin, token}.
							String[] values = { stu.getIsFreeLogin(), stu.getToken() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 2) {
							String url = stu.getAppSrc();
							if ("2".equals(stu.getIsFreeLogin())) {
								if (!url.contains("?")) {
									url += "?";
								} else if (!url.endsWith("?") && !url.endsWith("&")) {
									url += "&";
								}
								url += "token=" + stu.getToken() + "&FromUserTelNum=" + LoginUtil.getCurrentUserName()
										+ "&FromUserId=" + LoginUtil.getCurrentMemberId() + "&src=v";
							}
							// html5 entries store {url, htmlType or "0" when empty, isFreeLogin};
							// a later entry with the same id replaces an earlier one.
							String[] values = { url, StringUtils.isEmpty(stu.getHtmlType()) ? "0" : stu.getHtmlType(),
									stu.getIsFreeLogin() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 3) {

							// Each service number gets or refreshes its chat-list row before its
							// id is recorded.
							saveServiceNoChat(stu.getAppId(), stu.getAppName(), stu.getMenuInfoList(),
									stu.getAppLogo(), is ? "corp" : "system", stu.getParamFlag(), stu.getParamList());
							// The test is a substring match on "id;", so an id that is the tail of
							// one already stored, such as "12;" inside "112;", counts as present
							// and is neither appended nor taken off DEL_SNIDS.
							if (!snid_info.toString().contains(stu.getAppId() + ";")) { // 添加到缓存
								snid_info.append(stu.getAppId() + ";");
								undeleteServiceNoCache(stu.getAppId(), mACache); // 从已删除列表中移除
							}
						}
					}
					// Same handling as the "personal" loop above, with appType "1".
					JSONArray array1 = sublist.getJSONArray("preset");
					for (int b = 0; b < array1.length(); b++) {
						AppInfo stu = new AppInfo();
						JSONObject object = array1.optJSONObject(b);
						stu = (AppInfo) ParseJSONTools.getInstance().parseObject(object, stu.getClass());
						stu.setType(a + "");
						stu.setAppType(1 + "");
						cacheConfig.add(stu);
						if (a == 1) {
							String[] values = { stu.getIsFreeLogin(), stu.getToken() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 2) {
							String url = stu.getAppSrc();
							if ("2".equals(stu.getIsFreeLogin())) {
								if (!url.contains("?")) {
									url += "?";
								} else if (!url.endsWith("?") && !url.endsWith("&")) {
									url += "&";
								}
								url += "token=" + stu.getToken() + "&FromUserTelNum=" + LoginUtil.getCurrentUserName()
										+ "&FromUserId=" + LoginUtil.getCurrentMemberId() + "&src=v";
							}
							String[] values = { url, StringUtils.isEmpty(stu.getHtmlType()) ? "0" : stu.getHtmlType(),
									stu.getIsFreeLogin() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 3) {
							saveServiceNoChat(stu.getAppId(), stu.getAppName(), stu.getMenuInfoList(),
									stu.getAppLogo(), is ? "corp" : "system", stu.getParamFlag(), stu.getParamList());
							if (!snid_info.toString().contains(stu.getAppId() + ";")) { // 添加到缓存
								snid_info.append(stu.getAppId() + ";");
								undeleteServiceNoCache(stu.getAppId(), mACache); // 从已删除列表中移除
							}
						}
					}
					// Only the corporate pass reads "allApk"; those entries fill appParams but are
					// not added to the returned list.
					if (is && type[a - 1].equals("apk")) {
						JSONArray array2 = sublist.getJSONArray("allApk");
						for (int b = 0; b < array2.length(); b++) {
							AppInfo stu = new AppInfo();
							JSONObject object = array2.optJSONObject(b);
							stu = (AppInfo) ParseJSONTools.getInstance().parseObject(object, stu.getClass());
							String[] values = { stu.getIsFreeLogin(), stu.getToken() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						}
					}
				}
			} catch (Exception e) {
			}
			// 保存服务号的id进缓存
			mACache.put(sysId + "_SNINFO", snid_info.toString());
			// The HashSet merge relies on AppInfo's equals and hashCode and drops parse order;
			// Collections.sort then applies AppInfo's natural ordering. The id string was saved
			// just before this even when parsing stopped early.
			Set<AppInfo> set = new HashSet<AppInfo>();
			set.addAll(cacheConfig);
			cacheConfig.clear();
			cacheConfig.addAll(set);
			Collections.sort(cacheConfig);
			// Stored under the reply text, so the next call with the same text returns this same
			// list object.
			VWeChatApplication.getInstance().appListCache.put(result, cacheConfig);
		}
		return cacheConfig;
	}

	/**
	 * Same as parseAppList except that the stored id list is never cleared first and parsed ids
	 * are never taken off the DEL_SNIDS list.
	 */
	public static List<AppInfo> parseAppListNoCache(String result, String sysId, boolean is) {
		List<AppInfo> cacheConfig = VWeChatApplication.getInstance().appListCache.get(result);
		if (null == cacheConfig || cacheConfig.size() == 0) {

			cacheConfig = new ArrayList<AppInfo>();
			ACache mACache = ACache.get(VWeChatApplication.getInstance().getApplicationContext());

			StringBuilder snid_info = new StringBuilder("");
			String snids_str = mACache.getAsString(sysId + "_SNINFO") == null ? "" : mACache.getAsString(sysId + "_SNINFO");
			if (!snid_info.toString().contains(snids_str)) {
				snid_info.append(snids_str);
			}
			try {
				JSONObject json = new JSONObject(result);

				// 依次解析apk、html5和服务号的数据
				String[] type = { "apk", "html5", "serviceNo" };
				for (int a = 1; a <= type.length; a++) {
					JSONObject sublist = json.getJSONObject(type[a - 1]);
					JSONArray array = sublist.getJSONArray("personal");
					for (int b = 0; b < array.length(); b++) {
						AppInfo stu = new AppInfo();
						JSONObject object = array.optJSONObject(b);
						stu = (AppInfo) ParseJSONTools.getInstance().parseObject(object, stu.getClass());
						stu.setType(a + "");
						stu.setAppType(0 + "");
						cacheConfig.add(stu);
						if (a == 1) {
							String[] values = { stu.getIsFreeLogin(), stu.getToken() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 2) {
							String url = stu.getAppSrc();
							if ("2".equals(stu.getIsFreeLogin())) {
								if (!url.contains("?")) {
									url += "?";
								} else if (!url.endsWith("?") && !url.endsWith("&")) {
									url += "&";
								}
								url += "token=" + stu.getToken() + "&FromUserTelNum=" + LoginUtil.getCurrentUserName()
										+ "&FromUserId=" + LoginUtil.getCurrentMemberId() + "&src=v";
							}
							String[] values = { url, StringUtils.isEmpty(stu.getHtmlType()) ? "0" : stu.getHtmlType(),
									stu.getIsFreeLogin() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 3) {
							saveServiceNoChat(stu.getAppId(), stu.getAppName(), stu.getMenuInfoList(),
									stu.getAppLogo(), is ? "corp" : "system", stu.getParamFlag(), stu.getParamList());
							// Unlike parseAppList, an id recorded here stays in DEL_SNIDS if it
							// was deleted before.
							if (!snid_info.toString().contains(stu.getAppId() + ";")) { // 添加到缓存
								snid_info.append(stu.getAppId() + ";");
							}
						}
					}
					JSONArray array1 = sublist.getJSONArray("preset");
					for (int b = 0; b < array1.length(); b++) {
						AppInfo stu = new AppInfo();
						JSONObject object = array1.optJSONObject(b);
						stu = (AppInfo) ParseJSONTools.getInstance().parseObject(object, stu.getClass());
						stu.setType(a + "");
						stu.setAppType(1 + "");
						cacheConfig.add(stu);
						if (a == 1) {
							String[] values = { stu.getIsFreeLogin(), stu.getToken() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 2) {
							String url = stu.getAppSrc();
							if ("2".equals(stu.getIsFreeLogin())) {
								if (!url.contains("?")) {
									url += "?";
								} else if (!url.endsWith("?") && !url.endsWith("&")) {
									url += "&";
								}
								url += "token=" + stu.getToken() + "&FromUserTelNum=" + LoginUtil.getCurrentUserName()
										+ "&FromUserId=" + LoginUtil.getCurrentMemberId() + "&src=v";
							}
							String[] values = { url, StringUtils.isEmpty(stu.getHtmlType()) ? "0" : stu.getHtmlType(),
									stu.getIsFreeLogin() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						} else if (a == 3) {
							saveServiceNoChat(stu.getAppId(), stu.getAppName(), stu.getMenuInfoList(),
									stu.getAppLogo(), is ? "corp" : "system", stu.getParamFlag(), stu.getParamList());
							if (!snid_info.toString().contains(stu.getAppId() + ";")) { // 添加到缓存
								snid_info.append(stu.getAppId() + ";");
							}
						}
					}
					if (is && type[a - 1].equals("apk")) {
						JSONArray array2 = sublist.getJSONArray("allApk");
						for (int b = 0; b < array2.length(); b++) {
							AppInfo stu = new AppInfo();
							JSONObject object = array2.optJSONObject(b);
							stu = (AppInfo) ParseJSONTools.getInstance().parseObject(object, stu.getClass());
							String[] values = { stu.getIsFreeLogin(), stu.getToken() };
							VWeChatApplication.getInstance().appParams.put(stu.getAppId(), values);
						}
					}
				}
			} catch (Exception e) {
			}
			// 保存服务号的id进缓存
			mACache.put(sysId + "_SNINFO", snid_info.toString());
			// Same de-duplication, sort and caching as in parseAppList.
			Set<AppInfo> set = new HashSet<AppInfo>();
			set.addAll(cacheConfig);
			cacheConfig.clear();
			cacheConfig.addAll(set);
			Collections.sort(cacheConfig);
			VWeChatApplication.getInstance().appListCache.put(result, cacheConfig);
		}
		return cacheConfig;
	}

	/***
	 * 保存或者更新服务号的会话记录
	 * 
	 * @param snid
	 *            服务号的唯一标示
	 * @param list
	 *            菜单信息
	 * @param top_pic
	 *            服务号logo
	 * @param system
	 *            是不是系统服务号
	 */
	@SuppressWarnings("deprecation")
	public static void saveServiceNoChat(final String snid, final String top_name, final String list,
			final String top_pic, final String system, String bkField, String bkField2) {
		// Looks up the row by service id and current member id; an existing row is updated,
		// otherwise a new one is saved. Both paths also store the menu text in ACache under
		// snid+"_SN" and the text bkField+"#"+bkField2 through SNSharedUtil under the id.
		Context context = VWeChatApplication.getInstance().getApplicationContext();
		ACache mACache = ACache.get(context);
		MessageManager msgManager = MessageManager.getInstance(VWeChatApplication.getInstance().getApplicationContext());
		ChatListInfo mChatListInfo = msgManager.getChatListInfo(snid, LoginUtil.getMemberId(context));
		SNSharedUtil util = new SNSharedUtil(context);
		// Updating keeps the row's existing name, read state, last message and time; only sender,
		// login number, logo, menu and the service-number marker are rewritten.
		if (mChatListInfo != null) {
			try {
				// The sender becomes "customer" when the service id equals the app id from
				// LoginUtil, else the passed label; any exception from that lookup falls back to
				// the label.
				mChatListInfo.setSenderId(snid.equals(LoginUtil.getAppId(context)) ? "customer" : system);
			} catch (Exception e) {
				mChatListInfo.setSenderId(system);
			}
			mChatListInfo.setLoginNum(LoginUtil.getMemberId(context));
			mChatListInfo.setReserve1(top_pic); // 保存服务号logo

			mChatListInfo.setReserve2(list); // 保存菜单信息

			mChatListInfo.setReserve3("服务号"); // 标记为服务号
			mACache.put(snid + "_SN", list);
			util.saveParams(snid, bkField + "#" + bkField2);
			msgManager.updateListInfoOnReceive(mChatListInfo);
		} else {
			// A new row starts with type "1", isDel "true", isType "6", isRead "0", empty last
			// content, the service itself as last sender, and the current time in milliseconds as
			// text.
			mChatListInfo = new ChatListInfo();
			mChatListInfo.setListID(snid);
			try {
				mChatListInfo.setSenderId(snid.equals(LoginUtil.getAppId(context)) ? "customer" : system);
			} catch (Exception e) {
				mChatListInfo.setSenderId(system);
			}
			mChatListInfo.setSenderName(top_name);
			mChatListInfo.setLoginNum(LoginUtil.getMemberId(context));
			mChatListInfo.setType("1");
			mChatListInfo.setReserve1(top_pic); // 保存服务号logo
			mChatListInfo.setIsDel("true");
			mChatListInfo.setReserve2(list); // 保存菜单信息
			mACache.put(snid + "_SN", list);
			util.saveParams(snid, bkField + "#" + bkField2);
			mChatListInfo.setReserve3("服务号");
			mChatListInfo.setIsType("6");
			mChatListInfo.setIsRead("0");
			mChatListInfo.setLastContent("");
			mChatListInfo.setLastSenderId(snid);
			mChatListInfo.setLastSenderName(top_name);
			mChatListInfo.setLastTime(System.currentTimeMillis() + "");

			msgManager.saveChatListInfo(mChatListInfo);
		}
	}

	/***
	 * 保存或者更新轻应用的会话记录
	 * 
	 * @param dto
	 *            轻应用模型
	 */
	@SuppressWarnings("deprecation")
	public static void saveCollectionAppChat(CollectionAppDTO dto) {
		// Same get-or-create flow as saveServiceNoChat, keyed by the DTO id; the sender label is
		// "system" when isSystemApp is "1", else "corp", and "customer" when the id equals the app
		// id from LoginUtil.
		Context context = VWeChatApplication.getInstance().getApplicationContext();
		MessageManager msgManager = MessageManager.getInstance(context);
		ChatListInfo mChatListInfo = msgManager.getChatListInfo(dto.getId(), LoginUtil.getMemberId(context));
		String system = "1".equals(dto.getIsSystemApp()) ? "system" : "corp";
		if (mChatListInfo != null) {
			try {
				mChatListInfo.setSenderId(system);
				if (dto.getId().equals(LoginUtil.getAppId(context))) {
					mChatListInfo.setSenderId("customer");
				}
			} catch (Exception e) {
			}
			// bkField encodes the launch kind: type 1 gives "APK", type 2 "H5", type 3 gives "0"
			// when paramFlag is "0" and the raw paramList otherwise; any other type leaves bkField
			// as it was. For type 3 getParamFlag() must not return null.
			if (dto.getType() == 1) {
				mChatListInfo.setBkField("APK");
			} else if (dto.getType() == 2) {
				mChatListInfo.setBkField("H5");
			} else if (dto.getType() == 3) {
				if (dto.getParamFlag().equals("0")) {
					mChatListInfo.setBkField("0");
				} else {
					mChatListInfo.setBkField(dto.getParamList());
				}
			}
			mChatListInfo.setLoginNum(LoginUtil.getMemberId(context));
			mChatListInfo.setReserve1(dto.getLogo()); // 保存轻应用logo

			mChatListInfo.setReserve2(dto.getSquareMenuVos()); // 保存菜单信息

			// Here reserve3 holds the numeric type as text, while saveServiceNoChat writes the
			// service-number marker into the same field.
			mChatListInfo.setReserve3(dto.getType() + ""); // 保存轻应用类型
			msgManager.updateListInfoOnReceive(mChatListInfo);
		} else {
			// New rows get the same defaults as new service-number rows, except that no last
			// content is set.
			mChatListInfo = new ChatListInfo();
			mChatListInfo.setListID(dto.getId());
			try {
				mChatListInfo.setSenderId(system);
				if (dto.getId().equals(LoginUtil.getAppId(context))) {
					mChatListInfo.setSenderId("customer");
				}
			} catch (Exception e) {
			}
			mChatListInfo.setSenderName(dto.getName());
			mChatListInfo.setLoginNum(LoginUtil.getMemberId(context));
			mChatListInfo.setType("1");
			mChatListInfo.setReserve1(dto.getLogo()); // 保存轻应用logo
			mChatListInfo.setIsDel("true");

			mChatListInfo.setReserve2(dto.getSquareMenuVos()); // 保存菜单信息
			mChatListInfo.setReserve3(dto.getType() + ""); // 保存轻应用类型
			mChatListInfo.setIsType("6");
			mChatListInfo.setIsRead("0");
			if (dto.getType() == 1) {
				mChatListInfo.setBkField("APK");
			} else if (dto.getType() == 2) {
				mChatListInfo.setBkField("H5");
			} else if (dto.getType() == 3) {
				if (dto.getParamFlag().equals("0")) {
					mChatListInfo.setBkField("0");
				} else {
					mChatListInfo.setBkField(dto.getParamList());
				}
			}
			mChatListInfo.setLastSenderId(dto.getId());
			mChatListInfo.setLastSenderName(dto.getName());
			mChatListInfo.setLastTime(System.currentTimeMillis() + "");
			msgManager.saveChatListInfo(mChatListInfo);
		}
	}

	/**
	 * 更新企业信息
	 * 
	 * @param isAdd
	 *            是添加还是删除
	 * @param id
	 *            企业id
	 * @param name
	 *            企业名称
	 * @param type
	 *            版本信息
	 */
	public static void updateCorpInfo(boolean isAdd, String id, String name, String type) {
		// The key depends on the sysId stored under "ENTERPRISE_INFO"; when that is absent string
		// concatenation makes the key "null_CORPINFO".
		ACache mACache = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		String sysId = mACache.getAsString("ENTERPRISE_INFO");
		String key = sysId + "_CORPINFO";
		String corp_info = mACache.getAsString(key);
		// Example: adding ("7","A","2") to an empty list gives "7;A;2#"; adding it again changes
		// nothing because the exact text is already contained. Removing from an empty list leaves
		// the value as read, and it is still written back.
		if (StringUtils.isEmpty(corp_info)) {
			if (isAdd) {
				corp_info = id + ";" + name + ";" + type + "#";
			}
		} else {
			if (isAdd) {
				String string = id + ";" + name + ";" + type + "#";
				if (!corp_info.contains(string)) {
					corp_info += string;
				}
			} else {
				// Removal needs id, name and type to match the stored text exactly; an entry
				// stored with another name or type is kept.
				corp_info = corp_info.replace(id + ";" + name + ";" + type + "#", "");
			}
		}
		mACache.put(key, corp_info);
	}

	/***
	 * 删除已经被卸载的企业
	 * 
	 * @return 返回企业信息
	 */
	public static String removeUninstalledCorpApps(Context context) {
		// Reads the same list that updateCorpInfo writes, strips malformed entries, checks entries
		// against installed packages, then saves and returns the result.
		ACache mACache = ACache.get(context);
		String sysId = mACache.getAsString("ENTERPRISE_INFO");
		String key = sysId + "_CORPINFO";
		String corp_info = mACache.getAsString(key);
		if (corp_info == null) {
			corp_info = "";
		}
		corp_info = removeMalformedEntries(corp_info);
		String[] datas = corp_info.split("#");
		for (int a = 0; a < datas.length; a++) {
			// An entry of exactly two parts is read as package name and version; a non-numeric
			// version makes new Integer throw NumberFormatException out of this method. Any
			// comparison result other than 0 removes the entry.
			if (datas[a].split(";").length == 2) {
				int i = ApkUtils.getInstance(context).compareInstalledVersion(context.getPackageManager(),
						datas[a].split(";")[0], new Integer(datas[a].split(";")[1]));
				if (i == 0) {
					continue;
				} else {
					// replaceAll treats the entry text as a regular expression, so a "." in a
					// package name matches any character.
					corp_info = corp_info.replaceAll(datas[a] + "#", "");
				}
			}
		}
		mACache.put(key, corp_info);
		return corp_info;
	}

	// 清理企业信息缓存中格式不完整的条目
	private static String removeMalformedEntries(String corpInfo) {
		// 先把 "null;null#" 替换为 ""
		String cleaned = corpInfo.replaceAll("null;null#", "");
		// 再按 # 拆分，不足3段的条目删除
		String[] datas = cleaned.split("#");
		// Example: "a;b;c#x;y#" loses "x;y#" and becomes "a;b;c#". As above, each entry is removed
		// as a regular-expression pattern.
		for (int a = 0; a < datas.length; a++) {
			if (datas[a].split(";").length < 3) {
				cleaned = cleaned.replaceAll(datas[a] + "#", "");
			}
		}
		return cleaned;
	}

	/**
	 * 把企业中的应用加入工作台应用缓存
	 * 
	 * @param app
	 *            应用的详细信息
	 */
	public static void addEnterpriseApp(EnterpriseApp app) {
		// Copies the enterprise app into a WorkModel, fills appParams with the same layouts that
		// parseAppList uses, then adds the model through addWorkModel. new Integer throws on a
		// non-numeric type.
		WorkModel mWorkModel = new WorkModel();
		mWorkModel.setTitle(app.getName());
		mWorkModel.setType(new Integer(app.getType()));
		// className carries ifNeedsParams, and for type 2 it fills the slot that parseAppList
		// fills with htmlType, defaulting to "0" when empty.
		mWorkModel.setClassName(app.getIfNeedsParams());
		mWorkModel.setIconUril(app.getLogo());
		mWorkModel.setApp_id(app.getId());
		mWorkModel.setApp_version(app.getVersionCode());
		mWorkModel.setAppSrc(app.getFtpUrl());
		mWorkModel.setSort(app.getSort());
		if (mWorkModel.getType() == 1) {
			String[] values = { app.getIsFreeLogin(), app.getToken() };
			VWeChatApplication.getInstance().appParams.put(mWorkModel.getApp_id(), values);
		} else if (mWorkModel.getType() == 2) {
			String url = mWorkModel.getAppSrc();
			if ("2".equals(app.getIsFreeLogin())) {
				if (!url.contains("?")) {
					url += "?";
				} else if (!url.endsWith("?") && !url.endsWith("&")) {
					url += "&";
				}
				url += "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getCurrentUserName() + "&FromUserId="
						+ LoginUtil.getCurrentMemberId() + "&src=v";
			}
			String[] values = { url, StringUtils.isEmpty(mWorkModel.getClassName()) ? "0" : mWorkModel.getClassName(), app.getIsFreeLogin() };
			VWeChatApplication.getInstance().appParams.put(mWorkModel.getApp_id(), values);
		}
		ServiceNoUtil.addWorkModel(mWorkModel);
	}
	
	/***
	 * 删除相应的轻应用缓存
	 * 
	 * @param id
	 *            服务号的id
	 */
	public static void removeWorkModel(String id) {
		// Removes every work model with a matching id through the iterator, so the list can shrink
		// during the loop; a model whose app id is null makes equals throw. The appParams entry is
		// dropped only for types 1 and 2, the ones addEnterpriseApp fills.
		Iterator<WorkModel> it = VWeChatApplication.getInstance().workModels.iterator();
		while (it.hasNext()) {
			WorkModel mWeChatAppEntity = it.next();
			if (mWeChatAppEntity.getApp_id().equals(id)) {
				it.remove();
				if (mWeChatAppEntity.getType() == 2 || mWeChatAppEntity.getType() == 1) {
					VWeChatApplication.getInstance().appParams.remove(mWeChatAppEntity.getApp_id());
				}
			}
		}
	}

	/**
	 * Appends and then rebuilds the shared list from a HashSet, so models equal under WorkModel's
	 * equals collapse to one and list order is lost; the list object is kept and only its contents
	 * are replaced.
	 */
	public static void addWorkModel(WorkModel model) {
		List<WorkModel> list = VWeChatApplication.getInstance().workModels;
		list.add(model);
		Set<WorkModel> set = new HashSet<WorkModel>();
		set.addAll(list);
		VWeChatApplication.getInstance().workModels.clear();
		VWeChatApplication.getInstance().workModels.addAll(set);
	}

	/***
	 * 删除服务号，并记录到已删除的服务号列表
	 * 
	 * @param snid
	 */
	public static void deleteServiceNo(String snid, Context context) {
		// Records the id in DEL_SNIDS, deletes the chat row and its details for the current user
		// name, drops matching work models, then sends two broadcasts: "com.calnolor.jttxl.V2"
		// with type 3 and "com.calnolor.jttxl.V1" with type 1 and nums 0.
		ACache mACache = ACache.get(context);
		String snids_s = mACache.getAsString("DEL_SNIDS");
		StringBuilder snids = new StringBuilder(snids_s == null ? "" : snids_s);
		// Substring test: an id already contained inside another stored id is not appended again.
		if (!snids.toString().contains(snid)) {
			snids.append(snid + ";");
		}
		mACache.put("DEL_SNIDS", snids.toString());
		MessageManager.getInstance(context).deleteListAndDetails(snid, LoginUtil.getUserName(context));
		ServiceNoUtil.removeWorkModel(snid);
		
		Intent mIntent = new Intent("com.calnolor.jttxl.V2");
		mIntent.putExtra("type", 3);
		context.sendBroadcast(mIntent);
		
		Intent mIntent2 = new Intent("com.calnolor.jttxl.V1");
		mIntent2.putExtra("type", 1);
		mIntent2.putExtra("nums", 0);
		context.sendBroadcast(mIntent2);
	}

	/**
	 * Takes the id off DEL_SNIDS and saves the list; the test looks for the bare id but only the
	 * text id+";" is removed, as a regular expression.
	 */
	public static void undeleteServiceNo(String snid, Context context) {
		ACache mACache = ACache.get(context);
		String snids_s = mACache.getAsString("DEL_SNIDS");
		snids_s = snids_s == null ? "" : snids_s;
		if (snids_s.contains(snid)) {
			snids_s = snids_s.replaceAll(snid + ";", "");
		}
		mACache.put("DEL_SNIDS", snids_s);
	}

	/**
	 * Same as undeleteServiceNo but reuses an ACache the caller already holds, as parseAppList
	 * does.
	 */
	public static void undeleteServiceNoCache(String snid, ACache mACache) {
		String snids_s = mACache.getAsString("DEL_SNIDS");
		snids_s = snids_s == null ? "" : snids_s;
		if (snids_s.contains(snid)) {
			snids_s = snids_s.replaceAll(snid + ";", "");
		}
		mACache.put("DEL_SNIDS", snids_s);
	}

	public static Bitmap loadServiceNoImage(Context context, String urlLogo) {
		Bitmap bitmap = null;
		if (!StringUtils.isEmpty(urlLogo)) {
			String imageUrl = urlLogo.replaceAll(" ", "");
			if (!imageUrl.contains("http")) {
				String sysId = URLConnect.getSysUrl(context);
				imageUrl = sysId + imageUrl;
			}
			ACache mACache = ACache.get(context, true);
			bitmap = mACache.getAsBitmap(imageUrl);
			if (bitmap == null) {
				bitmap = loadCachedImage(imageUrl.replaceAll("[^\\w]", ""));
			}
		}
		return bitmap;
	}

	// 从图片加载器的本地缓存目录读取图片
	public static Bitmap loadCachedImage(String fileName) {
		// RGB_565 uses two bytes per pixel and no alpha channel; decodeFile returns null when the
		// file is missing or cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/imageloader/Cache" + File.separator + fileName, options);
	}

	@SuppressWarnings("deprecation")
	public static void addNewsItemViews(final BaseIMActivity context, List<NewsItem> items, LinearLayout linearlayout,
			final String appId, final String appId2) {
		// Clears the container and builds, for each item, a 0.5dp divider followed by a 60dp row
		// with a title that takes the remaining width and a 50dp image on the right.
		linearlayout.removeAllViews();
		// An exception while building stops at that item; rows already added stay, but the
		// listener loop below is skipped, so none of them respond to clicks.
		try {
			LinearLayout[] childView = new LinearLayout[items.size()];
			for (int i = 0; i < items.size(); i++) {
				final NewsItem obj = items.get(i);
				LinearLayout line = new LinearLayout(context);
				line.setBackgroundResource(R.drawable.line_info);
				linearlayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 0.5f)));
				
				childView[i] = new LinearLayout(context);
				childView[i].setOrientation(LinearLayout.HORIZONTAL);
				childView[i].setGravity(Gravity.CENTER_VERTICAL);
				childView[i].setBackgroundResource(R.drawable.item_click_title);
				// The URL and id are kept as view tags and read back in the click handler.
				childView[i].setTag(R.id.tag_1, obj.getUrl());
				childView[i].setTag(R.id.tag_2, obj.getId() + "");
				childView[i].setPadding(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
				
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setMaxLines(2);// 限制2行
				textView.setEllipsize(TruncateAt.END);// 省略号的位置
				textView.setText(obj.getTitle());
				textView.setTextSize(16f);
				textView.setTextColor(Color.parseColor("#2A2A2A"));
				childView[i].addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

				final ImageView imageView = new ImageView(context);
				String imgUrl = obj.getPicUrl();
				ACache mACache = ACache.get(context, true);
                Bitmap bitmap = mACache.getAsBitmap(imgUrl);
                // On a cache miss with a non-empty URL a placeholder is shown and DownImgUtil
                // loads into this ImageView; otherwise the cached bitmap is set, which is null
                // when the URL is empty and nothing is cached.
                if (!StringUtils.isEmpty(imgUrl) && bitmap == null) {
                    bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.empty_photo)).getBitmap();
                    imageView.setImageBitmap(bitmap);
                    // The lock on the activity covers only creating and starting the download
                    // task.
                    synchronized (context) {
						DownImgUtil mDownImgUtil = new DownImgUtil(context, imageView);
						mDownImgUtil.execute(imgUrl);
					}
                } else {
                    imageView.setImageBitmap(bitmap);
                }
				
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 50), DensityUtils.dp2px(context, 50));
				imageParams.setMargins(DensityUtils.dp2px(context, 8), 0, 0, 0);
				childView[i].addView(imageView, imageParams);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 60));
				linearlayout.addView(childView[i], layoutParams);
			}
			for (int i = 0; i < childView.length; i++) {
				childView[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String urlStr = "" + v.getTag(R.id.tag_1);
						String newsID = "" + v.getTag(R.id.tag_2);
						// A chatStatus of "0" leaves the URL unchanged; any other value is a
						// parameter list handed to buildUrlParams. A null chatStatus throws inside
						// onClick, outside the try around the build.
						if (!context.chatStatus.equals("0")) {
							urlStr += buildUrlParams(context, context.chatStatus, urlStr, appId);
						}
						// Opens the browser with the possibly extended URL, the app ids and the
						// news id, then logs the open as operation "4" for the service number.
						Intent intent = new Intent(context, ServiceBrowserActivity.class);
						intent.putExtra("url", urlStr);
						intent.putExtra("app_name", "");
						intent.putExtra("app_id", appId);
						intent.putExtra("req_type", appId2);
						intent.putExtra("newsID", newsID);
						intent.putExtra("hideRight", true);
						intent.putExtra("hideFunction2", true);
						context.startActivity(intent);
						checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(context), "服务号", "4",
								appId2, appId);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public static void addJsonItemViews(final BaseIMActivity context, List<JSONObject> items,
			LinearLayout linearlayout, final String appId, final String appId2) {
		// Same layout and click flow as addNewsItemViews, read from JSON fields: "clickUrl",
		// "titleDesc" through LoginUtil.formatText and "titlePicUrl"; a missing one of these
		// throws JSONException, which the outer try catches.
		linearlayout.removeAllViews();
		try {
			LinearLayout[] childView = new LinearLayout[items.size()];
			for (int i = 0; i < items.size(); i++) {
				final JSONObject obj = items.get(i);
				LinearLayout line = new LinearLayout(context);
				line.setBackgroundResource(R.drawable.line_info);
				linearlayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 0.5f)));
				
				
				childView[i] = new LinearLayout(context);
				childView[i].setOrientation(LinearLayout.HORIZONTAL);
				childView[i].setGravity(Gravity.CENTER_VERTICAL);
				childView[i].setBackgroundResource(R.drawable.item_click_title);
				childView[i].setTag(R.id.tag_1, obj.getString("clickUrl"));
				String id = "";
				// "id" is optional; when it is missing the tag stays an empty string.
				try {
					id = obj.getString("id");
				} catch (Exception e) {
				}
				childView[i].setTag(R.id.tag_2, id);
				childView[i].setPadding(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
				
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setMaxLines(2);// 限制2行
				textView.setEllipsize(TruncateAt.END);// 省略号的位置
				textView.setText(LoginUtil.formatText(obj.getString("titleDesc")));
				textView.setTextSize(16f);
				textView.setTextColor(Color.parseColor("#2A2A2A"));
				childView[i].addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

				final ImageView imageView = new ImageView(context);
				String imgUrl = obj.getString("titlePicUrl");
				ACache mACache = ACache.get(context, true);
                Bitmap bitmap = mACache.getAsBitmap(imgUrl);
                if (!StringUtils.isEmpty(imgUrl) && bitmap == null) {
                    bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.empty_photo)).getBitmap();
                    imageView.setImageBitmap(bitmap);
                    synchronized (context) {
						DownImgUtil mDownImgUtil = new DownImgUtil(context, imageView);
						mDownImgUtil.execute(imgUrl);
					}
                } else {
                    imageView.setImageBitmap(bitmap);
                }
				
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 50), DensityUtils.dp2px(context, 50));
				imageParams.setMargins(DensityUtils.dp2px(context, 8), 0, 0, 0);
				childView[i].addView(imageView, imageParams);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 60));
				linearlayout.addView(childView[i], layoutParams);
			}
			for (int i = 0; i < childView.length; i++) {
				childView[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String urlStr = "" + v.getTag(R.id.tag_1);
						String newsID = "" + v.getTag(R.id.tag_2);
						if (!context.chatStatus.equals("0")) {
							urlStr += buildUrlParams(context, context.chatStatus, urlStr, appId);
						}
						Intent intent = new Intent(context, ServiceBrowserActivity.class);
						intent.putExtra("url", urlStr);
						intent.putExtra("app_name", "");
						intent.putExtra("app_id", appId);
						intent.putExtra("req_type", appId2);
						intent.putExtra("newsID", newsID);
						intent.putExtra("hideRight", true);
						intent.putExtra("hideFunction2", true);
						context.startActivity(intent);
						checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(context), "服务号", "4",
								appId2, appId);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 构建应用地址后要拼接的参数
	 * 
	 * @param context
	 * @param urlStr
	 *            原始地址
	 * @param dto
	 *            应用
	 * @return 以?或&开头的参数串
	 */
	public static String buildAppUrlParams(Context context, String urlStr, CollectionAppDTO dto) {
		String params;
		if (urlStr.contains("?")) {
			params = "&";
		} else {
			params = "?";
		}
		params += "FromUserId=" + LoginUtil.getMemberId(context) + "&";
		params += "FromUserTelNum=" + LoginUtil.getUserName(context) + "&";
		if (StringUtils.isNotBlank(dto.getToken())) {
			params += "token=" + dto.getToken() + "&";
		}
		params += "src=v&";

		// buildRequestBody runs twice on this path, once for the test and once for the value, so a
		// member lookup inside it can run twice.
		if (!StringUtils.isEmpty(buildRequestBody(context, dto))) {
			params += "requestBody=" + buildRequestBody(context, dto) + "&";
		}

		// Each part ends with "&", so the last one is trimmed.
		if (params.endsWith("&")) {
			params = params.substring(0, params.length() - 1);
		}
		return params;
	}

	public static String buildRequestBody(Context context, CollectionAppDTO dto) {
		// paramList is read as a JSON array of key names; text that does not parse gives no keys
		// and so an empty result.
		List<String> mStrings = new ArrayList<String>();
		try {
			mStrings.addAll(JSON.parseArray(dto.getParamList(), String.class));
		} catch (Exception e) {
			mStrings = new ArrayList<String>();
		}
		WeixinInfo mInfo = null;
		Map<String, String> data = new HashMap<String, String>();
		for (int a = 0; a < mStrings.size(); a++) {
			String key = mStrings.get(a);
			// "OAaccount=abc" stores OAaccount as "abc" and a key like "OAaccount2=x" stores
			// "OAaccount2" as "x"; a key with no "=" stores OAaccount as an empty string.
			if (key.startsWith("OAaccount")) {
				if (key.split("=").length > 1) {
					data.put(key.split("=")[0], key.split("=")[1]);
				} else {
					data.put("OAaccount", "");
				}
			} else {
				if ("jobNum".equals(key)) { // 员工号
					// The member detail is fetched at most once per call and only when a member
					// field is asked for; if the lookup returns null these keys are skipped. Keys
					// not named in this chain are ignored.
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getJobNum());
					}
				} else if ("email".equals(key)) {
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getEmail());
					}
				} else if ("memberName".equals(key)) { // 员工姓名
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getMemberName());
					}
				} else if ("partName".equals(key)) { // 部门名称
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getPartName());
					}
				} else if ("reserveField1".equals(key)) { // 保留字段1
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField1());
					}
				} else if ("reserveField2".equals(key)) { // 保留字段2
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField2());
					}
				} else if ("reserveField3".equals(key)) { // 保留字段3
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField3());
					}
				} else if ("reserveField4".equals(key)) { // 保留字段4
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField4());
					}
				} else if ("reserveField5".equals(key)) { // 保留字段5
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField5());
					}
				} else if ("reserveField6".equals(key)) { // 保留字段6
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField6());
					}
				} else if ("reserveField7".equals(key)) { // 保留字段7
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField7());
					}
				} else if ("reserveField8".equals(key)) { // 保留字段8
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField8());
					}
				} else if ("reserveField9".equals(key)) { // 保留字段9
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField9());
					}
				} else if ("reserveField10".equals(key)) { // 保留字段10
					if (mInfo == null) {
						mInfo = new WeixinService().getMemberDetailWithPart(LoginUtil.getMemberId(context), context);
					}
					if (mInfo != null) {
						data.put(key, mInfo.getReserveField10());
					}
				}
			}
		}
		// An empty map or an empty security key gives ""; otherwise the map is written as JSON,
		// passed to AESUtil.encode with the security key and hex-encoded.
		return data.size() > 0 ? (StringUtils.isEmpty(dto.getSecurityKey()) ? ""
				: toHex(AESUtil.encode(dto.getSecurityKey(), new JSONObject(data).toString()))) : "";
	}

	/**
	 * 生成url参数
	 * 
	 * @param context
	 * @param chatStatus
	 * @param url
	 * @return 以?或&开头的参数串
	 */
	public static String buildUrlParams(Context context, String chatStatus, String url, String appId) {
		String params;
		if (url.contains("?")) {
			params = "&";
		} else {
			params = "?";
		}
		List<String> mStrings = new ArrayList<String>();
		try {
			mStrings.addAll(JSON.parseArray(chatStatus, String.class));
		} catch (Exception e) {
			mStrings = new ArrayList<String>();
		}
		for (int a = 0; a < mStrings.size(); a++) {
			String key = mStrings.get(a);
			if ("FromUserId".equals(key)) {
				params += key + "=" + LoginUtil.getMemberId(context) + "&";
			} else if ("FromUserTelNum".equals(key)) {
				params += key + "=" + LoginUtil.getUserName(context) + "&";
			} else if ("src".equals(key)) {
				params += key + "=v&";
			} else {
				params += "requestBody="
						+ buildRequestBody(context, SNManage.getInstance().getCollectionApp(appId)) + "&";
			}
		}
		// When chatStatus does not parse, the result is "" for a URL that already has "?" (its
		// lone "&" is trimmed) and "?" for a URL without one.
		if (params.endsWith("&")) {
			params = params.substring(0, params.length() - 1);
		}
		return params;
	}

	// 16进制编码
	public static String toHex(String input) {
		// Each char becomes its hex value with no zero padding: "A" gives "41", a newline gives
		// "a", and a char above 0xFF gives three or four digits.
		String output = "";
		for (int i = 0; i < input.length(); i++) {
			output += Integer.toHexString(input.charAt(i));
		}
		return output;
	}

}
