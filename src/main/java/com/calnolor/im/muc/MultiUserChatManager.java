/*
 * Wraps group-chat work for an XMPP client: HTTP lookups of a user's groups and of a group's
 * members, read as JSON, plus Smack multi-user-chat calls to join, create, query and invite into
 * rooms. loadGroups returns room addresses and hands the same JSON array to a background thread
 * that mirrors it into the local encrypted group table. LoadRoomAdminsRunnable gathers owner and
 * admin names off the UI thread and posts them to a Handler, falling back to getRoomAdmins, which
 * opens its own connection. Failures are printed and swallowed, showing up as null or as a list
 * filled only up to the failing point.
 */
package com.calnolor.im.muc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.calnolor.im.activity.callback.GetGroupMemberCallback;
import com.calnolor.nim.asynctack.LoginOpenfireTask;
import com.calnolor.nim.utily.http.HttpURLTools;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.VenusApplication;
import com.calnolor.video.caller.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONObject;

import net.sqlcipher.database.SQLiteDatabase;

public class MultiUserChatManager {
	private static String TAG = MultiUserChatManager.class.getSimpleName();

	/**
	 * Shared by every caller; set only by the constructor, which runs once, so Context arguments
	 * to later getInstance calls are ignored.
	 */
	private static Context context = null;

	private static MultiUserChatManager instance = null;

	private MultiUserChatManager(Context context){
		MultiUserChatManager.context = context;
	}

	public static MultiUserChatManager getInstance(Context context){
		if(instance == null){
			instance = new MultiUserChatManager(context);
		}
		return instance;
	}

