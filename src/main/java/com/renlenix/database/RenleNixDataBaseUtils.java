package com.renlenix.database;

import com.renlenix.common.WebServerTypesDefinition;

/**
 * Table definitions used by the database API and its callers; the URIs are those of
 * RenleNixContract.
 */
public class RenleNixDataBaseUtils extends RenleNixContract {

	public static class ContactsTableDefinitions extends ContactUris {
	}

	public static class GroupSpotTableDefinitions extends GroupSpotUris {
	}

	public static class NewsfeedItemsTableDefinition extends NewsfeedUris {
	}

	public static class SBMailPendingCommentsTableDefinition extends PendingComments {
	}

	/** Whether the user settings wait to be downloaded from or uploaded to the server. */
	public static class UserSettingsState {
		public boolean bPendingDownload;
		public boolean bPendingUpload;
	}

	public static class UserRegistrationTable {
		/** Company ACL mode, stored as the server's string in tbRenleNixProfileACLMode. */
		public enum ACLModes {
			ACLModeUnset(""), ACLModeOpen(WebServerTypesDefinition.ACL_MODE_OPEN),
			ACLModeClosed(WebServerTypesDefinition.ACL_MODE_CLOSED), ACLModeACL(WebServerTypesDefinition.ACL_MODE_ACL);

			public final String value;

			ACLModes(String value) {
				this.value = value;
			}
		}

		/** Agenda mode, stored as the server's string in tbRenleNixProfileAgendaMode. */
		public enum AgendaModes {
			agendaModeAll(WebServerTypesDefinition.AGENDA_MODE_ALL), agendaModeOwn(WebServerTypesDefinition.AGENDA_MODE_OWN);

			public final String value;

			AgendaModes(String value) {
				this.value = value;
			}
		}
	}
}
