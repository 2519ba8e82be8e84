/*
 * Holds a music search reply: a search time, a result count and three lists of SongSearchDataSt
 * grouped by artist, album and title. The buffer constructor fills the event from keyed values in
 * a CApiBufferInterface, using the key constants below. The Parcel constructor and
 * Serialize(Parcel, int) move the same state across a Parcel, so the two must read and write the
 * fields in one shared order. The accessors hand out the stored lists themselves.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;
import java.util.List;

public class CApiSearchMusic_R extends CApiEvent {

    public static final String SERVER_EVENT_TYPE = "AudioResults";

    /**
     * Keys for the buffer constructor: V1 holds the time, V2 the count, and V3 to V5 the artist,
     * album and title lists.
     */
    private static final String BUFFER_SEARCH_TIME = "V1";
    private static final String BUFFER_RESULT_COUNT = "V2";
    private static final String BUFFER_RESULTS_BY_ARTIST = "V3";
    private static final String BUFFER_RESULTS_BY_ALBUM = "V4";
    private static final String BUFFER_RESULTS_BY_TITLE = "V5";
    private static final String BUFFER_REQUEST_ID = "RequestId";

    private int m_searchTime;
    /**
     * Taken as sent under V2; nothing here checks it against the sizes of the three lists.
     */
    private int m_resultCount;
    private List<SongSearchDataSt> m_resultsByArtist;
    private List<SongSearchDataSt> m_resultsByAlbum;
    private List<SongSearchDataSt> m_resultsByTitle;


    public CApiSearchMusic_R() {
        super(CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC_R, false);
        SetDataBaseEvent(false);
    }

    public CApiSearchMusic_R(CApiBufferInterface buffer) throws RenleNixException {
        // this() sets the event type and the database flag first, so only the request id and the
        // payload are left to read here.
        this();
        SetRequestId(buffer.ReadInt(BUFFER_REQUEST_ID));
        m_searchTime = buffer.ReadInt(BUFFER_SEARCH_TIME);
        m_resultCount = buffer.ReadInt(BUFFER_RESULT_COUNT);

        // Each list is read by SongSearchDataSt.deserialize under its own key, in the order
        // artist, album, title.
        m_resultsByArtist = SongSearchDataSt.deserialize(buffer, BUFFER_RESULTS_BY_ARTIST);
        m_resultsByAlbum = SongSearchDataSt.deserialize(buffer, BUFFER_RESULTS_BY_ALBUM);
        m_resultsByTitle = SongSearchDataSt.deserialize(buffer, BUFFER_RESULTS_BY_TITLE);

    }

    public CApiSearchMusic_R(Parcel buffer) {
        // super(buffer) runs before any field is read, matching Serialize, which writes the header
        // before the fields.
        super(buffer);
        SetDataBaseEvent(false);
        m_searchTime = buffer.readInt();
        m_resultCount = buffer.readInt();

        // readTypedList fills a list it is given, so each list is created empty just before it is
        // read.
        m_resultsByArtist = new ArrayList<SongSearchDataSt>();
        buffer.readTypedList(m_resultsByArtist, SongSearchDataSt.CREATOR);
        m_resultsByAlbum = new ArrayList<SongSearchDataSt>();
        buffer.readTypedList(m_resultsByAlbum, SongSearchDataSt.CREATOR);
        m_resultsByTitle = new ArrayList<SongSearchDataSt>();
        buffer.readTypedList(m_resultsByTitle, SongSearchDataSt.CREATOR);
    }


    @Override
    public void Serialize(Parcel buffer, int nFlag) {
        // This order is the contract with the Parcel constructor: header, searchTime, resultCount,
        // then the artist, album and title lists. Moving any write means moving the matching read.
        SerializeHeader(buffer, nFlag);
        buffer.writeInt(m_searchTime);
        buffer.writeInt(m_resultCount);
        buffer.writeTypedList(m_resultsByArtist);
        buffer.writeTypedList(m_resultsByAlbum);
        buffer.writeTypedList(m_resultsByTitle);
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEARCH_MUSIC_R";
    }


    public int getSearchTime() {
        return m_searchTime;
    }

    public void setSearchTime(int searchTime) {
        m_searchTime = searchTime;
    }

    public int getResultCount() {
        return m_resultCount;
    }

    public void setResultCount(int resultCount) {
        m_resultCount = resultCount;
    }

    /**
     * Returns the stored list, not a copy, so changes the caller makes show up in this event and
     * in any later Serialize.
     */
    public List<SongSearchDataSt> getResultsByArtist() {
        return m_resultsByArtist;
    }

    public void setResultsByArtist(List<SongSearchDataSt> resultsByArtist) {
        m_resultsByArtist = resultsByArtist;
    }

    public List<SongSearchDataSt> getResultsByAlbum() {
        return m_resultsByAlbum;
    }

    public void setResultsByAlbum(List<SongSearchDataSt> resultsByAlbum) {
        m_resultsByAlbum = resultsByAlbum;
    }

    public List<SongSearchDataSt> getResultsByTitle() {
        return m_resultsByTitle;
    }

    public void setResultsByTitle(List<SongSearchDataSt> resultsByTitle) {
        m_resultsByTitle = resultsByTitle;
    }
}
