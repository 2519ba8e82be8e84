/*
 * Lists int error codes returned by the web server, grouped by comment into bands for each server
 * area. The bands are generic near 1000, storage in the 2000s, user data 4000s, session 5000s, UDP
 * 6000s, notificator 7000s, profile pictures 8000s, messages 9000s and 11000s, attachments 10000s,
 * locator 12000s, group spaces 13000s and apps 16000s. These bands are headings only, and several
 * constants carry numbers outside their heading's range. Code that classifies errors should
 * therefore compare against the constants rather than test by range.
 */
package com.renlenix.common;

public class WebServerErrorTypes {

	// SB-specific error codes

	// Session level - generic

	public final static int GENERIC_ERROR = 1000; // fallback error

	public final static int WRONG_PARAMETERS_FORMAT_ERROR = 1001;

	public final static int PASSWORDS_DONT_MATCH = 1002;

	public final static int VAR_MUST_BE_SET = 1003;

	public final static int NOT_LOCAL_FILE = 1004;

	public final static int UNKNOWN_LOCATOR_TYPE = 1005;

	public final static int CANNOT_FIND_SBCODE = 1006;

	/**
	 * MAX_RETRIES_ERROR (2002) and NO_SERVERS_AVAILABLE_ERROR (2001) sit under the generic heading
	 * but fall in the 2000-2999 band described below.
	 */
	public final static int MAX_RETRIES_ERROR = 2002;

	public final static int NO_SERVERS_AVAILABLE_ERROR = 2001;

	/**
	 * 678 falls in none of the numbered bands declared in this class.
	 */
	public final static int CONNECTION_ERROR = 678;

	// 2000-2999 are for CassException, sub-classes and responses

	public final static int UNKNOWN_CASS_ERROR = 2000;

	public final static int QUERY_ERROR = 2003;

	public final static int INVALID_REQUEST = 2004;

	// [4000-4999] = User Errors

	public final static int UNKNOWN_USER_ERROR = 4000;

	public final static int BAD_USERNAME_FORMAT = 4001;

	public final static int BAD_USER_EMAIL_FORMAT = 4003;

	public final static int BAD_USER_PHONE_FORMAT = 4004;

	public final static int BAD_USER_COUNTRYCODE_FORMAT = 4005;

	public final static int BAD_USER_GENDER_FORMAT = 4006;

	public final static int BAD_USER_PASSWORD_FORMAT = 4007;

	/**
	 * The user band is not in declaration order: 4016 sits among 4001-4009, and 4002 appears
	 * further down as BAD_USER_LASTNAME_FORMAT.
	 */
	public final static int BAD_USER_PHONEKEY_FORMAT = 4016;

	public final static int BAD_USER_DOB_FORMAT = 4008;

	public final static int BAD_USER_ABOUT_FORMAT = 4009;

	public final static int USER_DATA_MISSING = 4010;

	public final static int USER_DATA_NOT_INITIALIZED = 4011;

	public final static int USER_EMAIL_EXISTS = 4012;

	public final static int USER_PHONE_EXISTS = 4013;

	public final static int DATA_CORRUPTION_IN_DB = 4014;

	public final static int RECORD_NOT_FOUND = 4015;

	public final static int PHONEKEY_LINKED_TO_OTHER_USER = 4017;

	public final static int BAD_USER_LASTNAME_FORMAT = 4002;

	public final static int BAD_USER_LASTSESSION = 4020;

	public final static int BAD_USER_PROFILEPICMD5 = 4021;

	public final static int USER_DOES_NOT_EXIST = 4022;

	public final static int CONTACT_REQUEST_TO_YOURSELF = 4018;

	public final static int BLOCK_TO_YOURSELF = 4019;

	// (5000-5999 for: Base Session, and sub-classes)

	public final static int UNKNOWN_SESSION_ERROR = 5000;

	public final static int INVALID_USER_IP = 5001;

	public final static int INVALID_NS_IP = 5002;

	public final static int SESSION_AUTH_NO = 5003;

	public final static int SESSION_NOT_FOUND = 5004;

	public final static int SESSION_DATA_MISSING = 5005;

	public final static int BAD_PHONEBOOK_FORMAT = 5006;

	public final static int BAD_LATLONG_FORMAT = 5007;

	public final static int SB_CLIENT_TOO_OLD = 5008;

	public final static int SB_BAD_INVITATION_FORMAT = 5009;

	public final static int SB_INVALID_ACTIVATION_CODE = 5010;

	/**
	 * INVALID_SESSION_REF and R1_NOT_FOUND are listed with the session errors but use numbers from
	 * the 7000 band.
	 */
	public final static int INVALID_SESSION_REF = 7001;

	public final static int R1_NOT_FOUND = 7004;

	// SBMsg error codes (6000-6999 for InfoService, sub-classes, and its ilk)

	public final static int UNKNOWN_UDP_CLIENT_ERROR = 6000;

	public final static int SOCKET_OPEN_ERROR = 6001;

	// SBSvcNotificator (7000-7999 for SvcNotificator, 7500-8000 for
	// user-specific errors...)

	public final static int UNKNOWN_SB_NOTIFICATOR_ERROR = 7000;

