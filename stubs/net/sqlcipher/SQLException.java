package net.sqlcipher;

/**
 * Stand-in for SQLCipher's SQLException: thrown by the stand-in database in place of
 * android.database.SQLException.
 */
public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
