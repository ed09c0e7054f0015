/*
 * Keeps per-thread download progress in the filedownlog table, with one row per download path and
 * thread id holding that thread's downloaded length and the file size. insertProgress creates the
 * rows, saveProgress overwrites their lengths, loadProgress and getFileSize read them back, and
 * deleteProgress removes every row for a path. Reads use getDatabase from BaseDAO and writes use
 * reOpen.
 */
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
		// Stays null if getDatabase or the query throws; an empty map means the path has no rows.
		Map<Integer, Integer> progressMap = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = getDatabase();
			cursor = database.rawQuery(
					"select threadid, downlength from filedownlog where downpath=?", new String[] { dwonPath });
			progressMap = new HashMap<Integer, Integer>();
			while (cursor.moveToNext()) {
				// Column 0 is the thread id and column 1 its length, so rows (0, 512) and (1, 300)
				// give {0=512, 1=300}; a repeated thread id keeps the last row read.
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
		SQLiteDatabase database = reOpen();
		database.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				database
						.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
								new Object[] { entry.getValue(), downPath, entry.getKey() });
			}
			// Reached only when every update ran; if one throws, endTransaction runs without this
			// mark and the whole batch is rolled back.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public final void insertProgress(String downpath, Map<Integer, Integer> map, int fileSize) {
		SQLiteDatabase database = reOpen();
		try {
			database.beginTransaction();
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				database.execSQL("insert into filedownlog(downpath, threadid, downlength, filesize) values(?,?,?,?)",
						new Object[] { downpath, entry.getKey(), entry.getValue(), fileSize });
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public final int getFileSize(String downPath) {
		Cursor cursor = null;
		int size = 0;
		try {
			cursor = getDatabase().rawQuery("select filesize from filedownlog where downpath=?", new String[] { downPath });
			while (cursor.moveToNext()) {
				// The first matching row wins, since insertProgress writes the same fileSize, e.g.
				// 1024, to every thread row of a path.
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return size;
	}

	public final void deleteProgress(String dwonpath) {
		try {
			SQLiteDatabase database = reOpen();
			database.execSQL("delete from filedownlog where downpath=?", new Object[] { dwonpath });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
