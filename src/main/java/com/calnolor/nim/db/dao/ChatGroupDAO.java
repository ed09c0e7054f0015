/*
 * Stores chat groups, their members and their message history in the local tables tb_c_group,
 * tb_c_join_uses and tb_c_message. Groups are keyed by group_id, the part of a JID before '@', and
 * are linked to messages through session_id. createGroup and createGroupFromChat generate
 * session_id as a random UUID, and updateGroupSession can replace it. saveGroup inserts a group
 * row only once, then rewrites its member list through saveGroupMembers; getGroupEmployees later
 * joins that list with tb_c_employee. Most methods catch and print exceptions and fall back to an
 * empty, null or default result instead of throwing.
 */
package com.calnolor.nim.db.dao;

import android.content.ContentValues;
import android.content.Context;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.RoomInfo;

public class ChatGroupDAO extends BaseDAO {

	public ChatGroupDAO(String dbAbsolutePath, String dbPassword) {
		super(dbAbsolutePath, dbPassword);
	}

	/**
	 * Returns true when tb_c_join_uses already has a row for this employee in this group. A failed
	 * query is printed and reported as false, so callers treat errors as "not a member".
	 */
	private static boolean isUserInGroup(SQLiteDatabase db, final String groupId,
			final String employeeId) {

		Cursor cursor = null;
		try {
			cursor = db.query("tb_c_join_uses", new String[] { "employee_id" },
					"employee_id=? and group_id=?", new String[] {
							employeeId, groupId }, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * Checks tb_c_group for this group_id on the reopened database; as in isUserInGroup, an
	 * exception yields false.
	 */
	private boolean groupExists(String uniqueId) {
		Cursor cursor = null;
		try {
			cursor = reOpen().query("tb_c_group", new String[] { "group_id" },
					"group_id=?", new String[] { uniqueId }, null, null, null,
					null);

			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	public final String createGroupFromChat(ChatMsgEntity entity) {
		ContentValues cValues = new ContentValues();
		String talkGroup;
		// Message type 0 takes the group from the peer JID, and any other type from the entity's
		// own JID. For a JID such as room1@host, the group id becomes room1.
		if (entity.getMsgType() == 0) {
			talkGroup = entity.getPeerJid().split("@")[0];
		} else {
			talkGroup = entity.getJid().split("@")[0];
		}
		cValues.put("group_id", talkGroup);
		// The session id is returned only when the room lookup succeeds; otherwise null is
		// returned and no group is stored.
		String sessionId = UUID.randomUUID().toString();
		cValues.put("session_id", sessionId);

		try {
			XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
			// The manager instance is obtained before the static fetchRoomInfo call. The room
			// description then fills both group_name and group_sign, and group_type is 0 here,
			// whereas createGroup stores 5.
			MultiUserChatManager.getInstance((Context) null);
			RoomInfo info = MultiUserChatManager.fetchRoomInfo(
					connection, talkGroup + "@conference.127.0.0.1");

			cValues.put("group_name", info.getDescription());
			cValues.put("group_sign", info.getDescription());
			cValues.put("group_type", "0");
			// A failed insert lands in the catch and returns null. So does a null RoomInfo, which
			// throws on getDescription.
			reOpen().insert("tb_c_group", null, cValues);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return sessionId;
	}

	/**
	 * Reads group_name through a SqlQuery on getDatabase(). An unknown group or any exception
	 * returns an empty string, while a stored null name comes back as null.
	 */
	public final String getGroupName(String uniqueId) {
		String groupName = "";
		Cursor cursor = null;
		try {
			SqlQuery sqlQuery = new SqlQuery(getDatabase());
			sqlQuery.from("tb_c_group",
					new String[] { "group_id", "group_name" }).where(
					"group_id=?", new String[] { uniqueId });
			cursor = sqlQuery.query();
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				groupName = cursor.getString(cursor
						.getColumnIndex("group_name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return groupName;
	}

	/**
	 * Returns the generated session id whether or not the insert succeeds. group_type is fixed at
	 * 5 and the colour is stored in mark3.
	 */
	public final String createGroup(String talkGroup, String groupName,
							  String groupSign, String color) {
		ContentValues cValues = new ContentValues();
		String sessionId = UUID.randomUUID().toString();

		try {
			cValues.put("group_id", talkGroup);
			cValues.put("session_id", sessionId);
			cValues.put("group_name", groupName);
			cValues.put("group_sign", groupSign);
			cValues.put("group_type", "5");
			cValues.put("mark3", color);
			reOpen().insert("tb_c_group", null, cValues);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return sessionId;
	}

	/**
	 * Pages are 1-based: page 2 with size 20 binds an offset of 20 and a limit of 20. Rows arrive
	 * newest first by date, then by id. Each row is inserted at index 0, so the returned page runs
	 * from oldest to newest.
	 */
	public final List<ChatMsgEntity> getGroupMessages(String jid, int chatType,
			int page, int size) {

		Cursor cursor = null;
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// A full JID is cut to its local part so that it matches group_id.
		if (jid.contains("@")) {
			jid = jid.split("@")[0];
		}
		SQLiteDatabase db  = null;
		try {
			db = getDatabase();
			SqlQuery sqlQuery = new SqlQuery(db);
			String sql = "select " + "t1.message_id, " + "t1.message_date, "
					+ "t1.message_content, " + "t1.message_send_man, "
					+ "t1.message_rec_man, " + "t1.message_type, "
					+ "t1.message_sort, " + "t1.message_pic_addr, "
					+ " t1.message_send_status, " + "t1.mark1, " + "t1.mark2 "
					+ "from tb_c_group t0 join tb_c_message t1 "
					+ "on t1.session_id=t0.session_id "
					+ "where t0.group_id=? order by t1.message_date desc,t1.message_id desc limit ?,?";
			sqlQuery.rawQuery(sql, new String[] { jid,
					String.valueOf((page - 1) * size), String.valueOf(size) });
			cursor = sqlQuery.executeRawQuery();
			String messageId;
			String messageTime;
			String messageBody;
			String messageSendMan;
			String messageRecMan;
			String messageType;
			String messageSort;
			String messageAddr;
			String messageSend;
			String mark1;
			String mark2;
			while ((cursor != null) && cursor.moveToNext()) {
				messageId = cursor.getString(cursor
						.getColumnIndex("message_id"));
				messageTime = cursor.getString(cursor
						.getColumnIndex("message_date"));
				messageBody = cursor.getString(cursor
						.getColumnIndex("message_content"));
				messageSendMan = cursor.getString(cursor
						.getColumnIndex("message_send_man"));
				messageRecMan = cursor.getString(cursor
						.getColumnIndex("message_rec_man"));
				messageType = cursor.getString(cursor
						.getColumnIndex("message_type"));
				messageSort = cursor.getString(cursor
						.getColumnIndex("message_sort"));
				messageAddr = cursor.getString(cursor
						.getColumnIndex("message_pic_addr"));
				messageSend = cursor.getString(cursor
						.getColumnIndex("message_send_status"));
				mark1 = cursor.getString(cursor.getColumnIndex("mark1"));
				mark2 = cursor.getString(cursor.getColumnIndex("mark2"));

				int progress = 0;
				// mark2 is used as progress only when it is all digits; anything else, including
				// null, leaves progress at 0.
				if (mark2 != null && mark2.matches("\\d+")) {
					progress = Integer.parseInt(mark2);
				}
				ChatMsgEntity entity = new ChatMsgEntity();
				// A message_type of 0 maps to type 0 and any other number maps to 1. A non-numeric
				// or null value throws, which ends the loop and returns the rows read so far.
				if (Integer.parseInt(messageType) == 0) {
					entity.setMsgType(0);
				} else {
					entity.setMsgType(1);
				}
				entity.setName(messageId);
				entity.setChatType(chatType);
				entity.setExtra(messageBody);
				entity.setLocalPath(ChatMsgEntity.extractUrl(messageBody));
				entity.setContent(messageTime);
				entity.setTime(messageAddr);
				entity.setJid(messageSendMan + "@127.0.0.1");
				entity.setPeerJid(messageRecMan + "@127.0.0.1");
				entity.setProgress(progress);
				// A missing direction defaults to 0, and a missing send status defaults to 1,
				// before both are parsed.
				if (messageSort == null) {
					messageSort = String.valueOf(0);
				}
				entity.setDirection(Integer.parseInt(messageSort));
				if (messageSend == null) {
					messageSend = String.valueOf(1);
				}
				entity.setStatus(Integer.parseInt(messageSend));
				entity.setFileName(mark1);
				list.add(0, entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes both the cursor and the database from getDatabase. Methods that use reOpen
			// close only their cursor.
			closeCursor(cursor);
			closeDatabase(db);
		}
		return list;
	}

	/**
	 * Null arguments make this a no-op. A full JID is reduced to its local part before the
	 * group_name update runs through executeUpdate.
	 */
	public final void updateGroupName(String groupName, String talkGroup) {
		if (groupName != null && talkGroup != null) {
			if (talkGroup.contains("@")) {
				talkGroup = talkGroup.split("@")[0];
			}
			try {
				SqlQuery sqlQuery = new SqlQuery(reOpen());
				ContentValues values = new ContentValues();
				values.put("group_name", groupName);
				sqlQuery.useTable("tb_c_group").where("group_id=?",
						new String[] { talkGroup }).setValues(values);
				executeUpdate(sqlQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存群组
	 */
	public final void saveGroup(String talkGroup, String groupName,
			String groupSign, List<HashMap<String, Object>> members,
			String memberBelongTo, String user) {
		try {
			ContentValues cValues = new ContentValues();

			cValues.put("group_id", talkGroup);
			cValues.put("session_id", "");
			cValues.put("group_name", groupName);
			cValues.put("group_sign", groupSign);
			cValues.put("group_type", memberBelongTo);
			cValues.put("mark1", "0");
			cValues.put("mark2", "0");
			SQLiteDatabase db = reOpen();
			// The group row, with an empty session_id and mark1 and mark2 set to 0, is inserted
			// only when the group_id is not yet stored. An existing group therefore keeps its name
			// and sign.
			if(!groupExists(talkGroup))
			{
				db.insert("tb_c_group", null, cValues);
				
			}

			// Members are saved whether or not the group row was new.
			saveGroupMembers(talkGroup, members, user);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 保存群组成员
	 */
	public final void saveGroupMembers(String talkGroup,
			List<HashMap<String, Object>> members, String user) {
		SQLiteDatabase db = null;
		// A null or empty list returns before anything is deleted, so the stored members stay
		// unchanged.
		if (members == null || members.size() == 0) {
			return;
		}

		try {
			// For a non-blank group id, every existing membership row is deleted first. The list
			// passed in therefore replaces the stored members rather than adding to them.
			if (talkGroup != null && !talkGroup.trim().equals("")) {
				try {
					String[] args = new String[] { talkGroup };
					reOpen().delete(
							"tb_c_join_uses", "group_id=?", args);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeCursor((android.database.Cursor) null);
				}
			}

			ContentValues cValues = null;
			for (int i = 0; i < members.size(); i++) {
				cValues = new ContentValues();
				String employeeId = (String)members.get(i).get("id");
				String memberMobile = (String)members.get(i).get("mobile");
				// db stays null until the first insert, so the first lookup fails and is treated as absent
				if (employeeId != null && !isUserInGroup(db, talkGroup, employeeId)) {
					cValues.put("join_uses_id", UUID.randomUUID().toString());
					cValues.put("employee_id", employeeId);
					cValues.put("group_id", talkGroup);
					// Members without an id are skipped. The member whose mobile equals user gets
					// manage_flag 10, and all others get 20.
					if(memberMobile != null && memberMobile.equals(user))
					{
						cValues.put("manage_flag", "10");
					}
					else
					{
						cValues.put("manage_flag", "20");
					}
					db = reOpen();
					db.insert("tb_c_join_uses", null, cValues);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取群组Mark
	 */
	public final String getGroupMark(String jid) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = reOpen();
			String sql = "select mark2 from tb_c_group where group_id=?";
			// The JID is cut at '@' before the lookup. No row, or an exception, gives "0", while a
			// stored null mark2 is returned as null.
			String[] args = new String[] { jid.split("@")[0] };
			cursor = db.rawQuery(sql, args);

			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return "0";
	}

	/**
	 * Unlike the other writers, this update has no try block, so database errors reach the caller.
	 */
	public final void updateGroupSession(String talkGroup, String sessionId) {
		ContentValues cValues = new ContentValues();
		cValues.put("session_id", sessionId);
		String args[] = new String[] { talkGroup };
		reOpen().update("tb_c_group", cValues, "group_id=?", args);
	}

	/**
	 * 获取群成员列表
	 */
	public final List<Employee> getGroupEmployees(String sessionId) {
		List<Employee> list = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = reOpen();
			// The argument is bound to join_user.group_id. Rows are grouped by employee_id, and
			// max(picture) picks one picture per employee.
			String sqlString = "select emp.employee_name, emp.mobile, max(emp.picture)," +
					"emp.employee_id, emp.department_fax " +
					" from tb_c_employee emp, tb_c_join_uses join_user " +
					" where emp.employee_id = join_user.employee_id " +
					" and join_user.group_id = ? " +
					" group by emp.employee_id ";

			cursor = db.rawQuery(sqlString,
								new String[]{sessionId});

			list = new ArrayList<Employee>();
			Employee emp;
			String username = "";
			String mobile = "";
			String image = "";
			String employeeId = "";
			String department_fax = "";
			while ((cursor != null) && cursor.moveToNext()) {
				username = cursor.getString(0);
				mobile = cursor.getString(1);
				image = cursor.getString(2);
				employeeId = cursor.getString(3);
				department_fax = cursor.getString(4);

				// Rows whose mobile matches an employee already in the list are dropped, so the
				// first row wins. A null mobile on any row after the first throws, and the method
				// then returns null.
				boolean isExist = false;
				if (list.size() != 0) {
					for (int j = 0; j < list.size(); j++) {
						if (mobile.equals(list.get(j).getMobile())) {
							isExist = true;
						}
					}
				}
				if (!isExist) {
					emp = new Employee(employeeId, username, mobile, "", "", image,department_fax);
					list.add(emp);
				}

			}

			// An empty result is reported as null rather than as an empty list.
			if (list.size() == 0) {
				list = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(cursor);
		}

		return list;
	}
}
