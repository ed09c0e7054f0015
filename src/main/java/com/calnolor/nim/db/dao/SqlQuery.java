/*
 * Builds one SQLite statement through chained setters and runs it on the database given to the
 * constructor. where may be called many times and collects its arguments in selectionArgList,
 * which fillSelectionArgs copies into the array passed to query or update on each run. query and
 * update need a table set first, insert uses the ContentValues from setValues, and executeRawQuery
 * runs only the SQL stored by rawQuery, ignoring the other fields.
 */
package com.calnolor.nim.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * sql执行语句
 */
@SuppressWarnings("deprecation")
public class SqlQuery {

    private String table;
    private String[] columns;
    /**
     * Holds every argument passed to where, in call order, so they line up with the ? placeholders
     * of the joined selection.
     */
    private ArrayList<String> selectionArgList = new ArrayList<String>();
    private SQLiteDatabase database = null;
    private String selection = null;
    private String[] selectionArgs = null;
    private String groupBy = null;
    private String having = null;
    private String orderBy = null;
    private String limit = null;
    private ContentValues values = null;
    private String nullColumnHack = null;
    private String rawSql = null;
    private String[] rawSqlArgs = null;

    public SqlQuery(SQLiteDatabase database) {
        this.database = database;
    }

    private void fillSelectionArgs() {
        // Rebuilt on each run so arguments added by a later where call are included.
        selectionArgs = new String[selectionArgList.size()];
        selectionArgList.toArray(selectionArgs);
    }

    private boolean canQuery() {
        return table != null && database != null;
    }

    public final SqlQuery setValues(ContentValues values) {
        this.values = values;
        return this;
    }

    public final SqlQuery fromTable(String table) {
        // Passing null columns also clears any column list set earlier, so the query returns all
        // columns; setTable and useTable keep the old list.
        return from(table, null);
    }

    public final SqlQuery from(String table, String[] columns) {
        this.table = table;
        this.columns = columns;
        return this;
    }

    /**
     * 表名或数据库为空时返回null
     */
    public final Cursor query() {
        Cursor cursor = null;
        if (canQuery()) {
            fillSelectionArgs();
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        return cursor;
    }

    public final long insert() {
        return database.insert(table, nullColumnHack, values);
    }

    public final SqlQuery setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * 多次调用时条件以 AND 连接
     */
    public final SqlQuery where(String selection, String[] selectionArgs) {
        if (this.selection == null) {
            this.selection = selection;
        } else {
            // Calls where("a=?", {"1"}) then where("b=?", {"2"}) give "a=? AND b=?" with arguments
            // ["1", "2"]; conditions are not bracketed, so one holding OR must bracket itself.
            this.selection = this.selection + " AND " + selection;
        }
        // selectionArgs must not be null; pass an empty array for a condition without
        // placeholders.
        selectionArgList.addAll(Arrays.asList(selectionArgs));
        return this;
    }

    /**
     * 表名或数据库为空时返回-1
     */
    public final int update() {
        if (canQuery()) {
            fillSelectionArgs();
            return database.update(table, values, selection, selectionArgs);
        }
        return -1;
    }

    public final SqlQuery setLimit(String limit) {
        this.limit = limit;
        return this;
    }

    public final SqlQuery rawQuery(String sql, String[] args) {
        this.rawSql = sql;
        this.rawSqlArgs = args;
        return this;
    }

    public final SqlQuery setTable(String table) {
        this.table = table;
        return this;
    }

    /**
     * 未设置原始sql时返回null
     */
    public final Cursor executeRawQuery() {
        // TextUtils.isEmpty treats both null and "" as unset.
        return !TextUtils.isEmpty(rawSql) ? database.rawQuery(rawSql, rawSqlArgs) : null;
    }

    public final SqlQuery useTable(String table) {
        this.table = table;
        return this;
    }

    @Override
    public String toString() {
        return "Query [table=" + table + ", columns=" + Arrays.toString(columns) + ", selection=" + selection + ", selectionArgs="
                + Arrays.toString(selectionArgs) + ", groupBy=" + groupBy + ", having=" + having + ", orderBy=" + orderBy + "]";
    }

}
