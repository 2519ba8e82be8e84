/* Stand-in for the maker's SDK call manager (not available): a serial queue of call actions on the
 * main thread, and the calls accepted so far (ongoing until removed). */
package shared.client.call;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class CallManager {
    private static final CallManager instance = new CallManager();
    private final Object queueToken = new Object();
    private Handler handler;
    private final Set<String> accepted = new HashSet<String>();

    public static CallManager getInstance() { return instance; }

    private synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public void execute(Runnable action) {
        handler().postAtTime(action, queueToken, android.os.SystemClock.uptimeMillis());
    }

    public void clearPendingActions() {
        handler().removeCallbacksAndMessages(queueToken);
    }

    public synchronized boolean isOngoing(String callId) { return accepted.contains(callId); }

    public synchronized boolean isAccepted(String callId) { return accepted.contains(callId); }

    public synchronized void setAccepted(String callId) { accepted.add(callId); }

    public synchronized void removeCall(String callId) { accepted.remove(callId); }

    public synchronized boolean isConnected() { return !accepted.isEmpty(); }
}
