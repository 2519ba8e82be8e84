package com.renlenix.database;

/**
 * The provider's authority (Properties.MAIN_PROVIDER_AUTHORITY) and URIs under the names
 * RenleNixProvider uses; all are those of RenleNixContract.
 */
public class UriContracts extends RenleNixContract {
	public static class EmojiUsageContract extends EmojiUsage {
	}

	public static class PendingCommentsContract extends PendingComments {
	}
}
