/* Stand-in for the Jitsi Meet SDK's activity (not served; no conference engine is rebuilt).
 * join() records the options and reports the conference joined with only the local participant;
 * a hang-up broadcast (BroadcastIntentHelper) leaves it. Tests fire the participant callbacks. */
package org.jitsi.meet.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public class JitsiMeetActivity extends android.support.v4.app.FragmentActivity {
    private FrameLayout rootView;
    private View jitsiView;
    private JitsiMeetConferenceOptions options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver hangUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            leave();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        jitsiView = new FrameLayout(this);
        rootView.addView(jitsiView);
        setContentView(rootView);
        LocalBroadcastManager.getInstance(this).registerReceiver(hangUpReceiver,
                new IntentFilter(BroadcastIntentHelper.ACTION_HANG_UP));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hangUpReceiver);
        super.onDestroy();
    }

    public ViewGroup getRootView() { return rootView; }

    public View getJitsiView() { return jitsiView; }

    public JitsiMeetConferenceOptions getConferenceOptions() { return options; }

    public void join(JitsiMeetConferenceOptions options) {
        this.options = options;
        ParticipantsService.getInstance().reset();
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("url", String.valueOf(options.serverURL) + "/" + options.room);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onConferenceJoined(data);
            }
        });
    }

    private void leave() {
        if (options == null) return;
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("url", String.valueOf(options.serverURL) + "/" + options.room);
        options = null;
        onConferenceTerminated(data);
    }

    protected void onConferenceJoined(HashMap<String, Object> extraData) {}

    protected void onConferenceTerminated(HashMap<String, Object> extraData) {}

    protected void onParticipantJoined(HashMap<String, Object> extraData) {}

    protected void onParticipantLeft(HashMap<String, Object> extraData) {}
}
