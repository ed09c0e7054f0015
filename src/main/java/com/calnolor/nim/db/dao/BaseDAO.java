/*
 * Gives data-access classes an encrypted SQLite helper and a shared SqlTemplate. The helper comes
 * from the DBHelper superclass, which is built from the database path and password. Subclasses
 * build a SqlQuery and hand it to the final execute methods, which delegate to the template.
 * recordExists instead runs its own COUNT query on the database returned by reOpen.
 */
package com.calnolor.nim.db.dao;

import android.text.TextUtils;

import com.calnolor.nim.db.DBHelper;

import net.sqlcipher.Cursor;

/**
 * DAO基类
 */
public class BaseDAO  extends DBHelper{

    protected SqlTemplate sqlTemplate;
    
    public BaseDAO(String dbAbsolutePath, String dbPassword) 
    {
        super(dbAbsolutePath, dbPassword);
        // Created once per DAO, so every executeInsert and executeUpdate on this instance runs
        // through this one template.
        sqlTemplate = new SqlTemplate();
    }
    
    /**
     * 执行SqlQuery进行插入
     * @param sqlQuery SqlQuery
     * @return long
     */
    public final long executeInsert(SqlQuery sqlQuery) 
    {
        return sqlTemplate.insert(sqlQuery);
    }
    
    /**
     * 查询指定值记录是否存在
     * @param tableName 表名称
     * @param column 键名
     * @param value 值
     * @return boolean
     */
    public final boolean recordExists(String tableName, String column,
            String value) {
        Cursor cursor = null;
        boolean isRecordExists = false;
        try {
            // A blank table or column name, or a null value, returns false without touching the
            // database.
            if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(column)
                    || null == value) {
                return isRecordExists;
            }
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(1) FROM ").append(tableName)
                    .append(" WHERE ").append(column).append(" =?");
            cursor = reOpen().rawQuery(sql.toString(), new String[]{value});
            // COUNT yields a single row, so the answer is in its first column: a count of 3 gives
            // true and 0 gives false. Any exception also leaves false, and the cursor is closed in
            // every case.
            if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
                isRecordExists = (cursor.getInt(0) > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return isRecordExists;
    }
    
    /**
     * 执行SqlQuery进行更新
     * @param sqlQuery SqlQuery
     * @return int
     */
    public final int executeUpdate(SqlQuery sqlQuery) {
        return sqlTemplate.update(sqlQuery);
    }
    
}
