package com.renlenix.utils;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Binds a value, or NULL when it is null, so that no value carries over from the previous row.
 */
public class StatementBinder
{
	public static void bindLong(SQLiteStatement statement, int index, Long value)
	{
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindLong(index, value);
	}

	public static void bindString(SQLiteStatement statement, int index, String value)
	{
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindString(index, value);
	}

	public static void bindDouble(SQLiteStatement statement, int index, Double value)
	{
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindDouble(index, value);
	}
}
