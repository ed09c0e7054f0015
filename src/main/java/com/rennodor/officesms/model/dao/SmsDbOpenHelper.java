/*
 * Opens the per-user SQLite database that stores message records; the database name and the single
 * table name are both the prefix followed by Common.userId. onCreate builds the table with six
 * text columns, and onUpgrade drops and rebuilds it, so any version bump discards all stored
 * messages.
 */
package com.rennodor.officesms.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennodor.officesms.model.Common;

/**
 * 功能：短信业务数据库处理
 */
public class SmsDbOpenHelper extends SQLiteOpenHelper{

    private static final int DBVERSON = 1;

    public static class DbKey{
        public static final String TAB_NAME_SMS ="tab_db_sms_";//表名前缀

        public static final String UUID ="uuid";
        public static final String CONTENT ="content";

        public static final String RECEIVERS ="receivers";
        public static final String TIMER ="timer";

        public static final String LASTEST_EDIT_TIME ="lastestEditTime";
        public static final String DRAFTFLAG ="draftFlag";

    }


    public SmsDbOpenHelper( Context context ) {
        super(context, DbKey.TAB_NAME_SMS + Common.userId, null, DBVERSON);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column is varchar and there is no key, so values such as the edit time are stored
        // as text and rows with the same uuid can coexist.
        sqLiteDatabase.execSQL("CREATE TABLE " + DbKey.TAB_NAME_SMS + Common.userId + " ("
                + DbKey.UUID + " varchar(32), "
                + DbKey.CONTENT + " varchar(255),"
                + DbKey.RECEIVERS + " varchar(32), "
                + DbKey.TIMER + " varchar(32), "
                + DbKey.LASTEST_EDIT_TIME + " varchar(32), "
                + DbKey.DRAFTFLAG + " varchar(32))"
        );
    }

    /**
     * 升级时删除旧表并重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + DbKey.TAB_NAME_SMS + Common.userId);
        onCreate(db);
    }


}
