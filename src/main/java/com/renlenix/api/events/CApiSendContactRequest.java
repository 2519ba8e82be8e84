/*
 * Builds a contact request that names a user by SBCode and also holds that user's picture MD5,
 * first and last name, gender and rating. Serialize(CApiBufferInterface) writes only SBCode, for
 * the path from GetWebServiceUrl. The five profile strings stay in the event and travel only
 * through the Parcel constructor and Serialize(Parcel, int), which share one field order. The
 * no-argument constructor leaves every field null.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendContactRequest extends CApiEvent {

    private String m_sBCode;
    private String m_userProfilePicMD5;
    private String m_userName;
    private String m_userLastName;
    private String m_userGender;
    private String m_userRating;

    public CApiSendContactRequest() {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST, false);
    }

    /**
     * The arguments are six Strings in a row, so the compiler cannot catch two that are swapped.
     * Pass them in the order of the parameter names.
     */
    public CApiSendContactRequest(String SBCode,
                                  String UserProfilePicMD5,
                                  String UserName,
                                  String UserLastName,
                                  String UserGender,
                                  String UserRating) {

        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST, false);
        m_sBCode = SBCode;
        m_userProfilePicMD5 = UserProfilePicMD5;
        m_userName = UserName;
        m_userLastName = UserLastName;
        m_userGender = UserGender;
        m_userRating = UserRating;

    }

    public CApiSendContactRequest(Parcel buffer) {
        super(buffer);
        // Reads follow the Parcel write order: SBCode, picture MD5, name, last name, gender,
        // rating.
        m_sBCode = buffer.readString();
        m_userProfilePicMD5 = buffer.readString();
        m_userName = buffer.readString();
        m_userLastName = buffer.readString();
        m_userGender = buffer.readString();
        m_userRating = buffer.readString();
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEND_CONTACT_REQUEST";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/sendContactRequest.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
        // The body is the header plus SBCode, so values set through the profile setters do not
        // change what this method writes.
        SerializeHeader(buffer);
        buffer.Write("SBCode", m_sBCode);
        return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer, int nFlag) {
        // Header first, then the six strings in the order the Parcel constructor reads them.
        SerializeHeader(buffer, nFlag);
        buffer.writeString(m_sBCode);
        buffer.writeString(m_userProfilePicMD5);
        buffer.writeString(m_userName);
        buffer.writeString(m_userLastName);
        buffer.writeString(m_userGender);
        buffer.writeString(m_userRating);
    }

    public String GetSBCode() {
        return m_sBCode;
    }

    public void SetSBCode(String sBCode) {
        m_sBCode = sBCode;
    }

    public String GetUserProfilePicMD5() {
        return m_userProfilePicMD5;
    }

    public void SetUserProfilePicMD5(String userProfilePicMD5) {
        m_userProfilePicMD5 = userProfilePicMD5;
    }

    public String GetUserName() {
        return m_userName;
    }

    public void SetUserName(String userName) {
        m_userName = userName;
    }

    public String GetUserLastName() {
        return m_userLastName;
    }

    public void SetUserLastName(String userLastName) {
        m_userLastName = userLastName;
    }

    public String GetUserGender() {
        return m_userGender;
    }

    public void SetUserGender(String userGender) {
        m_userGender = userGender;
    }

    public String GetUserRating() {
        return m_userRating;
    }

    public void SetUserRating(String userRating) {
        m_userRating = userRating;
    }
}
