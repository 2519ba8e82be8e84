// Stand-in for SQLCipher for Android (its AAR ships only Android native libraries) - the base of
// the database errors thrown by the net.sqlcipher.database wrappers.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
