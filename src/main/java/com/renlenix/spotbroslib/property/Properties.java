/*
 * Chooses, when the class loads, the server endpoints, content provider authority, push sender ID
 * and behaviour labels the app uses, and keeps them in public static fields. The static
 * initializer first fills the private _IMBOX values from the IMBOX_TEST switch. It then checks the
 * classpath for two marker resources and copies either the _IMBOX or the _DEFAULT values into the
 * public fields. The secondary label and provider authority depend on both markers, while the
 * server fields and APP_BEHAVIOUR depend on imbox.txt alone. The two helpers compare the chosen
 * labels each time they are called.
 */
package com.renlenix.spotbroslib.property;

import java.net.URL;

public class Properties {
	public static final String LOGTAG = "sb-properties";

	/**
	 * Read only by the static initializer, so its value when the class loads picks the test or
	 * production imbox hosts; changing it afterwards has no effect.
	 */
	private static boolean IMBOX_TEST = false;
	
	public static String APP_BEHAVIOUR;
	public static String APP_BEHAVIOUR_SECONDARY;
	public static final String APP_BEHAVIOUR_IMBOX = "IMbox.me";
	public static final String APP_BEHAVIOUR_RENLENIX = "Renlenix";
	public static final String APP_BEHAVIOUR_SECONDARY_RENLENIX_IMBOX_BACKEND = "Renlenix Imbox backend";

	private static final String MAIN_PROVIDER_AUTHORITY_DEFAULT = "com.renlenix.contentproviders.mainprovider";
	private static String MAIN_PROVIDER_AUTHORITY_IMBOX;
	public static String MAIN_PROVIDER_AUTHORITY;

	private static final String FORCED_SERVER_ADDRESS_DEFAULT = "";
	private static String FORCED_SERVER_ADDRESS_IMBOX;
	public static String FORCED_SERVER_ADDRESS;

	private static final String WEBSERVER_ADDRESS_SSL_DEFAULT = "https://ssl.chatservice.example";
	private static String WEBSERVER_ADDRESS_SSL_IMBOX;
	public static String WEBSERVER_ADDRESS_SSL;

    public static final String SERVER_PROFILE_PICS_ADDRESS_DEFAULT = "http://pics.chatservice.example";
	public static String SERVER_PROFILE_PICS_ADDRESS_IMBOX;
    public static String SERVER_PROFILE_PICS_ADDRESS;

    public final static String ATTACHMENT_THUMBNAIL_URL_DEFAULT = "http://thumbs.chatservice.example/"; // must end with "/"
	public static String ATTACHMENT_THUMBNAIL_URL_IMBOX;
    public static String ATTACHMENT_THUMBNAIL_URL;

	public static final String CLOUD_MM_FILES_BASE_URL_DEFAULT = "http://proxy.chatservice.example/downloadFile.php";
	public static String CLOUD_MM_FILES_BASE_URL_IMBOX;
	public static String CLOUD_MM_FILES_BASE_URL;

    public static final String NOTIFICATION_SERVER_ADDRESS_DEFAULT = "notify.chatservice.example";
	public static String NOTIFICATION_SERVER_ADDRESS_IMBOX;
    public static String NOTIFICATION_SERVER_ADDRESS;

    public static final String GCM_SENDER_ID_DEFAULT = "YOUR_GCM_SENDER_ID";
	public static String GCM_SENDER_ID_IMBOX;
    public static String GCM_SENDER_ID;

