/* Stand-in for the Jitsi Meet SDK's participant info (not served). */
package org.jitsi.meet.sdk;

public class ParticipantInfo {
    public String id;
    public String displayName;
    public boolean isLocal;
}
