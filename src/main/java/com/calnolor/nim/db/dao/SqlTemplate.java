/*
 * Static helpers that run a prepared SqlQuery: insert and update pass straight through, while the
 * two list methods walk the cursor, call the RowMapper once per row in cursor order, and then
 * close the cursor.
 */
package com.calnolor.nim.db.dao;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * sql执行语句
 */
public class SqlTemplate {

    /**
     * 执行插入
     * 
     * @param query
     * @return
     */
    public static long insert(SqlQuery query) {
        return query.insert();
    }

    /**
     * 查询结果集
     * 
     * @param query
     * @param mapper
     * @return
     */
    public static <T> List<T> queryList(SqlQuery query, RowMapper<T> mapper) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = query.query();
        // Needs a table and database set on the query, because query() returns null otherwise; a
        // query with no rows gives an empty list.
        while (cursor.moveToNext()) {
            list.add(mapper.mapRow(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 执行更新
     * 
     * @param query
     */
    public static int update(SqlQuery query) {
        return query.update();
    }

    /**
     * 执行原始sql并查询结果集
     * 
     * @param query
     * @param mapper
     * @return
     */
    public static <T> List<T> rawQueryList(SqlQuery query, RowMapper<T> mapper) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = query.executeRawQuery();
        while (cursor.moveToNext()) {
            list.add(mapper.mapRow(cursor));
        }
        cursor.close();
        return list;
    }
}
