package com.renlenix.database;

/**
 * Table column lists of RenleNixProvider; defined in RenleNixContract.
 */
public class DatabaseTables extends RenleNixContract {
	public static class ConversationsTable extends ConversationColumns {
	}

	public static class GroupsTable extends GroupSpotColumns {
	}
}
