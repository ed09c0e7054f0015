package com.calnolor.jttxl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnolor.jttxl.LoginUtil;

import java.io.File;

/**
 * A helper class to manage database creation and version management, keeping
 * the database file in a per-user directory. You create a subclass
 * implementing {@link #onCreate}, {@link #onUpgrade} and optionally
 * {@link #onOpen}, and this class takes care of opening the database if it
 * exists, creating it if it does not, and upgrading it as necessary. To get the
 * database, call {@link #getWritableDatabase}.
 * <p/>
 * <p/>
 * This class assumes monotonically increasing version numbers for upgrades.
 */
public abstract class SDCardSQLiteOpenHelper {


	private static final String TAG = SDCardSQLiteOpenHelper.class
			.getSimpleName();
	private final Context context;
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database = null;
	/**
	 * Guards against getWritableDatabase being re-entered from onCreate, onUpgrade or onOpen.
	 */
	private boolean opening = false;

	/**
	 * Create a helper object to create, open, and/or manage a database. This
	 * method always returns very quickly. The database is not actually created
	 * or opened until {@link #getWritableDatabase} is called.
	 * 
	 * @param context
	 *            to use to open or create the database
	 * @param name
	 *            of the database file, or null for an in-memory database
	 * @param factory
	 *            to use for creating cursor objects, or null for the default
	 * @param version
	 *            number of the database (starting at 1); if the stored version
	 *            differs, {@link #onUpgrade} will be used to migrate the
	 *            database
	 */
	public SDCardSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);

		this.context = context;
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	/**
	 * Create and/or open a database that will be used for reading and writing.
	 * The first time this is called, the database will be opened and
	 * {@link #onCreate}, {@link #onUpgrade} and/or {@link #onOpen} will be
	 * called.
	 * 
	 * <p>
	 * Once opened successfully, the database is cached, so you can call this
	 * method every time you need to write to the database. Errors while opening
	 * or initializing are printed; in that case the returned database is null
	 * or already closed.
	 * </p>
	 * 
	 * <p>
	 * Database upgrade may take a long time, you should not call this method
	 * from the application main thread.
	 * </p>
	 * 
	 * @return a read/write database object
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {

		SQLiteDatabase db = null;
		// A cached read-only or closed handle is not reused; it is reopened below and the old one
		// closed.
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			return database; // The database is already opened for business
		}

		if (opening) {
			throw new IllegalStateException(
					"getWritableDatabase called recursively");
		}

		boolean success = false;

		try {
			opening = true;
			if (name == null) {
				db = SQLiteDatabase.create(null);
			} else {
				db = SQLiteDatabase.openOrCreateDatabase(
						this.getDatabaseFile(name).getPath(), factory);
			}


			// Version 0 means a new file, so onCreate runs; any other mismatch goes to onUpgrade,
			// downgrades included, e.g. stored 3 with helper 2 calls onUpgrade(db, 3, 2).
			int version = db.getVersion();
			if (version != this.version) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, this.version);
					}
					// Stamping the version inside the same transaction means a failed create or
					// upgrade leaves the old version and is retried on the next open.
					db.setVersion(this.version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			onOpen(db);
			success = true;

			opening = false;
			if (database != null) {
				try {
					database.close();
				} catch (Exception e) {
				}
			}
			database = db;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			opening = false;
			if (!success && db != null)
				db.close();
		}
		return db;
	}


	public File getDatabaseFile(String name) {
		// The directory is per user, so each login name gets its own database file under the
		// app data dir (internal storage, whether or not external storage is mounted).
		String mDatabaseFileDir = context.getApplicationInfo().dataDir + "/databases/"
				+ LoginUtil.getUserName(context) + File.separator;
		File mDatabaseFileDirFile = new File(mDatabaseFileDir);
		if (!mDatabaseFileDirFile.exists()) {
			mDatabaseFileDirFile.mkdirs();
		}
		return new File(mDatabaseFileDir + name);

	}

	/**
	 * Called when the database is opened. This is called after the database is
	 * created and upgraded. You can use this method to perform any additional
	 * initialization once the database has been initialized.
	 * 
	 * @param db
	 *            the database that was opened
	 */
	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * Called when the database is created for the first time. This is where the
	 * creation of tables and the initial population of the tables should
	 * happen.
	 * 
	 * @param db
	 *            The database.
	 */
	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * Called when the database needs to be upgraded. The implementation should
	 * use this method to drop tables, add tables, or do anything else it needs
	 * to upgrade to the new schema version.
	 * 
	 * <p>
	 * This method executes within a transaction. If an exception is thrown, all
	 * changes will automatically be rolled back.
	 * </p>
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

}
