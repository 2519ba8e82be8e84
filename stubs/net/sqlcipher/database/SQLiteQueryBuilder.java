// Stand-in for SQLCipher for Android (its AAR ships only Android native libraries) - builds
// queries with android.database.sqlite.SQLiteQueryBuilder.
package net.sqlcipher.database;

import android.database.Cursor;

import java.util.Map;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder m_builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        m_builder.setTables(inTables);
    }

    public void setProjectionMap(Map<String, String> columnMap) {
        m_builder.setProjectionMap(columnMap);
    }

    public void appendWhere(CharSequence inWhere) {
        m_builder.appendWhere(inWhere);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        try {
            return m_builder.query(db.m_db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }
}
