package com.calnolor.nim.db;

import android.database.Cursor;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public abstract class DBHelper {
	/**
	 * Static, so one lock pair covers every helper instance in the process.
	 */
	private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	protected static final Lock readLock = rwLock.readLock();
	protected static final Lock writeLock = rwLock.writeLock();
	private String tag = "DBHelper";
	private String databaseName;
	private String password;
	private SQLiteDatabase.CursorFactory cursorFactory;
	private SQLiteDatabase database;

	public DBHelper(String databaseName, String password) {
		this.password = password;
		this.databaseName = databaseName;
		this.cursorFactory = null;
	}

	/**
	 * Null or already-closed cursors are ignored; close errors are only logged.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		try {
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeDatabase(SQLiteDatabase database) {
		if (database != null) {
			try {
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * IF NOT EXISTS makes each statement a no-op for a table already present.
	 */
	private static void createTables(SQLiteDatabase database) {
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER, filesize INTEGER,callhis_flag text)");
			database.execSQL("CREATE TABLE IF NOT EXISTS tb_c_urlpreview (_id integer primary key autoincrement, url text, title text,content text,imgUrl text)");
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	public final void close() {
		if (this.database != null) {
			try {
				this.database.close();
				this.database = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses the connection while it is open; otherwise tries reOpen, then a read-only open, and
	 * returns whatever this.database then holds, which is null if both opens fail.
	 */
	public final synchronized SQLiteDatabase getDatabase() {
		SQLiteDatabase result;
		if (this.database != null && this.database.isOpen()) {
			result = this.database;
		} else {
			try {
				return reOpen();
			} catch (SQLiteException sqLiteException) {
				sqLiteException.printStackTrace();
				SQLiteDatabase database = null;
				try {
					// 以只读方式打开
					database = SQLiteDatabase.openDatabase(DBConstants.getDatabasePath(), password, cursorFactory, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					this.database = database;
					result = this.database;
				} catch (Exception exception) {
					exception.printStackTrace();
					result = this.database;
				}finally {
					// The read-only handle is closed only when it was not stored; after a
					// successful assignment the two are equal, so nothing is closed.
					if (database != null && database != this.database) {
							closeDatabase(database);
					}
				}
			}
		}
		return result;
	}

	public final synchronized SQLiteDatabase reOpen() {
		// A writable connection that is already open is returned as is, after removing any
		// leftover journal file next to the database.
		if (this.database != null && this.database.isOpen()
				&& !this.database.isReadOnly()) {
			// 已以可写方式打开时删除 -journal 文件
			File journal = new File(DBConstants.getDatabasePath() + "-journal");
			if (journal.exists()) {
				try {
					journal.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this.database;
		}
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(DBConstants.getDatabasePath(), password, cursorFactory,
					SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			int version = database.getVersion();
			// Version 0 means a new file, so tables are created. Versions 1 to 6 drop and recreate
			// both tables, losing their rows. Versions above 7 are set back to 7 with no table
			// changes.
			if (7 != version) {
				database.beginTransaction();
				try {
					if (version == 0) {
						createTables(database);
					} else if (7 > version) {
						try {
							database.execSQL("DROP TABLE IF EXISTS filedownlog");
							database.execSQL("DROP TABLE IF EXISTS tb_c_urlpreview");
						} catch (SQLException e) {
							e.printStackTrace();
						}
						database.setVersion(7);
						createTables(database);
					}
					database.setVersion(7);
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// endTransaction commits only if setTransactionSuccessful ran; otherwise the
					// schema changes roll back and the error is only logged.
					database.endTransaction();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// SQLiteException is rethrown so getDatabase can try its read-only fallback; other
			// errors are swallowed, and the opened handle or null is returned.
			if (exception instanceof SQLiteException) {
				throw (SQLiteException) exception;
			}
		} finally {
			// In every case the previous connection is closed and replaced by the new one, which
			// is null when the open failed.
			if (this.database != null) {
				try {
					this.database.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
          
            this.database = database;
		}
		return database;
	}
}
