package com.calnolor.nim.db;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.nim.db.dao.ChatGroupDAO;
import com.calnolor.nim.db.dao.ChatMsgDAO;
import com.calnolor.nim.db.dao.ChatSingleDAO;
import com.calnolor.nim.db.dao.CompanyDAO;
import com.calnolor.nim.db.dao.DemoDAO;
import com.calnolor.nim.db.dao.FileDownloadDAO;
import com.calnolor.video.VenusApplication;

import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class DBFactory {
	private static DBFactory instance;
	/**
	 * Monitor object used only to create the singleton once.
	 */
	private static byte[] lock = new byte[1];
	private VenusApplication application;
	private String dbPath;

	/**
	 * These fields are reassigned by reinit, so a reference copied out earlier keeps pointing at
	 * the old DAO.
	 */
	public ChatMsgDAO chatMsgDAO;
	public DemoDAO demoDAO;
	public ChatGroupDAO chatGroupDAO;
	public ChatSingleDAO chatSingleDAO;
	public FileDownloadDAO  fileDownloadDAO;
	public CompanyDAO companyDAO;
	 
	
	


	private DBFactory(VenusApplication application) {
		this.application = application;
		dbPath = DBConstants.getDatabasePath();
		// The SQLCipher native libraries are loaded before any DAO can use the database.
		SQLiteDatabase.loadLibs(this.application);
		// Every DAO gets the same path and the same password string, so they all work on one file.
		demoDAO = new DemoDAO(this.dbPath, "jttxl");
		chatGroupDAO = new ChatGroupDAO(this.dbPath, "jttxl");
		chatSingleDAO = new ChatSingleDAO(this.dbPath, "jttxl");
		companyDAO = new CompanyDAO(this.dbPath, "jttxl");
		chatMsgDAO = new ChatMsgDAO(this.dbPath, "jttxl");
		fileDownloadDAO = new FileDownloadDAO(this.dbPath, "jttxl");
		
	}

	/**
	 * Only the first call's application is used; later arguments are ignored.
	 */
	public static DBFactory getInstance(VenusApplication application) {
		synchronized (lock) {
			if (instance == null) {
				instance = new DBFactory(application);
			}
		}
		return instance;
	}


	/**
	 * Synchronized so concurrent calls on this instance cannot interleave the session lookup and
	 * the inserts. Only chat types 1 and 3 are handled; any other type returns null without
	 * saving.
	 */
	public final synchronized String resolveMessageId(ChatMsgEntity chatMsgEntity) {
		String sessionId=null;
		// 更新sessionLIst
		if (chatMsgEntity.getChatType() == 1
				|| chatMsgEntity.getChatType() == 3) {
			try {
				String friendXMPPJID;
				// Message type 0 keys the session by the peer's short JID, other types by the
				// message's own short JID.
				if (chatMsgEntity.getMsgType() == 0) {
					friendXMPPJID = chatMsgEntity.getShortPeerJid();
					chatMsgEntity.getJid().split("@");
				} else {
					friendXMPPJID = chatMsgEntity.getShortJid();
					chatMsgEntity.getJid().split("/");
				}

				// Three cases follow on the stored id: null means no group row yet, so one is
				// created from the message; blank means a group without a session, so a random
				// UUID is assigned to it; otherwise the id is reused, adding the session row only
				// if it is missing.
				String firstSessionId = this.chatMsgDAO
						.findSessionIdByGroup(friendXMPPJID);
				if (firstSessionId == null) {
					// 为空
					String sessionUUID = chatGroupDAO.createGroupFromChat(chatMsgEntity);
					if (sessionUUID != null) {
						chatMsgDAO.insertSession(chatMsgEntity, sessionUUID);
						sessionId = chatMsgDAO.saveMessage(chatMsgEntity, sessionUUID);
					}
				} else if (firstSessionId.trim().equals("")) {
					// 空字符串
					String sessionUUID = UUID.randomUUID().toString();
					this.chatGroupDAO.updateGroupSession(friendXMPPJID,
							sessionUUID);
					chatMsgDAO.insertSession(chatMsgEntity, sessionUUID);

					sessionId = chatMsgDAO.saveMessage(chatMsgEntity, sessionUUID);
				} else {
					if (!chatMsgDAO.sessionExists(firstSessionId)) {
						// 存在群,但是没有会话
						chatMsgDAO.insertSession(chatMsgEntity, firstSessionId);
					}
					sessionId = chatMsgDAO.saveMessage(chatMsgEntity, firstSessionId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sessionId;
	}

	/**
	 * Expects JSON with code "0" and an info object holding public_id, public_name, picture and
	 * company_name; it creates a group from those fields and saves the message in that group's new
	 * session.
	 */
	public final String parsePublicAccount(ChatMsgEntity chatMsgEntity,String JsonString) {
		String sessionId=null;
		try {
			JSONObject obj = new JSONObject(JsonString);
			String code = obj.getString("code");
			if ("0".equals(code)) {
				String groupId = obj.getJSONObject("info").getString(
						"public_id");
				String groupName = obj.getJSONObject("info").getString(
						"public_name");
				String picture = obj.getJSONObject("info").getString("picture");
				String companyName = obj.getJSONObject("info").getString(
						"company_name");
				String sessionUUID = chatGroupDAO.createGroup(groupId, groupName,
						companyName, picture);
				if (sessionUUID != null) {
					 chatMsgDAO.insertSession(chatMsgEntity, sessionUUID);
					 sessionId = chatMsgDAO.saveMessage(chatMsgEntity,sessionUUID);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sessionId;

	}

	

	/**
	 * The path is computed again from the current storage state, so it can differ from the one the
	 * earlier DAOs used.
	 */
	public final void reinit(VenusApplication application) {
		this.application = application;

		dbPath = DBConstants.getDatabasePath();
		SQLiteDatabase.loadLibs(this.application);

		demoDAO = new DemoDAO(this.dbPath, "jttxl");
		 chatGroupDAO = new ChatGroupDAO(this.dbPath, "jttxl");
		 chatSingleDAO = new ChatSingleDAO(this.dbPath, "jttxl");
		 companyDAO = new CompanyDAO(this.dbPath, "jttxl");
		 chatMsgDAO = new ChatMsgDAO(this.dbPath, "jttxl");
		 fileDownloadDAO = new FileDownloadDAO(this.dbPath, "jttxl");
	}

	/**
	 * Looks up the session for the chat's peer or group JID and resets that session's unread
	 * count; no message rows are removed here.
	 */
	public final void deleteChatMsg(ChatMsgEntity chatMsgEntity) {
		try {
		String friendXMPPJID;
		if(chatMsgEntity.getMsgType() == 0) {
			//单聊
			friendXMPPJID=chatMsgEntity.getShortPeerJid();
			chatMsgEntity.getJid().split("@");
		}else{
			//群聊
			friendXMPPJID=chatMsgEntity.getShortJid();
			chatMsgEntity.getJid().split("/");
		}
		
		 
		String friendFirstSessionId = chatMsgDAO.findSessionIdByGroup(friendXMPPJID);
		chatMsgDAO.resetUnreadCount(friendFirstSessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
