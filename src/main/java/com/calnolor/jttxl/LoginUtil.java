package com.calnolor.jttxl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.model.RoleAuthModel;
import com.calnolor.jttxl.model.bean.CorpModel;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.service.OfflineMsgService;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.mypwd.GesturesInActivity;
import com.calnolor.jttxl.util.AllUtil;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 登录会话：当前用户、当前企业（身份）及其列表、头像、手势密码、登出。
 * 会话写在默认 ACache 里（LoginConfigPresenter.saveSession 写入 CURRENT_USER 等键），
 * 企业列表按用户保存为 JSON，当前企业的 corpId 另存在 "ENTERPRISE_INFO" 键下供各处直接读取。
 */
public class LoginUtil {

	/** 当前登录的手机号 */
	public static final String KEY_CURRENT_USER = "CURRENT_USER";
	/** 当前企业 corpId，各界面直接读这个键 */
	public static final String KEY_ENTERPRISE = "ENTERPRISE_INFO";
	/** 隐藏的身份（memberID，逗号分隔），IdentifyListAdapter 也读这个键 */
	public static final String KEY_HIDDEN_CROP = "hideCrop";

	/** 本次登录的企业列表（登录应答写入时还没有当前用户，所以不按用户分键） */
	private static final String KEY_COMPANY_LIST = "companyList";
	private static final String SUFFIX_CURRENT_ENTERPRISE = "_currentEnterprise";
	private static final String SUFFIX_AVATAR = "_avatar";
	private static final String SUFFIX_H5_TOKEN = "_h5Token";
	private static final String SUFFIX_NEW_TASK = "_hasNewTask";
	private static final String LOCUS_PREFS = "locus_password";

	/** V2 广播：IMMainActivity 等按 type 处理 */
	public static final String ACTION_V2 = "com.calnolor.jttxl.V2";

	private LoginUtil() {
	}

	/**
	 * Static helpers all use the shared ACache.getInstance(); only the methods taking a Context or
	 * an ACache read another instance.
	 */
	private static ACache cache() {
		return ACache.getInstance();
	}

	// ---------------------------------------------------------------- 当前用户

	/**
	 * 当前登录的手机号；未登录时为空串
	 */
	public static String getCurrentUserName() {
		return getUserName(cache());
	}

	private static String getUserName(ACache c) {
		// CURRENT_USER comes first, then "userName", the key LoginActivity prefills from. If both
		// are empty the result is empty text.
		String user = c.getAsString(KEY_CURRENT_USER);
		if (StringUtils.isEmpty(user)) {
			user = c.getAsString("userName");
		}
		return StringUtils.defaultIfEmpty(user);
	}

	public static String getUserName(Context context) {
		return getUserName(ACache.get(context));
	}

	public static String getTelNum() {
		return getCurrentUserName();
	}

	public static String getTelNum(Context context) {
		return getUserName(context);
	}

	public static String getUserTelNum() {
		return getCurrentUserName();
	}

	public static String getMobile() {
		return getCurrentUserName();
	}

	public static String getLoginName(Context context) {
		return getUserName(context);
	}

	public static String getCurrentUser() {
		return getCurrentUserName();
	}

	public static String getAccount(Context context) {
		return getUserName(context);
	}

	public static String getLoginAccount() {
		return getCurrentUserName();
	}

	public static String getLoginAccount(Context context) {
		return getUserName(context);
	}

	/**
	 * 手势密码等按用户保存的数据用的键：就是登录手机号
	 */
	public static String getUserKey() {
		return getCurrentUserName();
	}

	public static String getUserKey(Context context) {
		return getUserName(context);
	}

	public static String getCurrentUserKey() {
		return getCurrentUserName();
	}

	/**
	 * 按用户、按企业区分缓存键的前缀
	 */
	public static String getKeyPrefix(ACache c) {
		// User "123" with corp "C1" gives "123_C1_". With no corp saved it gives "123__".
		return getUserName(c) + "_" + StringUtils.defaultIfEmpty(c.getAsString(KEY_ENTERPRISE)) + "_";
	}

	public static boolean isUserLoggedIn(Context context) {
		return StringUtils.isNotEmpty(getUserName(context));
	}

	public static boolean checkLogin() {
		// Needs both a user and an enterprise; the enterprise may also come from the saved list
		// when none was chosen.
		return StringUtils.isNotEmpty(getCurrentUserName()) && findCurrentEnterpriseInfo() != null;
	}