	/**
	 * 8XXX---- Profile pic
	 */
	public final static int UNKNOWN_PROFILE_PIC_ERROR = 8000;
	public final static int PPIC_DATA_MISSING = 8002;
	public final static int ERROR_PARSING_IMAGE_INFO = 8003;
	public final static int IMAGE_TOO_BIG = 8004;
	public final static int DATA_CORRUPTION_IN_SBPIC_DB = 8005;
	public final static int PPIC_NOT_FOUND = 8006;

	/**
	 * 12XXX---- BSLocator
	 */
	public final static int UNKNOWN_BSL_ERROR = 12000;
	public final static int BAD_LATITUDE_FORMAT = 12001;
	public final static int BAD_LONGITUDE_FORMAT = 12002;
	public final static int BAD_BSLOCATOR_FORMAT = 12003;

	/**
	 * 3XXX---- SBCode
	 */
	public static final int UNKNOWN_SBCODE_MANAGER_ERROR = 3000;
	public static final int UNABLE_TO_PRODUCE_SBCODE = 3001;
	public static final int UNKNOWN_SBCODE_TYPE = 3002;

	/**
	 * 11XXX---- SbMessage
	 */
	public final static int UNKNOWN_POSTAL_SERVICE_ERROR = 11000;

	public final static int USER_IS_NOT_YOUR_CONTACT = 11001;

	public final static int UNKNOWN_LOCATION_POSTAL_SERVICE = 11002;

	public final static int USER_BLOCKED_YOU_POSTAL_SERVICE = 11003;
	
	/**
	 * LOCKED_BY_CONTACT has the same value as USER_BLOCKED_YOU_POSTAL_SERVICE, 11003. Equality
	 * checks cannot tell the two apart, and a switch can use only one of them as a case label.
	 */
	public final static int LOCKED_BY_CONTACT = 11003;
	
	/*
	 * INVALID_ATTACHMENT_PAYLOAD:
	 *		Returned when the image data stored with the proto buffer structure received is empty.
	 *
	 * INVALID_ATTACHMENT_TYPE:
	 *		Returned when the attachment is not under one of the following groups: "image" or "document".
	 *
	 * ATTACHMENT_NOT_FOUND:
	 *		Thrown when the specified attachment is not found.
	 *
	 */
	public final static int UNKNOWN_ATTACHMENT_ERROR = 10000;
	/**
	 * The attachment codes are derived from the base: 10000+1 gives 10001 here, then 10002 for
	 * type and 10003 for not found. Changing UNKNOWN_ATTACHMENT_ERROR shifts all three, and
	 * because they are compile-time constants, separately compiled callers keep the old numbers
	 * until they are recompiled.
	 */
	public final static int INVALID_ATTACHMENT_PAYLOAD = UNKNOWN_ATTACHMENT_ERROR+1;
	public final static int INVALID_ATTACHMENT_TYPE = UNKNOWN_ATTACHMENT_ERROR+2;
	public final static int ATTACHMENT_NOT_FOUND = UNKNOWN_ATTACHMENT_ERROR+3;

	public final static int INVALID_SBMESSAGE_TYPE = 9001;

	public final static int INVALID_SBMESSAGE_LENGTH = 9002;

	public final static int INVALID_SBMESSAGE_ID = 9003;

	/**
	 * USER_NOT_YOUR_CONTACT (7002) is a different value from USER_IS_NOT_YOUR_CONTACT (11001) in
	 * the message band, so a handler meant for the non-contact case must test each value it should
	 * cover.
	 */
	public final static int USER_NOT_YOUR_CONTACT = 7002;

	public final static int USER_BLOCKED_YOU = 7003;

	/**
	 * The company-disabled code uses 5013 in the session band, while the company-permission code
	 * below uses 1012 in the generic band.
	 */
	public final static int IMBOX_COMPANY_DISABLED = 5013;

	// Lack of permissions by current user settings
	public final static int PERMISSION_DENIED_BY_COMPANY_SETTINGS = 1012;

	/**
	 * 13XXX---- Group Spaces
	 */

	public final static int UNKNOWN_ERROR = 13000;
	public final static int BAD_GS_NAME = 13001;
	public final static int BAD_GS_DESC = 13002;
	public final static int BAD_GS_GSTYPE = 13003;
	public final static int GSSBCODE_DOES_NOT_EXIST = 13004;
	public final static int USER_NOT_A_GS_MEMBER = 13005;
	/**
	 * UNKNOWN_LOCATION (13006) is a separate code from UNKNOWN_LOCATION_POSTAL_SERVICE (11002) in
	 * the message band.
	 */
	public final static int UNKNOWN_LOCATION = 13006;
	public final static int LACK_OF_PERMISSIONS = 13007;
	public final static int KICKBAN_YOURSELF = 13008;
	public final static int ALREADY_BANNED = 13009;
	public final static int YOU_WERE_BANNED = 13010;
	/**
	 * The value jumps from 13010 to 13014, and 13011-13013 are not assigned in this class.
	 */
	public final static int PERMISSION_DENIED_SENDING_MESSAGE = 13014;
	/**
	 * 16XXX---- App
	 */

	public final static int UNKNOWN_APP_ERROR = 16000;
	public final static int NO_AUTH_FOR_APP = 16001;

	/**
	 * These two codes are declared after the app band but take 1011 and 1010, which sit next to
	 * PERMISSION_DENIED_BY_COMPANY_SETTINGS (1012) in the generic range.
	 */
	public final static int ACCOUNT_NEED_ACTIVATION = 1011;
	public final static int DOMAIN_NOT_WHITELISTED = 1010;

}