	/**
	 * Returns an empty list when the response is null, when the code isn't "00", or when parsing
	 * fails before the first group; a failure midway returns the names added so far.
	 */
	public final List<String> loadGroups(String userName){
		String url = "https://groups.example/Group/im/group/getinfo/" + userName;

		List<String> list = new ArrayList<String>();
		HttpResponse response = HttpURLTools.getHttpResponse(url);
		if(response != null){
			try {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while(line != null){
					builder.append(line);
					line = reader.readLine();
				}
				JSONObject object = new JSONObject(builder.toString());
				String code = object.getString("code");
				// Returning here skips the sync thread, so the local group table is left as it
				// was.
				if(!"00".equals(code))return list;
				JSONArray groups = object.getJSONArray("groupInfo");
				for(int i = 0 ; groups != null && i < groups.length(); i++){
					JSONObject group = (JSONObject) groups.get(i);
					String name = group.getString("name");
					// Appends the fixed conference domain so each entry is a full room address,
					// the form joinRoom and fetchRoomInfo take.
					list.add(name+"@conference.127.0.0.1");
				}

				// 在后台线程中同步本地群组表
				new Thread(new SyncGroupTableRunnable(this, groups)).start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Fills the caller's list with member local names and returns the creator, the member whose
	 * affiliation is "10"; if several match, the last wins, and if none match or parsing fails the
	 * result is null.
	 */
	public static String loadGroupInfo(List<String> members,String groupId){
		String creator = null;
		String url = "https://groups.example/Group/im/group/getinfo/" + groupId;
		
		HttpResponse response = HttpURLTools.getHttpResponse(url);
		if(response != null){
			try {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while(line != null){
					builder.append(line);
					line = reader.readLine();
				}
				JSONObject object = new JSONObject(builder.toString());
				JSONArray users = object.getJSONArray("members");
				int total = object.getInt("size");
				String jid = null;
				// The loop trusts "size" rather than the array length; a size larger than the
				// array throws, is caught, and leaves the list partly filled.
				for(int i = 0 ; i < total ; i++){
					JSONObject user = users.getJSONObject(i);
					// Keeps only the local part, e.g. "u1@host/res" becomes "u1".
					jid = user.getString("jid").split("@")[0];
					if("10".equals(user.getString("affiliation")))
						creator = jid;
					members.add(jid);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return creator;
	}

	/**
	 * Uses a separate connection logged in as the given user, joins the room under that user's
	 * local name, takes the admin iterator, then leaves and disconnects; any XMPPException returns
	 * null.
	 */
	public static Iterator<Affiliate> getRoomAdmins(String user, String roomUrl){
		// 服务器地址
		String host = VenusActivity.appContext.getResources().getString(2131361937);
		// 服务器端口
		int port = VenusActivity.appContext.getResources().getInteger(2131492864);
		// 服务名，同时用作登录密码
		String server = VenusActivity.appContext.getResources().getString(2131361938);
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, server);
		config.setSendPresence(true);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
			conn.login(user,server);
			MultiUserChat mucs = new MultiUserChat(conn,roomUrl);
			mucs.join(user.split("@")[0]);
			Iterator<Affiliate> iter = mucs.getAdmins().iterator();
			mucs.leave();
			conn.disconnect();
			return iter;
		}catch(XMPPException e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same parsing as loadGroupInfo but against the member endpoint; the creator and members reach
	 * the callback on the calling thread, and only when the whole response parses without an
	 * exception.
	 */
	public static List<String> loadGroupMembers(String groupId,GetGroupMemberCallback callback){
		String url = "https://groups.example/Group/im/member/getmembers/" + groupId;

		List<String> members = new ArrayList<String>();
		HttpResponse response = HttpURLTools.getHttpResponse(url);
		if(response != null){
			try {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while(line != null){
					builder.append(line);
					line = reader.readLine();
				}
				JSONObject object = new JSONObject(builder.toString());
				JSONArray users = object.getJSONArray("members");
				int total = object.getInt("size");
				String jid = null;
				String creator = null;
				for(int i = 0 ; i < total ; i++){
					JSONObject user = users.getJSONObject(i);
					jid = user.getString("jid").split("@")[0];
					if("10".equals(user.getString("affiliation")))
						creator = jid;
					members.add(jid);
				}
				if(callback != null)
					callback.onMembersLoaded(creator, members);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return members;
	}

	/**
	 * A failed join yields null, so callers test the result instead of catching.
	 */
	public static MultiUserChat joinRoom(Connection conn,String roomUrl,
			String user){
		MultiUserChat muc = null;
		try {
			muc = new MultiUserChat(conn, roomUrl);
			muc.join(user);
		} catch (XMPPException e) {
			e.printStackTrace();
			muc = null;
		}
		return muc;
	}

	/**
	 * Creates the room with owner as nickname, sets the subject to the room name, then answers the
	 * configuration form; any failure returns null even though the room may already exist on the
	 * server by then.
	 */
	public static MultiUserChat createRoom(Connection conn, String roomUrl, 
			String roomName, String desc, String owner, List admins, List members){
		MultiUserChat muc = null;
		try {
			muc = new MultiUserChat(conn, roomUrl);
			muc.create(owner);

			muc.changeSubject(roomName);

			// 房间配置表单
			Form confForm = muc.getConfigurationForm();

			// Starting from every non-hidden field's default means fields not set below keep the
			// server's values.
			Form answerForm = confForm.createAnswerForm();
			Iterator<FormField> it = confForm.getFields();
			while(it.hasNext()){
				FormField field = it.next();
				// Hidden fields are not copied into the answer form, so asking for their default
				// would throw; skipping them keeps the loop safe from that.
				if(!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable()!=null){
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}

			// 设置房间拥有者
			if(admins != null){
				answerForm.setAnswer("muc#roomconfig_roomowners", admins);
			}

			// 设置房间管理员
			if(members != null && members.size()>0){
				answerForm.setAnswer("muc#roomconfig_roomadmins", members);
			}

			// 设置房间名
			answerForm.setAnswer("muc#roomconfig_roomname", roomName);
			// 设置房间描述
			answerForm.setAnswer("muc#roomconfig_roomdesc", desc);
			// 设置房间是否持久
			answerForm.setAnswer("muc#roomconfig_persistentroom", true);
			// 设置房间仅成员可见
			answerForm.setAnswer("muc#roomconfig_membersonly", false);
			// 设置房间允许邀请
			answerForm.setAnswer("muc#roomconfig_allowinvites", true);
			// 设置房间记录聊天日志
			answerForm.setAnswer("muc#roomconfig_enablelogging", true);
			// 仅允许使用注册的昵称登录
			answerForm.setAnswer("x-muc#roomconfig_reservednick", true);
			// 设置房间允许成员去修改昵称
			answerForm.setAnswer("x-muc#roomconfig_canchangenick", false);
			// 设置房间允许登录注册
			answerForm.setAnswer("x-muc#roomconfig_registration", false);

			// Each setAnswer above throws if the server's form lacks that field, which the generic
			// catch turns into a null result.
			muc.sendConfigurationForm(answerForm);
		} catch (XMPPException e) {
			e.printStackTrace();
			muc = null;
		}catch(Exception e){
			e.printStackTrace();		
			muc = null;
		}
		return muc;
	}

	/**
	 * Blank or null input returns null without any network call; a dropped connection triggers a
	 * login task, and the room info query is attempted either way.
	 */
	public static RoomInfo fetchRoomInfo(Connection conn, String roomUrl){
		RoomInfo roomInfo = null ;
		if(conn == null || roomUrl == null || roomUrl.trim().equals(""))
			return roomInfo;
		try {
			if(!conn.isConnected()) new LoginOpenfireTask(VenusApplication.getInstance(), 0).start2();
			roomInfo = MultiUserChat.getRoomInfo(conn, roomUrl);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return roomInfo;
	}

	public static void inviteUser(MultiUserChat muc,String jid, String reason,
			InvitationRejectionListener listener){
		// A null chat makes the call a no-op; a null reason is sent as an empty string.
		if(muc != null){
			if(listener != null)
				muc.addInvitationRejectionListener(listener);
			try {
				muc.invite(jid, reason==null?"":reason);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors the server's group list into tb_c_group: insert-or-update each group, then delete
	 * type '0' rows whose id is no longer listed.
	 */
	static class SyncGroupTableRunnable implements Runnable{
		private final JSONArray groups;

		SyncGroupTableRunnable(MultiUserChatManager manager, JSONArray groups)
		{
			this.manager = manager;
			this.groups = groups;
		}

		final MultiUserChatManager manager;

		@Override
		public void run()
		{
			SQLiteDatabase db = null;
			StringBuilder builder = new StringBuilder();
			try{
				// 拼装插入、更新群组的SQL语句
				StringBuilder SQL = new StringBuilder();
				db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "DB_PASSWORD_PLACEHOLDER", null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY|SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
				for(int i = 0 ; groups != null && i < groups.length(); i++){
					try {
						JSONObject group = (JSONObject) groups.get(i);
						// 转义单引号，防止拼接SQL出错
						String groupId = group.getString("name").replace("'", "''");
						String groupName = group.getString("naturalName").replace("'", "''");
						// Builds the quoted keep list for the NOT IN clause, e.g. 'a','b' after
						// two groups.
						builder.append(builder.length()>0?",'":"'").append(groupId).append("'");

						SQL.setLength(0);
						// Insert-or-ignore followed by update acts as an upsert: new ids get type
						// '0', existing rows get the current name, which also fills group_sign.
						SQL.append(String.format("INSERT OR IGNORE INTO tb_c_group (group_id,group_name,group_sign ,group_type) VALUES('%s','%s','%s','0');", groupId,groupName,groupName));
						db.execSQL(SQL.toString());
						SQL.setLength(0);
						SQL.append(String.format("UPDATE tb_c_group SET group_name='%s',group_sign='%s' where group_id='%s'", groupName,groupName,groupId));
						// 执行
						db.execSQL(SQL.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// 删除作废的群组
				if(builder.length() > 0){
					String deleteSQL = String.format("delete from  tb_c_group where group_type='0' and group_id not in(%s)", builder.toString());
					db.execSQL(deleteSQL);
				}else{
					String deleteSQL = "delete from  tb_c_group where group_type='0'";
					db.execSQL(deleteSQL);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try {
					if(db != null) db.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Collects owner and admin local names for a room and posts them to the handler as what 2,
	 * even after a failure, with whatever was gathered.
	 */
	static class LoadRoomAdminsRunnable implements Runnable{
		MultiUserChatManager manager;
		private Handler handler;
		private MultiUserChat chat;
		private String roomName;

		LoadRoomAdminsRunnable(MultiUserChatManager manager, Handler handler, MultiUserChat chat, String roomName)
		{
			this.manager = manager;
			this.handler = handler;
			this.chat = chat;
			this.roomName = roomName;
		}

		@Override
		public void run()
		{
			List items = new ArrayList();
			try {
				String owner = "";
				Iterator<Affiliate> iter = null;
				// Owners are added to the list, and the last owner's JID is remembered for the
				// admin lookup below.
				for (Affiliate o : chat.getOwners()) {
					owner = o.getJid();
					items.add(owner.split("@")[0]);
				}
				// If the owner JID contains the room name, admins are read through the existing
				// chat; otherwise getRoomAdmins logs in as that owner on a new connection.
				if (owner.contains(this.roomName))
					iter = chat.getAdmins().iterator();
				else {
					iter = MultiUserChatManager.getRoomAdmins(owner, chat.getRoom());
				}
				if (iter != null) {
					while (iter.hasNext()) {
						String jid = iter.next().getJid();
						// Admin JIDs without '@' are kept whole.
						if (jid.contains("@")) {
							jid = jid.split("@")[0];
						}
						items.add(jid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			android.os.Message ms = new android.os.Message();
			ms.what = 2;
			ms.obj = items;

			this.handler.sendMessage(ms);
		}
	}

	/**
	 * 专用于对chat的监听
	 */
	public static class ChatPacketListener implements PacketListener{

		/**
		 * Casts every packet to Message, so it must only be registered behind a message filter;
		 * packets without a body are ignored.
		 */
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message)packet;
			String fromName = message.getFrom();
			if (message.getBody() != null) {
				Date date;
				// Delayed messages, such as room history replayed on join, carry their original
				// send time here; live messages fall back to the current time.
				DelayInformation inf = (DelayInformation) message
						.getExtension("x", "jabber:x:delay");
				if (inf != null) {
					date = inf.getStamp();
				} else {
					date = new Date();
				}
				android.os.Message msg = new android.os.Message();
				Bundle bu = new Bundle();
				bu.putString("from", fromName);
				bu.putString("body", message.getBody());
				msg.setData(bu);
			}

		}

	}
}