	/**
	 * 通讯录服务可用：已登录且给出的各项都不为空
	 */
	public static boolean isWeixinServiceReady(String... values) {
		// Called with no values, only the login is checked.
		if (StringUtils.isEmpty(getCurrentUserName())) {
			return false;
		}
		for (String value : values) {
			if (StringUtils.isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isBlank(String value) {
		return StringUtils.isBlank(value);
	}

	// ---------------------------------------------------------------- 当前企业（身份）

	/**
	 * 当前企业；没有选过时取默认显示（isSelect 为 "1"）的，再没有则取第一个
	 */
	public static EnterpriseInfo findCurrentEnterpriseInfo() {
		ACache c = cache();
		// The per-user chosen record is read first. Unreadable JSON is logged and the saved list
		// is used instead.
		String json = c.getAsString(getUserName(c) + SUFFIX_CURRENT_ENTERPRISE);
		if (StringUtils.isNotEmpty(json)) {
			try {
				EnterpriseInfo info = JSON.parseObject(json, EnterpriseInfo.class);
				if (info != null) {
					return info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The saved list is not keyed by user, unlike the chosen record above.
		List<EnterpriseInfo> list = loadEnterpriseList(null);
		if (list == null || list.isEmpty()) {
			return null;
		}
		for (EnterpriseInfo info : list) {
			if ("1".equals(info.getIsSelect())) {
				return info;
			}
		}
		return list.get(0);
	}

	public static EnterpriseInfo getEnterpriseInfo() {
		return findCurrentEnterpriseInfo();
	}

	/**
	 * 切换当前企业：保存整条记录，并把 corpId 写到 "ENTERPRISE_INFO"
	 */
	public static void setCurrentEnterprise(EnterpriseInfo info) {
		if (info == null) {
			return;
		}
		ACache c = cache();
		c.put(getUserName(c) + SUFFIX_CURRENT_ENTERPRISE, JSON.toJSONString(info));
		// Kept apart so screens that read ENTERPRISE_INFO see the switch at once. A null corpId is
		// stored as empty text.
		c.put(KEY_ENTERPRISE, StringUtils.defaultIfEmpty(info.getCorpId()));
	}

	public static String getCurrentMemberId() {
		EnterpriseInfo info = findCurrentEnterpriseInfo();
		return info == null ? "" : StringUtils.defaultIfEmpty(info.getMemberID());
	}

	public static String getCurrentMemberId(Context context) {
		return getCurrentMemberId();
	}

	public static String getMemberId(Context context) {
		return getCurrentMemberId();
	}

	public static String getMemberID(Context context) {
		return getCurrentMemberId();
	}

	public static String getUserId() {
		return getCurrentMemberId();
	}

	public static String getUserId(Context context) {
		return getCurrentMemberId();
	}

	public static String getCurrentUserId() {
		return getCurrentMemberId();
	}

	public static String getLoginUserId() {
		return getCurrentMemberId();
	}

	public static String getLoginId() {
		return getCurrentMemberId();
	}

	public static String getEnterpriseCorpId() {
		EnterpriseInfo info = findCurrentEnterpriseInfo();
		return info == null ? "" : StringUtils.defaultIfEmpty(info.getCorpId());
	}

	public static String getCurrentCorpId() {
		return getEnterpriseCorpId();
	}

	public static String getCurrentCorpId(ACache c) {
		return getCorpIdFromCache(c);
	}

	public static String getCorpIdFromCache(ACache c) {
		String corpId = c.getAsString(KEY_ENTERPRISE);
		// An empty ENTERPRISE_INFO falls back to the current enterprise record, which may come
		// from the list.
		return StringUtils.isEmpty(corpId) ? getEnterpriseCorpId() : corpId;
	}

	public static String getCorpId(ACache c) {
		return getCorpIdFromCache(c);
	}

	/**
	 * 当前身份的姓名
	 */
	public static String getVwtUsername(Context context) {
		return getCurrentVwtUsername();
	}

	public static String getCurrentVwtUsername() {
		EnterpriseInfo info = findCurrentEnterpriseInfo();
		return info == null ? "" : StringUtils.defaultIfEmpty(info.getUserName());
	}

	public static String getUserDisplayName(Context context) {
		String name = getCurrentVwtUsername();
		// With no identity name, the phone number is shown.
		return StringUtils.isEmpty(name) ? getUserName(context) : name;
	}

	// ---------------------------------------------------------------- 企业列表

	/**
	 * 给出列表时解析并保存为当前用户的企业列表，当前企业的 corpId 写到 "ENTERPRISE_INFO"；给 null 时读出已保存的列表
	 */
	public static List<EnterpriseInfo> loadEnterpriseList(JSONArray array) {
		ACache c = cache();
		String key = KEY_COMPANY_LIST;
		String json;
		// A given array replaces the saved list, even when it is empty.
		if (array != null) {
			json = array.toJSONString();
			c.put(key, json);
		} else {
			json = c.getAsString(key);
		}
		// Never null: a parse failure or nothing saved gives an empty list.
		List<EnterpriseInfo> list = new ArrayList<EnterpriseInfo>();
		if (StringUtils.isNotEmpty(json)) {
			try {
				List<EnterpriseInfo> parsed = JSON.parseArray(json, EnterpriseInfo.class);
				if (parsed != null) {
					list.addAll(parsed);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// getEnterpriseCorpId prefers a saved choice. Only without one does it take from the list
		// just saved: isSelect "1", else the first entry.
		if (array != null) {
			c.put(KEY_ENTERPRISE, getEnterpriseCorpId());
		}
		return list;
	}

	public static void saveCompanyList(JSONArray array) {
		if (array != null) {
			loadEnterpriseList(array);
		}
	}

	public static List<EnterpriseInfo> getEnterpriseInfoList(Context context) {
		return loadEnterpriseList(null);
	}

	/**
	 * 企业列表，默认显示（isSelect 为 "1"）的排在最前，其余保持原顺序
	 */
	public static List<EnterpriseInfo> getSortedEnterpriseList(Context context) {
		List<EnterpriseInfo> list = loadEnterpriseList(null);
		// Collections.sort is stable, so entries with equal keys keep their saved order. For
		// example, isSelect "0", "1", "1" for A, B, C sorts to B, C, A.
		Collections.sort(list, new Comparator<EnterpriseInfo>() {
			@Override
			public int compare(EnterpriseInfo a, EnterpriseInfo b) {
				int sa = "1".equals(a.getIsSelect()) ? 0 : 1;
				int sb = "1".equals(b.getIsSelect()) ? 0 : 1;
				return sa - sb;
			}
		});
		return list;
	}

	/**
	 * 全部企业的 corpId，逗号分隔
	 */
	public static String getCompanyIds() {
		return joinEnterprises(true, ",");
	}

	public static String getMoreRoleAllCorpIds() {
		return joinEnterprises(true, ",");
	}

	/**
	 * 全部身份的 memberID，逗号分隔
	 */
	public static String getMoreRoleAllMemberIds() {
		return joinEnterprises(false, ",");
	}

	/**
	 * 全部身份的 memberID，"#" 分隔（AddressCheckTask 按 "#" 拆分比对）
	 */
	public static String getNewCompanyIds() {
		return joinEnterprises(false, "#");
	}

	private static String joinEnterprises(boolean corpIds, String separator) {
		StringBuilder sb = new StringBuilder();
		for (EnterpriseInfo info : loadEnterpriseList(null)) {
			String value = corpIds ? info.getCorpId() : info.getMemberID();
			// Empty ids are skipped, so no separators are doubled. For example, memberIDs "a", "",
			// "b" with "#" give "a#b".
			if (StringUtils.isEmpty(value)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(value);
		}
		return sb.toString();
	}

	public static void clearEnterpriseCache() {
		ACache c = cache();
		String user = getUserName(c);
		// The saved list stays, so the current enterprise then falls back to the list's default.
		c.remove(user + SUFFIX_CURRENT_ENTERPRISE);
		c.remove(KEY_ENTERPRISE);
	}

	// ---------------------------------------------------------------- 隐藏身份

	public static String getHiddenCropIds() {
		return StringUtils.defaultIfEmpty(cache().getAsString(KEY_HIDDEN_CROP));
	}

	public static boolean isHiddenCrop(String memberId) {
		if (StringUtils.isEmpty(memberId)) {
			return false;
		}
		// Ids are compared whole after splitting, so "12" does not match inside "123".
		for (String id : getHiddenCropIds().split(",")) {
			if (memberId.equals(id)) {
				return true;
			}
		}
		return false;
	}

	public static void addHiddenCropId(String memberId) {
		if (StringUtils.isEmpty(memberId) || isHiddenCrop(memberId)) {
			return;
		}
		String ids = getHiddenCropIds();
		// Empty and duplicate ids are never added. Starting from "", adding "a" gives "a", then
		// adding "b" gives "a,b".
		cache().put(KEY_HIDDEN_CROP, ids.length() == 0 ? memberId : ids + "," + memberId);
	}

	public static void removeHiddenCropId(String memberId) {
		StringBuilder sb = new StringBuilder();
		for (String id : getHiddenCropIds().split(",")) {
			// Empty pieces are dropped as well, so a stored ",a,,b" minus "c" is written back as
			// "a,b".
			if (id.length() == 0 || id.equals(memberId)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		cache().put(KEY_HIDDEN_CROP, sb.toString());
	}

	// ---------------------------------------------------------------- 企业参数、权限

	/**
	 * 企业参数（CorpSystemPermisonTask 取回的）中该功能是否打开
	 */
	public static boolean isCorpFeatureOpen(String parameterCode) {
		CorpModel model = VWeChatApplication.getInstance().corpModels.get(parameterCode);
		// A parameter missing from the map counts as closed; only isOpen "1" counts as open.
		return model != null && "1".equals(model.getIsOpen());
	}

	public static void removeCorpParameter(String parameterCode) {
		VWeChatApplication.getInstance().corpModels.remove(parameterCode);
	}

	/**
	 * 当前用户与某成员的关系：0 可见全部号码，1 只见短号，2 号码都不可见。
	 * 成员的 visitAuth 是查看其号码所需的角色级别；当前用户在该企业的角色级别达到它即可见，
	 * 成员角色比当前用户高时什么号码都不给看。
	 */
	public static int getRelationType(String corpId, int roleAuth, int visitAuth) {
		int myAuth = RoleAuthModel.getInstance().getRoleAuth(corpId);
		// Example with myAuth 2: visitAuth 0 gives 0; visitAuth 3 with roleAuth 5 gives 2;
		// visitAuth 3 with roleAuth 1 gives 1.
		if (visitAuth <= 0 || myAuth >= visitAuth) {
			return 0;
		}
		if (roleAuth > myAuth) {
			return 2;
		}
		return 1;
	}

	/**
	 * 号码是否可见，取值同 getRelationType（0 为可见）
	 */
	public static int resolveRoleAuth(String corpId, int roleAuth, int visitAuth) {
		return getRelationType(corpId, roleAuth, visitAuth);
	}

	// ---------------------------------------------------------------- 头像、姓名

	public static String getUserAvatar() {
		ACache c = cache();
		String avatar = c.getAsString(getUserName(c) + SUFFIX_AVATAR);
		// The user's own avatar key comes first, then the head photo of the current identity.
		if (StringUtils.isEmpty(avatar)) {
			EnterpriseInfo info = findCurrentEnterpriseInfo();
			avatar = info == null ? "" : info.getHeadPhotoUrl();
		}
		return StringUtils.defaultIfEmpty(avatar);
	}

	public static void setUserAvatar(String url) {
		ACache c = cache();
		c.put(getUserName(c) + SUFFIX_AVATAR, StringUtils.defaultIfEmpty(url));
	}

	public static void setAvatar(String url) {
		setUserAvatar(url);
	}

	public static void setAvatarUrl(String url) {
		setUserAvatar(url);
	}

	public static void clearUserAvatar() {
		ACache c = cache();
		c.remove(getUserName(c) + SUFFIX_AVATAR);
	}

	/**
	 * 头像换了：记下新地址，当前身份的记录和头像缓存一起更新
	 */
	public static void updateCurrentHeadPhoto(String url) {
		// Updates the saved avatar, the chosen enterprise record and the memory cache, so every
		// reader sees the new photo.
		setUserAvatar(url);
		EnterpriseInfo info = findCurrentEnterpriseInfo();
		if (info != null) {
			info.setHeadPhotoUrl(url);
			setCurrentEnterprise(info);
			putHeadNameCache(info.getMemberID(), url);
		}
	}

	/**
	 * 成员头像地址的内存缓存（WeixinService 更新头像时写入、删除成员时移除）
	 */
	public static void putHeadNameCache(String memberId, String avatar) {
		if (StringUtils.isNotEmpty(memberId)) {
			// A null avatar is stored as empty text. getAvatarUrl treats that as known and does
			// not query again.
			VWeChatApplication.getInstance().cache.put(memberId, StringUtils.defaultIfEmpty(avatar));
		}
	}

	public static String getAvatarUrl(String memberId) {
		if (StringUtils.isEmpty(memberId)) {
			return "";
		}
		String avatar = VWeChatApplication.getInstance().cache.get(memberId);
		// Only a missing entry queries WeixinService. An empty result is cached too, so it is not
		// looked up again until the cache is cleared.
		if (avatar == null) {
			avatar = StringUtils.defaultIfEmpty(new WeixinService().getAvatarById(memberId));
			VWeChatApplication.getInstance().cache.put(memberId, avatar);
		}
		return avatar;
	}

	public static String getHeadUrl(String memberId) {
		return getAvatarUrl(memberId);
	}

	/**
	 * 成员姓名（通讯录里查），查不到为空串
	 */
	public static String getHeadName(String memberId) {
		if (StringUtils.isEmpty(memberId)) {
			return "";
		}
		return StringUtils.defaultIfEmpty(new WeixinService().getHeadNameInfo(memberId).getName());
	}

	public static String getNameById(String memberId) {
		return getHeadName(memberId);
	}

	public static String getNameByMemberId(String memberId) {
		return getHeadName(memberId);
	}

	// ---------------------------------------------------------------- 文本

	/**
	 * 图文消息标题：去掉 HTML 标记和首尾空白
	 */
	public static String formatTitle(String title) {
		if (title == null) {
			return "";
		}
		// Html.fromHtml also decodes entities, so "&amp;" becomes "&".
		return Html.fromHtml(title).toString().trim();
	}

	public static String formatText(String text) {
		return formatTitle(text);
	}

	/**
	 * Base64（UTF-8）参数解码，不是 Base64 时原样返回
	 */
	public static String decodeBase64Param(String value) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		try {
			// Base64.decode throws on input that is not Base64, and the value is then returned
			// unchanged. Text that happens to be valid Base64 is decoded anyway.
			return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	// ---------------------------------------------------------------- 网络

	public static boolean isNetworkConnected() {
		return NetworkUtils.isConnected(VWeChatApplication.getAppContext());
	}

	public static String getNetworkType() {
		return NetworkUtils.getNetworkName(VWeChatApplication.getAppContext());
	}

	public static String getAppId(Context context) {
		return AllUtil.appId;
	}

	// ---------------------------------------------------------------- H5 token

	public static void saveH5Token(String token) {
		ACache c = cache();
		// Keyed by user, so each account keeps its own token.
		c.put(getUserName(c) + SUFFIX_H5_TOKEN, StringUtils.defaultIfEmpty(token));
	}

	/**
	 * H5 页面用的单点登录 token（GetH5Token 取得后保存）
	 */
	public static String fetchSignToken() {
		ACache c = cache();
		return StringUtils.defaultIfEmpty(c.getAsString(getUserName(c) + SUFFIX_H5_TOKEN));
	}

	/**
	 * 取 token 失败：清掉旧 token，H5 页面拿到空 token 时由服务端要求重新认证
	 */
	public static void handleTokenFailure(Context context) {
		ACache c = ACache.get(context);
		// The key is removed, not blanked, so fetchSignToken then returns empty text.
		c.remove(getUserName(c) + SUFFIX_H5_TOKEN);
	}

	// ---------------------------------------------------------------- 新任务标记

	public static void setHasNewTaskFlag(boolean has) {
		ACache c = cache();
		// Stored as the text "true" or "false".
		c.put(getUserName(c) + SUFFIX_NEW_TASK, String.valueOf(has));
	}

	public static void clearHasNewTaskFlag() {
		ACache c = cache();
		c.remove(getUserName(c) + SUFFIX_NEW_TASK);
	}

	// ---------------------------------------------------------------- 手势密码

	private static SharedPreferences locusPrefs() {
		return VWeChatApplication.getAppContext().getSharedPreferences(LOCUS_PREFS, Context.MODE_PRIVATE);
	}

	public static void saveLocusPassword(String userKey, String password) {
		// commit writes synchronously. The key is the user key, the login phone number.
		locusPrefs().edit().putString(StringUtils.defaultIfEmpty(userKey), StringUtils.defaultIfEmpty(password)).commit();
	}

	public static String getLocusPassword(String userKey) {
		return locusPrefs().getString(StringUtils.defaultIfEmpty(userKey), "");
	}

	public static boolean isLocusPasswordEmpty(String userKey) {
		return StringUtils.isEmpty(getLocusPassword(userKey));
	}

	/**
	 * 该用户没有设手势密码
	 */
	public static boolean isLocusPasswordUnset(String userName) {
		return isLocusPasswordEmpty(userName);
	}

	/**
	 * 设了手势密码时打开手势解锁界面
	 */
	public static void showGesturesIfNeeded(Context context) {
		if (isLocusPasswordUnset(getUserName(context))) {
			return;
		}
		Intent intent = new Intent(context, GesturesInActivity.class);
		// A non-Activity context, such as a service or the application, needs
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void autoLogin(Activity activity) {
		showGesturesIfNeeded(activity);
	}

	// ---------------------------------------------------------------- 广播、聊天连接

	private static void sendV2Broadcast(Context context, int type) {
		Intent intent = new Intent(ACTION_V2);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	/**
	 * 聊天连接断开（超时、登录失败、被踢）
	 */
	public static void sendV2BroadcastType14(Context context) {
		sendV2Broadcast(context, 14);
	}

	/**
	 * 聊天连接登录成功
	 */
	public static void sendV2BroadcastType15() {
		sendV2Broadcast(VWeChatApplication.getAppContext(), 15);
	}

	/**
	 * 连接已建立时通知界面
	 */
	public static void sendV2BroadcastType16IfOnline() {
		// Nothing is sent while the chat connection is down.
		if (ChatConnection.getInstance().isConnected()) {
			sendV2Broadcast(VWeChatApplication.getAppContext(), 16);
		}
	}

	/**
	 * 登录完成后关闭旧的主界面和登录界面（type 2：收到的界面 finish）
	 */
	public static void sendCloseBroadcast(Context context) {
		sendV2Broadcast(context, 2);
	}

	public static void startOfflineMsgService(Context context) {
		context.startService(new Intent(context, OfflineMsgService.class));
	}

	public static void stopImConnection(Context context) {
		ChatConnection.getInstance().logout(context);
	}

	// ---------------------------------------------------------------- 登出

	/**
	 * 清掉会话：当前用户、当前企业、token；聊天断开、数据库关闭
	 */
	public static void logout() {
		Context context = VWeChatApplication.getAppContext();
		try {
			// Chat logout errors are only logged, so the session caches are still cleared.
			ChatConnection.getInstance().logout(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllSessionCaches();
		VWeChatApplication.getInstance().closeDatabase();
		VWeChatApplication.getInstance().setConnected(false);
	}

	public static void clearLoginCache(ACache c) {
		// Read before CURRENT_USER and "userName" are removed below; the per-user keys need the
		// name.
		String user = getUserName(c);
		c.remove(user + SUFFIX_CURRENT_ENTERPRISE);
		c.remove(user + SUFFIX_H5_TOKEN);
		// companyList and ENTERPRISE_INFO are shared keys, so they are removed whichever user is
		// logged in.
		c.remove(KEY_COMPANY_LIST);
		c.remove(KEY_ENTERPRISE);
		c.remove(KEY_CURRENT_USER);
		c.remove("userName");
		c.remove("passWord");
	}

	public static void clearAllSessionCaches() {
		clearLoginCache(cache());
		// The avatar and corp parameter memory caches are emptied too, so the next account does
		// not see them.
		VWeChatApplication.getInstance().cache.clear();
		VWeChatApplication.getInstance().corpModels.clear();
	}

	/**
	 * 登出并回到登录界面。tips[0] 是给用户看的提示；"no" 表示只登出、不打开登录界面（调用方自己打开）
	 */
	public static void logoutWithTip(String... tips) {
		// Only the first argument is used. With none, the default offline message is shown.
		String tip = tips.length > 0 ? tips[0] : "您已下线，请重新登录";
		logout();
		// "no" still logs out; it only skips opening the login screen.
		if ("no".equals(tip)) {
			return;
		}
		Context context = VWeChatApplication.getAppContext();
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK is required from the application context. CLEAR_TASK removes every screen in
		// the task, so back cannot return to the logged-out screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(LoginActivity.EXTRA_TIP, tip);
		context.startActivity(intent);
	}

	/**
	 * 服务端取消登录资格（-1011、-1013）：参数同 logoutWithTip
	 */
	public static void forceLogout(String... args) {
		logoutWithTip(args);
	}
}
