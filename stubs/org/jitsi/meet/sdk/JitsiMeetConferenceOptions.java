/* Stand-in for the Jitsi Meet SDK's conference options (not served). */
package org.jitsi.meet.sdk;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class JitsiMeetConferenceOptions {
    URL serverURL;
    String token;
    String room;
    String subject;
    JitsiMeetUserInfo userInfo;
    boolean welcomePageEnabled;
    boolean audioMuted;
    boolean videoMuted;
    final Map<String, Boolean> featureFlags = new HashMap<String, Boolean>();

    public URL getServerURL() { return serverURL; }
    public String getToken() { return token; }
    public String getRoom() { return room; }
    public String getSubject() { return subject; }
    public boolean getAudioMuted() { return audioMuted; }
    public boolean getVideoMuted() { return videoMuted; }
    public Map<String, Boolean> getFeatureFlags() { return featureFlags; }

    public static class Builder {
        private final JitsiMeetConferenceOptions o = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL url) { o.serverURL = url; return this; }
        public Builder setToken(String token) { o.token = token; return this; }
        public Builder setRoom(String room) { o.room = room; return this; }
        public Builder setSubject(String subject) { o.subject = subject; return this; }
        public Builder setUserInfo(JitsiMeetUserInfo userInfo) { o.userInfo = userInfo; return this; }
        public Builder setWelcomePageEnabled(boolean enabled) { o.welcomePageEnabled = enabled; return this; }
        public Builder setAudioMuted(boolean muted) { o.audioMuted = muted; return this; }
        public Builder setVideoMuted(boolean muted) { o.videoMuted = muted; return this; }
        public Builder setFeatureFlag(String flag, boolean value) { o.featureFlags.put(flag, value); return this; }
        public JitsiMeetConferenceOptions build() { return o; }
    }
}
