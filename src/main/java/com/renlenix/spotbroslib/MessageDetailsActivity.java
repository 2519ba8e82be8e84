/*
 * Shows a message's details as a list under its snapshot image. A retained
 * ResponseObserverFragment decodes the snapshot and asks the message service for details, passing
 * itself as the observer. It then receives the reply or the headers event, sorts and stores the
 * headers, and pushes them into the activity's adapter on the UI thread. The activity shows a
 * progress bar while loading, hides its menu until data arrives, and reloads when the connection
 * comes back online. setLoading and the adapter must exist before any reply arrives, so
 * onCreateContent builds the views before it starts the load.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.renlenix.api.core.ApiCallback;
import com.renlenix.base.BaseActivity;
import com.renlenix.base.BaseFragment;
import com.renlenix.base.ThemeUtils;
import com.renlenix.utils.DialogUtils;
import com.renlenix.utils.TaskProgressData;

import client.core.adapters.MessageDetailsAdapter;
import client.core.protocol.messages.base.ProtocolMessage;
import client.core.protocol.messages.base.StatusPayload;
import client.core.protocol.messages.chat.events.MessageHeadersEvent;
import client.core.protocol.messages.chat.model.MessageHeader;
import client.core.protocol.messages.details.conversion.MessageHeaderConverter;
import client.core.protocol.messages.details.replies.message.MessageDetailsError;
import client.core.protocol.messages.details.replies.message.MessageDetailsReply;
import client.core.session.Session;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/***
 * Shows the details of a message in a list view, together with its snapshot.
 */
public class MessageDetailsActivity extends BaseActivity {

    /**
     * Intent extras read by loadMessageDetails and onCreateContent; EXTRA_IS_OWN defaults to false
     * when absent.
     */
    public static final String EXTRA_MESSAGE_ID = "com.renlenix.spotbroslib.messageId";
    public static final String EXTRA_IS_OWN = "com.renlenix.spotbroslib.isOwn";
    public static final String EXTRA_SNAPSHOT_FILE = "com.renlenix.spotbroslib.messageSnapshotFile";


    /***
     * Retained fragment that receives the message details responses and keeps
     * them in memory across configuration changes
     */
    public static class ResponseObserverFragment extends BaseFragment implements ApiCallback {
        /**
         * Fragment manager tag under which findOrCreate stores and finds the retained instance.
         */
        private static final String TAG = "EventResponseObserver";
        /**
         * These fields outlive activity recreation because the fragment is retained, so a reload
         * reuses them instead of decoding or requesting again.
         */
        private Bitmap snapshot;
        private List<MessageHeader> messages, pendingMessages;
        /**
         * Points to the activity currently attached; onAttach sets it, onDestroy clears it, and
         * updateItems skips UI work while it is null.
         */
        private MessageDetailsActivity messageActivity;

        /**
         * Looking the fragment up by tag first means that after a configuration change the
         * retained instance, with its cached data, is reused rather than replaced by an empty one.
         */
        private static ResponseObserverFragment findOrCreate(FragmentManager fm) {
            ResponseObserverFragment result = (ResponseObserverFragment) fm.findFragmentByTag(TAG);
            if (result == null) {
                result = new ResponseObserverFragment();
                fm.beginTransaction().add(result, TAG).commit();
            }
            return result;
        }

        @Override
        public void onResponse(ProtocolMessage message) {
            // Only the message number in the case below is handled; every other number is ignored.
            switch (message.getMessageNumber()) {
            case 285212890:
                MessageHeadersEvent mh = (MessageHeadersEvent) message;
                updateItems(mh.getMessageHeaders(), mh.getPendingMessageHeaders());
            }
        }

        /**
         * After both lists are dropped, the next loadSnapshotAndSubscribe sends a fresh request
         * instead of replaying cached headers.
         */
        void clearData() {
            messages = null;
            pendingMessages = null;
        }

        /**
         * Decodes the snapshot file only once. If either header list is cached, it replays the
         * cached lists through updateItems without sending a request. Otherwise it asks the
         * message service for details, with this fragment as the "observer" extra, so the reply
         * comes back through onDetailsResponse. No request is sent when appGraph is null.
         */
        void loadSnapshotAndSubscribe(String snapshotFilename, String messageId) {
            if (snapshot == null)
                snapshot = BitmapFactory.decodeFile(snapshotFilename);
            // Check to see if we already loaded messages
            if (messages != null || pendingMessages != null)
                updateItems(messages, pendingMessages);
            else {
                if (appGraph != null) {
                    HashMap<String, Object> extras = new HashMap<String, Object>() {{
                        put("observer", ResponseObserverFragment.this);
                    }};
                    appGraph.getClient().getMessageService().requestMessageDetails(messageId, extras);
                }
            }
        }

        @Override
        public void onProgress(TaskProgressData progressData) {}


        @Override
        public void onStatusEvent(Session.ConnectionState state, int error, StatusPayload statusPayload) {
            // Acts only on the one error code checked here, and then only when the state is
            // Offline; in that case it asks the client to refresh messages with false.
            if (error == 285212889) {
                switch (state) {
                    case Offline:
                        appGraph.getClient().refreshMessages(false);
                        break;
                }
            }
        }

