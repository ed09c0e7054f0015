/*
 * Reads and writes chat messages, sessions, group links and cached link previews in a local
 * SQLCipher database, using connections from BaseDAO's reOpen or getDatabase. Saving a message
 * inserts a tb_c_message row and then updates the date, text and counters of the matching
 * tb_c_sessions row, so that update changes nothing unless insertSession has already created the
 * row. Group chats reach their session through tb_c_group, which maps group_id to session_id.
 * findSessionIdByGroup does that lookup for markSessionRead and deleteGroup. Most methods print
 * and swallow exceptions, then return 0, null, false or a partial list instead of throwing.
 */
package com.calnolor.nim.db.dao;

import android.content.ContentValues;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.util.StringUtil;
import com.calnolor.nim.model.MsgVo;
import com.calnolor.nim.model.UrlPreviewModel;
import com.calnolor.nim.utily.StringUtily;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 聊天时的数据库存储类
 */
public class ChatMsgDAO extends BaseDAO {
	
	/**
	 * 构造函数
	 */
	public ChatMsgDAO(String username, String userPassword) {
        super(username, userPassword);
    }
	
	/**
	 * Inserts into any table and returns the new row id, or 0 when a SQLException is caught. Any
	 * other exception reaches the caller.
	 */
	public final long insert(String table, ContentValues values) {
		SQLiteDatabase db = null;
		long id = 0;
		try {
			db = reOpen();
			id = db.insert(table, "", values);
			return id;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 根据群组id分页查询对应的消息
	 */
	public final List<MsgVo> queryGroupMessages(
			String sessionId,int page,int limit) {
		// The inner query takes one page of the group's messages, newest first, and the outer
		// query puts that page back in oldest-first order for display. For example, page 3 with
		// limit 20 gives offset 40, which is rows 41 to 60 counted from the newest. The argument
		// is bound to g.group_id.
		List<MsgVo> msgList = new ArrayList<MsgVo>();
		Cursor cursor = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select s.message_id,s.message_content,s.message_date");
		sql.append(" from (");
		sql.append("select m.message_id,m.message_content,m.message_date");

		sql.append(" from tb_c_group g,tb_c_message m");
		sql.append(" where g.session_id=m.session_id and g.group_id=?");
		sql.append(" order by m.message_date desc ");
		// Page is 1-based, and the offset and limit are joined into the SQL text rather than bound
		// as parameters.
		sql.append("limit "+(page-1)*limit+","+limit+")");
		sql.append(" s");
		sql.append(" order by s.message_date");
		try {
			SQLiteDatabase db = reOpen();
			cursor = db.rawQuery(sql.toString(), new String[] { sessionId });
			while (cursor != null && cursor.moveToNext()) {

				MsgVo msg=new MsgVo();
				// Indexes 0 to 2 follow the id, content, date order of the outer select.
				msg.setId(cursor.getString(0));
				msg.setContent(cursor.getString(1));
				msg.setRecvDate(cursor.getString(2));
				msgList.add(msg);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			closeCursor(cursor);
		}
		return msgList;
	}


	
	
	/**
	 * 将发送状态更新到数据库
	 *
	 */
	public final void updateSendStatus(ChatMsgEntity entity) {
		try {
			ContentValues values = new ContentValues();
			values.put("message_send_status", entity.getStatus());
			// The entity's name field carries the message id, the same value saveMessage writes
			// into message_id.
			String  messageId= entity.getName(); 
			SqlQuery sqlQuery = new SqlQuery(reOpen());
			String where = "message_id=?";
			sqlQuery.fromTable("tb_c_message").where(where,
				new String[] { messageId });
			sqlQuery.setValues(values);
			executeUpdate(sqlQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 创建会话
	 */
	public final void insertSession(ChatMsgEntity entity, String sessionId) {
		ContentValues values = new ContentValues();
		values.put("session_id", sessionId);
		values.put("join_user", "");
		// Chat type 5 is stored as session type 1, and every other chat type is stored unchanged.
		if(entity.getChatType()==5){
			values.put("session_type", String.valueOf(1));
		}else{
			values.put("session_type", String.valueOf(entity.getChatType()));
		}
		// The entity's content field carries the message date and extra carries the text, so both
		// the nearest date and the create date take the content value.
		values.put("session_nearest_date", entity.getContent());
		values.put("session_nearest_content",
				StringUtily.replaceEmojiWithText(entity.getExtra()));
		values.put("session_create_date", entity.getContent());
		values.put("session_create_man", "");
		// Counters start at "0". saveMessage increments the content count and, for qualifying
		// messages, the unread count.
		values.put("session_content_count", "0");
		values.put("session_unread_count", "0");
		values.put("mark3", "0");
		try {
			SQLiteDatabase db = reOpen();
			db.insert("tb_c_sessions", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置未读数量
	 * 
	 */
	public final void resetUnreadCount(String sessionId) {
		String sql = "UPDATE tb_c_sessions SET session_unread_count = 0 WHERE session_id = ?";
		String[] params = new String[] { sessionId};
		// No try block here, so a failure in execSQL reaches the caller.
		reOpen().execSQL(sql, params);
	}
	
	
	/**
	 * 保存消息
	 * 
	 */
	public final String saveMessage(ChatMsgEntity entity, String sessionId) {
		// A generated UUID is returned only when the entity had no name. When the entity supplies
		// its own id, the method returns null even on success.
		String messageId=null;
		String content = entity.getExtra();
		int progress = entity.getProgress();
		ContentValues values = new ContentValues();
		if (entity.getName() == null || entity.getName().trim().equals("")) {
			messageId = UUID.randomUUID().toString();
			values.put("message_id", messageId);

		}else {
			values.put("message_id", entity.getName());
		}
		values.put("session_id", sessionId);
		values.put("message_date", entity.getContent());
		values.put("message_content", content);
		// The sender is the part after the first slash if there is one, e.g. "room@host/alice"
		// gives "alice". Otherwise it is the part before @, e.g. "bob@host" gives "bob". A JID
		// ending in "/" splits into one part, so index 1 throws, and this happens before the try
		// block.
		if (entity.getJid().contains("/")) {
			values.put("message_send_man", entity.getJid().split("/")[1]); 
		} else {
			values.put("message_send_man", entity.getJid().split("@")[0]);
		}
		values.put("message_rec_man", entity.getShortPeerJid());
		values.put("message_type", String.valueOf(entity.getMsgType()));
		values.put("message_read_flag", "0");
		values.put("message_send_status", String.valueOf(entity.getStatus()));
		values.put("message_sort", entity.getDirection());
		values.put("message_pic_addr", entity.getTime());
		values.put("mark1", entity.getFileName());
		// mark2 holds the progress value, which queryMessages parses back only when it is all
		// digits.
		values.put("mark2", progress);
		try {
			reOpen().insert("tb_c_message", null, values);

			// Each saved message sets the latest date and text, adds 1 to session_content_count
			// and resets mark3 to 0.
			String sql = "UPDATE tb_c_sessions SET session_nearest_date = ?, session_nearest_content = ? , session_content_count = session_content_count + 1 ,mark3 = 0";
			// Only message type 1 with a file path other than "1" adds to the unread count. A null
			// file path throws here after the message row is already inserted, so the session row
			// is left unchanged.
			if(entity.getMsgType() == 1 && !entity.getFilePath().equals("1")){
				sql = sql + ",session_unread_count = session_unread_count + 1";
			}
			sql = sql + " WHERE session_id = ?";
			reOpen().execSQL(
					sql,
					new String[] { entity.getContent(),
							StringUtily.replaceEmojiWithText(entity.getExtra()),
							sessionId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageId;
	}
	
	
	/**
	 * 会话对应的ID是否存在数据库中
	 */
	public final boolean sessionExists(String sessionId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = reOpen();
			cursor = db.query("tb_c_sessions", new String[]{"session_id"}, "session_id=?", new String[]{sessionId},
                    null, null, null, null);
			// Returns true when at least one row matches. Errors and empty results both give
			// false.
			if (cursor != null && cursor.moveToFirst())
			{
				
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			closeCursor(cursor);
		}
		
		return false;
	}
	
	
	/**
	 * 将会话的未读数量清零
	 */
	public final synchronized void markSessionRead(String sessionId) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = reOpen();
			String key = sessionId;
			if (sessionId.contains("conference") || sessionId.contains("group")) {
				String gid = sessionId;
				if (sessionId.contains("@")) {
					gid = sessionId.split("@")[0];
				}
				
				key = findSessionIdByGroup(gid);
				if (key != null) {
					ContentValues values = new ContentValues();
					values.put("session_unread_count", 0);
					db.update("tb_c_sessions", values, "session_id=?",
							new String[] { key });
				}
				// Returning inside the try still runs the finally block, which closes the cursor
				// and the database.
				return;
			} else if (sessionId.contains("@")) {
				key = sessionId.split("@")[0];
			}
			cursor = db.query("tb_c_sessions", new String[]{"session_id"}, "join_user=?", new String[]{key},
                    null, null, null, null);
			// Only the first matching session has its unread count reset.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				key = cursor.getString(cursor.getColumnIndex("session_id"));
				ContentValues values = new ContentValues();
				values.put("session_unread_count", 0);
				db.update("tb_c_sessions", values, "session_id=?",
						new String[] { key });
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {	
			closeCursor(cursor);
			closeDatabase(db);
		}
	}
	
	/**
	 * 根据群组id 查找sessionid
	 */
	public final String findSessionIdByGroup(String partId) {
		Cursor cursor = null;
		String key=null;
		try {
			// Uses getDatabase rather than reOpen, and leaves that connection open.
			SQLiteDatabase db = getDatabase();
			cursor = db.query("tb_c_group", new String[]{"session_id"}, "group_id=?", new String[]{partId},
                    null, null, null, null);
			if (cursor == null || !cursor.moveToFirst()
					|| cursor.getCount() <= 0) {
				return null;
			}
			key = cursor.getString(cursor
					.getColumnIndex("session_id"));
			
			// A null session_id in a found row becomes "", so null means only that no row matched
			// or that an error occurred. deleteGroup uses StringUtil.isEmpty to treat both cases
			// alike.
			if(key==null)
				key="";
			
			return key;
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * 根据群组id删除案对应的数据
	 */
	public final void deleteGroup(String groupId){
		
		if (groupId==null ||groupId.trim().equals(""))
			return;
		
		SQLiteDatabase db = null;
		try {
		    db = reOpen();
		    
		    // The session id is looked up before the tb_c_group row is deleted, because the
		    // mapping is gone once that row is removed.
		    String sessionId=findSessionIdByGroup(groupId);
		    if(!StringUtil.isEmpty((Object) sessionId))
		    {
		    	//删除session表对应的数据
		    	db.delete("tb_c_sessions", "session_id=?", new String[] {sessionId});
				
		    	//删除message记录
				db.delete("tb_c_message", "session_id=?", new String[] {sessionId});
			} 

			//删除对应成员属性
			if(groupId!=null && !groupId.trim().equals("")){
				SQLiteDatabase memberDb = null;
				try {
					// The member rows are removed on a second connection with its own catch, so a
					// failure here does not stop the tb_c_group row from being deleted afterwards.
					memberDb = reOpen();
					
					String table="tb_c_join_uses";//群组的参与人员信息
					String where = "group_id=?";
					memberDb.delete(table, where, new String[] {groupId});
					} catch (Exception e) {
						e.printStackTrace();
					}finally
					{
						if (memberDb != null && memberDb.isOpen()) {
							memberDb.close();
						}
					}
			}
			
			//删除group记录
			db.delete("tb_c_group", "group_id=?", new String[] {groupId});
  
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			// The connection is closed even when the group had no session.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	
	/**
	 * Returns the number of deleted rows, which is 0 when nothing matched or on error, and closes
	 * the connection afterwards.
	 */
	public final int deleteMessage(String messageId) {
		SQLiteDatabase db = null;
		int result=0;
		try {
			db = reOpen();
			String where="message_id=?";
			result=db.delete("tb_c_message",
					 where, new String[] { messageId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
		return result;
		
	}
	
	/**
	 * 查询已缓存的链接预览，没有记录时返回null
	 */
	public final UrlPreviewModel getUrlPreview(String url)
	{
		Cursor cursor = null;
		UrlPreviewModel existUrlPreview = null;
		SQLiteDatabase db = null;
		try {
		    db = reOpen();
		    // A distinct query ordered by _id descending, of which only the first row is read, so
		    // the newest cached preview for the URL wins.
		    cursor = db.query(true, "tb_c_urlpreview", new String[]{"url", "title", "content", "imgUrl"},
		    		"url=?", new String[] {url}, null, null,
		            "_id desc", null);
			if (cursor != null && cursor.moveToNext()) {
				existUrlPreview = new UrlPreviewModel();
				existUrlPreview.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				existUrlPreview.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				existUrlPreview.setContent(cursor.getString(cursor.getColumnIndex("content")));
				existUrlPreview.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				if(existUrlPreview.getUrl() != null && existUrlPreview.getUrl().matches("http[s]?:\\/\\/(mp\\.)([\\s\\S]*)?")){
					existUrlPreview.setMp(true);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally
		{
			closeCursor(cursor);
			closeDatabase(db);
		}
		return existUrlPreview;
	}

}
