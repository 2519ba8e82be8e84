// Stand-in for SQLCipher for Android (its AAR ships only Android native libraries) - a compiled
// statement, run by android.database.sqlite.SQLiteStatement.
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement m_statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        m_statement = statement;
    }

    public void bindNull(int index) {
        m_statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        m_statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        m_statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        m_statement.bindString(index, value);
    }

    public void execute() {
        try {
            m_statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public long executeInsert() {
        try {
            return m_statement.executeInsert();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public void close() {
        m_statement.close();
    }
}
