/* Stand-in for the Jitsi Meet SDK's broadcast events (not served). */
package org.jitsi.meet.sdk;

public class BroadcastEvent {
    public enum Type {
        AUDIO_MUTED_CHANGED("org.jitsi.meet.AUDIO_MUTED_CHANGED");

        private final String action;

        Type(String action) { this.action = action; }

        public String getAction() { return action; }
    }
}
