/*
 * Exposes the "attachment" table of the database reached through DButil as a content provider.
 * Insert, query and delete pass the caller's selection straight to SQLite, and insert notifies
 * observers of the given URI; getType and update do no work.
 */
package com.calnolor.jttxl.mail.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calnolor.jttxl.mail.utils.DButil;

public class AttachmentProvider extends ContentProvider {
    private DButil dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("attachment", selection, selectionArgs);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLite returns -1 when the row is rejected, and the URI built below then ends in "/-1".
        long rowid = db.insert("attachment", null, values);
        // 发出指定到达的url引起的数据库的改变的通知
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowid);
    }

    @Override
    public boolean onCreate() {
        // The helper is built here, before the data callbacks run; delete, insert and query each
        // ask it for a database when called.
        dbHelper = new DButil(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null column list makes SQLite return every column of the table.
        return db.query("attachment", null, selection, selectionArgs,
                null, null, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
