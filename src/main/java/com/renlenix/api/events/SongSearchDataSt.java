/*
 * Holds one song search result read from a JSON-backed API buffer, and carries it between Android
 * components as a Parcelable. The static deserialize walks a named array, selects each element and
 * hands the buffer to the constructor, which reads thirteen fields by key from the buffer's
 * current selection. That selection is state shared across the calls, so StartArray, the
 * per-element selection and EndArray must bracket the reads. The Parcel constructor reads values
 * back in exactly the order writeToParcel writes them. Helpers derive a display title and an
 * album-art file name from the stored strings.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;
import java.util.List;

public class SongSearchDataSt implements Parcelable
{
	/**
	 * Each key string is used twice: as the JSON key the constructor reads, and as the label that
	 * toString prints.
	 */
	private static final String SIZE = "size";
	private static final String FORMAT = "format";
	private static final String BITRATE = "bitrate";
	private static final String ARTIST = "artist";
	private static final String ALBUM = "album";
	private static final String YEAR = "year";
	private static final String GENRE = "genre";
	private static final String TITLE = "title";
	private static final String PLAYTIME = "playtime";
	private static final String MIMETYPE = "mime_type";
	private static final String MD5 = "md5";
	private static final String ALBUM_ART_URL = "album_art_url";
	private static final String USER_SBCODE = "userSBCode";
	
	private double m_size;
	private String m_strFormat;
	private double m_bitrate;
	private String m_strArtist;
	private String m_strAlbum;
	private String m_strYear;
	private String m_strGenre;
	private String m_strTitle;
	private String m_strPlayTime;
	private String m_strMimeType;
	private String m_strMd5;
	private String m_strAlbumArtUrl;
	private String m_strUserSbcode;

	/**
	 * Reads from whatever the buffer has currently selected, with no nested object chosen first;
	 * deserialize relies on this after selecting an array element.
	 */
	public SongSearchDataSt(CApiBufferInterface buffer) throws RenleNixException
	{
		this(buffer, null);
	}
	
	
	/**
	 * Fields are read in this fixed order. When strArrayName is given, reading happens inside that
	 * nested JSON object, and the selection is closed again at the end. Any missing field except
	 * album art throws RenleNixException.
	 */
	public SongSearchDataSt(CApiBufferInterface buffer, String strArrayName) throws RenleNixException
	{
		if (strArrayName != null)
		{
			buffer.SelectJsonFromVar(strArrayName);
		}
		m_size = buffer.ReadDouble(SIZE);
		m_strFormat = buffer.ReadString(FORMAT);
		m_bitrate = buffer.ReadDouble(BITRATE);
		m_strArtist = buffer.ReadString(ARTIST);
		m_strAlbum = buffer.ReadString(ALBUM);
		m_strYear = buffer.ReadString(YEAR);
		m_strGenre = buffer.ReadString(GENRE);
		m_strTitle = buffer.ReadString(TITLE);
		m_strPlayTime = buffer.ReadString(PLAYTIME);
		m_strMimeType = buffer.ReadString(MIMETYPE);
		m_strMd5 = buffer.ReadString(MD5);
		try
		{
			m_strAlbumArtUrl = buffer.ReadString(ALBUM_ART_URL);
		}
		catch (RenleNixException e)
		{
			//do nothing; album art is optional
		}
		// If the album art key is missing, m_strAlbumArtUrl stays null and reading carries on
		// here.
		m_strUserSbcode = buffer.ReadString(USER_SBCODE);
		// The selection is closed only when this constructor opened it, so the caller's buffer
		// position is left balanced.
		if (strArrayName != null)
		{
			buffer.EndJsonFromVar();
		}
	}
	
	/**
	 * An array of length zero yields an empty list. An exception from any element propagates
	 * straight out, before EndArray runs.
	 */
	public static List<SongSearchDataSt> deserialize(CApiBufferInterface buffer, String varName) throws RenleNixException
	{
		buffer.StartArray(varName);
		int arraySize=buffer.GetArrayLength();
		List<SongSearchDataSt> songSearchDataList = new ArrayList<SongSearchDataSt>(arraySize);
		for (int i=0;i<arraySize;i++)
		{
			// The element must be selected before construction, because the one-argument
			// constructor reads from the current selection.
			buffer.SelectJsonFromArray();
			SongSearchDataSt songSearchData = new SongSearchDataSt(buffer);
			songSearchDataList.add(songSearchData);
		}
		buffer.EndArray();
		return songSearchDataList;
	}

	@Override
	public int describeContents()
	{
		// Returning 0 declares that the parcel content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This order must match the Parcel constructor field for field. writeString accepts null,
		// so an absent album art URL comes back as null.
		dest.writeDouble(m_size);
		dest.writeString(m_strFormat);
		dest.writeDouble(m_bitrate);
		dest.writeString(m_strArtist);
		dest.writeString(m_strAlbum);
		dest.writeString(m_strYear);
		dest.writeString(m_strGenre);
		dest.writeString(m_strTitle);
		dest.writeString(m_strPlayTime);
		dest.writeString(m_strMimeType);
		dest.writeString(m_strMd5);
		dest.writeString(m_strAlbumArtUrl);
		dest.writeString(m_strUserSbcode);
	}

	public static final Parcelable.Creator<SongSearchDataSt> CREATOR = new Parcelable.Creator<SongSearchDataSt>()
	{
		@Override
		public SongSearchDataSt[] newArray(int size)
		{
			return new SongSearchDataSt[size];
		}

		@Override
		public SongSearchDataSt createFromParcel(Parcel in)
		{
			return new SongSearchDataSt(in);
		}
	};

	/**
	 * Values are positional in the parcel. Reordering either list would silently shift data into
	 * the wrong fields.
	 */
	public SongSearchDataSt(Parcel in)
	{
		m_size = in.readDouble();
		m_strFormat = in.readString();
		m_bitrate = in.readDouble();
		m_strArtist = in.readString();
		m_strAlbum = in.readString();
		m_strYear = in.readString();
		m_strGenre = in.readString();
		m_strTitle = in.readString();
		m_strPlayTime = in.readString();
		m_strMimeType = in.readString();
		m_strMd5 = in.readString();
		m_strAlbumArtUrl = in.readString();
		m_strUserSbcode = in.readString();
	}

	@Override
	public String toString()
	{
		// Produces output such as "size : 3.0, format : mp3, ..." ending with a newline; null
		// fields print as "null".
		String str = "";
		str += SIZE+" : "+m_size+", ";
		str += FORMAT+" : "+m_strFormat+", ";
		str += BITRATE+" : "+m_bitrate+", ";
		str += ARTIST+" : "+m_strArtist+", ";
		str += ALBUM+" : "+m_strAlbum+", ";
		str += YEAR+" : "+m_strYear+", ";
		str += GENRE+" : "+m_strGenre+", ";
		str += TITLE+" : "+m_strTitle+", ";
		str += PLAYTIME+" : "+m_strPlayTime+", ";
		str += MIMETYPE+" : "+m_strMimeType+", ";
		str += MD5+" : "+m_strMd5+", ";
		str += ALBUM_ART_URL+" : "+m_strAlbumArtUrl+", ";
		str += USER_SBCODE+" : "+m_strUserSbcode+"\n";
		return str;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as missing, so this is true when at least one of
	 * artist or title has text.
	 */
	public boolean isSong()
	{
		return hasArtist() || hasTitle();
	}
	
	public String getCompoundTitle()
	{
		// trim is called directly on artist and title, so both must be non-null. The separator is
		// added only when both are non-empty: artist "A " with title "B" gives "A - B", while an
		// empty artist gives just "B".
		StringBuilder strCompoundTitle = new StringBuilder(m_strArtist.trim());
		if (hasArtist() && hasTitle())
		{
			strCompoundTitle.append(" - ");
		}
		strCompoundTitle.append(m_strTitle.trim());
		return strCompoundTitle.toString();
	}
	
	public boolean hasArtist()
	{
		return !TextUtils.isEmpty(m_strArtist);
	}
	
	public boolean hasTitle()
	{
		return !TextUtils.isEmpty(m_strTitle);
	}
	
	public double getSize()
	{
		return m_size;
	}

	public String getFormat()
	{
		return m_strFormat;
	}

	public double getBitrate()
	{
		return m_bitrate;
	}

	public String getArtist()
	{
		return m_strArtist;
	}

	public String getAlbum()
	{
		return m_strAlbum;
	}

	public String getYear()
	{
		return m_strYear;
	}

	public String getGenre()
	{
		return m_strGenre;
	}

	public String getTitle()
	{
		return m_strTitle;
	}

	public String getPlayTime()
	{
		return m_strPlayTime;
	}

	public String getMimeType()
	{
		return m_strMimeType;
	}

	public String getMd5()
	{
		return m_strMd5;
	}
	
	/**
	 * False both when the key was missing, leaving null, and when it was present but empty.
	 */
	public boolean hasAlbumArt()
	{
		return !TextUtils.isEmpty(m_strAlbumArtUrl);
	}
	
	public String getAlbumArtUrl()
	{
		return m_strAlbumArtUrl;
	}
	
	public String getAlbumArtUrlMd5()
	{
		// Returns null when no URL was read. Otherwise the result is whatever
		// FileSystemManager.getFileSystemFileName derives from the URL string.
		String strAlbumArtUrlMd5 = null;
		if (m_strAlbumArtUrl != null)
		{
			strAlbumArtUrlMd5 = FileSystemManager.getFileSystemFileName(m_strAlbumArtUrl);
		}
		return strAlbumArtUrlMd5;
	}
	
	public String getUserSbcode()
	{
		return m_strUserSbcode;
	}
}
