package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * Stand-in part of SQLCipher: an android.database cursor seen as a net.sqlcipher.Cursor.
 */
class SQLiteCursorWrapper extends CursorWrapper implements Cursor {

    SQLiteCursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
