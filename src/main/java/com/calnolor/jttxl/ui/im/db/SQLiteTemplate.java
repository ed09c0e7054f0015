/*
 * Wraps DBManager with insert, delete, update, raw query and count helpers. Each call fetches a
 * database from getDatabase into the shared database field and runs one statement. When autoClose
 * is false, each call's finally block then closes that database, and any cursor, through
 * DBManager.release. SQLExceptions, and in the query methods some runtime exceptions, are logged
 * rather than thrown; callers then get 0, or null or a partial list from query.
 */
package com.calnolor.jttxl.ui.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTemplate {

	/**
	 * When true, the finally blocks skip closing, so the database and any cursor stay open for the
	 * caller to release.
	 */
	private boolean autoClose = false;
	protected String idColumn = BaseColumns._ID;
	private DBManager dbManager;
	/**
	 * Holds the database from the most recent call so closeCursor can close it; every method
	 * overwrites it.
	 */
	private SQLiteDatabase database = null;

	private SQLiteTemplate() {
	}

	private SQLiteTemplate(DBManager dbManager, boolean autoClose) {
		this.dbManager = dbManager;
		this.autoClose = autoClose;
	}

	public static SQLiteTemplate newInstance(DBManager dbManager, boolean autoClose) {
		return new SQLiteTemplate(dbManager, autoClose);
	}

	public void execSql(String sql) {
		try {
			database = dbManager.getDatabase();
			database.execSQL(sql);
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		}finally{
		  if(!autoClose)closeCursor(null);		
		}
	}

	public long insert(String table, ContentValues contentValues) {
		try {
			database = dbManager.getDatabase();
			return database.insert(table, null, contentValues);
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		} finally {
			if(!autoClose)closeCursor(null);
		}
		return 0;
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			database = dbManager.getDatabase();
			return database.delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		} finally {
			if(!autoClose)closeCursor(null);
		}
		return 0;
	}

	public int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
		try {
			database = dbManager.getDatabase();
			return database.update(table, contentValues, whereClause, whereArgs);
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		} finally {
			if(!autoClose)closeCursor(null);
		}
		return 0;
	}

	/**
	 * Calls rowMapper once per row and drops null results. It returns an empty list when there are
	 * no rows. It returns null if getDatabase or rawQuery throws, because the list is created only
	 * after they succeed. If mapping throws part-way, the rows mapped so far are returned.
	 */
	public <T> List<T> query( RowMapper<T> rowMapper,String sql, String[] whereArgs) {
		Cursor cursor = null;
		List<T> result = null;
		try {
			database = dbManager.getDatabase();
			cursor = database.rawQuery(sql, whereArgs);
			result = new ArrayList<T>();
			while (cursor.moveToNext()) {
				T resultItem = rowMapper.mapRow(cursor, cursor.getPosition());
				if (resultItem != null) {
					result.add(resultItem);
				}
			}
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		}catch (IllegalStateException e) {
			LogFileUtil.getInstance().handleException(e);
		} catch (NullPointerException e) {
			LogFileUtil.getInstance().handleException(e);
		} finally {
			if(!autoClose)closeCursor(cursor);
		}
		return result;
	}

	public Integer queryCount(String sql, String[] whereArgs) {
		Cursor cursor = null;
		try {
			database = dbManager.getDatabase();
			// Wraps any select as a subquery. For example, "select * from t where a=?" becomes
			// "select count(*) from (select * from t where a=?)", and whereArgs still bind to the
			// inner placeholders.
			String countSql = "select count(*) from (" + sql + ")";
			cursor = database.rawQuery(countSql, whereArgs);
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		} catch (NullPointerException e) {
			LogFileUtil.getInstance().handleException(e);
		} finally {
			if(!autoClose)closeCursor(cursor);
		}
		return 0;
	}

	public Integer queryColumnCount(String sql, String column_name, String[] whereArgs) {
		Cursor cursor = null;
		try {
			database = dbManager.getDatabase();
			// count(column) counts only the rows where that column is not null, unlike count(*)
			// above.
			String countSql = "select count(" + column_name + ") from (" + sql + ")";
			cursor = database.rawQuery(countSql, whereArgs);
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		} catch (NullPointerException e) {
			LogFileUtil.getInstance().handleException(e);
		} finally {
			if(!autoClose)closeCursor(cursor);
		}
		return 0;
	}

	public Integer queryLastRowId(String table) {
		Cursor cursor = null;
		try {
			database = dbManager.getDatabase();
			// Takes the highest ROWID, so an empty table gives no row and the method returns 0.
			cursor = database.rawQuery("SELECT ROWID from " + table + " order by ROWID DESC limit 1", null);
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (SQLException e) {
			LogFileUtil.getInstance().handleException(e);
		} finally {
			if(!autoClose)closeCursor(cursor);
		}
		return 0;
	}

	/**
	 * Closes the shared database as well as the cursor, so callers that pass null still release
	 * the connection.
	 */
	public void closeCursor(Cursor cursor) {
		dbManager.release(database, cursor);
	}

	/**
	 * Called with the cursor already moved to each row; rowNum is the cursor's zero-based
	 * position.
	 */
	public interface RowMapper<T> {
		public T mapRow(Cursor cursor, int rowNum);
	}
}
