package com.calnolor.nim.db.dao;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

@SuppressWarnings("deprecation")
public class FileDownloadDAO extends BaseDAO {

	public FileDownloadDAO(String dbPath, String Key) {
		super(dbPath, Key);
	}

	/**
	 * 获取特定下载路径的每条线程已经下载的文件长度
	 */
	public final Map<Integer, Integer> loadProgress(String dwonPath) {
		Map<Integer, Integer> progressMap = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase lSQLiteDatabase = getDatabase();
			cursor = lSQLiteDatabase.rawQuery(
					"select threadid, downlength from filedownlog where downpath=?", new String[] { dwonPath });
			progressMap = new HashMap<Integer, Integer>();
			while (cursor.moveToNext()) {
				progressMap.put(cursor.getInt(0), cursor.getInt(1));
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return progressMap;
	}

	public final void saveProgress(String downPath, Map<Integer, Integer> map) {
		SQLiteDatabase lSQLiteDatabase = reOpen();
		lSQLiteDatabase.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> lEntry : map.entrySet()) {
				lSQLiteDatabase
						.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
								new Object[] { lEntry.getValue(), downPath, lEntry.getKey() });
			}
			lSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lSQLiteDatabase.endTransaction();
		}
	}

	public final void insertProgress(String downpath, Map<Integer, Integer> map, int fileSize) {
		SQLiteDatabase lSQLiteDatabase = reOpen();
		try {
			lSQLiteDatabase.beginTransaction();
			for (Map.Entry<Integer, Integer> lEntry : map.entrySet()) {
				lSQLiteDatabase.execSQL("insert into filedownlog(downpath, threadid, downlength, filesize) values(?,?,?,?)",
						new Object[] { downpath, lEntry.getKey(), lEntry.getValue(), fileSize });
			}
			lSQLiteDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			lSQLiteDatabase.endTransaction();
		}
	}

	public final int getFileSize(String downPath) {
		Cursor lCursor = null;
		int size = 0;
		try {
			lCursor = getDatabase().rawQuery("select filesize from filedownlog where downpath=?", new String[] { downPath });
			while (lCursor.moveToNext()) {
				return lCursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(lCursor);
		}
		return size;
	}

	public final void deleteProgress(String dwonpath) {
		try {
			SQLiteDatabase lSQLiteDatabase = reOpen();
			lSQLiteDatabase.execSQL("delete from filedownlog where downpath=?", new Object[] { dwonpath });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
