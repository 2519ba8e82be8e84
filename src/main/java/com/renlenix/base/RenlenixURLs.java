/*
 * Builds and parses server URLs from base addresses read from Properties. Thumbnail URLs are the
 * thumbnail base followed by a server location, which is derived from a file MD5 or passed
 * directly. Cloud file URLs add query parameters to the cloud base, with or without a session id.
 * getServerLocationFromUrl reverses both forms, and getStaticUrlFromUrl strips the session id from
 * a session URL.
 */
package com.renlenix.base;

import android.util.Log;

import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.spotbroslib.property.Properties;

/** 
* Class to manage the static URLs of the application.
*/
public class RenlenixURLs
{
    // Web server paths
    public static final String WEB_SERVER_ADDRESS_SSL = Properties.WEBSERVER_ADDRESS_SSL;
    public static final String SERVER_PROFILE_PICS_ADDRESS = Properties.SERVER_PROFILE_PICS_ADDRESS;

    /**
     * Runs once when the class is first loaded and logs the configured SSL address.
     */
    static
    {
    	Log.i("sb-properties", "SSL web server address: " + WEB_SERVER_ADDRESS_SSL);
    }
    
    // Base address of sbmail links.
    public static final String SERVER_ADDRESS_LINK_SBMAIL = "http://sbmail.me";

    // Base URLs of cloud files and attachment thumbnails.
    private static final String CLOUD_MM_FILES_BASE_URL = Properties.CLOUD_MM_FILES_BASE_URL; 
    private static final String ATTACHMENT_THUMBNAIL_URL = Properties.ATTACHMENT_THUMBNAIL_URL;
    
    /**
     * Private constructor because the class only offers static helpers.
     */
    private RenlenixURLs()
    {
    }

    /**
     * String.valueOf turns a null base into the text "null" instead of throwing.
     */
    public static String getAttachmentThumbnailUrlWithFileMD5(final String fileMD5) {
        return new StringBuilder(String.valueOf(ATTACHMENT_THUMBNAIL_URL)).append(
                FileSystemManager.getServerLocationFromMd5(fileMD5)).toString();
    }

    public static String getAttachmentThumbnailUrlWithServerLocation(final String serverLocation) {
        return new StringBuilder(String.valueOf(ATTACHMENT_THUMBNAIL_URL)).append(serverLocation).toString();
    }

    /**
     * For example, sessionId "S1" and MD5 "abc" give base +
     * "?redirect=1&sessionId=S1&sessionType=M&fileMD5=abc". The values are appended without
     * escaping.
     */
    public static String getCloudMMFilesUrl(final String sessionId, final String fileMD5) {
        return new StringBuilder(String.valueOf(CLOUD_MM_FILES_BASE_URL)).append(
                "?redirect=1&sessionId=").append(sessionId).append(
                        "&sessionType=M&fileMD5=").append(fileMD5).toString();
    }

    public static String getStaticCloudMMFilesUrl(final String fileMD5) {
        return new StringBuilder(String.valueOf(CLOUD_MM_FILES_BASE_URL)).append(
                "?redirect=1").append(
                        "&sessionType=M&fileMD5=").append(fileMD5).toString();
    }

    /**
     * The thumbnail prefix is checked first. For cloud URLs, everything after "fileMD5=" to the
     * end of the string is taken as the MD5, which matches the URLs built above, where it is the
     * last parameter. The result is null if neither prefix matches or no fileMD5 is present.
     */
    public static String getServerLocationFromUrl(final String url) {
        final String serverLocation;
        if (url.startsWith(ATTACHMENT_THUMBNAIL_URL)) {
            serverLocation = url.substring(ATTACHMENT_THUMBNAIL_URL.length());
        } else if (url.startsWith(CLOUD_MM_FILES_BASE_URL)) {
            String md5 = null;
            final int md5Pos = url.indexOf("fileMD5=");
            if (md5Pos != -1) {
                md5 = url.substring(md5Pos + "fileMD5=".length());
            }

            serverLocation = md5 != null ? FileSystemManager.getServerLocationFromMd5(md5) : null;
        } else {
            serverLocation = null;
        }

        return serverLocation;
    }

    /**
     * The sessionId parameter is removed only when another parameter follows it. For example,
     * base?redirect=1&sessionId=S1&sessionType=M&fileMD5=abc becomes
     * base?redirect=1&sessionType=M&fileMD5=abc, the same URL that getStaticCloudMMFilesUrl
     * builds.
     */
    public static String getStaticUrlFromUrl(final String url) {
        // Remove the session id parameter from the URL
        return url.replaceAll("&sessionId=[^&]*&", "&");
    }
}
