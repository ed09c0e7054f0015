package com.calnolor.jttxl.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.entity.MessageUnreadCountEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话未读数与会话缓存。未读数取自 MessageManager（消息 state 为 "false" 即未读）；
 * 会话缓存是按会话 id 存的一串以 "#" 分隔的字段（如 "0#时间#@标记#标题"），按序号取用。
 */
public class IMService {

	private static final String CHAT_CACHE = "im_chat_cache";
	/** 会话缓存里未读数所在的序号 */
	private static final int COUNT_INDEX = 2;

	private IMService() {
	}

	private static SharedPreferences chatCache(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				CHAT_CACHE + LoginUtil.getUserName(context), Context.MODE_PRIVATE);
	}

	/**
	 * 会话缓存：序号 -> 字段；没有时为空表
	 */
	public static Map<Integer, Object> getChatCache(String chatId, Context context) {
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		String value = chatCache(context).getString(StringUtils.defaultIfEmpty(chatId), "");
		if (StringUtils.isNotEmpty(value)) {
			String[] fields = value.split("#", -1);
			for (int i = 0; i < fields.length; i++) {
				map.put(i, fields[i]);
			}
		}
		return map;
	}

	public static void saveChatCache(String chatId, String value, Context context) {
		chatCache(context).edit().putString(StringUtils.defaultIfEmpty(chatId), value).commit();
	}

	/**
	 * 会话已读：消息全部标为已读，会话缓存里的未读数归零
	 */
	public static void resetChatCount(String chatId, Context context) {
		MessageManager.getInstance(context).markChatRead(context, chatId, LoginUtil.getMemberId(context));
		Map<Integer, Object> map = getChatCache(chatId, context);
		if (map.size() > COUNT_INDEX) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < map.size(); i++) {
				if (i > 0) {
					sb.append('#');
				}
				sb.append(i == COUNT_INDEX ? "0" : String.valueOf(map.get(i)));
			}
			saveChatCache(chatId, sb.toString(), context);
		}
	}

	public static void clearChatCount(String chatId, Context context) {
		resetChatCount(chatId, context);
	}

	/**
	 * 会话列表里点开一个会话：该会话已读，并通知主界面刷新角标
	 */
	public static void clearUnreadBadge(String chatId, Context context) {
		resetChatCount(chatId, context);
		Intent intent = new Intent("com.calnolor.jttxl.V2");
		intent.putExtra("type", 13);
		context.sendBroadcast(intent);
	}

	/**
	 * 某身份（memberId）的未读消息总数
	 */
	public static int getUnreadTotal(String memberId, Context context) {
		List<MessageUnreadCountEntity> counts = MessageManager.getInstance(context).getUnreadCounts();
		for (MessageUnreadCountEntity count : counts) {
			if (StringUtils.defaultIfEmpty(memberId).equals(count.getMemberId())) {
				return count.getUnreadCount();
			}
		}
		return 0;
	}

	/**
	 * 当前身份的全部会话标为已读（清除缓存时）
	 */
	public static void clearAllUnread(Context context) {
		String memberId = LoginUtil.getMemberId(context);
		MessageManager manager = MessageManager.getInstance(context);
		for (String listId : manager.getAllListIds(memberId)) {
			manager.markChatRead(context, listId, memberId);
		}
		chatCache(context).edit().clear().commit();
		Intent intent = new Intent("com.calnolor.jttxl.V2");
		intent.putExtra("type", 3);
		context.sendBroadcast(intent);
	}
}
