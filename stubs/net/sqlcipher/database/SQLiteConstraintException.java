// Stand-in for SQLCipher for Android (its AAR ships only Android native libraries) - a violated
// constraint (unique, not null...).
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {

    public SQLiteConstraintException(String message, Throwable cause) {
        super(message, cause);
    }
}
