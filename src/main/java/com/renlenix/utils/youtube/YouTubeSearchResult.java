/*
 * Holds one video entry parsed from a JSON search feed and carries it between Android components
 * as a Parcelable. The static parser walks feed.entry and builds a result only from an entry that
 * has a title and a first link. Author, duration, view count and description are filled in when
 * present. writeToParcel and the Parcel constructor move the six fields in one fixed order.
 */
package com.renlenix.utils.youtube;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeSearchResult implements Parcelable
{
	
	private String 	m_title;
	private long	m_numViews;
	private String	m_user;
	private String	m_videoUri;
	private long	m_duration;
	private String	m_description;
	
	private YouTubeSearchResult(String title,
								String user,
								String thumbnailUri,
								long numViews,
								long duration,
								String description
			)
	{
		m_title 		= title;
		m_numViews 		= numViews;
		m_user 			= user;
		m_videoUri 		= thumbnailUri;
		m_duration 		= duration;
		m_description 	= description;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: description, duration, views,
	 * title, user, video URI. Changing one side alone shifts every later field.
	 */
	private YouTubeSearchResult(Parcel in)
	{
		m_description 	= in.readString();
		m_duration	 	= in.readLong();
		m_numViews		= in.readLong();
		m_title 		= in.readString();
		m_user 			= in.readString();
		m_videoUri 		= in.readString();
	}

	public String getTitle() 
	{
		return m_title;
	}

	public long getNumViews() 
	{
		return m_numViews;
	}

	public String getUser() 
	{
		return m_user;
	}

	public String getVideoUri() 
	{
		return m_videoUri;
	}
	
	public long getDuration() 
	{
		return m_duration;
	}
	
	public String getDescription() 
	{
		return m_description;
	}

	/**
	 * Never returns null. Unparsable JSON or a missing feed.entry gives an empty list. An entry
	 * whose title or first-link lookup fails is skipped, and the loop goes on to the next one.
	 */
	public static List<YouTubeSearchResult> getYouTubeSearchResults(String jsonString) throws JSONException
	{
		List<YouTubeSearchResult> resultsList = new ArrayList<YouTubeSearchResult>();
		
		try
		{
			JSONObject 		response = new JSONObject(jsonString);
			JSONArray 		items = response.getJSONObject("feed").getJSONArray("entry");
			
			for(int i=0; i<items.length();++i)
			{
				// Fallbacks kept when an optional field is absent: user and description stay null,
				// duration stays -1 and views stay 0.
				String 			title 		 = null;
				String 			user  		 = null;
				String 			videoID		 = null;
				long   			numViews	 = 0; 
				long 			duration	 = -1;
				String 			description	 = null;

				try
				{
					JSONObject 		item = items.getJSONObject(i);

					title 	= item.getJSONObject("title").getString("$t");
					videoID = item.getJSONArray("link").getJSONObject(0).getString("href");
					
					try
					{
						user	= item.getJSONArray("author").getJSONObject(0).getJSONObject("name").getString("$t");
					}
					catch(Exception e)
					{
					}
					try
					{
						duration = item.getJSONObject("media$group").getJSONObject("yt$duration").getLong("seconds");
					}
					catch(Exception e)
					{
					}
					try
					{
						// viewCount arrives as a string, so "1234" parses to 1234. A missing or
						// non-numeric value sets it back to 0.
						numViews = Long.parseLong(item.getJSONObject("yt$statistics").getString("viewCount"));
					}
					catch(Exception e)
					{
						numViews = 0;
					}
					try
					{
						description = item.getJSONObject("media$group").getJSONObject("media$description").getString("$t");
					}
					catch(Exception e)
					{
					}
					
					if(videoID!=null && title!=null)
					{
						YouTubeSearchResult searchResult = new YouTubeSearchResult(	title, 
																					user, 
																					videoID, 
																					numViews, 
																					duration, 
																					description);
						resultsList.add(searchResult);
					}
				}
				catch (Exception e)
				{
					
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return resultsList;
	}
	
	@Override
	public int describeContents()
	{
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString	(m_description);
		dest.writeLong		(m_duration);
		dest.writeLong		(m_numViews);
		dest.writeString	(m_title);
		dest.writeString	(m_user);
		dest.writeString	(m_videoUri);
	}
	
    /**
     * The Parcelable contract needs this; createFromParcel hands off to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<YouTubeSearchResult> CREATOR = new Parcelable.Creator<YouTubeSearchResult>() 
    {
        @Override
        public YouTubeSearchResult[] newArray(int size) 
        {
            return new YouTubeSearchResult[size];
        }
 
        @Override
        public YouTubeSearchResult createFromParcel(Parcel in) 
        {
            return new YouTubeSearchResult(in);
        }
    };
}
