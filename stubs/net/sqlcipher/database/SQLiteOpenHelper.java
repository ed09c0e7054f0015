package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper (see SQLiteDatabase): creates, opens and upgrades the
 * database file under the app's databases folder; the password is taken but not applied.
 */
public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int newVersion;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.newVersion = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    public String getDatabaseName() {
        return name;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), password, factory,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        int version = db.getVersion();
        if (version != newVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, newVersion);
                }
                db.setVersion(newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        onOpen(db);
        database = db;
        return db;
    }

    public SQLiteDatabase getWritableDatabase(char[] password) {
        return getWritableDatabase(password == null ? null : new String(password));
    }

    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase((String) null);
    }

    /**
     * Unlike SQLCipher, which falls back to a read-only open when a writable one fails, this
     * always opens read-write.
     */
    public SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public SQLiteDatabase getReadableDatabase(char[] password) {
        return getWritableDatabase(password);
    }

    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase((String) null);
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
