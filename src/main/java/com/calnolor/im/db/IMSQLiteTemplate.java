/*
 * Stores and reads instant-messaging data in an encrypted SQLCipher database: one-to-one and group
 * sessions, their messages, groups, group members and employee records. Most methods open the
 * database from Constants.getDatabaseName(), do their work, and close it in a finally block.
 * Exceptions are printed and swallowed, so callers see null, false, an empty list or a default
 * value instead. One-to-one messages (chat type 0 or 2) find their session through
 * tb_c_sessions.join_user. Group messages (chat type 1 or 3) reach theirs through the session_id
 * stored on a tb_c_group row. Employee lookups fill two static caches, and the current user's id,
 * name and mobile are held in static fields.
 */
package com.calnolor.im.db;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.im.util.StringUtil;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.nim.utily.StringUtily;
import com.calnolor.nim.utily.http.HttpURLTools;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.DbHelper;
import com.calnolor.video.caller.Employee;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.http.HttpResponse;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.json.JSONObject;

/**
 * Singleton data-access class for the chat tables. Only the save and read-marking instance methods
 * are synchronized on the instance; the static methods take no lock.
 */
@Deprecated
public class IMSQLiteTemplate {
	private static final String logTag = IMSQLiteTemplate.class.getSimpleName();
	/**
	 * Set on the first getInstance call and never replaced afterwards.
	 */
	private static IMSQLiteTemplate instance = null;
	/**
	 * Employee cache keyed by employee id. It is filled by getEmployeeById, getEmployeeByMobile,
	 * getEmployeesByPhones and getGroupOwner, and emptied by clearCaches.
	 */
	private static Map<String, Employee> userBeanCache = new HashMap();
	/**
	 * Employee cache keyed by mobile number and filled by the same lookups as userBeanCache.
	 * Lookups key it by the row's mobile column, except getEmployeesByPhones, which keys it by the
	 * phone it was asked for.
	 */
	private static Map<String, Employee> mobileBeanCache = new HashMap();
	/**
	 * Set by getCurrentMobile and loadCurrentUser from the tb_c_system table.
	 */
	public static String currentUserId = "";
	public static String currentUserName = "";
	/**
	 * Empty or blank until a lookup runs. getCurrentMobile returns this value without touching the
	 * database once it is non-blank.
	 */
	public static String currentUserMobile = "";
	protected String idColumn = "_id";
	private boolean ready = false;
	private DBManager dbManager;
	private SQLiteDatabase database = null;
	/**
	 * Holds whatever the last dispatched save in saveMessage returned. That is a generated message
	 * id, or null when the entity already carried one.
	 */
	private String lastSessionId = null;

	private IMSQLiteTemplate() {
	}

	private IMSQLiteTemplate(DBManager dbManager) {
		this.dbManager = dbManager;
		ready = false;
	}

	/**
	 * Creates the instance lazily. The DBManager argument is used only on the first call; later
	 * calls return the existing instance and ignore the argument.
	 */
	public static IMSQLiteTemplate getInstance(DBManager dbManager) {
		if (instance == null) {
			instance = new IMSQLiteTemplate(dbManager);
		}
		return instance;
	}

