package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor type (SQLCipher's native library can't load on a JVM):
 * the same contract as android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
