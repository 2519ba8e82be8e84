/* Stand-in for the maker's SDK (not available): the conference room a call joins. */
package shared.client.protocol.messages.meet.call.model;

public class ConferenceInfo {
    private final String serverUrl;
    private final String room;
    private final String token;

    public ConferenceInfo(String serverUrl, String room, String token) {
        this.serverUrl = serverUrl;
        this.room = room;
        this.token = token;
    }

    public String getServerUrl() { return serverUrl; }

    public String getRoom() { return room; }

    public String getToken() { return token; }
}