	/**
	 * Creates a tb_c_group row with a new random session id for the entity's group and returns
	 * that id. It returns null when anything in the room lookup or the insert throws, and callers
	 * then skip the session and message inserts.
	 */
	private static String insertGroupSession(SQLiteDatabase db, ChatMsgEntity entity) {
		String group_id = null;
		ContentValues cv = new ContentValues();
		
		if (entity.getMsgType() == 0) {
			group_id = entity.getPeerJid().split("@")[0];
		} else {
			group_id = entity.getJid().split("@")[0];
		}
		cv.put("group_id", group_id);

		String sessionId = UUID.randomUUID().toString();
		cv.put("session_id", sessionId);

		String group_name = null;
		// If there is no connection or the room info is null, the exception lands in the catch. No
		// group row is written, and sessionId becomes null.
		try {
				XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
				MultiUserChatManager.getInstance(null);
				
				// The room JID is rebuilt by joining the group id to the conference domain. The
				// room's description becomes both group_name and group_sign.
				RoomInfo info = MultiUserChatManager.fetchRoomInfo(conn, group_id + "@conference" + ".127.0.0.1");
				group_name = info.getDescription();
			
			cv.put("group_name", group_name);
			cv.put("group_sign", group_name);
			// Groups created on the fly from an incoming message get type "0". loadGroups and
			// syncGroupContacts list type "1" separately.
			cv.put("group_type", "0");
			db.insert("tb_c_group", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			sessionId = null;
		}
		return sessionId;
	}

	/**
	 * Inserts one group message under sessionId, then updates that session's nearest date and
	 * content and adds one to its message count. It returns the generated message id only when the
	 * entity had no name. When the entity already carries a name, that name is used as message_id
	 * and null is returned.
	 */
	private static String insertMessage(SQLiteDatabase db, ChatMsgEntity entity,
			String sessionId) {

		String content = entity.getContent();
		int isCome = entity.getFlag();
		ContentValues cv = new ContentValues();
		String msgId = null;
		
		if (entity.getName() != null
				&& !entity.getName().trim().equals("")) {
			cv.put("message_id", entity.getName());
		} else {
			msgId = UUID.randomUUID().toString();
			cv.put("message_id", msgId);
		}
		
		cv.put("session_id", sessionId);
		cv.put("message_date", entity.getTime());

		cv.put("message_content", content);

		if (entity.getJid().contains("/")) {
			cv.put("message_send_man", entity.getJid().split("/")[1]);
		} else {
			cv.put("message_send_man", entity.getJid().split("@")[0]);
		}

		cv.put("message_rec_man", entity.getShortPeerJid());

		cv.put("message_type", String.valueOf(entity.getMsgType()));
		cv.put("message_read_flag", "0");
		cv.put("message_send_status",
				String.valueOf(entity.getStatus()));
		cv.put("message_sort", entity.getDirection());

		cv.put("message_pic_addr", entity.getThumbPath());
		
		// mark1 keeps the file name and mark2 the entity's flag. queryMessages reads them back
		// into fileName and flag.
		cv.put("mark1", entity.getFileName());
		cv.put("mark2", isCome);

		try {
			db.insert("tb_c_message", null, cv);
			String sql = "UPDATE tb_c_sessions SET session_nearest_date = ?, session_nearest_content = ? , session_content_count = session_content_count + 1 ";
			// Only incoming messages (type 1) raise the unread count, and not when filePath equals
			// "1". A null filePath counts as not "1".
			if(entity.getMsgType()==1 && !"1".equals(entity.getFilePath())){
				sql += ",session_unread_count = session_unread_count + 1";
			}
			// The session row is matched by session_id, so the counters of a group session move
			// only when tb_c_sessions has that row. Callers create it with insertSession first.
			db.execSQL(
					sql + " WHERE session_id = ?",
					new String[] { entity.getTime(), StringUtily.replaceEmojiWithText(entity.getContent()), sessionId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgId;
	}

	/**
	 * Saves a one-to-one message. The session is found by join_user: the peer for outgoing
	 * messages (msgType 0) and the sender for incoming ones. An existing session gets its nearest
	 * date and content updated, its count raised and the message inserted. Otherwise a new session
	 * row with a random id is created before the message goes in. It returns nothing, writes the
	 * raw content (no emoji replacement) and leaves mark3 untouched; in these respects it differs
	 * from saveSessionMessage.
	 */
	public final synchronized void upsertSessionMessage(ChatMsgEntity entity)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
        	String joinUserId = entity.getMsgType() == 0 ? entity.getShortPeerJid(): entity.getShortJid();
            db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);


            // The first row matching join_user is used. If several sessions share a join_user,
            // only the first one gets updated.
            cursor = db.query("tb_c_sessions", new String[] {
                    "session_id", "join_user", "session_type", "session_nearest_date", "session_nearest_content", "session_create_date", "session_create_man",
                    "session_content_count", "session_unread_count"
            }, "join_user=?", new String[] {
                    joinUserId
            }, null, null, null, null);
            
            if (cursor != null)
            {
                if (cursor.moveToFirst() && (cursor.getCount() > 0))
                {
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    String date = entity.getTime();
                    String content = entity.getContent();
                    
                    // A null file path becomes "0" so the equals check below cannot throw. The
                    // caller's entity keeps this change.
                    if (entity.getFilePath() == null) {
						entity.setFilePath("0");
					}
					// The unread increment is appended only for incoming messages (msgType 1)
					// whose file path is not "1". An outgoing message raises the total count but
					// never the unread count.
					String sql = "UPDATE tb_c_sessions SET session_nearest_date = ?, session_nearest_content = ? , session_content_count = session_content_count + 1 ";
					if(entity.getMsgType()==1 && !entity.getFilePath().equals("1")){
						sql += ",session_unread_count = session_unread_count + 1";
					}
					db.execSQL(
							sql + " WHERE session_id = ?",
							new Object[] { date, content, sessionId});

                    String messageId = null;

                    // A blank or missing name gets a random UUID written back into the entity. The
                    // message row and the caller then share the same id.
                    if ((entity.getName() == null) || entity.getName().trim().equals(""))
                    {
                        messageId = UUID.randomUUID().toString();
                        entity.setName(messageId);
                    }

                    // String.format fills in only the table and column names. All twelve values
                    // are bound through placeholders in the same order as the columns.
                    db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                            "tb_c_message", "message_id", "session_id", "message_date", "message_content", "message_send_man", "message_rec_man",
                            "message_type", "message_sort", "message_pic_addr", "message_read_flag", "message_send_status","mark1"
                    }), new String[] {
                            entity.getName(),
                            sessionId,
                            date,
                            content,
                            entity.getShortJid(),
                            entity.getShortPeerJid(),
                            String.valueOf(entity.getMsgType()),
                            String.valueOf(entity.getDirection()),
                            entity.getThumbPath(),
                            "0",
                            String.valueOf(entity.getStatus()),
                            entity.getFileName()
                    });

                    cursor.close();
                }
                else
                {
                    String date = entity.getTime();
                    String content = entity.getContent();
                    // The nine placeholders follow the column list. The eighth
                    // (session_content_count) is always "1", and the ninth (session_unread_count)
                    // takes the local variable named session_content_count.
                    String sql2 = String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    		new Object[] { "tb_c_sessions", "session_id", "join_user", "session_type", "session_nearest_date", "session_nearest_content", "session_create_date", "session_create_man", "session_content_count", "session_unread_count"
                    	});

                    String join_user = "";
                    String session_create_man = "";
                    // Outgoing: join_user is the peer and the creator is this side. Incoming:
                    // join_user is the sender and the creator is the peer.
                    if (entity.getMsgType() == 0) {
                        join_user = entity.getShortPeerJid();
                        session_create_man = entity.getShortJid();
					} else {
						join_user = entity.getShortJid();
						session_create_man = entity.getShortPeerJid();
					}

                    // This value fills session_unread_count. An incoming first message (msgType 1)
                    // starts the session with one unread message; an outgoing one starts it with
                    // zero.
                    String session_content_count = "0";
                    if (entity.getMsgType() == 1) {
						session_content_count = "1";
					}

                    String sessionId = UUID.randomUUID().toString();

                    db.execSQL(sql2, new String[] {
                    		sessionId,
                    		join_user,
                            "0",
                            entity.getTime(), 
                            entity.getContent(),
                            entity.getTime(),
                            session_create_man,
                            "1",
                            session_content_count
                    					});

                    String messageId = null;
                    if ((entity.getName() == null) || entity.getName().trim().equals(""))
                    {
                        messageId = UUID.randomUUID().toString();
                        entity.setName(messageId);
                    }

                    db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                            "tb_c_message", "message_id", "session_id", "message_date", "message_content", "message_send_man", "message_rec_man",
                            "message_type", "message_sort", "message_pic_addr", "message_read_flag", "message_send_status","mark1"
                    }), new String[]{
                            entity.getName(),
                            sessionId,
                            date,
                            content,
                            entity.getShortJid(),
                            entity.getShortPeerJid(),
                            String.valueOf(entity.getMsgType()),
                            String.valueOf(entity.getDirection()),
                            entity.getThumbPath(),
                            "0",
                            String.valueOf(entity.getStatus()),
                            entity.getFileName()
                    });
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if ((db != null) && db.isOpen()) {
                db.close();
            }
        }
    }

	/**
	 * Sends chat types 0 and 2 to the one-to-one path and types 1 and 3 to the group path. Any
	 * other chat type saves nothing and returns the previous lastSessionId unchanged.
	 */
	public final synchronized String saveMessage(ChatMsgEntity entity) {
		if ((entity.getChatType() == 2) || (entity.getChatType() == 0)) {
			lastSessionId = saveSessionMessage(entity);
		} else if ((entity.getChatType() == 1) || (entity.getChatType() == 3)) {
			lastSessionId = saveChatMessageToSession(entity);
		}
		return lastSessionId;
	}

	/**
	 * Group-only save that returns nothing. Chat types other than 1 and 3 are ignored. Unlike
	 * saveChatMessageToSession, an existing session keeps its mark3 value.
	 */
	public final synchronized void saveMessageToSession(ChatMsgEntity entity) {
		SQLiteDatabase db = null;
		if ((entity.getChatType() == 1) || (entity.getChatType() == 3)) {
			try {
				String joinUser = null;
				if (entity.getMsgType() == 0) {
					joinUser = entity.getShortPeerJid();
					entity.getJid().split("@");
				} else {
					joinUser = entity.getShortJid();
					entity.getJid().split("/");
				}

				db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// Three outcomes: null means no tb_c_group row; an empty or blank string means the
				// row has no session yet; any other value is the linked session id.
				String sessionId = getGroupSessionId(db, joinUser);
				// No group row yet: create the group together with its session
				if (sessionId == null) {
					sessionId = insertGroupSession(db, entity);
					if (sessionId != null) {
						insertSession(db, entity, sessionId);
						insertMessage(db, entity, sessionId);
					}
				} else {
					// Groups saved through saveGroup start with session_id "". Their first message
					// assigns a new UUID to the group row before the session and message rows are
					// created.
					if (sessionId.trim().equals("")) {
						sessionId = UUID.randomUUID().toString();
						setGroupSessionId(db, joinUser, sessionId);
						insertSession(db, entity, sessionId);
						insertMessage(db, entity, sessionId);
					} else {
						// deleteMessage removes a session row once its last message is gone. The
						// group row keeps pointing at that id, so the session row is recreated
						// here.
						boolean b = sessionExists(db, sessionId);
						if (!b) {
							insertSession(db, entity, sessionId);
						}
						insertMessage(db, entity, sessionId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if ((db != null) && db.isOpen())
					db.close();
			}
		}
	}
	
	/**
	 * Links a group to a session id and resets the group's mark3 to "0".
	 */
	private static void setGroupSessionId(SQLiteDatabase db,
			String groupId, String sessionId) {
		ContentValues cv = new ContentValues();
		cv.put("session_id", sessionId);
		cv.put("mark3", "0");
		db.update("tb_c_group", cv, "group_id=?", new String[] { groupId });
	}

	/**
	 * Replaces a group's member list. A null or empty list returns at once and keeps the existing
	 * members. Otherwise all stored members are deleted and each map's "id" and "mobile" entries
	 * are inserted. The member whose mobile equals userMobile gets manage_flag "10", which
	 * getGroupOwner looks for; everyone else gets "20".
	 */
	@SuppressWarnings("unchecked")
	public static void saveGroupMembers(SQLiteDatabase db, String groupId, List<HashMap<String, Object>> users, String userMobile) {
		try {
			if ((users == null) || (users.size() == 0)) {
				return;
			}
			// deleteGroupMembers opens its own connection instead of using db. The delete
			// therefore runs on a second handle while this one stays open.
			deleteGroupMembers(groupId);
			for (int i = 0; i < users.size(); i++) {
				// Values are cast to String. A non-String value throws ClassCastException, which
				// ends the loop, so members after it are not saved.
				String employeeId = (String) users.get(i).get("id");
				String mobile = (String) users.get(i).get("mobile");

				// A repeated employee id in users is inserted only once per group.
				if (!isGroupMember(db, groupId, employeeId)) {
					ContentValues cv = new ContentValues();
					cv.put("join_uses_id", UUID.randomUUID().toString());
					cv.put("employee_id", employeeId);
					cv.put("group_id", groupId);
					if ((mobile != null) && (mobile.equals(userMobile))) {
						cv.put("manage_flag", "10");
					} else {
						cv.put("manage_flag", "20");
					}
					db.insert("tb_c_join_uses", null, cv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an empty group session row. join_user stays "" because group sessions are reached
	 * through tb_c_group.session_id, not through join_user. Both counts start at "0", and
	 * insertMessage then adds to the total.
	 */
	private static void insertSession(SQLiteDatabase db, ChatMsgEntity entity, String sessionId) {
		ContentValues cv = new ContentValues();
		cv.put("session_id", sessionId);
		cv.put("join_user", "");
		cv.put("session_type", String.valueOf(entity.getChatType()));

		cv.put("session_nearest_date", entity.getTime());

		cv.put("session_nearest_content", StringUtily.replaceEmojiWithText(entity.getContent()));

		cv.put("session_create_date", entity.getTime());

		cv.put("session_create_man", "");
		cv.put("session_content_count", "0");
		cv.put("session_unread_count", "0");
		cv.put("mark3", "0");
		try
		{
			db.insert("tb_c_sessions", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached mobile if it is non-blank. Otherwise it reads the first tb_c_system row,
	 * stores its employee id and name in the static fields, and derives the mobile. It returns
	 * null when the table has no row or when a step throws.
	 */
	public static String getCurrentMobile() {
		SQLiteDatabase db = null;
		if ((IMSQLiteTemplate.currentUserMobile != null) && (!"".equals(IMSQLiteTemplate.currentUserMobile.trim()))) {
			return IMSQLiteTemplate.currentUserMobile;
		}
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.query("tb_c_system", new String[] { "employee_id", "employee_name", "mark4" }, null, null, null, null, null, null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				String empId = cursor.getString(0);
				String empName = cursor.getString(1);
				String token = cursor.getString(2);
				IMSQLiteTemplate.currentUserId = empId;
				cursor.close();
				IMSQLiteTemplate.currentUserName = empName;
				// A mark4 of 11 or more characters supplies the mobile from its first 11. For
				// example, a 20-character mark4 gives characters 0 to 10. A shorter value falls
				// through to the tb_c_employee lookup. A null mark4 throws here, so null is
				// returned.
				if (token.length() >= 11) {
					IMSQLiteTemplate.currentUserMobile = token.substring(0, 11);

					return IMSQLiteTemplate.currentUserMobile;
				}

				cursor = db.query("tb_c_employee", new String[] { "employee_name", "mobile" },
						"employee_id=?", new String[] { empId }, null, null,
						null, null);

				// The employee row's name replaces the one from tb_c_system. Its mobile may be
				// null, and a null mobile is returned and stored as it is.
				if ((cursor != null) && (cursor.moveToFirst())) {
					IMSQLiteTemplate.currentUserName = cursor.getString(0);

					IMSQLiteTemplate.currentUserMobile = cursor.getString(1);

					return IMSQLiteTemplate.currentUserMobile;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}

		return null;
	}

	/**
	 * Reads from userBeanCache first. On a miss it queries tb_c_employee and caches the result
	 * under both its id and its mobile. Misses are not cached, so an unknown id queries the
	 * database again on every call.
	 */
	public static Employee getEmployeeById(String empId) {
		Employee entity = userBeanCache.get(empId);
		if (entity == null) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// max(emp.picture) makes this an aggregate query without GROUP BY. SQLite then
				// returns exactly one row even when no employee matches, with every column null.
				cursor = db.rawQuery(
						"select emp.employee_name, emp.mobile, max(emp.picture) as picture, emp.employee_id, emp.department_fax, emp.employee_firstword from tb_c_employee emp where emp.employee_id=?",
						new String[] { empId });
				// Because of the single aggregate row, a null employee_id in column 3 is what
				// signals that no employee matched.
				if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getString(3) != null)) {
					String name = cursor.getString(0);
					String mobile = cursor.getString(1);
					String picture = cursor.getString(2);
					String employee_id = cursor.getString(3);
					String fax = cursor.getString(4);
					Employee bean = new Employee(employee_id, name, mobile, "", "", picture, fax);
					bean.setFirstWord(cursor.getString(5));
					userBeanCache.put(bean.getEmpid(), bean);
					mobileBeanCache.put(mobile, bean);
					entity = bean;
					return entity;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if ((db != null) && db.isOpen()) {
					db.close();
				}
			}
			entity = null;
		}
		return entity;
	}

	/**
	 * Looks up one employee whose mobile or tel equals the argument, using mobileBeanCache first.
	 * Hits are cached under the row's mobile column. An employee found through tel is therefore
	 * not found in the mobile cache by that tel next time. First-word is not set here, unlike
	 * getEmployeeById.
	 */
	public static Employee getEmployeeByMobile(String bobile) {
		Employee entity = mobileBeanCache.get(bobile);

		if (entity == null) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				cursor = db.rawQuery(
						"select emp.employee_name, emp.mobile,max(emp.picture) as picture, emp.employee_id, emp.department_fax"
								+ " from tb_c_employee emp "
								+ " where (emp.mobile = ? or emp.tel = ?) ",
						new String[] { bobile, bobile });

				List list = new ArrayList();

				// The aggregate query yields one row, so the loop adds at most one employee. A
				// null employee_id ends it at once.
				while ((cursor != null) && (cursor.moveToNext()) && (cursor.getString(3) != null)) {
					String name = cursor.getString(0);
					String mobile = cursor.getString(1);
					String picture = cursor.getString(2);
					String employee_id = cursor.getString(3);
					String fax = cursor.getString(4);
					Employee bean = new Employee(employee_id, name, mobile, "", "", picture, fax);
					list.add(bean);
					userBeanCache.put(bean.getEmpid(), bean);
					mobileBeanCache.put(mobile, bean);
				}
				if (list.size() != 0) {
					entity = (Employee) list.get(0);

					return entity;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if ((db != null) && (db.isOpen())) {
					db.close();
				}
			}
			entity = null;
		}
		return entity;
	}

	/**
	 * Returns one company_id per tb_c_employee row with this employee id, in cursor order. It
	 * returns null when there are no rows or when an error occurs.
	 */
	public static String[] getCompanyIds(String empId) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			cursor = db.rawQuery(
					"select emp.company_id" + " from tb_c_employee emp "
							+ " where (emp.employee_id = ?) ",
					new String[] { empId });

			String[] ids = (String[]) null;
			while ((cursor != null) && (cursor.moveToNext())) {
				if (ids == null) {
					// The array is sized from the full row count on the first row and indexed by
					// cursor position. With two rows, ids has length 2, and positions 0 and 1 are
					// filled.
					ids = new String[cursor.getCount()];
				}

				String company_id = cursor.getString(cursor.getColumnIndex("company_id"));

				ids[cursor.getPosition()] = company_id;
			}
			return ids;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}

		return null;
	}

	/**
	 * Resolves each phone in order: a cache hit is used directly, otherwise tb_c_employee is
	 * queried by mobile or tel. The result list follows the input order, but a phone whose query
	 * yields no row adds nothing. A null phones list throws inside the try, and an empty list is
	 * returned.
	 */
	public static List<Employee> getEmployeesByPhones(List<String> phones) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List list = new ArrayList();
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Employee bean;
			for (Iterator iterator = phones.iterator(); iterator
					.hasNext();) {
				String phone = (String) iterator.next();

				bean = mobileBeanCache.get(phone);
				if (bean != null) {
					list.add(bean);
				} else {
					cursor = db
							.rawQuery(
									"select emp.employee_name, emp.mobile, max(emp.picture) picture, emp.employee_id, emp.department_fax from tb_c_employee emp where (emp.mobile = ? or emp.tel = ?) ",
									new String[] { phone, phone });
					// The aggregate query always yields a row, so this test passes even for
					// unknown phones. For those, name is null, and the server lookup below
					// supplies the employee.
					if ((cursor != null) && (cursor.moveToNext())) {
						String name = cursor.getString(0);
						String mobile = cursor.getString(1);
						String picture = cursor.getString(2);
						String employee_id = cursor.getString(3);
						String fax = cursor.getString(4);
						// The bean carries the phone that was asked for, not the row's mobile. The
						// mobile cache entry at the end of the loop is keyed by that phone too.
						bean = new Employee(employee_id, name, phone, "", "", picture, fax);
						if (name == null) {
							bean = fetchEmployeeFromServer(phone);
						}
						list.add(bean);
						userBeanCache.put(employee_id, bean);
						mobileBeanCache.put(phone, bean);
					}
					// Each phone gets its own cursor, which is closed before the next query reuses
					// the variable.
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}

		return list;
	}

	/**
	 * Empties both employee caches so later lookups read the database again.
	 */
	public static void clearCaches() {
		try {
			userBeanCache.clear();

			mobileBeanCache.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateGroupMark1(String id, String mark1) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			ContentValues cv = new ContentValues();
			cv.put("mark1", mark1);

			db.update("tb_c_group", cv, "group_id=?",
					new String[] { id.split("@")[0] });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && db.isOpen())
				db.close();
		}
	}

	public static void updateGroupMark2(String id, String mark2) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			ContentValues cv = new ContentValues();
			cv.put("mark2", mark2);

			db.update("tb_c_group", cv, "group_id=?",
					new String[] { id.split("@")[0] });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && db.isOpen())
				db.close();
		}
	}

	/**
	 * Nothing happens when name or id is null. An id with '@' is cut to its local part before the
	 * update.
	 */
	public static void updateGroupName(String name, String id) {
		if ((name == null) || (id == null))
			return;
		SQLiteDatabase db = null;
		try {
			if (id.contains("@")) {
				id = id.split("@")[0];
			}

			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			ContentValues cv = new ContentValues();
			cv.put("group_name", name);

			db.update("tb_c_group", cv, "group_id=?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the stored group_name for an exact group_id match. It returns "" when no row matches
	 * or an error occurs, and null when the column itself is null.
	 */
	public static String getGroupName(String id)  {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.query("tb_c_group", new String[] { "group_id", "group_name" }, "group_id=?", new String[] { id }, null, null, null, null);

			String group_name = "";

			if ((cursor != null) && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
				group_name = cursor.getString(cursor.getColumnIndex("group_name"));
			}

			return group_name;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return "";
	}

	/**
	 * Returns one page of messages, oldest first, for a group (chat type 1 or 3) or a one-to-one
	 * session (any other type). The domain is cut from sessionId. A null sessionId throws before
	 * the try and reaches the caller. The database comes from DbHelper.getReadDatabase and is not
	 * closed here.
	 */
	public static List<ChatMsgEntity> queryMessages(String sessionId,
			int chat_type, int page, int amount) {
		List<ChatMsgEntity> entities = new ArrayList();
		Cursor cs = null;
		if(sessionId.contains("@"))
			sessionId = sessionId.split("@")[0];
		try {
			SQLiteDatabase db = DbHelper.getReadDatabase();
			// Pages start at 1. With page 3 and amount 20, startIndex is 40, and the query skips
			// 40 rows and returns at most 20.
			int startIndex = (page - 1) * amount;
			// Group pages join through tb_c_group.group_id, and one-to-one pages through
			// tb_c_sessions.join_user. Both sort newest first, with message_id breaking ties on
			// equal dates.
			if ((chat_type == 1) || (chat_type == 3))
				cs = db.rawQuery(
						"select t1.message_id, t1.message_date, t1.message_content, t1.message_send_man, "
								+ " t1.message_rec_man, t1.message_type, t1.message_sort, t1.message_pic_addr,  "
								+ " t1.message_send_status, t1.mark1, t1.mark2 from tb_c_group t0 "
								+ " join tb_c_message t1 on t1.session_id=t0.session_id "
								+ " where t0.group_id=?"
								+ " order by t1.message_date desc,t1.message_id desc limit ?,"
								+ amount,
						new String[] { sessionId,
								String.valueOf(startIndex) });
			else {
				cs = db.rawQuery("select t1.message_id, t1.message_date, t1.message_content, t1.message_send_man, "
						+ " t1.message_rec_man, t1.message_type, t1.message_sort, t1.message_pic_addr, "
						+ " t1.message_send_status, t1.mark1, t1.mark2 " + " from tb_c_sessions t0 "
						+ " join tb_c_message t1 on t1.session_id=t0.session_id "
						+ " where t0.join_user=? "
						+ " order by t1.message_date desc,t1.message_id desc limit ?,"
						+ amount,
						new String[] { sessionId, String.valueOf(startIndex)});
			}

			while ((cs != null) && (cs.moveToNext())) {
				String messageId = cs.getString(0);
				String date = cs.getString(1);
				String content = cs.getString(2);
				String senderJid = cs.getString(3);
				String receiverJid = cs.getString(4);
				String msg_type = cs.getString(5);
				String direction = cs.getString(6);
				String path = cs.getString(7);
				String send_status = cs.getString(8);
				String fileName = cs.getString(9);
				ChatMsgEntity msg = new ChatMsgEntity();
				// A stored message_type of 0 stays 0, and any other number becomes 1. A null type
				// makes parseInt throw, which ends the loop and returns only the rows read so far.
				if (Integer.parseInt(msg_type) == 0) {
					msg.setMsgType(0);
				} else {
					msg.setMsgType(1);
				}

				msg.setName(messageId);
				msg.setChatType(chat_type);
				msg.setContent(content);
				msg.setContentKind(ChatMsgEntity.detectContentKind(content));
				msg.setTime(date);
				msg.setThumbPath(path);
				// Stored sender and receiver hold short ids. A fixed domain suffix is appended to
				// turn them back into JIDs.
				msg.setJid(senderJid + "@127.0.0.1");
				msg.setPeerJid(receiverJid + "@127.0.0.1");

				String mark2 = cs.getString(10);
				if ((mark2 != null) && (mark2.length() != 0)) {
					msg.setFlag(Integer.parseInt(mark2));
				} else {
					msg.setFlag(0);
				}
				// Rows without a direction read as 0, and rows without a send status read as 1.
				if (direction == null)
					direction = String.valueOf(0);
				msg.setDirection(Integer.parseInt(direction));
				if (send_status == null)
					send_status = String.valueOf(1);
				// A stored status of "0" is reported as 2.
				if (send_status.equals("0")) {
					send_status = "2";
				}

				msg.setStatus(Integer.parseInt(send_status));
				msg.setFileName(fileName);
				// Inserting each row at index 0 reverses the newest-first query order, so the list
				// comes out oldest first.
				entities.add(0, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null && !cs.isClosed())
				cs.close();
		}
		return entities;
	}

	/**
	 * Writes the entity's status to the message whose message_id equals the entity's name. The
	 * entity's name is therefore expected to hold the message id.
	 */
	public static void updateMessageStatus(ChatMsgEntity entity) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			ContentValues cv = new ContentValues();
			cv.put("message_send_status", entity.getStatus());

			db.update("tb_c_message", cv, "message_id=?",
					new String[] { entity.getName() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Asks the employee-info service for the given mobile and stores the answer in tb_c_employee.
	 * It always returns a bean. If there is no response, or the body is not JSON with an "info"
	 * object holding employeeId, employeeName and picture, the returned bean carries only the
	 * mobile.
	 */
	private static Employee fetchEmployeeFromServer(String mobile) {
		Employee bean = new Employee(null, null, mobile, "", "", null, null);
		String url = "http://203.0.113.10:8089/SphereServer/mobile/UserInfo/getEmployeeInfo?mobile="
				+ mobile;
		new ArrayList();
		HttpResponse response = HttpURLTools.doGet(url);
		if (response != null) {
			SQLiteDatabase db = null;
			try {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				for (String line = reader.readLine(); line != null; line = reader
						.readLine()) {
					sb.append(line);
				}
				// The whole response body is read into one string before parsing, so a single JSON
				// object is expected.
				JSONObject jsonObj = new JSONObject(sb.toString());
				JSONObject infoObj = jsonObj.getJSONObject("info");
				String employee_id = infoObj.getString("employeeId");
				String employee_name = infoObj.getString("employeeName");
				String picture = infoObj.getString("picture");
				String userCompanyId = infoObj.getString("userCompanyId");

				// The bean is replaced before the database insert. If the insert then fails, the
				// server data is still returned.
				bean = new Employee(employee_id, employee_name, mobile, "", "", picture, null);
				db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				ContentValues cv = new ContentValues();
				cv.put("employee_id", bean.getEmpid());
				cv.put("employee_name", bean.getName());
				cv.put("picture", bean.getPicutre());
				cv.put("mobile", bean.getMobile());
				db.insert("tb_c_employee", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if ((db != null) && db.isOpen()) {
					db.close();
				}
			}
		}

		return bean;
	}

	/**
	 * Lists the members of a group, one row per employee id because of GROUP BY. An employee whose
	 * mobile equals an earlier member's mobile is skipped. It returns null rather than an empty
	 * list when the group has no members or an error occurs.
	 */
	public static List<Employee> getGroupMembers(String group_id) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.rawQuery("select emp.employee_name, emp.mobile, max(emp.picture),emp.employee_id, emp.department_fax "
							+ " from tb_c_employee emp, tb_c_join_uses join_user "
							+ " where emp.employee_id = join_user.employee_id "
							+ " and join_user.group_id = ? "
							+ " group by emp.employee_id ",
							new String[] { group_id });

			boolean n = false;
			List list = new ArrayList();
			while ((cursor != null) && (cursor.moveToNext())) {
				String name = cursor.getString(0);
				String mobile = cursor.getString(1);
				String picture = cursor.getString(2);
				String employee_id = cursor.getString(3);
				String fax = cursor.getString(4);

				// n is reset only once the list has entries, so the first row is always added. A
				// null mobile on a later row throws on equals, and the method returns null.
				if (list.size() != 0) {
					n = false;
					for (int i = 0; i < list.size(); i++) {
						String phone = ((Employee) list.get(i)).getMobile();

						if (mobile.equals(phone)) {
							n = true;
						}
					}
				}
				if (!n) {
					list.add(new Employee(employee_id, name, mobile, "", "", picture, fax));
				}
			}
			int size = list.size();
			if (size == 0) {
				list = null;

				return list;
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Returns the group member stored with manage_flag '10', as set by saveGroupMembers, and
	 * caches it under its id and mobile. The aggregate query returns one row, so a null
	 * employee_id there means the group has no owner, and null is returned.
	 */
	public static Employee getGroupOwner(String group_id) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.rawQuery(
					"select emp.employee_name, emp.mobile, max(emp.picture) picture,emp.employee_id, emp.department_fax "
							+ " from tb_c_employee emp, tb_c_join_uses join_user "
							+ " where emp.employee_id = join_user.employee_id " + " and join_user.group_id = ? " + " and join_user.manage_flag = '10'",
					new String[] { group_id });

			Employee chatEmployee = null;
			while ((cursor != null) && (cursor.moveToNext()) && (cursor.getString(3) != null)) {
				String name = cursor.getString(0);
				String mobile = cursor.getString(1);
				String picture = cursor.getString(2);
				String employee_id = cursor.getString(3);
				String fax = cursor.getString(4);
				chatEmployee = new Employee(employee_id, name, mobile, "", "", picture, fax);
				userBeanCache.put(employee_id, chatEmployee);
				mobileBeanCache.put(mobile, chatEmployee);
			}
			return chatEmployee;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Removes a group completely. If the group has a non-empty session id, that session and its
	 * messages go first, then the member rows, then the group row. A null or blank groupId does
	 * nothing.
	 */
	public static void deleteGroup(String groupId) {
		SQLiteDatabase db = null;
		if ((groupId == null) || (groupId.trim().equals(""))) {
			return;
		}
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			String sessionId = getGroupSessionId(db, groupId);
			if (!StringUtil.isEmpty((Object) sessionId)) {
				db.delete("tb_c_sessions", "session_id=?", new String[] { sessionId });
				db.delete("tb_c_message", "session_id=?", new String[] { sessionId });
			}
			// This opens its own connection while db stays open. The tb_c_group delete below runs
			// only after it returns.
			deleteGroupMembers(groupId);

			db.delete("tb_c_group", "group_id=?", new String[] { groupId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && db.isOpen())
				db.close();
		}
	}

	/**
	 * Deletes one message and keeps its session consistent. It returns 0 when a row was deleted
	 * and -3 when none matched or the delete failed.
	 */
	public static int deleteMessage(String messageId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.query("tb_c_message", new String[] { "message_id", "session_id", "message_date", "message_content", "message_send_man",
					"message_rec_man", "message_type", "message_sort", "message_pic_addr", "message_read_flag", "message_send_status" }, "message_id=?",
					new String[] { messageId }, null, null, null, null);

			// The session id is read before the delete, because afterwards the row is gone.
			String sessionId = "";
			if ((cursor != null) && (cursor.moveToNext())) {
				sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
			}
			cursor.close();
			count = db.delete("tb_c_message", "message_id=?", new String[] { messageId });
			if ((sessionId != null) && (!sessionId.trim().equals(""))) {
				// Gets the newest remaining message of that session. The query keeps at most one
				// row, sorted by message_date descending.
				cursor = db.query("tb_c_message", new String[] {
						"message_id", "session_id", "message_date", "message_content", "message_send_man", "message_rec_man", "message_type", "message_sort",
						"message_pic_addr", "message_read_flag", "message_send_status"
				}, "session_id=?", new String[] {
						sessionId
				}, null, null, "message_date DESC", "1");
				if ((cursor != null) && (cursor.moveToNext())) {
					String date = cursor.getString(cursor.getColumnIndex("message_date"));
					String content = cursor.getString(cursor.getColumnIndex("message_content"));
					// The newest remaining message becomes the session's nearest date and content,
					// and the total count drops by one. The unread count is left as it is.
					db.execSQL("UPDATE tb_c_sessions SET session_nearest_date = ?, session_nearest_content = ?, session_content_count = session_content_count - 1 WHERE session_id = ?", new String[] {
							date, content, sessionId
					});
				} else {
					// Without messages, the session row itself is deleted. The group save paths
					// recreate it under the same id through sessionExists. A later one-to-one save
					// creates a new session with a new id.
					db.delete("tb_c_sessions", "session_id=?", new String[] { sessionId });
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}

		return count > 0 ? 0 : -3;
	}

	/**
	 * Returns the mark1 of a group, matched by the local part of groupId before '@'. It returns
	 * "0" when no row matches or an error occurs. loadGroups and syncGroupContacts list type "1"
	 * groups only when mark1 is '1'.
	 */
	public static String getGroupMark1(String groupId) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.rawQuery("select mark1 from tb_c_group where group_id=?",  new String[] { groupId.split("@")[0] });
			if ((cursor != null) && (cursor.moveToNext())) {
				 String s =  cursor.getString(0);
				 return s;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}
		return "0";
	}

	/**
	 * Empties a group's conversation. The session keeps its row but loses its nearest content, its
	 * counts are set to '0', and its messages are deleted. The argument is compared to group_id
	 * exactly as given, with no '@' stripping. A blank argument, or a group with no session id,
	 * changes nothing.
	 */
	public static void clearSessionMessages(String group_conference_jid) {
		SQLiteDatabase db = null;
		if ((group_conference_jid == null)
				|| (group_conference_jid.trim().equals(""))) {
			return;
		}
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			String sessionId = getGroupSessionId(db, group_conference_jid);
			if (StringUtil.isEmpty((Object) sessionId)) {
				return;
			}
			db.execSQL("update tb_c_sessions set session_nearest_content = \"\"," + "session_unread_count = '0',"
					+ "session_content_count = '0' "
					+ " where session_id = \""
					+ sessionId + "\"");

			db.delete("tb_c_message", "session_id=?", new String[] { sessionId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
	}

	/**
	 * Builds a JSON-style array string of all type "1" groups with mark1 '1' and their members'
	 * employee ids. getGroupMembers opens a second connection for each group while this cursor
	 * stays open.
	 */
	@SuppressWarnings("unchecked")
	public final void syncGroupContacts(
			final SharedPreferences sharedPreferences) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			cursor = db.query(
					"tb_c_group",
					new String[] { "group_id", "session_id", "group_name",
							"group_sign", "group_capacity", "group_type" },
					"group_type=? AND mark1 = '1'", new String[] { "1" }, null,
					null, null, null);

			int len = 0;

			String group_info = "";
			while ((cursor != null) && (cursor.moveToNext())) {
				len++;
				// The leading quote-comma closes the group_capacity string value. An entry then
				// reads
				// {"group_name":"N","group_sign":"S","group_capacity":"X","group_members":["id1","id2"]},
				// or with an empty member array.
				String nickNameCard = "\",\"group_members\":[]";
				List list = getGroupMembers(cursor.getString(0));
				if ((list != null) && (list.size() != 0)) {
					nickNameCard = "\",\"group_members\":[";
					for (int i = 0; i < list.size(); i++) {
						if (i == list.size() - 1) {
							nickNameCard = nickNameCard + "\""
									+ ((Employee) list.get(i)).getEmpid()
									+ "\"";
						} else {
							nickNameCard = nickNameCard + "\""
									+ ((Employee) list.get(i)).getEmpid()
									+ "\",";
						}
					}

					nickNameCard = nickNameCard + "]";
				}
				// A comma follows every entry except the last. With three groups, len reaches 3
				// only on the third row, so only the first two entries end with ",".
				if (len != cursor.getCount()) {
					group_info = group_info + "{\"group_name\":\""
							+ cursor.getString(2) + "\""
							+ ",\"group_sign\":\"" + cursor.getString(3) + "\""
							+ ",\"group_capacity\":\""
							+ cursor.getString(5) + nickNameCard + "}"
							+ ",";
				} else {
					group_info = group_info + "{\"group_name\":\""
							+ cursor.getString(2) + "\""
							+ ",\"group_sign\":\"" + cursor.getString(3) + "\""
							+ ",\"group_capacity\":\""
							+ cursor.getString(5) + nickNameCard + "}";
				}
			}

			String tmp = "[";
			tmp = tmp + group_info;
			tmp = tmp + "]";

			final Map p = new HashMap();
			p.put("contact", tmp);
			new Thread(new Runnable() {
				public void run() {
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && (db.isOpen()))
				db.close();
		}
	}

	/**
	 * Refreshes the current user's static fields from the first tb_c_system row, even when they
	 * are already set. If tb_c_employee has a row for that id, its name and mobile (even a null
	 * mobile) replace the values from tb_c_system. A null mark4 throws after id and name are set,
	 * leaving the mobile unchanged.
	 */
	public static void loadCurrentUser() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.query("tb_c_system", new String[] { "employee_id", "employee_name", "mark4" }, null, null, null, null, null, null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				String empId = cursor.getString(0);
				String empName = cursor.getString(1);
				String token = cursor.getString(2);
				IMSQLiteTemplate.currentUserId = empId;
				cursor.close();
				IMSQLiteTemplate.currentUserName = empName;
				// Like getCurrentMobile, the first 11 characters of a mark4 of at least 11
				// characters become the mobile. Here the employee lookup still runs afterwards and
				// can replace it.
				if (token.length() >= 11) {
					IMSQLiteTemplate.currentUserMobile = token.substring(0, 11);
				}
				cursor = db.query("tb_c_employee", new String[] { "employee_name", "mobile" },
						"employee_id=?", new String[] { empId }, null, null,
						null, null);

				if ((cursor != null) && (cursor.moveToFirst())) {
					IMSQLiteTemplate.currentUserName = cursor.getString(0);

					IMSQLiteTemplate.currentUserMobile = cursor.getString(1) ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen())
				db.close();
		}
	}

	/**
	 * Creates the four chat tables if they are missing. Their columns have no declared types, and
	 * each table has a text primary key. It then creates lookup indexes.
	 */
	public static void createTables() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			db.execSQL("create table if not exists tb_c_sessions(session_id primary key not null, join_user, session_type, session_nearest_date, session_nearest_content, session_create_date, session_create_man, session_content_count, session_unread_count, mark1, mark2, mark3, mark4);");
			db.execSQL("create table if not exists tb_c_message(message_id primary key not null, session_id, message_date, message_content, message_send_man, message_rec_man, message_type, message_sort, message_pic_addr, message_read_flag, message_send_status, mark1, mark2, mark3, mark4);");
			db.execSQL("create table if not exists tb_c_group(group_id primary key not null, session_id, group_name, group_sign, group_capacity, group_type, mark1, mark2, mark3, mark4);");
			db.execSQL("create table if not exists tb_c_join_uses(join_uses_id primary key not null, employee_id, group_id, manage_flag, mark1, mark2, mark3, mark4);");
			
			// These indexes need tb_c_employee, which is not created here. If that table is
			// missing, the exception skips the three chat-table indexes that come after.
			db.execSQL("CREATE INDEX IF NOT EXISTS q_emp_short_1 ON tb_c_employee (tel_short) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS q_emp_short_2 ON tb_c_employee (department_fax) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS q_emp_ful_1 ON tb_c_employee (tel) ");
			db.execSQL("CREATE INDEX if not exists inx_group_session on tb_c_group(session_id);");
			db.execSQL("CREATE INDEX if not exists inx_session_message on tb_c_message(session_id);");
			db.execSQL("CREATE INDEX if not exists inx_user_session on tb_c_sessions(join_user);");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Deletes all member rows of a group on its own connection. A null or blank groupId does
	 * nothing.
	 */
	private static void deleteGroupMembers(String groupId) {
		SQLiteDatabase db = null;
		if ((groupId == null) || (groupId.trim().equals(""))) {
			return;
		}
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			db.delete("tb_c_join_uses", "group_id=?", new String[] { groupId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && db.isOpen())
				db.close();
		}
	}

	/**
	 * True when a tb_c_group row has this exact group_id. It returns false on no match or on
	 * error.
	 */
	private static boolean groupExists(SQLiteDatabase db, String groupId) {
		Cursor cursor = null;
		try {
			cursor = db.query("tb_c_group", new String[] { "group_id" },
					"group_id=?", new String[] { groupId }, null, null, null,
					null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				boolean flag = true;
				return flag;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * True when the employee already has a member row in this group.
	 */
	private static boolean isGroupMember(SQLiteDatabase db, String groupId, String employeeId) {
		Cursor cursor = null;
		try {
			cursor = db.query("tb_c_join_uses", new String[] { "employee_id" },
					"employee_id=? and group_id=?", new String[] { employeeId, groupId }, null, null, null,
					null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * True when tb_c_sessions has a row with this session_id. The group save paths use it to
	 * recreate deleted session rows.
	 */
	private static boolean sessionExists(SQLiteDatabase db, String sessionId) {
		Cursor cursor = null;
		try {
			cursor = db.query("tb_c_sessions", new String[] { "session_id" },
					"session_id=?", new String[] { sessionId }, null, null,
					null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				boolean b = true;
				return b;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns the session_id of the first session whose join_user matches, or null when none does.
	 */
	private static String getSessionIdByJoinUser(SQLiteDatabase db,
			String joinUser) {
		String result = null;
		Cursor cursor = null;
		try {
			cursor = db.query("tb_c_sessions",	new String[] { "session_id" },	"join_user=?", new String[] { joinUser }, null, null, null, null);

			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				result = cursor.getString(cursor.getColumnIndex("session_id"));

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Looks up a group by group_id, despite the parameter name. It returns null when no group row
	 * exists, "" when the row's session_id is null, and otherwise the stored value, which can be
	 * "".
	 */
	private static String getGroupSessionId(SQLiteDatabase db,
			String join_user) {
		String result = null;
		Cursor cursor = null;
		try {
			cursor = db.query("tb_c_group", new String[] { "group_id","session_id", "group_name", "group_sign","group_capacity", "group_type" },"group_id=?", new String[] { join_user }, null, null, null,null);

			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				result = cursor.getString(cursor.getColumnIndex("session_id"));
				if (result == null) {
					result = "";
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Inserts the group only if its id is not stored yet. An existing row keeps its old name,
	 * description and type. Members are replaced every time unless users is empty.
	 */
	public static void saveGroup(String groupId, String name,
			String description, List<HashMap<String, Object>> users,
			String type, String userMobile) {
		SQLiteDatabase db = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("group_id", groupId);
			// An empty session_id makes the first saved message create and link a session.
			cv.put("session_id", "");
			cv.put("group_name", name);
			cv.put("group_sign", description);
			cv.put("group_type", type);
			// New groups start with mark1 "0". Type "1" groups then stay out of loadGroups and
			// syncGroupContacts until mark1 is set to '1'.
			cv.put("mark1", "0");
			cv.put("mark2", "0");
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (!groupExists(db, groupId)) {
				db.insert("tb_c_group", null, cv);
			}
			saveGroupMembers(db, groupId, users, userMobile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && db.isOpen())
				db.close();
		}
	}

	/**
	 * Clears the caller's list and refills it with one map per group of the given type, holding
	 * "name", "id" and "group_type". A null list or group_type throws before the try.
	 */
	public static void loadGroups(List<HashMap<String, Object>> list,
			String group_type) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		list.clear();
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// Type "1" groups are listed only when mark1 is '1'. Any other type lists every row of
			// that type.
			if (group_type.equals("1")) {
				cursor = db.query("tb_c_group", new String[] { "group_id",
						"session_id", "group_name", "group_sign",
						"group_capacity", "group_type" },
						"group_type=? AND mark1 = '1'", new String[] { group_type },
						null, null, null, null);
			} else
				cursor = db.query("tb_c_group", new String[] { "group_id",
						"session_id", "group_name", "group_sign",
						"group_capacity", "group_type" }, "group_type=?",
						new String[] { group_type }, null, null, null, null);
			while ((cursor != null) && (cursor.moveToNext())) {
				HashMap item = new HashMap();
				// Column 2 is group_name and column 0 is group_id, which fill "name" and "id"
				// below.
				String mark3 = cursor.getString(2);
				String session = cursor.getString(0);

				item.put("name", mark3);
				item.put("id", session);
				item.put("group_type", group_type);

				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * True when a message with this id is stored. It returns false on no match or on error.
	 */
	public static boolean messageExists(String messageId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.query("tb_c_message", new String[] { "message_id" },
					"message_id=?", new String[] { messageId }, null, null,
					null, null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				boolean b = true;
				return b;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * Saves a group message and returns the id generated for it, or null when the entity already
	 * had a name or nothing was saved. It follows the same three cases as saveMessageToSession. An
	 * existing session also has its mark3 reset to "0".
	 */
	private synchronized String saveChatMessageToSession(ChatMsgEntity entity) {
		String msgId = null;
		SQLiteDatabase db = null;
		try {
			String joinUser = null;
			if (entity.getMsgType() == 0) {
				joinUser = entity.getShortPeerJid();
				entity.getJid().split("@");
			} else {
				joinUser = entity.getShortJid();
				entity.getJid().split("/");
			}

			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// null: no group row, so the group is created from the server's room info. Empty: the
			// group exists without a session. Otherwise: the stored session is used.
			String sessionId = getGroupSessionId(db, joinUser);
			if (sessionId == null) {
				String newSessionId = insertGroupSession(db, entity);
				if (newSessionId != null) {
					insertSession(db, entity, newSessionId);
					msgId = insertMessage(db, entity, newSessionId);
				}
			} else if (sessionId.trim().equals("")) {
				// This group was saved through saveGroup and has no session yet. A new id links
				// the group to a new session.
				String newSessionId = UUID.randomUUID().toString();
				setGroupSessionId(db, joinUser, newSessionId);
				insertSession(db, entity, newSessionId);
				msgId = insertMessage(db, entity, newSessionId);
			} else {
				if (!sessionExists(db, sessionId)) {
					insertSession(db, entity, sessionId);
				}
				// The existing session's mark3 is set back to "0" on every new message.
				ContentValues cv = new ContentValues();
				cv.put("mark3", "0");
				db.update("tb_c_sessions", cv, "session_id=?", new String[] { sessionId });
				msgId = insertMessage(db, entity, sessionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}
		return msgId;
	}

	/**
	 * Saves a one-to-one message and returns the message id generated for an unnamed entity, or
	 * null. join_user is the peer for outgoing messages and the sender for incoming ones. An
	 * existing session is updated and its mark3 reset to "0". Otherwise a new session is created
	 * whose total count starts at 1.
	 */
	private synchronized String saveSessionMessage(final ChatMsgEntity entity) {
		String msgId = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String joinUser = null;

			if (entity.getMsgType() == 0) {
				joinUser = entity.getShortPeerJid();
			} else {
				joinUser = entity.getShortJid();
			}

			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = db.query("tb_c_sessions", new String[] { "session_id", "join_user", "session_type", "session_nearest_date", "session_nearest_content", "session_create_date", "session_create_man",
							"session_content_count", "session_unread_count" },
					"join_user=?", new String[] { joinUser }, null, null, null,null);

			if (cursor != null) {
				if ((cursor.moveToFirst()) && (cursor.getCount() > 0)) {
					String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
					String date = entity.getTime();
					// Emojis are replaced with text in the session preview only. The message row
					// below stores the original content.
					String content = StringUtily.replaceEmojiWithText(entity.getContent());
					if (entity.getFilePath() == null) {
						entity.setFilePath("0");
					}
					String sql = "UPDATE tb_c_sessions SET session_nearest_date = ?, session_nearest_content = ? , session_content_count = session_content_count + 1 ";
					// The unread count rises only for incoming messages (msgType 1) whose file
					// path is not "1". A null path was just turned into "0".
					if(entity.getMsgType()==1 && !entity.getFilePath().equals("1")){
						sql += ",session_unread_count = session_unread_count + 1";
					}
					// The placeholders are bound in order: date, content, "0" for mark3, and then
					// the session id in the WHERE clause.
					sql +=",mark3 = ?";
					db.execSQL(sql + " WHERE session_id = ?", new Object[] { date, content, "0", sessionId});

					if ((entity.getName() == null)
							|| entity.getName().trim().equals("")) {
						msgId = UUID.randomUUID().toString();
						entity.setName(msgId);
					}
					db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
								new Object[] { "tb_c_message", "message_id", "session_id", "message_date",	"message_content", "message_send_man", "message_rec_man",
								"message_type", "message_sort", "message_pic_addr", "message_read_flag","message_send_status", "mark1" }),
							new String[] { entity.getName(), sessionId,	date, entity.getContent(), entity.getShortJid(), entity.getShortPeerJid(),	
							String.valueOf(entity.getMsgType()), String.valueOf(entity.getDirection()),	entity.getThumbPath(), "0", String.valueOf(entity.getStatus()), entity.getFileName()});
				} else {
					String date = entity.getTime();
					String content = entity.getContent();
					String sql = String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] {
									"tb_c_sessions", "session_id", "join_user","session_type", "session_nearest_date", "session_nearest_content","session_create_date", "session_create_man", "session_content_count", "session_unread_count"
								});

					String join_user = "";
					String session_create_man = "";
					
					if (entity.getMsgType() == 0) {
						join_user = entity.getShortPeerJid();
						session_create_man = entity.getShortJid();
					} else {
						join_user = entity.getShortJid();
						session_create_man = entity.getShortPeerJid();
					}

					// This value goes into session_unread_count: 1 for an incoming first message
					// and 0 for an outgoing one.
					String session_content_count = "0";
					if (entity.getMsgType() == 1) {
						session_content_count = "1";
					}

					String sessionId = UUID.randomUUID().toString();

					db.execSQL(sql, new String[] { sessionId, join_user,
							"0", 
							entity.getTime(), content,
							entity.getTime(), session_create_man, "1",
							session_content_count });
					
					if ((entity.getName() == null)
							|| entity.getName().trim().equals("")) {
						msgId = UUID.randomUUID().toString();
						entity.setName(msgId);
					}
					
					db.execSQL(String.format(
							"INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { "tb_c_message", "message_id",
									"session_id", "message_date",
									"message_content", "message_send_man",
									"message_rec_man", "message_type",
									"message_sort", "message_pic_addr",
									"message_read_flag", "message_send_status", "mark1" }),
							new String[] { entity.getName(),
									sessionId, date,
									entity.getContent(),
									entity.getShortJid(),
									entity.getShortPeerJid(),
									String.valueOf(entity.getMsgType()),
									String.valueOf(entity.getDirection()),
									entity.getThumbPath(), "0", String.valueOf(entity.getStatus()), entity.getFileName()});
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((cursor != null) && !cursor.isClosed()) {
				cursor.close();
			}
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}

		return msgId;
	}

	/**
	 * Runs the same chat-type dispatch as saveMessage on a new thread and returns 0 at once. The
	 * lock on this method covers only starting the thread. The thread's calls to the private
	 * synchronized save methods take the instance lock, so they run one at a time with the other
	 * synchronized methods. A generated message id reaches the caller only through the entity's
	 * name, once the thread has run.
	 */
	public final synchronized int saveMessageAsync(final ChatMsgEntity entity) {
		new Thread() {
			public void run() {
				if ((entity.getChatType() == 2) || (entity.getChatType() == 0))
					saveSessionMessage(entity);
				else if ((entity.getChatType() == 1) || (entity.getChatType() == 3))
					saveChatMessageToSession(entity);
			}
		}.start();

		return 0;
	}

	public final synchronized void markSessionRead(String session) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			String session_id = null;

			if ((session.contains("conference")) || (session.contains("group"))) {
				if (session.contains("@")) {
					session = session.split("@")[0];
				}
				// null means no group row, and the finally block still closes the database. An
				// empty id leaves the update matching no session.
				session_id = getGroupSessionId(db, session);
				 if (session_id == null){
					 return;
				 }
				ContentValues cv = new ContentValues();
				cv.put("session_unread_count", 0);

				db.update("tb_c_sessions", cv, "session_id=?", new String[] { session_id });
			} else {
				// Other strings are one-to-one sessions matched on join_user, so "alice@host"
				// zeroes the unread count of the session whose join_user is "alice".
				if (session.contains("@"))
					session = session.split("@")[0];
				cursor = db.query("tb_c_sessions", new String[] { "session_id", "join_user", "session_type", "session_nearest_date", "session_nearest_content", "session_create_date", "session_create_man",
								"session_content_count", "session_unread_count" },
						"join_user=?", new String[] { session }, null, null,
						null, null);

				if ((cursor != null) && (cursor.moveToFirst())
						&& (cursor.getCount() > 0)) {
					session_id = cursor.getString(cursor.getColumnIndex("session_id"));

					ContentValues cv = new ContentValues();
					cv.put("session_unread_count", Integer.valueOf(0));

					db.update("tb_c_sessions", cv, "session_id=?", new String[] { session_id });
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Deletes all messages of the first session with this join_user and resets its preview and
	 * counts to empty or '0'. It returns the number of deleted messages, or -1 if an error happens
	 * before the delete.
	 */
	public static int deleteSessionMessages(String join_user) {
		SQLiteDatabase db = null;
		int count = -1;
		try {
			
			db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "YOUR_DB_PASSWORD", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			String sessionId = getSessionIdByJoinUser(db, join_user);
			// When no session matches, sessionId is null and is written into the condition as
			// 'null'. No rows then match, and 0 is returned.
			count = db.delete("tb_c_message", "session_id='" + sessionId + "'",
					null);
			db.execSQL("update tb_c_sessions set session_nearest_content = \"\","
					+ "session_unread_count = '0',"
					+ "session_content_count = '0' "
					+ " where session_id = \""
					+ sessionId + "\"");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
		return count;
	}

	
}
