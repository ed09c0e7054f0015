/*
 * Hands out writable SQLite databases for one named database file through a single shared
 * DBManager. getInstance creates the instance on first use and overwrites its database name on
 * every call, so the most recent name is the one used by later getDatabase calls. Each getDatabase
 * call builds a new DataBaseHelper at schema version 10 on the application context, increments
 * openCount and returns that helper's writable database. release closes a still-open database and
 * any given cursor.
 */
package com.calnolor.jttxl.ui.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnolor.jttxl.VWeChatApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {
    private AtomicInteger openCount = new AtomicInteger();
    private static DBManager instance = null;
    private String dbName;
    private int version = 10;

    private DBManager() {}

    public static DBManager getInstance(Context context, String name) {
        if (instance == null) {
            instance = new DBManager();
        }
        instance.dbName = name;
        return instance;
    }

    public void release(SQLiteDatabase database, Cursor cursor) {
        if (database != null && database.isOpen()) {
            database.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        openCount.incrementAndGet();
        return newHelper().getWritableDatabase();
    }

    public DataBaseHelper newHelper() {
        return new DataBaseHelper(VWeChatApplication.getInstance(), dbName, null, version);
    }
}
