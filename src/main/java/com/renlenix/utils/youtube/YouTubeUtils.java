package com.renlenix.utils.youtube;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * YouTube links (video id, thumbnail, watch URI) and the video search. The search asks
 * SEARCH_BASE_URL + "/feeds/api/videos?q=..&start-index=..&max-results=..&v=2&alt=json" and reads
 * the JSON feed that YouTubeSearchResult parses. Both base addresses can be pointed elsewhere.
 */
public class YouTubeUtils
{
	public static String SEARCH_BASE_URL = "https://gdata.youtube.com";
	public static String THUMBNAIL_BASE_URL = "https://img.youtube.com/vi/"; // must end with "/"

	private static final Pattern VIDEO_ID = Pattern.compile(
			"^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");

	/** The video id of a YouTube video URL, or null. */
	public static String getVideoIdByUrl(String url)
	{
		if (url == null)
			return null;
		Matcher m = VIDEO_ID.matcher(url.trim());
		return m.find() ? m.group(1) : null;
	}

	public static boolean isYouTubeVideoUrl(String url)
	{
		return getVideoIdByUrl(url) != null;
	}

	public static String getVideoThumbnailUrlById(String videoId)
	{
		return videoId == null ? null : THUMBNAIL_BASE_URL + videoId + "/0.jpg";
	}

	public static String getVideoThubmnailUrlByUrl(String url)
	{
		return getVideoThumbnailUrlById(getVideoIdByUrl(url));
	}

	/** The watch URI of the video, or the text itself as a URI when it holds no video id. */
	public static Uri getYouTubeVideoUri(String url)
	{
		String id = getVideoIdByUrl(url);
		return id == null ? Uri.parse(url) : Uri.parse("https://www.youtube.com/watch?v=" + id);
	}

	/** Results startIndex (from 1) to startIndex + maxResults - 1; null when the search failed. */
	public static List<YouTubeSearchResult> search(String query, int startIndex, int maxResults)
	{
		HttpURLConnection connection = null;
		try
		{
			String url = SEARCH_BASE_URL + "/feeds/api/videos?q=" + URLEncoder.encode(query, "UTF-8")
					+ "&start-index=" + startIndex + "&max-results=" + maxResults + "&v=2&alt=json";
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return YouTubeSearchResult.getYouTubeSearchResults(out.toString("UTF-8"));
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}
