/*
 * Stores one-to-one chat messages and reads them back a page at a time, keyed by
 * tb_c_sessions.join_user. That column holds getShortPeerJid for message type 0 and getShortJid
 * for other types. saveSingleMessage finds or creates the session row, updates its latest date,
 * text and counters, and then inserts the message under that row's session_id, all within one
 * synchronized call. findSessionId and markSingleRead use the same join_user lookup, or tb_c_group
 * for groups. queryMessages joins sessions to messages and rebuilds ChatMsgEntity objects in
 * display order.
 */
package com.calnolor.nim.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.nim.db.dbmodel.TbCSession;
import com.calnolor.nim.utily.StringUtily;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 操作“单聊天”表
 *
 */
public class ChatSingleDAO extends BaseDAO {
	
	/**
	 * 构造函数
	 */
	public ChatSingleDAO(String export, String db) {
        super(export, db);
    }
	
	/**
	 * 保存一条会话信息
	 * @return messageId 向db插入的消息id
	 */
	public final synchronized String saveSingleMessage(ChatMsgEntity entity) {
		Cursor cursor = null;
		String messageId = null;
		try {
            // Type 0 looks up the session by the peer's short JID, and any other type by the
            // entity's own short JID. markSingleRead uses the same choice.
            String key = entity.getMsgType() == 0 ? 
                    entity.getShortPeerJid() : entity.getShortJid(); //对方的JID
			// An entity with a non-empty name keeps that name as the message id, and the method
			// returns it unchanged.
			messageId = !TextUtils.isEmpty(entity.getName()) ?entity.getName() : null;
            SqlQuery sqlQuery = new SqlQuery(reOpen());
            sqlQuery.from("tb_c_sessions", TbCSession.TABLE_COLUMNS)
            	.where("join_user=?", new String[]{key});
            cursor = sqlQuery.query();

			// If the query returns a null cursor, nothing is written and the entity's name, or
			// null, is returned.
			if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				// 如果底层数据库中已经存在该会话的记录，更新一下会话的最后活动时间和最后一条内容
				String existingSessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                String date = entity.getContent();
                String content = StringUtily.replaceEmojiWithText(entity.getExtra());
                // A null file path is replaced with "0" so the equals check below cannot throw.
                if(null == entity.getFilePath()){
                	entity.setFilePath("0");
                }
                String sql = "UPDATE tb_c_sessions SET session_nearest_date = ?, " +
                		"session_nearest_content = ? , session_content_count = session_content_count + 1 ,mark3 = ?";
    			// Only type 1 with a file path other than "1" adds 1 to the unread count. mark3 is
    			// bound to "0".
    			if(entity.getMsgType() == 1 && !entity.getFilePath().equals("1")){
    				sql = sql + ",session_unread_count = session_unread_count + 1";
    			}
    			sql = sql + " WHERE session_id = ?";
                reOpen().execSQL(
                        sql,
                        new String[] { date, content, "0", existingSessionId });
                
                //保存消息本身
                if (entity.getName() == null || entity.getName().trim().equals("")) {
                    // The generated id is written back into the entity so the insert below and the
                    // caller both see it.
                    messageId = UUID.randomUUID().toString();
                    entity.setName(messageId);
                }
                StringBuffer sb = new StringBuffer();
                sb.append("INSERT INTO ")
                	.append("tb_c_message")
                	.append("(")
                	.append("message_id, session_id, message_date, message_content, "
                			+ "message_send_man, message_rec_man, message_type, message_sort, "
                			+ "message_pic_addr, message_read_flag, message_send_status, mark1")
                			.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // Twelve bound values in column order. message_read_flag starts at "0", and mark2
                // is not written, so queryMessages reads its progress as 0.
                reOpen().execSQL(sb.toString(),
                		new String[]{entity.getName(), existingSessionId, date, entity.getExtra(),
						entity.getShortJid(),  entity.getShortPeerJid(), String.valueOf(entity.getMsgType()),
						String.valueOf(entity.getDirection()) ,entity.getTime() ,"0",
						String.valueOf(entity.getStatus()) ,entity.getFileName()});
            } else {
            	//如果底层数据库中没有该会话的记录，插入一条新的会话会话记录
            	String date = entity.getContent();
				String content = StringUtily.replaceEmojiWithText(entity.getExtra());
				String sessionId = null;
				String joinUser = null;
				// The roles swap with message type: for type 0, join_user gets the peer's short
				// JID and session_create_man gets the entity's own. For other types it is the
				// reverse.
				if (entity.getMsgType() == 0) {
					sessionId = entity.getShortPeerJid();
					joinUser  = entity.getShortJid();
				} else {
					sessionId = entity.getShortJid();
					joinUser  = entity.getShortPeerJid();
				}
				String markIsRead = "0";
	            // markIsRead goes into session_unread_count, so a session created by a type-1
	            // message starts with 1 unread and any other type starts with 0.
	            if (entity.getMsgType() == 1) {
	            	markIsRead = "1";
	            }
	            
	            // The session row's own id is a fresh UUID, separate from the JID stored in
	            // join_user. The message insert below uses this UUID.
	            String nowSessionId = UUID.randomUUID().toString();

	            // Array positions match the puts below. Session type is 0, and the content count
	            // starts at "1" because it counts this message.
	            String[] values = new String[]{
				           nowSessionId,
						   sessionId,
						   String.valueOf(0),
		                   entity.getContent(),
		                   content, 
		                   entity.getContent(),
		                   joinUser,
						   "1",
						   markIsRead};
	            SqlQuery query = new SqlQuery(reOpen());
	            SqlQuery sessionQuery = query.from(
								"tb_c_sessions",
								TbCSession.TABLE_COLUMNS);
	            ContentValues contentValues = new ContentValues();
	            contentValues.put("session_id", values[0]);
	            contentValues.put("join_user", values[1]);
	            contentValues.put("session_type", values[2]);
	            contentValues.put("session_nearest_date", values[3]);
	            contentValues.put("session_nearest_content", values[4]);
	            contentValues.put("session_create_date", values[5]);
	            contentValues.put("session_create_man", values[6]);
	            contentValues.put("session_content_count", values[7]);
	            contentValues.put("session_unread_count", values[8]);
	            sessionQuery.setValues(contentValues);
	        // The insert runs through BaseDAO's executeInsert with the values set on the query
	        // built for tb_c_sessions.
	        executeInsert(query);

                //保存消息本身
                if (entity.getName() == null || entity.getName().trim().equals("")) {
                    messageId = UUID.randomUUID().toString();
                    entity.setName(messageId);
                }
                StringBuffer sb = new StringBuffer();
                sb.append("INSERT INTO ")
                	.append("tb_c_message")
                	.append("(")
                	.append("message_id, session_id, message_date, message_content, "
                			+ "message_send_man, message_rec_man, message_type, message_sort, "
                			+ "message_pic_addr, message_read_flag, message_send_status, mark1")
                			.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                reOpen().execSQL(sb.toString(),
                		new String[]{entity.getName(), nowSessionId, date, entity.getExtra(),
						entity.getShortJid(),  entity.getShortPeerJid(), String.valueOf(entity.getMsgType()),
						String.valueOf(entity.getDirection()) ,entity.getTime() ,"0",
						String.valueOf(entity.getStatus()) ,entity.getFileName()});
            }
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception gives null, even if the session update or insert already succeeded.
			messageId = null;
		} finally {
			closeCursor(cursor);
		}
		return messageId;
	}
	
	/**
	 * @param type 聊天类型(单聊、群聊)
	 */
	public final String findSessionId(String partId,int type) {
		// The domain is dropped first, e.g. "bob@host" becomes "bob". Type 0 searches join_user in
		// tb_c_sessions, and any other type searches group_id in tb_c_group.
		String key = partId;

		if (partId.contains("@")) {
			key = partId.split("@")[0];
		}

		String sql;
		if (type == 0) {
			sql = "select session_id from tb_c_sessions where join_user = ?";
		} else {
			sql = "select session_id from tb_c_group where group_id = ?";
		}

		String sessionId = null;
		Cursor cursor=null;
		try {
			SqlQuery sqlQuery = new SqlQuery(getDatabase());
			sqlQuery.rawQuery(sql, new String[] { key });
			cursor = sqlQuery.executeRawQuery();
			// When several rows match, the loop keeps the last one's session_id. It returns null
			// when none match.
			while (cursor != null && cursor.moveToNext()) {
				sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return sessionId;
	}
	
	
	/**
	 * 分页查询单聊信息
	 */
	public final List<ChatMsgEntity> queryMessages(String sessionId, int chatType, int page, int limit) {
		Cursor cursor = null;
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		ChatMsgEntity msgEntity;
		// The @ domain is stripped so the value matches the short JID stored in join_user.
		if(sessionId.contains("@")){
			sessionId = sessionId.split("@")[0];
		}
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			SqlQuery query = new SqlQuery(db);
			StringBuffer sb = new StringBuffer();
			sb.append("select t1.message_id, t1.message_date, t1.message_content, t1.message_send_man, ")
			.append("  t1.message_rec_man, t1.message_type, t1.message_sort, t1.message_pic_addr, ")
			.append("  t1.message_send_status, t1.mark1, t1.mark2 ")
			.append("  from tb_c_sessions t0 join tb_c_message t1 ")
			.append("on t1.session_id=t0.session_id ")
			.append(" where t0.join_user=? order by t1.message_date desc,t1.message_id desc limit ")
			.append("? , ?");
			// The offset and limit are bound as strings. Page 2 with limit 15 binds offset "15"
			// and limit "15", and pages are 1-based.
			query.rawQuery(sb.toString(), new String[] { sessionId, String.valueOf((page -1)*limit) ,String.valueOf(limit)});
			cursor = query.executeRawQuery();
			while(cursor!=null && cursor.moveToNext()){
				String msgId =cursor.getString(cursor.getColumnIndex("message_id"));
				String date = cursor.getString(cursor.getColumnIndex("message_date"));
				String msg = cursor.getString(cursor.getColumnIndex("message_content"));
				String userName = cursor.getString(cursor.getColumnIndex("message_send_man"));
				String peerJid = cursor.getString(cursor.getColumnIndex("message_rec_man"));
				String msgType = cursor.getString(cursor.getColumnIndex("message_type"));
				String direction = cursor.getString(cursor.getColumnIndex("message_sort"));
				String cpuStr = cursor.getString(cursor.getColumnIndex("message_pic_addr"));
				String status = cursor.getString(cursor.getColumnIndex("message_send_status"));
				String mark1 = cursor.getString(cursor.getColumnIndex("mark1"));
				String mark2 = cursor.getString(cursor.getColumnIndex("mark2"));
				
				int percent = 0;
				// A null or non-numeric mark2 leaves progress at 0.
				if (mark2!=null && mark2.matches("\\d+")) {
					percent = Integer.parseInt(mark2);
				}
				msgEntity = new ChatMsgEntity();
				// Any non-zero stored type becomes 1. A null type makes parseInt throw, which is
				// caught, so the method returns the rows read so far.
				if(Integer.parseInt(msgType)==0){
					msgEntity.setMsgType(0);
				}else{
					msgEntity.setMsgType(1);
				}
				msgEntity.setName(msgId);
				msgEntity.setChatType(chatType);
				msgEntity.setExtra(msg);
                msgEntity.setLocalPath(ChatMsgEntity.extractUrl(msg));
                msgEntity.setContent(date);
                msgEntity.setTime(cpuStr);
				msgEntity.setJid(userName+"@127.0.0.1");
				msgEntity.setPeerJid(peerJid+"@127.0.0.1");
				msgEntity.setProgress(percent);
				// A null direction defaults to 0 and a null status defaults to 1.
				msgEntity.setDirection(Integer.parseInt(direction == null ? String.valueOf(0) : direction));
				msgEntity.setStatus(Integer.parseInt(status==null?String.valueOf(1):status));
				msgEntity.setFileName(mark1);

				// Rows arrive newest first, and inserting each one at index 0 reverses them, so
				// the list runs from oldest to newest.
				list.add(0,msgEntity);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeCursor(cursor);
			// Closes the connection from getDatabase after the query.
			closeDatabase(db);
		}
		return list;
	}
	
	/**
	 * 将消息置为已阅状态
	 */
	public final void markSingleRead(ChatMsgEntity entity) {
		Cursor cursor = null;
		try {
			String partId = null;
			if(entity.getMsgType() == 0){
                partId = entity.getShortPeerJid();
			}else{
                partId = entity.getShortJid();
			}
            SqlQuery sqlQuery = new SqlQuery(reOpen());
            sqlQuery.from("tb_c_sessions", TbCSession.TABLE_COLUMNS)
                    .where("join_user=?", new String[]{partId});
            cursor = sqlQuery.query();
			// Only the first session whose join_user matches has its unread count reset to 0.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                String sql = "UPDATE tb_c_sessions SET session_unread_count = 0 WHERE session_id = ?";
                String[] params = new String[] { sessionId };
                reOpen().execSQL(sql, params);
            }
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
	}

}
