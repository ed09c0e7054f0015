/*
 * Reads and writes per-owner mail contacts in tb_contact, keyed by the owner's _id and the
 * contact's email. Every public data method gets the database from the shared DatabaseService
 * through openDatabase and releases it through closeDatabase. saveContacts calls findContact for
 * each contact inside its transaction, and findContact opens and closes through the same service.
 * getContacts gives each contact a sort key made by toPinyin from its name, or from its address
 * when the name is empty.
 */
package com.calnolor.jttxl.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnolor.jttxl.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Database service for the mail contact table: insert, delete and query.
 *
 */
public class DatabaseContactService {

	/**
	 * Created on the first getInstance call; later calls ignore the context they pass.
	 */
	private static DatabaseContactService instance = null;
	private DatabaseService databaseService;
	/**
	 * Replaced on each openDatabase call and shared by every method of this instance.
	 */
	private SQLiteDatabase database;

	private DatabaseContactService(Context context) {
		databaseService = DatabaseService.getInstance(context);
	}

	public static DatabaseContactService getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseContactService(context);
		}
		return instance;
	}

	/**
	 * A null list returns without touching the database. An exception anywhere skips
	 * setTransactionSuccessful, so endTransaction rolls back the whole batch.
	 */
	public void saveContacts(String ownerTelnum, List<DailyContactBean> contacts) {
		if (contacts == null) {
			return;
		}
		openDatabase();
		database.beginTransaction();
		try {
			for (DailyContactBean contact : contacts) {
				ContentValues cv = new ContentValues();
				cv.put("_id", ownerTelnum);
				cv.put("email", contact.getEmailAddr());
				cv.put("time", contact.getCreateTime());
				cv.put("contact_name", contact.getContactName());
				// Check whether the contact already exists in the contact table
				DailyContactBean existedContent = findContact(ownerTelnum, contact.getEmailAddr());
				// New addresses are inserted. An existing row is replaced only when its stored
				// name is empty or equals the address's local part; otherwise it is kept.
				if (existedContent == null) {
					database.insert("tb_contact", null, cv);
				} else {
					if (existedContent.getContactName() == null || "".equals(existedContent.getContactName())) {
						database.delete("tb_contact", "_id=? and email=?", new String[]{ownerTelnum, contact.getEmailAddr()});
						database.insert("tb_contact", null, cv);
					} else if (existedContent.getContactName().equals(existedContent.getEmailAddr().split("@")[0])) {
						database.delete("tb_contact", "_id=? and email=?", new String[]{ownerTelnum, contact.getEmailAddr()});
						database.insert("tb_contact", null, cv);
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		// This close sits outside the finally block, so it runs after endTransaction returns.
		closeDatabase();
	}

	/**
	 * Gets all contacts of the given owner from the contact table, newest first.
	 */
	public List<DailyContactBean> getContacts(String telNum) {
		// The list is returned empty when the cursor is null, and partly filled if an exception
		// stops the loop.
		List<DailyContactBean> contacts = new ArrayList<DailyContactBean>();
		openDatabase();
		Cursor cursor = null;
		try {
			// Sorted by time descending, so the newest contacts come first.
			cursor = database.rawQuery("select * from tb_contact where _id=? order by time desc ", new String[]{telNum});
			if (cursor == null) {
				return contacts;
			}

			int emailColumn = cursor.getColumnIndex("email");
			int timeColumn = cursor.getColumnIndex("time");
			int contactNameColumn = cursor.getColumnIndex("contact_name");
			int telnumColumn = cursor.getColumnIndex("_id");
			while (cursor.moveToNext()) {
				DailyContactBean contact = new DailyContactBean();
				contact.setContactName(cursor.getString(contactNameColumn));
				contact.setEmailAddr(cursor.getString(emailColumn));
				contact.setCreateTime(cursor.getLong(timeColumn));
				contact.setTelNum(cursor.getString(telnumColumn));
				if (contact.getContactName() == null || "".equals(contact.getContactName())) {
					contact.setSortKey(toPinyin(contact.getEmailAddr()));
				} else {
					contact.setSortKey(toPinyin(contact.getContactName()));
				}
				contacts.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return contacts;
	}

	/**
	 * Builds a sort key. Each character above 128 becomes the first letter of its first toneless
	 * pinyin reading, and other characters are kept. Example: "张三ab" gives "zsab". A leading digit
	 * gets a "~" prefix ("12a" gives "~12a"), since '~' has a higher code than any ASCII letter.
	 */
	public String toPinyin(String fristCharacter) {
		String result = "";
		int j;
		// Null or empty input yields an empty key.
		if (fristCharacter == null || "".equals(fristCharacter)) {
			return result;
		}
		char[] input = fristCharacter.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (j = 0; j < input.length; j++) {
			if (input[j] > 128) {
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(input[j], format);
					// characters without a pinyin reading are kept as they are
					if (pinyins == null || pinyins.length == 0) {
						result += input[j];
					} else {
						result += pinyins[0].charAt(0);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				result += input[j];
			}
		}
		// The digit check uses the original first character, not the converted key.
		String firstStr = "" + fristCharacter.charAt(0);
		if (isNumeric(firstStr)) {
			result = "~" + result;
		}
		return result;
	}

	/**
	 * Blank or null input gives false; otherwise it is true only when every character is 0 to 9.
	 */
	public static boolean isNumeric(String str) {
		if (str == null || "".equals(str.trim())) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Returns null when no row matches or an error occurs; if several rows match, the last one
	 * read wins.
	 */
	public DailyContactBean findContact(String ownerTelnum, String contactAddr) {
		DailyContactBean contacts = null;
		openDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from tb_contact where _id=? and email=? ", new String[]{ownerTelnum, contactAddr});
			if (cursor == null) {
				return contacts;
			}

			int emailColumn = cursor.getColumnIndex("email");
			int timeColumn = cursor.getColumnIndex("time");
			int contactNameColumn = cursor.getColumnIndex("contact_name");
			int telnumColumn = cursor.getColumnIndex("_id");
			while (cursor.moveToNext()) {
				contacts = new DailyContactBean();
				contacts.setContactName(cursor.getString(contactNameColumn));
				contacts.setEmailAddr(cursor.getString(emailColumn));
				contacts.setCreateTime(cursor.getLong(timeColumn));
				contacts.setTelNum(cursor.getString(telnumColumn));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return contacts;
	}

	/**
	 * This method is used for closing the cursor
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Delegates to DatabaseService; this does not clear the database field.
	 */
	public void closeDatabase() {
		databaseService.closeDatabase();
	}

	public void openDatabase() {
		database = databaseService.openDatabase();
	}

}
