// Stand-in for SQLCipher for Android (its AAR ships only Android native libraries) - the database
// runs on android.database.sqlite with real SQL; passwords are accepted and ignored, so the files
// are not encrypted. Android's SQL errors come out as the net.sqlcipher exceptions.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = 0x00000000;
    public static final int OPEN_READONLY = 0x00000001;
    public static final int CREATE_IF_NECESSARY = 0x10000000;

    /** Accepted for the openers' signatures; cursors are always Android's own. */
    public interface CursorFactory {
    }

    private static final Pattern ATTACH_KEY = Pattern.compile("(?is)^\\s*(ATTACH\\s+DATABASE\\s+'(?:[^']|'')*'\\s+AS\\s+\\w+)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*$");
    private static final Pattern EXPORT = Pattern.compile("(?is)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*$");
    private static final Pattern CREATE = Pattern.compile("(?is)^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

    final android.database.sqlite.SQLiteDatabase m_db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        m_db = db;
    }

    /** SQLCipher's native libraries: nothing to load here. */
    public static void loadLibs(Context context) {
    }

    static SQLException translate(android.database.SQLException e) {
        if (e instanceof SQLException)
            return (SQLException) e;
        if (e instanceof android.database.sqlite.SQLiteConstraintException)
            return new SQLiteConstraintException(e.getMessage(), e);
        if (e instanceof android.database.sqlite.SQLiteException)
            return new SQLiteException(e.getMessage(), e);
        return new SQLException(e.getMessage(), e);
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return openDatabase(file.getPath(), password, factory, CREATE_IF_NECESSARY);
    }

    public void execSQL(String sql) {
        try {
            m_db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            m_db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /**
     * Runs SQLCipher's own statements too: ATTACH ... KEY attaches the file (the key is ignored)
     * and SELECT sqlcipher_export('name') copies the schema and the rows of main into that
     * attached database.
     */
    public void rawExecSQL(String sql) {
        Matcher attach = ATTACH_KEY.matcher(sql);
        Matcher export = EXPORT.matcher(sql);
        if (attach.matches())
            execSQL(attach.group(1));
        else if (export.matches())
            export(export.group(1));
        else
            execSQL(sql);
    }

    private void export(String target) {
        List<String[]> schema = new ArrayList<String[]>();
        Cursor c = rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL"
                + " AND name NOT LIKE 'sqlite_%' ORDER BY type <> 'table'", null);
        try {
            while (c.moveToNext())
                schema.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
        } finally {
            c.close();
        }
        beginTransaction();
        try {
            for (String[] item : schema)
                execSQL(CREATE.matcher(item[2]).replaceFirst("$1" + target + "."));
            for (String[] item : schema) {
                if ("table".equals(item[0]))
                    execSQL("INSERT INTO " + target + ".\"" + item[1] + "\" SELECT * FROM main.\"" + item[1] + "\"");
            }
            Cursor seq = rawQuery("SELECT 1 FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null);
            boolean hasSequence = seq.moveToFirst();
            seq.close();
            if (hasSequence) {
                execSQL("DELETE FROM " + target + ".sqlite_sequence");
                execSQL("INSERT INTO " + target + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
            execSQL("PRAGMA " + target + ".user_version = " + getVersion());
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return m_db.rawQuery(sql, selectionArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return m_db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Returns -1 when the row was not inserted, as Android's insert does. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return m_db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return m_db.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return m_db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        m_db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        m_db.setTransactionSuccessful();
    }

    public void endTransaction() {
        m_db.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(m_db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public int getVersion() {
        return m_db.getVersion();
    }

    public void setVersion(int version) {
        m_db.setVersion(version);
    }

    public void close() {
        m_db.close();
    }
}