    static {

    	// Both branches set the same provider authority, empty forced address and sender ID; they
    	// differ only in host names and in http versus https.
    	if (IMBOX_TEST) {
			MAIN_PROVIDER_AUTHORITY_IMBOX = "com.renlenix.enterprise.contentproviders.mainprovider";
			FORCED_SERVER_ADDRESS_IMBOX = "";
			WEBSERVER_ADDRESS_SSL_IMBOX = "http://test.enterprise-chat.example";
			SERVER_PROFILE_PICS_ADDRESS_IMBOX = "http://test.enterprise-chat.example";
			ATTACHMENT_THUMBNAIL_URL_IMBOX = "http://thumbs.enterprise-chat.example/";
			CLOUD_MM_FILES_BASE_URL_IMBOX = "http://test.enterprise-chat.example/downloadFile.php";
			NOTIFICATION_SERVER_ADDRESS_IMBOX = "test.enterprise-chat.example";
			GCM_SENDER_ID_IMBOX = "YOUR_IMBOX_GCM_SENDER_ID";
		}
		else {
			MAIN_PROVIDER_AUTHORITY_IMBOX = "com.renlenix.enterprise.contentproviders.mainprovider";
			FORCED_SERVER_ADDRESS_IMBOX = "";
			WEBSERVER_ADDRESS_SSL_IMBOX = "https://proxy.enterprise-chat.example";
			SERVER_PROFILE_PICS_ADDRESS_IMBOX = "https://proxy.enterprise-chat.example";
			ATTACHMENT_THUMBNAIL_URL_IMBOX = "https://thumbs.enterprise-chat.example/";
			CLOUD_MM_FILES_BASE_URL_IMBOX = "https://proxy.enterprise-chat.example/downloadFile.php";
			NOTIFICATION_SERVER_ADDRESS_IMBOX = "app.enterprise-chat.example";
			GCM_SENDER_ID_IMBOX = "YOUR_IMBOX_GCM_SENDER_ID";
		}

		// Feature define for secondary label "imbox/renlenix" -->
			String file = "/res/raw/imbox.txt";
			// A leading slash makes the path resolve from the classpath root rather than from this
			// class's package; only whether the resource exists matters, and its contents are
			// never read.
			URL url = Properties.class.getResource(file);
			boolean imboxFile = url != null;
			file = "/res/raw/renlenix_imbox_backend.txt";
			url = Properties.class.getResource(file);
			boolean renlenixImboxBackendFile = url != null;
			// The imbox authority and an empty secondary label come only from imbox.txt without
			// the backend file; imbox.txt with the backend file, the backend file alone, or
			// neither file all give the backend label and the default authority.
			if (imboxFile && !renlenixImboxBackendFile) {
				APP_BEHAVIOUR_SECONDARY = "";
				MAIN_PROVIDER_AUTHORITY = MAIN_PROVIDER_AUTHORITY_IMBOX;
			} else {
				APP_BEHAVIOUR_SECONDARY = APP_BEHAVIOUR_SECONDARY_RENLENIX_IMBOX_BACKEND;
				MAIN_PROVIDER_AUTHORITY = MAIN_PROVIDER_AUTHORITY_DEFAULT;
			}
		// <-- Features define for secondary label "imbox/renlenix

		if (imboxFile) {// imbox.txt exists
		    // Server fields follow imbox.txt alone, so a build holding both markers pairs the
		    // imbox servers with the default provider authority.
		    FORCED_SERVER_ADDRESS = FORCED_SERVER_ADDRESS_IMBOX;
		    WEBSERVER_ADDRESS_SSL = WEBSERVER_ADDRESS_SSL_IMBOX;
		    SERVER_PROFILE_PICS_ADDRESS = SERVER_PROFILE_PICS_ADDRESS_IMBOX;
			ATTACHMENT_THUMBNAIL_URL = ATTACHMENT_THUMBNAIL_URL_IMBOX;
			CLOUD_MM_FILES_BASE_URL = CLOUD_MM_FILES_BASE_URL_IMBOX;
			NOTIFICATION_SERVER_ADDRESS = NOTIFICATION_SERVER_ADDRESS_IMBOX;
		    GCM_SENDER_ID = GCM_SENDER_ID_IMBOX;
		    APP_BEHAVIOUR = APP_BEHAVIOUR_IMBOX;
		}
		else { // default Renlenix defines:
		    FORCED_SERVER_ADDRESS = FORCED_SERVER_ADDRESS_DEFAULT;
		    WEBSERVER_ADDRESS_SSL = WEBSERVER_ADDRESS_SSL_DEFAULT;
		    SERVER_PROFILE_PICS_ADDRESS = SERVER_PROFILE_PICS_ADDRESS_DEFAULT;
			ATTACHMENT_THUMBNAIL_URL = ATTACHMENT_THUMBNAIL_URL_DEFAULT;
			CLOUD_MM_FILES_BASE_URL = CLOUD_MM_FILES_BASE_URL_DEFAULT;
			NOTIFICATION_SERVER_ADDRESS = NOTIFICATION_SERVER_ADDRESS_DEFAULT;
		    GCM_SENDER_ID = GCM_SENDER_ID_DEFAULT;
		    APP_BEHAVIOUR = APP_BEHAVIOUR_RENLENIX;
		}
    }

	/**
	 * APP_BEHAVIOUR is assigned in both branches of the initializer, so it is non-null here unless
	 * other code reassigns the public field; returns true exactly when imbox.txt was found.
	 */
	public static boolean isEnterpriseBehaviour() {
	    return APP_BEHAVIOUR.equals(Properties.APP_BEHAVIOUR_IMBOX);
	}

	/**
	 * True for a plain Renlenix build with no marker files, and false only for an imbox.txt build
	 * without the backend file.
	 */
	public static boolean isRenlenixImboxBackendBehaviour() { return APP_BEHAVIOUR_SECONDARY.equals(Properties.APP_BEHAVIOUR_SECONDARY_RENLENIX_IMBOX_BACKEND); }
}
