/*
 * Defines the chat storage schema for a helper built on SDCardSQLiteOpenHelper. It has a
 * conversation-list table, charlist_info, and a per-message table, charlist_detail_info, and each
 * table has a unique index. onCreate builds both tables and then their indexes on a fresh
 * database. onUpgrade runs the same steps whatever oldVersion and newVersion are. It rebuilds only
 * the detail table: it moves the table aside, recreates it with its index, copies every row back
 * and drops the old copy.
 */
package com.calnolor.jttxl.ui.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnolor.jttxl.db.SDCardSQLiteOpenHelper;

public class DataBaseHelper extends SDCardSQLiteOpenHelper {

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql1 = "create table charlist_info(" + "listId VARCHAR," +
                "senderId VARCHAR," +
                "senderName VARCHAR,"+
                "lastSenderId VARCHAR," +
                "lastSenderName VARCHAR,"+
                "lastContent TEXT," +
                "lastTime VARCHAR," +
                "isDel VARCHAR," +
                "type VARCHAR,"+
                "loginNum VARCHAR,"+
                "reserve1 TEXT," +
                "reserve2 TEXT,"+
                "reserve3 TEXT,"+
                "isType TEXT,"+
                "isRead TEXT," +
                "bkField TEXT)";

        String sql2 = "create table charlist_detail_info(" + "id integer PRIMARY KEY AUTOINCREMENT," +
                "nameId VARCHAR," +
                "name VARCHAR,"+
                "content TEXT," +
                "showImage VARCHAR," +
                "audioInfo VARCHAR," +
                "chatTime VARCHAR,"+
                "tvInfoTime VARCHAR,"+
                "tvInfoDes VARCHAR,"+
                "isComeMsg VARCHAR," +
                "state VARCHAR," +
                "protrait integer,"+
                "listId VARCHAR," +
                "loginNum VARCHAR,"+
                "reserve1 TEXT,"+
                "reserve2 VARCHAR,"+
                "reserve3 VARCHAR,"+
                "UUID VARCHAR)";

        // Allows one list row per (listId, loginNum) pair, so inserting a second row for the same
        // conversation under the same login fails with a constraint error.
        String indexChatList = "CREATE UNIQUE INDEX unique_index ON charlist_info(listId,loginNum)";
        // Rejects a repeated message UUID under the same loginNum. SQLite treats NULLs in a unique
        // index as distinct, so rows whose UUID is null are never blocked by this index.
        String indexChat = "CREATE UNIQUE INDEX unique_index_info ON charlist_detail_info(loginNum,UUID)";


        sqLiteDatabase.execSQL(sql1);
        sqLiteDatabase.execSQL(sql2);
        
        sqLiteDatabase.execSQL(indexChatList);
        sqLiteDatabase.execSQL(indexChat);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Rebuild the detail table under the current schema, keeping its rows
        String temName = "_old_list";

        // Renaming first keeps the existing rows. In SQLite the index stays attached to the
        // renamed table under its old name, so it must be dropped before an index with the same
        // name can be created on the new table.
        String chatDeL = "ALTER TABLE charlist_detail_info RENAME TO "+temName;
        sqLiteDatabase.execSQL(chatDeL);
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS unique_index_info");
        // Uses the same column list as sql2 in onCreate; the two definitions must be kept
        // identical for the copy below to line up.
        String copySql2 = "create table charlist_detail_info(id integer PRIMARY KEY AUTOINCREMENT,nameId VARCHAR,name VARCHAR,content TEXT,showImage VARCHAR,audioInfo VARCHAR,chatTime VARCHAR,tvInfoTime VARCHAR,tvInfoDes VARCHAR,isComeMsg VARCHAR,state VARCHAR,protrait integer,listId VARCHAR,loginNum VARCHAR,reserve1 TEXT,reserve2 VARCHAR,reserve3 VARCHAR,UUID VARCHAR)";
        sqLiteDatabase.execSQL(copySql2);

        String indexChat = "CREATE UNIQUE INDEX unique_index_info ON charlist_detail_info(loginNum,UUID)";
        sqLiteDatabase.execSQL(indexChat);

        // SELECT * copies columns by position, so the renamed table must have the same number and
        // order of columns as the new one or the insert fails.
        String chatDetailS = "INSERT INTO charlist_detail_info SELECT * FROM "+temName;
        sqLiteDatabase.execSQL(chatDetailS);

        String delDetailChat = "DROP TABLE "+temName;
        sqLiteDatabase.execSQL(delDetailChat);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
