/* Stand-in for the Jitsi Meet SDK's broadcast intents (not served); JitsiMeetActivity leaves the
 * conference on this local broadcast. */
package org.jitsi.meet.sdk;

import android.content.Intent;

public class BroadcastIntentHelper {
    static final String ACTION_HANG_UP = "org.jitsi.meet.HANG_UP";

    public static Intent buildHangUpIntent() {
        return new Intent(ACTION_HANG_UP);
    }
}
