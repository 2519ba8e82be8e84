// Stand-in for SQLCipher for Android (its AAR ships only Android native libraries) - query helpers.
package net.sqlcipher;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /** The first column of the first row as a long. */
    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst())
                throw new SQLiteException("no rows: " + query);
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /** The text as an SQL string literal (single quotes doubled). */
    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
