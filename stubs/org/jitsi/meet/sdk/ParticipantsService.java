/* Stand-in for the Jitsi Meet SDK's participants service (not served): the conference holds only
 * the local participant, as no remote side is rebuilt. */
package org.jitsi.meet.sdk;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsService {
    private static final ParticipantsService instance = new ParticipantsService();
    private final List<ParticipantInfo> participants = new ArrayList<ParticipantInfo>();

    public interface ParticipantsInfoCallback {
        void onReceived(List<ParticipantInfo> participants);
    }

    public static ParticipantsService getInstance() { return instance; }

    synchronized void reset() {
        participants.clear();
        ParticipantInfo local = new ParticipantInfo();
        local.id = "local";
        local.isLocal = true;
        participants.add(local);
    }

    public void retrieveParticipantsInfo(ParticipantsInfoCallback callback) {
        List<ParticipantInfo> copy;
        synchronized (this) {
            copy = new ArrayList<ParticipantInfo>(participants);
        }
        callback.onReceived(copy);
    }
}
