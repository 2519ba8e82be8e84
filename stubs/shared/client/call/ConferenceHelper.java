/* Stand-in for the maker's SDK conference helper (not available). */
package shared.client.call;

import org.jitsi.meet.sdk.JitsiMeetUserInfo;

import java.net.MalformedURLException;
import java.net.URL;

import shared.client.protocol.messages.meet.call.model.ConferenceInfo;

public class ConferenceHelper {
    private static final ConferenceHelper instance = new ConferenceHelper();
    private static String displayName;

    public static ConferenceHelper getInstance() { return instance; }

    public static URL getServerUrl(ConferenceInfo info) {
        try {
            return new URL(info.getServerUrl());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static String getSubject(String code) {
        return code;
    }

    public static JitsiMeetUserInfo getUserInfo() {
        JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
        userInfo.setDisplayName(displayName);
        return userInfo;
    }

    public static void setDisplayName(String name) { displayName = name; }

    public void reset() {}
}