        @Override
        public void onDetailsResponse(ProtocolMessage response) {
            MessageDetailsActivity activity = (MessageDetailsActivity) getActivity();
            // Converts a success reply's message and pending-message payloads to headers and hands
            // them to updateItems. An error reply is shown as a dialog built from its code, title
            // and text.
            switch (response.getMessageNumber()) {
            case 536870972:
                MessageDetailsReply reply = (MessageDetailsReply) response;
                updateItems(MessageHeaderConverter.toMessageHeaders(reply.getPayload().getMessages()),
                        MessageHeaderConverter.toMessageHeaders(reply.getPayload().getPendingMessages()));
                break;
            case 536870973:
                MessageDetailsError errorMessage = (MessageDetailsError) response;
                DialogUtils.showError(
                        activity,
                        DialogUtils.formatError(
                                activity,
                                errorMessage.getPayload().getErrorCode(),
                                errorMessage.getPayload().getErrorTitle(),
                                errorMessage.getPayload().getErrorText()));
                break;
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Each activity instance that attaches after recreation replaces the reference, so
            // later updates reach the visible activity.
            this.messageActivity = (MessageDetailsActivity) activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance is what keeps snapshot and the header lists alive across
            // configuration changes.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            this.messageActivity = null;
        }

        /**
         * Mutates and keeps the lists it is given. When both are non-null, any pending header
         * whose id also appears in messageHeaders is removed. For example, message ids {1,2} and
         * pending ids {2,3} leave pending {3}. The inner loop runs backwards so that remove(j)
         * does not shift an unvisited element into the current index.
         */
        private void updateItems(final List<MessageHeader> messageHeaders, final List<MessageHeader> pendingMessageHeaders) {
            if (messageHeaders != null && pendingMessageHeaders != null) {
                // If the same message is in both messages and pendingMessages,
                // we'll have a conflict, remove it from the pendingMessages
                for (int i = 0; i < messageHeaders.size(); i++) {
                    for (int j = pendingMessageHeaders.size() - 1; j >= 0; j--) {
                        if (pendingMessageHeaders.get(j).getId().equals(messageHeaders.get(i).getId()))
                            pendingMessageHeaders.remove(j);
                    }
                }
            }
            Comparator<MessageHeader> sortAsStored = new Comparator<MessageHeader>() {
                @Override
                public int compare(MessageHeader k1, MessageHeader k2) {
                    // The arguments are reversed, so headers sort in descending order of sort key,
                    // ignoring case. Keys "b", "A", "c" end up as "c", "b", "A".
                    return k2.getSortKey().compareToIgnoreCase(k1.getSortKey());
                }
            };
            if (messageHeaders != null)
                Collections.sort(messageHeaders, sortAsStored);
            if (pendingMessageHeaders != null)
                Collections.sort(pendingMessageHeaders, sortAsStored);
            // Cached even when no activity is attached, so a later loadSnapshotAndSubscribe can
            // replay them.
            this.messages = messageHeaders;
            this.pendingMessages = pendingMessageHeaders;
            // Copied to a final local so the Runnable keeps the activity captured here even if the
            // field changes before it runs.
            final MessageDetailsActivity activity = messageActivity;
            if (activity != null) {
                // Views may only be changed on the UI thread; runOnUiThread runs the block
                // directly when already on it, and posts it otherwise.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.adapter.setItems(snapshot, messageHeaders, pendingMessageHeaders);
                        activity.adapter.notifyDataSetChanged();
                        // This is the only place loading ends, so the list and menu appear only
                        // after headers reach the adapter.
                        activity.setLoading(false);
                    }
                });
            }
        }
    } // ResponseObserverFragment


    private MessageDetailsAdapter adapter;
    private ResponseObserverFragment observer;
    private boolean loading;
    private ProgressBar progressBar;
    private ListView detailsList;

    /**
     * Shows the progress state first, then loads; with cached headers the list reappears
     * immediately.
     */
    private void loadMessageDetails() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                observer.loadSnapshotAndSubscribe(getIntent().getStringExtra(EXTRA_SNAPSHOT_FILE), getIntent().getStringExtra(EXTRA_MESSAGE_ID));
            }
        });
    }

    /**
     * Swaps the list and the progress bar, then invalidates the menu so onPrepareOptionsMenu hides
     * it while loading.
     */
    void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            detailsList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            detailsList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onConnectionState(Session.ConnectionState state, int reason, List<String> hosts) {
        super.onConnectionState(state, reason, hosts);
        switch (state) {
            // Reconnecting triggers a reload, which replays cached headers if there are any
            // instead of requesting again.
            case Online:
                // Reload the message details once online
                loadMessageDetails();
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.Menu.activity_message_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
    
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false while loading keeps the menu from being shown until the details are in.
        return !loading;
    }


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The adapter, list and progress bar must exist before loadMessageDetails runs, because
        // setLoading and updateItems use them.
        setContentView(AppResources.Layout.activity_message_details);
        
        adapter = new MessageDetailsAdapter(this, getIntent().getBooleanExtra(EXTRA_IS_OWN, false));
        detailsList = (ListView) findViewById(AppResources.Id.detailsList);
        detailsList.setAdapter(adapter);
        
        progressBar = (ProgressBar) findViewById(AppResources.Id.progressBar);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        observer = ResponseObserverFragment.findOrCreate(getSupportFragmentManager());
        loadMessageDetails();

        // Change the status bar color
        Window window = getWindow();
        // The system bar background flag must be set, and the translucent flag cleared, for
        // setStatusBarColor to take effect.
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeUtils.getStatusBarColor(this));
    }
}
