/*
 * Keeps a per-account mail store in an SQLite table and mirrors it in an in-memory list ordered
 * newest first. Writers update that list first and then the database row, which is matched by
 * account plus uid or messageID. Readers either rebuild the list from the table or read one full
 * row on demand. Every database method brackets its work with openDatabase and closeDatabase,
 * which share a reference count so the helper is closed only when the last user finishes. Content
 * and attachment text are encrypted with one of two keys, chosen per row by the pwdType column.
 */
package com.calnolor.jttxl.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.EmailBaseBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.utils.AESCipher;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class DatabaseService {

	/**
	 * Passed to the open helper together with the database file path when the singleton is built.
	 */
	public static int dbVersion = 9;
	// 应用的私有数据目录（设备上即 /data/data/包名）
	private static final String databasePath = VWeChatApplication.getInstance()
			.getApplicationInfo().dataDir
			+ File.separator + "vWechatMail" + File.separator + "database"
			+ File.separator;
	// pwdType为1时使用的密钥
	private static final String MAIL_KEY = "92e22a579c7c5949209a08e925b4C9661e89e3d243769708894B1f9BCC199B888f953063a0682ba89Ad5b9432F9a3939f4eE12bb2bAF7386aac19861094d819B8a09525baccdfE356cd73dE091aa9947609BfA29b6A04484c0F8F19c3d5B9db159479c982b99eC9a60BB4F04869Eb2Dd9d75294da699Be29fa9bb104871a7ca5";
	// 旧数据使用的密钥
	private static final String LEGACY_KEY = "LEGACY_MAIL_KEY_PLACEHOLDER";
	private static DatabaseService instance = null;
	private SQLiteDatabase database;
	private DBOpenHelper dbHelper;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; each method must keep its
	 * calls paired, or the helper either stays open or is closed under another caller.
	 */
	private int openCount;
	/** 缓存所有的邮件 */
	ArrayList<EmailBean> emailCache = new ArrayList<EmailBean>();
	// 当前用户的所有邮件
	private List<EmailBean> emails = new ArrayList<EmailBean>();
	/**
	 * Rows read by the last loadEmails; addSorted also drops a replaced email from here.
	 */
	private List<EmailBean> loadedEmails = new ArrayList<EmailBean>();
	/** 搜索是否求情中 */
	public static boolean searchActive = false;

	// 使用Application上下文创建实例，传入的context不使用
	public static DatabaseService getInstance(Context context) {

		if (instance == null) {
			// Built lazily with no locking, so two threads calling first at the same moment could
			// each build an instance.
			instance = new DatabaseService(VWeChatApplication.getInstance());
		}
		return instance;
	}

	/**
	 * Returns a copy, so callers can change the result without touching the cache.
	 */
	public ArrayList<EmailBean> getEmails() {
		ArrayList<EmailBean> emailBeans = new ArrayList<EmailBean>();
		emailBeans.addAll(emails);
		return emailBeans;
	}

	private DatabaseService(Context context) {

		File dir = new File(databasePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The database file lives in the app data directory built above, which the constructor
		// creates first if it is missing.
		dbHelper = new DBOpenHelper(context, databasePath + "ry_email.db",
				dbVersion);

		openCount = 0;

		// Files under two other names in the same directory are deleted on every construction.
		File oldDbFile = new File(databasePath, "roya_email.db");
		if (oldDbFile.exists()) {
			oldDbFile.delete();
		}

		oldDbFile = new File(databasePath, "rennodor_email.db");
		if (oldDbFile.exists()) {
			oldDbFile.delete();
		}

	}

	/**
	 * Stores only header fields and marks the row pwdType 1; body, recipients and attachments are
	 * written later by updateEmail. A null account returns before either the cache or the table
	 * changes.
	 */
	public void insertEmail(String emailAccount, EmailBean email) {

		if (emailAccount == null) {
			return ;
		}

		addSorted(email);
		openDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("_id", emailAccount);
			values.put("uid", email.getUid());
			values.put("messageID", email.getMessageID());
			values.put("fromBody", email.getFrom());
			values.put("subject", email.getSubject());
			values.put("sentdata", email.getSentdata());
			values.put("news", email.isNews() ? 1 : 0);
			//新的加密标识
			values.put("pwdType", 1);
			// Delete-then-insert acts as an upsert keyed by messageID when present, else by uid;
			// with both empty, no row is deleted and a new row is always added.
			if (!CommonUtils.isEmpty(email.getMessageID())) {
				// 删除关联数据
				database.delete("tb_email", "_id=? and messageID=?", new String[] { emailAccount, email.getMessageID() });
			} else if (!CommonUtils.isEmpty(email.getUid())) {
				database.delete("tb_email", "_id=? and uid=?", new String[] { emailAccount, email.getUid() });
			}
			// 插入新记录
			database.insert("tb_email", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
	}

	/**
	 * Inserts so that emails stays newest first, where compareTo returning 1 means the argument is
	 * newer. Example: cache [A, B, C] from newest to oldest, with the new D newer than B but older
	 * than A. D is not newer than A, and it is newer than C, so the loop runs and stops at i=1
	 * (B), which gives [A, D, B, C].
	 */
	private synchronized void addSorted(EmailBean email) {
		if (emails.isEmpty()) {// 首次
			emails.add(email);
			return;
		}
		
		// If an equal email is already listed, it is replaced at its current index and it leaves
		// loadedEmails.
		int index = emails.indexOf(email);
		if (index >= 0) {
			emails.remove(index);
			loadedEmails.remove(email);
		} else {
			int emailListSize = emails.size();
			if (email.compareTo(emails.get(0)) == 1) {//比第一个邮件新
				index = 0;
			} else if (email.compareTo(emails.get(emailListSize - 1)) != 1) {//比最后一个邮件旧
				// Covers a one-element list too: if the email is not newer than the only entry, it
				// is appended after it.
				index = emailListSize;
			} else {//在第一个与最后一个邮件之间时，遍历排序
				index = emailListSize;
				// Only inner positions are scanned, because the first and last were tested above.
				for (int i = 1; i < emailListSize - 1; i++) {
					EmailBean e = emails.get(i);
					if (email.compareTo(e) == 1) {
						index = i;
						break;
					}
				}
			}
		}

		emails.add(index, email);
	}

	/**
	 * 在内存缓存中查找邮件
	 */
	public EmailBean findEmail(EmailBaseBean baseBean) {
		EmailBean email = null;
		synchronized (emails) {
			// Matching uses EmailBean equality against the base bean, so any object equal to a
			// cached email finds it.
			int index = emails.indexOf(baseBean);
			if (index >= 0 && index < emails.size()) {
				email = emails.get(index);
			}
		}
		return email;
	}

	/**
	 * 根据邮件所属的账号,更新邮件内容
	 */
	public void updateEmail(String emailAccount, EmailBean email) {
		if (email == null) {
			return;
		}
		// uid和messageID都为空时不做处理
		if (CommonUtils.isEmpty(email.getUid()) && CommonUtils.isEmpty(email.getMessageID())) {
			return;
		}

		openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("size", email.getSize());
			values.put("charset", email.getCharset());
			values.put("toBody", email.getTo());
			values.put("bccBody", email.getBcc());
			values.put("ccBody", email.getCc());
			// Content and attachment JSON are always encrypted with MAIL_KEY, and pwdType is set
			// to 1 to match, so readers later pick the same key.
			String content = AESCipher.keepSecond(MAIL_KEY, email.getContent());
			values.put("content", content);
			values.put("replysign", email.isReplysign() ? 1 : 0);
			values.put("html", email.isHtml() ? 1 : 0);
			String attachmentsStr = AESCipher.keepSecond(MAIL_KEY, email.getAttachmentJson());
			values.put("attachment", attachmentsStr);
			values.put("pwdType", 1);
			// Rows are matched by uid first, unlike insertEmail, which matches by messageID first.
			if (!CommonUtils.isEmpty(email.getUid())) {
				database.update("tb_email", values, "_id=? and uid=?", new String[] { emailAccount, email.getUid() });
			} else if (!CommonUtils.isEmpty(email.getMessageID())) {
				database.update("tb_email", values, "_id=? and messageID=?", new String[] { emailAccount, email.getMessageID() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
	}

	/**
	 * 根据邮件所属账号,删除邮件
	 */
	public void deleteEmail(String emailAccount, EmailBean email) {
		if (email == null) {
			return;
		}
		List<EmailBean> list = new ArrayList<EmailBean>();
		list.add(email);
		markEmailsDeleted(emailAccount, list);

	}

	/**
	 * 根据邮件所属账号,删除邮件
	 */
	public void markEmailsDeleted(String emailAccount, List<EmailBean> emails) {
		// Soft delete: rows get data1 = 1, which the loadEmails query excludes, and the cached
		// copies are removed.
		if (emails == null || emails.isEmpty()) {
			return;
		}

		openDatabase();
		// All updates commit together; if one throws, the whole batch rolls back, but emails
		// already removed from memory in earlier passes stay removed.
		database.beginTransaction();
		try {
			for (EmailBean bean : emails) {
				ContentValues values = new ContentValues();
				// 0：未删除
				// 1：已删除
				values.put("data1", 1);
				if (!CommonUtils.isEmpty(bean.getUid())) {
					database.update("tb_email", values, "_id=? and uid=?", new String[] { emailAccount, bean.getUid() });
				} else if (!CommonUtils.isEmpty(bean.getMessageID())) {
					database.update("tb_email", values, "_id=? and messageID=?", new String[] { emailAccount, bean.getMessageID() });
				}
				// 在内存中删除
				synchronized (this.emails) {
					this.emails.remove(bean);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

		closeDatabase();
	}
	
	

	/**
	 * 更新邮件的是否已读
	 */
	public void updateNewsFlags(String emailAccount, Set<EmailBean> emails) {
		if (emails == null || emails.isEmpty()) {
			return;
		}

		openDatabase();

		ContentValues values = new ContentValues();
		// One ContentValues is reused, since put replaces the news value on every pass; a failed
		// row is logged and the loop goes on.
		for (EmailBean email : emails) {
			values.put("news", email.isNews() ? 1 : 0);
			try {
				if (!CommonUtils.isEmpty(email.getUid())) {
					database.update("tb_email", values, "_id=? and uid=?", new String[] { emailAccount, email.getUid() });
				} else if (!CommonUtils.isEmpty(email.getMessageID())) {
					database.update("tb_email", values, "_id=? and messageID=?", new String[] { emailAccount, email.getMessageID() });
				}
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			}
		}
		closeDatabase();
	}
	
	/**
	 * 更新邮件的是否已读
	 */
	public void updateNewsFlag(String emailAccount, EmailBean email) {
		if (email == null) {
			return;
		}
		
		if (CommonUtils.isEmpty(email.getUid()) && CommonUtils.isEmpty(email.getMessageID())) {
			return;
		}

		openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("news", email.isNews() ? 1 : 0);
			if (!CommonUtils.isEmpty(email.getUid())) {
				database.update("tb_email", values, "_id=? and uid=?", new String[] { emailAccount, email.getUid() });
			} else if (!CommonUtils.isEmpty(email.getMessageID())) {
				database.update("tb_email", values, "_id=? and messageID=?", new String[] { emailAccount, email.getMessageID() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDatabase();
	}

	/**
	 * Replaces the cache with the account's rows, newest sentdata first, and then posts message 18
	 * to the handler. It reads headers and decrypted attachments but not content, so
	 * queryEmailDetail is needed for the body.
	 */
	public void loadEmails(String emailAccount, Handler handler) {

		Cursor cursor = null;
		List<EmailBean> deleteList = new ArrayList<EmailBean>();

		openDatabase();

		try {

			// Leaves out soft-deleted rows (data1 set) and rows whose sentdata is the placeholder
			// text. Ordering is on the stored sentdata string.
			String sqlStr = String.format("select * from %s where %s=? and %s is null and %s<>?  order by %s desc ", "tb_email", "_id", "data1", "sentdata", "sentdata");
			cursor = database.rawQuery(sqlStr, new String[] { emailAccount, "未知" });

			// Returning here still runs the finally block, so the open count stays balanced.
			if (cursor == null) {
				return;
			}
			/**
			 * 获取列下标
			 */
			int uid = cursor.getColumnIndex("uid");
			int messageID = cursor.getColumnIndex("messageID");
			int from = cursor.getColumnIndex("fromBody");
			int subject = cursor.getColumnIndex("subject");
			int senddata = cursor.getColumnIndex("sentdata");
			int news = cursor.getColumnIndex("news");
			int to = cursor.getColumnIndex("toBody");
			int bcc = cursor.getColumnIndex("bccBody");
			int cc = cursor.getColumnIndex("ccBody");
			loadedEmails.clear();
			while (cursor.moveToNext()) {
				EmailBean email = new EmailBean();

				email.setUid(cursor.getString(uid));
				email.setMessageID(cursor.getString(messageID));
				email.setBcc(cursor.getString(bcc));
				email.setCc(cursor.getString(cc));
				email.setFrom(cursor.getString(from));
				email.setNews(cursor.getInt(news) == 1);
				email.setSentdata(cursor.getString(senddata));
				email.setSubject(cursor.getString(subject));
				email.setTo(cursor.getString(to));
				// 解析加密type
				String attachmentJson = cursor.getString(cursor.getColumnIndex("attachment"));
				// pwdType 1 selects MAIL_KEY and any other value selects LEGACY_KEY; an attachment
				// that fails to decrypt is printed and the email is kept without attachments.
				int type = cursor.getInt(cursor.getColumnIndex("pwdType"));
				if (!CommonUtils.isEmpty(attachmentJson)) {
					
					try {
						String mail_key = type == 1 ? MAIL_KEY : LEGACY_KEY;
						email.parseAttachmentJson(AESCipher.returnSecond(mail_key,attachmentJson));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				loadedEmails.add(email);
			}

			// The cache changes only after every row has been read, so an exception while reading
			// leaves the previous list in place.
			emails.clear();
			emails.addAll(loadedEmails);
			if (handler != null) {
				handler.sendEmptyMessage(18);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}

		markEmailsDeleted(emailAccount, deleteList);
	}

	/**
	 * 查询如果邮件对应的邮件详细数据
	 */
	public EmailBean queryEmail(String emailAccount, String uid) {
		Cursor cursor = null;

		openDatabase();

		try {
			// Returns null when no row matches or the query throws; content is not read here.
			cursor = database.rawQuery("select * from tb_email where _id=? and uid=? limit 0, 1 ", new String[] { emailAccount, uid });
		} catch (Exception e) {
			e.printStackTrace();
		}

		EmailBean email = null;

		if (cursor != null && cursor.moveToFirst()) {
			email = new EmailBean();
			email.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			email.setMessageID(cursor.getString(cursor.getColumnIndex("messageID")));
			email.setBcc(cursor.getString(cursor.getColumnIndex("bccBody")));
			email.setCc(cursor.getString(cursor.getColumnIndex("ccBody")));
			email.setCharset(cursor.getString(cursor.getColumnIndex("charset")));
			email.setFrom(cursor.getString(cursor.getColumnIndex("fromBody")));
			email.setHtml(cursor.getInt(cursor.getColumnIndex("html")) == 1);
			email.setNews(cursor.getInt(cursor.getColumnIndex("news")) == 1);
			email.setReplysign(cursor.getInt(cursor.getColumnIndex("replysign")) == 1);
			email.setSentdata(cursor.getString(cursor.getColumnIndex("sentdata")));
			try {
				// Size is stored as text; a value that does not parse is logged and the bean keeps
				// its default size.
				email.setSize(Integer.parseInt(cursor.getString(cursor.getColumnIndex("size"))));
			} catch (NumberFormatException e) {
				LogFileUtil.getInstance().handleException(e);
			}
			email.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
			email.setTo(cursor.getString(cursor.getColumnIndex("toBody")));
			// 附件
			String attachmentJson = cursor.getString(cursor.getColumnIndex("attachment"));
			if (!CommonUtils.isEmpty(attachmentJson)) {
				try {
					int type = cursor.getInt(cursor.getColumnIndex("pwdType"));
					String mail_key = type == 1 ? MAIL_KEY : LEGACY_KEY;
					email.parseAttachmentJson(AESCipher.returnSecond(mail_key, attachmentJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		closeCursor(cursor);
		closeDatabase();
		return email;
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Closes the helper only when the count drops to exactly zero.
	 */
	public synchronized void closeDatabase() {
		openCount--;
		if (openCount == 0) {
			dbHelper.close();
		}
	}

	public synchronized SQLiteDatabase openDatabase() {
		try {
			// The count goes up before opening, so a call that falls back to a readable database
			// still needs a matching closeDatabase.
			openCount++;
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			database = dbHelper.getReadableDatabase();
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * 根据关键字搜索邮件
	 * @param msgHandler 消息通知
	 * @param keyword 关键字
	 */
	public void searchEmails(String emailAccount, Handler msgHandler, String keyword) {

		// The static flag lets another thread stop a running search by setting it false; the loop
		// then breaks, the partial result is still posted as message 21, and message 22 follows.
		searchActive = true;

		// An empty cache is filled first, which may also post message 18 to the same handler.
		if (emails.isEmpty()) {
			loadEmails(emailAccount, msgHandler);
		}

		List<EmailBean> allEmailsCopy = new ArrayList<EmailBean>();
		List<EmailBean> result = new ArrayList<EmailBean>();

		if (!StringUtils.isEmpty(keyword)) {
			allEmailsCopy.addAll(emails);
			for (EmailBean email : allEmailsCopy) {
				if (!searchActive) {
					break;
				}
				keyword = keyword.toLowerCase();
				String from = email.getFrom();
				// Matching is a case-insensitive substring test on sender, then recipients, then
				// subject; continue keeps an email from being added twice. For example, keyword
				// "Bob" matches a sender "bob@x" and adds that email once.
				if (from != null && from.toLowerCase().contains(keyword.toLowerCase())) {
					result.add(email);
					continue;
				}

				String to = email.getTo();
				if (to != null && to.toLowerCase().contains(keyword)) {
					result.add(email);
					continue;
				}

				String subject = email.getSubject();
				if (subject != null && subject.toLowerCase().contains(keyword)) {
					result.add(email);
				}
			}

		} else {
			// An empty or null keyword returns every cached email.
			result.addAll(emails);
		}

		Message message = new Message();
		message.what = 21;
		message.obj = result;
		// msgHandler is used without a null check here, unlike in loadEmails.
		msgHandler.sendMessage(message);

		if (!searchActive) {
			msgHandler.sendEmptyMessage(22);
		}

		searchActive = false;
	}

	/**
	 * 释放掉所有的资源
	 */
	public void clearAll() {
		// Only memory is cleared; database rows are untouched.
		emails.clear();
		emailCache.clear();
		loadedEmails.clear();
	}

	public int getEmailCount() {
		return emails.size();
	}

	public ArrayList<EmailBean> getSortedEmails() {
		ArrayList<EmailBean> allEmails = new ArrayList<EmailBean>();

		synchronized (emails) {
			// Sorts the cache itself, not a copy, by reversing the argument order of compareTo, so
			// newer emails come first. Example: if e2.compareTo(e1) is 1, e2 is newer and e1 sorts
			// after it.
			Collections.sort(emails, new Comparator() {

				public int compareEmails(EmailBean e1, EmailBean e2) {
					return e2.compareTo(e1);
				}

				@Override
				public int compare(Object object1, Object object2) {
					return compareEmails((EmailBean) object1, (EmailBean) object2);
				}
			});

			allEmails.addAll(emails);
			return allEmails;
		}
	}
	
	/**
	 * 查询如果邮件对应的邮件详细数据
	 */
	public EmailBean queryEmailDetail(String emailAccount, String uid) {
		Cursor cursor = null;

		openDatabase();

		try {
			cursor = database.rawQuery("select * from tb_email where _id=? and uid=? limit 0, 1 ", new String[] { emailAccount, uid });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always returns a bean with the requested uid, even when no row is found, so callers
		// cannot check for null to detect a missing row.
		EmailBean email = new EmailBean();
		email.setUid(uid);

		if (cursor != null && cursor.moveToFirst()) {
			email.setBcc(cursor.getString(cursor.getColumnIndex("bccBody")));
			email.setCc(cursor.getString(cursor.getColumnIndex("ccBody")));
			email.setCharset(cursor.getString(cursor.getColumnIndex("charset")));
			email.setFrom(cursor.getString(cursor.getColumnIndex("fromBody")));
			email.setHtml(cursor.getInt(cursor.getColumnIndex("html")) == 1);
			email.setNews(cursor.getInt(cursor.getColumnIndex("news")) == 1);
			email.setReplysign(cursor.getInt(cursor.getColumnIndex("replysign")) == 1);
			email.setSentdata(cursor.getString(cursor.getColumnIndex("sentdata")));
			try {
				email.setSize(Integer.parseInt(cursor.getString(cursor.getColumnIndex("size"))));
			} catch (NumberFormatException e) {
				LogFileUtil.getInstance().handleException(e);
			}
			email.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
			email.setTo(cursor.getString(cursor.getColumnIndex("toBody")));
			// 附件
			String attachmentJson = cursor.getString(cursor.getColumnIndex("attachment"));
			int type = cursor.getInt(cursor.getColumnIndex("pwdType"));
			if (!CommonUtils.isEmpty(attachmentJson)) {
				try {
					String mail_key = type == 1 ? MAIL_KEY : LEGACY_KEY;
					email.parseAttachmentJson(AESCipher.returnSecond(mail_key,attachmentJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String content = cursor.getString(cursor.getColumnIndex("content"));
			// 解析内容
			String path = cursor.getString(cursor.getColumnIndex("path"));
			try {
				// When a path is stored and the file exists, the body is read from that file and
				// not decrypted here. When a path is stored but the file is missing, the raw
				// column value is kept as it is.
				if (!CommonUtils.isEmpty(path)) {
					File emailFile = new File(path);
					if (emailFile.exists()) {
						// 内容中保存了内容加密后的路径，需要读取路径内容
						content = CommonUtils.readFile(path);
					}
				} else if (!CommonUtils.isEmpty(content)) {
					// 内容没有保存路径，需要自己对内容进行判断解密
					String mail_key = type == 1 ? MAIL_KEY : LEGACY_KEY;
					// Without a path, the content column is decrypted with the key chosen by
					// pwdType; a failure leaves the body unset.
					content = AESCipher.returnSecond(mail_key,content);
				}
				email.setContent(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		closeCursor(cursor);
		closeDatabase();
		return email;
	}

}
