/*
 * Shows the options screen for one chat (a user, a spot or an app), identified by the sbcode and
 * chat type passed in the launching intent. onCreateInternal reads those extras, fills the profile
 * bar, decides which option rows are visible, and finds or creates a retained AsyncTaskFragment;
 * onStart then matches each separator to its row. Clicks are dispatched by view id to one handler
 * per option, and each logs a Flurry event. Handlers that change data either write locally right
 * away or send an API request with the fragment as observer. The fragment then sets this
 * activity's result code and finishes it, so the caller learns the outcome only through setResult
 * codes and extras.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.app.api.CRenleNixApi;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.views.InvertedCheckBox;
import com.renlenix.views.ProfileSummaryBar;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ChatOptionsActivity extends RenlenixFragmentActivity implements View.OnClickListener, InvertedCheckBox.IOnClickListener {
    /**
     * Values accepted under INPUT_CHAT_TYPE; anything else leaves most options hidden and the
     * profile bar type unset.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_SPOT = 1;
    public static final int TYPE_APP = 2;

    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
     */
    public static final int INTENT_RESULT_SUGGEST_APP = 0;
    public static final int INTENT_RESULT_INVITE_CONTACTS = 1;

    /**
     * Result codes this screen hands back. RESULT_PING comes from the ping option. The two
     * in-progress codes come from onBackPressed while a request is pending, the two completion
     * codes from AsyncTaskFragment, and RESULT_INVITATION_SENT carries OUTPUT_SBCODE_LIST.
     */
    public static final int RESULT_PING = 1;
    public static final int RESULT_APP_REMOVING = 2;
    public static final int RESULT_APP_REMOVED = 3;
    public static final int RESULT_SPOT_LEAVING = 4;
    public static final int RESULT_SPOT_LEFT = 5;
    public static final int RESULT_INVITATION_SENT = 6;

    public static final String INPUT_SBCODE = "sbcode";
    public static final String INPUT_CHAT_TYPE = "chatType";
    public static final String INPUT_INVITE_OPTION_ENABLED = "inviteOptionEnabled";
    public static final String INPUT_LEAVE_OPTION_TEXT = "leaveOptionText";
    public static final String INPUT_PUBLIC_SPOT = "publicSpot";
    public static final String INPUT_USER_IS_SPOT_OWNER = "userIsSpotOwner";
    public static final String OUTPUT_SBCODE_LIST = "sbcodes";

    /**
     * Set once from the intent in onCreateInternal; it keys every database, settings and API call
     * below.
     */
    private String m_strSbCode;
    /**
     * Read from the profile bar after update(), so it holds whatever name the bar resolved for the
     * sbcode; used as dialog titles and as the suggested app's name.
     */
    private String m_strProfileName;

    private int m_chatType;
    /**
     * Defaults to true when the extra is missing, but only counts through isPublicSpot, which also
     * requires a spot chat.
     */
    private boolean m_bPublicSpot;
    private boolean m_bUserIsSpotOwner;

    private ProfileSummaryBar m_profileSummaryBar;
    private View m_clearHistoryOption;
    private View m_suggestAppOption;
    private View m_inviteContactsOption;
    private View m_pingOption;
    private InvertedCheckBox m_muteOption;
    private InvertedCheckBox m_markAsFavoriteOption;
    private View m_createSpotOption;
    private View m_removeAppOption;
    private View m_leaveSpotOption;
    private View m_spotCloudOption;
    private View m_clearHistoryOption_separator;
    private View m_suggestAppOption_separator;
    private View m_inviteContactsOption_separator;
    private View m_pingOption_separator;
    private View m_muteOption_separator;
    private View m_markAsFavoriteOption_separator;
    private View m_createSpotOption_separator;
    private View m_removeAppOption_separator;
    private View m_leaveSpotOption_separator;
    private View m_spotCloudOption_separator;

    /**
     * Retained across configuration changes, so its in-flight flags and API observer role survive
     * activity recreation.
     */
    private AsyncTaskFragment m_asyncTaskFragment;

    @Override
    protected void onCreateInternal( Bundle savedInstanceState ) {
        setContentView( R.layout.chat_options_activity );
        FontUtils.setRobotoFont(findViewById(R.id.content));
        
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled( true );
        ab.setDisplayHomeAsUpEnabled( true );
        
        final Intent intent = getIntent();
        m_strSbCode = intent.getStringExtra(INPUT_SBCODE);
        // A missing chat type falls back to TYPE_USER.
        m_chatType = intent.getIntExtra( INPUT_CHAT_TYPE,  TYPE_USER );
        m_bPublicSpot = intent.getBooleanExtra(INPUT_PUBLIC_SPOT, true);
        m_bUserIsSpotOwner = intent.getBooleanExtra(INPUT_USER_IS_SPOT_OWNER, false);

        m_profileSummaryBar = (ProfileSummaryBar) findViewById( R.id.profile_summary_bar );
        m_profileSummaryBar.setSbCode( m_strSbCode );

        // Maps this class's type constants to the bar's own codes, offset by one: TYPE_SPOT (1)
        // becomes setType(2). An unknown type skips setType entirely.
        switch ( m_chatType ) {
            case TYPE_USER:
                m_profileSummaryBar.setType( 1 );
                break;
            case TYPE_SPOT:
                m_profileSummaryBar.setType( 2 );
                break;
            case TYPE_APP:
                m_profileSummaryBar.setType( 3 );
                break;
        }
        m_profileSummaryBar.update();
        m_strProfileName = m_profileSummaryBar.getName();

        m_clearHistoryOption = findViewById( R.id.menu_clear_history );
        m_suggestAppOption = findViewById( R.id.menu_suggest_app );
        m_inviteContactsOption = findViewById( R.id.menu_invite_contacts );
        m_pingOption = findViewById( R.id.menu_send_ping );

        m_clearHistoryOption_separator = findViewById( R.id.menu_clear_history_separator );
        m_suggestAppOption_separator = findViewById( R.id.menu_suggest_app_separator );
        m_inviteContactsOption_separator = findViewById( R.id.menu_invite_contacts_separator );
        m_pingOption_separator = findViewById( R.id.menu_send_ping_separator );
        m_muteOption_separator = findViewById( R.id.menu_mute_chat_separator );
        m_markAsFavoriteOption_separator = findViewById( R.id.menu_mark_as_favorite_separator );
        m_createSpotOption_separator = findViewById( R.id.menu_create_spot_separator );
        m_removeAppOption_separator = findViewById( R.id.menu_remove_app_separator );
        m_leaveSpotOption_separator = findViewById( R.id.menu_leave_spot_separator );
        m_spotCloudOption_separator = findViewById( R.id.menu_spot_cloud_separator );

        m_muteOption = (InvertedCheckBox) findViewById( R.id.menu_mute_chat );
        // Auto toggle is off so the box changes state only when onMuteOptionClick calls toggle(),
        // which lets muting wait for confirmation.
        m_muteOption.setAutoToggle( false );
        // Mute status is stored per sbcode plus public-spot flag, the same pair later passed to
        // SetSBCodeMutedStatus, so both must be computed the same way.
        boolean muted = m_activityBase.getSettings().isSBCodeMuted( m_strSbCode, isPublicSpot() );
        m_muteOption.setChecked( muted );
        m_muteOption.setOnClickListener( (InvertedCheckBox.IOnClickListener) this );

        m_markAsFavoriteOption = (InvertedCheckBox) findViewById( R.id.menu_mark_as_favorite );
        m_markAsFavoriteOption.setAutoToggle( false );
        boolean favorite = m_activityBase.getDataBase().IsSpotFavorite( m_strSbCode );
        m_markAsFavoriteOption.setChecked( favorite );
        m_markAsFavoriteOption.setOnClickListener( (InvertedCheckBox.IOnClickListener) this );

        m_createSpotOption = findViewById( R.id.menu_create_spot );
        m_removeAppOption = findViewById( R.id.menu_remove_app );
        m_leaveSpotOption = findViewById( R.id.menu_leave_spot );
        m_spotCloudOption = findViewById( R.id.menu_spot_cloud );

        // Setup async task fragment
        m_handler = new Handler();
        FragmentManager fm = getSupportFragmentManager();
        // Looking up the tag first reuses the retained instance after recreation; adding a new one
        // each time would drop pending flags and leave the earlier observer attached to the
        // request.
        m_asyncTaskFragment = (AsyncTaskFragment) fm.findFragmentByTag( "asyncTask" );
        if ( m_asyncTaskFragment == null ) {
            m_asyncTaskFragment = new AsyncTaskFragment();
            fm.beginTransaction().add( m_asyncTaskFragment, "asyncTask" ).commit();
        }

        // Must run after every option view is found, and before onStart, which derives separator
        // visibility from these rows.
        onPrepareOptions();
        setSupportProgressBarIndeterminateVisibility( false );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, after onPrepareOptions has fixed row visibility; any later change to
        // a row's visibility needs this called again.
        updateOptionsSeparatorsVisibility();
    }
    private void updateOptionsSeparatorsVisibility() {
        // Separators use INVISIBLE, not GONE, so a hidden row's separator still takes its space
        // while the row itself (hidden with GONE) collapses.
        m_clearHistoryOption_separator.setVisibility( m_clearHistoryOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_suggestAppOption_separator.setVisibility( m_suggestAppOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_inviteContactsOption_separator.setVisibility( m_inviteContactsOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_pingOption_separator.setVisibility( m_pingOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_muteOption_separator.setVisibility( m_muteOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_markAsFavoriteOption_separator.setVisibility( m_markAsFavoriteOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_createSpotOption_separator.setVisibility( m_createSpotOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_removeAppOption_separator.setVisibility( m_removeAppOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_leaveSpotOption_separator.setVisibility( m_leaveSpotOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
        m_spotCloudOption_separator.setVisibility( m_spotCloudOption.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        final Intent resultData = new Intent();
        switch( requestCode ) {
            // The literal 1 equals Activity.RESULT_FIRST_USER. This screen then closes without
            // calling setResult, so the caller sees the default RESULT_CANCELED.
            case INTENT_RESULT_SUGGEST_APP:
                switch( resultCode ) {
                    case 1:
                        finish();
                        break;
                }
                break;
            case INTENT_RESULT_INVITE_CONTACTS:
                switch( resultCode ) {
                    case RESULT_OK:
                        // Forwards the picker's "sbcodeList" extra unchanged under
                        // OUTPUT_SBCODE_LIST, so the caller receives the selected codes together
                        // with RESULT_INVITATION_SENT.
                        final ArrayList<String> selectedSBCodeList = data.getStringArrayListExtra( "sbcodeList" );
                        resultData.putStringArrayListExtra( OUTPUT_SBCODE_LIST, selectedSBCodeList );
                        setResult( RESULT_INVITATION_SENT, resultData );
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void ProcessNotification( NotificationsDefinitions.NotificationType notificationType, int reason, List<String> listIdentifiers ) {
        // The notifications are processed in the async task fragment
    }

    @Override
    public void onBackPressed() {
        // While an unfollow or leave request is pending, the caller is told it is still running.
        // Once this activity is gone, the fragment's callbacks find no activity and skip their
        // final setResult.
        if ( m_asyncTaskFragment.bRemovingApp ) {
            setResult( RESULT_APP_REMOVING );
        } else if ( m_asyncTaskFragment.bLeavingSpot ) {
            setResult( RESULT_SPOT_LEAVING );
        }
        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item ) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The action bar home button just finishes, without the in-progress result codes that
            // onBackPressed sets.
            case android.R.id.home:
                finish();
                break;
            default:
                handled =  super.onMenuItemSelected( featureId, item );
                break;
        }

        return handled;
    }

    @Override
    public void onClick( View v ) {
        // Collects one key per option for the analytics event. A profile bar click leaves it empty
        // but still logs.
        final TreeMap<String, String> flurryParams = new TreeMap<String, String>();
        boolean validOption = true;

        final int id = v.getId();
        if ( id == R.id.profile_summary_bar ) {
            onProfileSummaryBarClick();
        } else if ( id == R.id.menu_clear_history ) {
            flurryParams.put("InteractionChatButton", "ChatOptionClearHistory");
            onClearHistoryOptionClick();
        } else if ( id == R.id.menu_suggest_app ) {
            flurryParams.put("InteractionChatButton", "Suggest App");
            onSuggestAppOptionClick();
        } else if ( id == R.id.menu_invite_contacts ) {
            flurryParams.put("InteractionChatButton", "ChatOptionInvite");
            onInviteContactsOptionClick();
        } else if ( id == R.id.menu_send_ping ) {
            flurryParams.put("InteractionChatButton", "ChatOptionPing");
            onSendPingOptionClick();
        } else if ( id == R.id.menu_create_spot ) {
            flurryParams.put("InteractionChatButton", "ChatOptionCreateSpot");
            onCreateSpotOptionClick();
        } else if ( id == R.id.menu_remove_app ) {
            flurryParams.put("InteractionChatButton", "ChatOptionRemoveApp");
            onRemoveAppOptionClick();
        } else if ( id == R.id.menu_leave_spot ) {
            flurryParams.put("InteractionChatButton", "ChatOptionLeaveSpot");
            onLeaveSpotOptionClick();
        } else if ( id == R.id.menu_spot_cloud ) {
            flurryParams.put("InteractionChatButton", "ChatOptionCloud");
            onSpotCloudClick();
        } else {
            // Unknown ids are not logged, so only the listed options produce Flurry events.
            validOption = false;
        }
        
        if (validOption) {
            Flurry.logEvent(flurryEventType(), flurryParams);
        }
    }

    @Override
    public void onClick( InvertedCheckBox view, boolean isChecked ) {
        // isChecked is not used; with auto toggle off, each handler reads and flips the box
        // itself.
        final int id = view.getId();
        if ( id == R.id.menu_mute_chat ) {
            onMuteOptionClick();
        } else if ( id == R.id.menu_mark_as_favorite ) {
            onMarkAsFavoriteClick();
        }
    }

    private void onPrepareOptions() {
        final boolean isUser = ( m_chatType == TYPE_USER );
        final boolean isApp = ( m_chatType == TYPE_APP );
        final boolean isSpot = ( m_chatType == TYPE_SPOT );
        // False only for a chat type outside the three constants, which then hides clear history
        // and mute.
        final boolean isAny = ( isUser || isApp || isSpot );
        
        // Clear history
        setOptionVisibilityByCondition( m_clearHistoryOption, isAny );
        
        // Suggest an app to a contact
        setOptionVisibilityByCondition( m_suggestAppOption, isApp );
        
        // Invite contacts: public spots, or spots where the user is the owner or enterprise behaviour is on
        setOptionVisibilityByCondition( m_inviteContactsOption, isPublicSpot() || (isSpot && ( m_bUserIsSpotOwner || Properties.isEnterpriseBehaviour() )) );
        // A false extra hides the invite row whatever the rule above decided, so callers can turn
        // it off but cannot force it on.
        boolean inviteOptionEnabled = getIntent().getBooleanExtra(INPUT_INVITE_OPTION_ENABLED, true);
        if (!inviteOptionEnabled) {
            setOptionVisibilityByCondition( m_inviteContactsOption, false );
        }
        
        // Ping user
        setOptionVisibilityByCondition( m_pingOption, isUser );
        
        // Mute chat
        setOptionVisibilityByCondition( m_muteOption, isAny );
        
        // Mark / unmark spot as favorite
        setOptionVisibilityByCondition( m_markAsFavoriteOption, false );
        
        // Create spot
        setOptionVisibilityByCondition( m_createSpotOption, isUser );
        
        // Remove app
        setOptionVisibilityByCondition( m_removeAppOption, isApp );
        
        // Leave spot
        setOptionVisibilityByCondition( m_leaveSpotOption, isSpot );
        // The custom label is set only if the extra exists; the cast assumes the leave spot row is
        // a TextView in the layout.
        if (getIntent().hasExtra(INPUT_LEAVE_OPTION_TEXT)) { ((TextView)m_leaveSpotOption).setText(getIntent().getCharSequenceExtra(INPUT_LEAVE_OPTION_TEXT)); }
        
        // Spot cloud
        boolean isNewIMBoxBackend = ( Properties.isEnterpriseBehaviour() && (getActivityBase().getApi().getStorageAccessData() != null) );
        setOptionVisibilityByCondition( m_spotCloudOption, isSpot || isNewIMBoxBackend );
    }

    private void setOptionVisibilityByCondition( View v, boolean b ) {
        // GONE removes the row from layout, unlike the INVISIBLE used for separators.
        v.setVisibility( (b ? View.VISIBLE : View.GONE) );
    }

    private void onProfileSummaryBarClick() {
        Intent intent = null;

        // Each profile screen receives the sbcode under the same "sbcode" key that this activity
        // reads as INPUT_SBCODE; an unknown chat type opens nothing.
        switch (m_chatType) {
            case TYPE_USER:
                intent = new Intent( this, UserProfileActivity.class );
                intent.putExtra( "sbcode", m_strSbCode );
                break;
            case TYPE_SPOT:
                intent = new Intent( this, SpotProfileActivity.class );
                intent.putExtra( "sbcode", m_strSbCode );
                break;
            case TYPE_APP:
                intent = new Intent( this, ApplicationProfileActivity.class );
                intent.putExtra( "sbcode", m_strSbCode );
                break;
        }

        if ( intent != null )
            startActivity( intent );
    }

    private boolean isPublicSpot() {
        // Example: a user chat launched without INPUT_PUBLIC_SPOT has m_bPublicSpot true by
        // default, yet this returns false because the type is not TYPE_SPOT.
        return ( m_chatType == TYPE_SPOT && m_bPublicSpot );
    }

    private void onClearHistoryOptionClick() {
        final DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch (which) {
                    // Only the positive button acts. Messages are deleted first, then the
                    // conversation record is reset with these values, and the screen closes.
                    case DialogInterface.BUTTON_POSITIVE:
                        final RenleNixDataBaseApi dbapi = m_activityBase.getDataBase();
                        dbapi.deleteConversationMessagesBySBCode( m_strSbCode );
                        dbapi.setConversationInUse( m_strSbCode, 0, -1L, -666L, "" );
                        finish();
                        break;
                }
            }
        };
        
        new AlertDialog.Builder( this )
            .setTitle( m_strProfileName )
            .setMessage( R.string.msg_confirm_clear_h )
            .setPositiveButton( R.string.text_yes, listener )
            .setNegativeButton( R.string.text_no, null )
            .show();
    }

    private void onSuggestAppOptionClick() {
        final Intent intent = new Intent( this, ShareAndForwardActivity.class );
        // The outcome returns to onActivityResult under INTENT_RESULT_SUGGEST_APP.
        intent.setAction( "com.renlenix.actions.ACTION_SUGGEST_APP" );
        intent.putExtra( "appSBCode", m_strSbCode );
        intent.putExtra( "appName", m_strProfileName );
        startActivityForResult( intent, INTENT_RESULT_SUGGEST_APP );
    }

    private void onInviteContactsOptionClick() {
        final Intent intent = new Intent( this, ContactPickerActivity.class );
        intent.putExtra( "Mode", 1 );
        // With enterprise behaviour on, a private spot passes itself as the source group and asks
        // the picker to confirm people from other companies. Public spots and other chat types
        // send only the Mode and ReturnType extras.
        if ( Properties.isEnterpriseBehaviour() ) {
            if ( m_chatType == TYPE_SPOT && !isPublicSpot() ) {
                intent.putExtra( "SourceGroupSBCode", m_strSbCode );
                intent.putExtra( "ConfirmSelectPeopleFromOtherCompanies", true );
            }
        }
        intent.putExtra( "ReturnType", 1 );
        // The picked codes come back through onActivityResult as the "sbcodeList" extra.
        startActivityForResult( intent, INTENT_RESULT_INVITE_CONTACTS );
    }

    private void onSendPingOptionClick() {
        // Only reports the request; the caller is expected to act on RESULT_PING.
        setResult( RESULT_PING );
        finish();
    }

    private void onMuteOptionClick() {
        final AppStateMachine sm = m_activityBase.getStateMachine();
        final DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Muting happens only on confirmation. The box is flipped here because
                        // auto toggle is off, and the new state is stored through the state
                        // machine.
                        m_muteOption.toggle();
                        sm.SetSBCodeMutedStatus( true, m_strSbCode, isPublicSpot() );
                        break;
                }
            }
        };

        // Unmuting needs no confirmation: the box flips and the status is stored at once. Both
        // buttons share one listener, but only the positive button acts.
        if ( m_muteOption.isChecked() ) {
            m_muteOption.toggle();
            sm.SetSBCodeMutedStatus(false, m_strSbCode, isPublicSpot() );
        } else {
            new AlertDialog.Builder( this )
                .setTitle( m_strProfileName )
                .setMessage( R.string.msg_confirm_mute_chat )
                .setPositiveButton( R.string.text_yes, listener )
                .setNegativeButton( R.string.text_no, listener )
                .show();
        }
    }

    private void onCreateSpotOptionClick() {
        // Enterprise behaviour asks first which group mode to create through a context menu;
        // otherwise the spot creation screen opens directly.
        if ( Properties.isEnterpriseBehaviour() ) {
            showCreateGroupMenu();
        } else {
            final Intent createSpotIntent = new Intent( this, SpotDataActivity.class );
            // CLEAR_TOP with SINGLE_TOP brings back an existing SpotDataActivity in the task
            // instead of stacking a new one.
            createSpotIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            startActivity( createSpotIntent );
        }
    }

    private void showCreateGroupMenu() {
        ContextMenuHelper.IContextMenuCreator menuCreator = new ContextMenuHelper.IContextMenuCreator() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                getSupportMenuInflater().inflate( R.menu.select_group_mode, menu );
                menu.setHeaderTitle( R.string.create_spot_select_mode );
            }
        };

        ContextMenuHelper.IMenuItemListener menuItemListener = new ContextMenuHelper.IMenuItemListener() {
            @Override
            public boolean onMenuItemClicked(MenuItem item, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                boolean handled = false;

                String groupMode = null;
                if( item.getItemId() == R.id.normalGroup ) {
                    // Mode is passed as a string: "0" for a normal group, "1" for a distribution
                    // list. Any other menu item yields null, no launch, and a false return.
                    groupMode = "0";
                } else if( item.getItemId() == R.id.distributionList ) {
                    groupMode = "1";
                }

                if( groupMode != null ) {
                    final Intent createGroupIntent = new Intent( ChatOptionsActivity.this, SpotDataActivity.class );
                    createGroupIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    createGroupIntent.putExtra( "inputGroupMode", groupMode );
                    startActivity( createGroupIntent );
                    handled = true;
                }

                return handled;
            }
        };

        ContextMenuHelper.showContextMenu( this, menuCreator, menuItemListener );
    }

    private void onRemoveAppOptionClick() {
        final DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The flag is set before the request so a back press during it reports
                        // RESULT_APP_REMOVING. The fragment receives the response and clears the
                        // flag.
                        m_asyncTaskFragment.bRemovingApp = true;
                        showToast( R.string.text_unsubscribing_app );
                        getActivityBase().getApi().UnfollowApp( m_strSbCode, m_asyncTaskFragment );
                        break;
                }
            }
        };

        // Both buttons use the listener, but cancel falls through the switch and does nothing.
        new AlertDialog.Builder( this )
            .setTitle( m_strProfileName )
            .setMessage( R.string.unsubscribe_confirmation_msg )
            .setPositiveButton( android.R.string.ok, listener )
            .setNegativeButton( android.R.string.cancel, listener )
            .show();
    }

    private void onLeaveSpotOptionClick() {
        final DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Set before the request so onBackPressed can report RESULT_SPOT_LEAVING;
                        // the fragment clears it on API_EVENT_TYPE_LEAVE_GS_R.
                        m_asyncTaskFragment.bLeavingSpot = true;
                        final CRenleNixApi api = m_activityBase.getApi();
                        final long taskId = api.LeaveGS( m_strSbCode, m_asyncTaskFragment );
                        // A task id of -1 means no request was started, so nothing is registered.
                        // Otherwise the API's last request id is passed to addTask.
                        if ( taskId != -1 )
                            addTask( api.GetLastRequestId() );
                        break;
                }
            }
        };

        new AlertDialog.Builder( this )
            .setMessage( R.string.msg_confirm_leave_spot )
            .setPositiveButton( android.R.string.ok, listener )
            .setNegativeButton( android.R.string.cancel, listener )
            .show();
    }

    private void onSpotCloudClick() {
        Intent intent = new Intent( this, CloudActivity.class );
        // Extra keys and mode value must match what CloudActivity reads; the sbcode identifies
        // whose cloud is opened.
        intent.putExtra( "com.renlenix.spotbroslib2.sbcde", m_strSbCode );
        intent.putExtra( "com.renlenix.spotbroslib2.mode", 2 );

        startActivity(intent);
    }

    private void onMarkAsFavoriteClick() {
        // Mark as favorite
        m_markAsFavoriteOption.toggle();
        m_activityBase.getDataBase().setSpotFavoriteValue(m_strSbCode, m_markAsFavoriteOption.isChecked());
    }

    /**
     * Picks the analytics event name from the chat type: a spot with m_bPublicSpot true gives
     * "InteractionSpotChat", a private one gives "InteractionGroupChat", and users and apps share
     * "InteractionContactChat". An unknown type returns null.
     */
    private String flurryEventType() {
        String eventType = null;

        switch ( m_chatType ) {
            case TYPE_SPOT:
                eventType = m_bPublicSpot ? "InteractionSpotChat" : "InteractionGroupChat";
                break;
            case TYPE_USER:
            case TYPE_APP:
                eventType = "InteractionContactChat";
                break;
        }

        return eventType;
    }
    /**
     * Observes API responses for the unfollow and leave requests, moves each callback onto its
     * handler's thread, and then sets the result on whichever ChatOptionsActivity it is attached
     * to. Retention keeps it and its two pending flags alive when the activity is recreated.
     */
    public static final class AsyncTaskFragment extends RenlenixFragment implements CApiEventResponseObserver {
        /**
         * Read by the activity's onBackPressed and written by the remove and leave dialogs; each
         * is cleared when its response event arrives.
         */
        public boolean bRemovingApp = false;
        public boolean bLeavingSpot = false;

        /**
         * Created in the constructor, so it posts to the Looper of the thread that built the
         * fragment, which is the thread running onCreateInternal.
         */
        private Handler m_handler;

        public AsyncTaskFragment() {
            m_handler = new Handler();
            // Retaining the instance lets a response that arrives after a rotation reach the new
            // activity through getActivity().
            setRetainInstance(true);
        }

        @Override
        public void ProcessResponseEvent(final CApiEvent apiEvent) {
            // Posting defers the UI work to the handler thread and lets getActivity() be read at
            // run time, after any recreation has finished.
            m_handler.post( new Runnable() {
                @Override
                public void run() {
                    ChatOptionsActivity activity = (ChatOptionsActivity) getActivity();
                    // With no activity attached, the event is dropped, along with its toast,
                    // result and flag reset.
                    if ( activity != null ) {
                        switch( apiEvent.GetEventType() ) {
                            case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R:
                                // Clears the pending flag, shows a toast naming the group chat,
                                // returns RESULT_SPOT_LEFT and closes the screen; other event
                                // types are ignored.
                                bLeavingSpot = false;

                                RenlenixToast toast = new RenlenixToast(activity);
                                toast.show(activity.getString(R.string.msg_spot_left, activity.getString(R.string.group_chat_name)), true);

                                activity.setResult( RESULT_SPOT_LEFT );
                                activity.finish();
                                break;
                            case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP_R:
                                // Same sequence for an unfollowed app: clear the flag, show the
                                // toast, return RESULT_APP_REMOVED and finish.
                                bRemovingApp = false;

                                RenlenixToast appToast = new RenlenixToast(activity);
                                appToast.show(activity.getString(R.string.app_unsubscribed), true);

                                activity.setResult( RESULT_APP_REMOVED );
                                activity.finish();
                                break;
                        }
                    }
                }
            } );
        }

        @Override
        public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, final int reason) {
            m_handler.post( new Runnable() {
                @Override
                public void run() {
                    ChatOptionsActivity activity = (ChatOptionsActivity) getActivity();
                    if ( activity != null ) {
                        // Only offline, closed-by-server and failed-event notifications are
                        // considered, and of those only a failed leave request (reason
                        // API_EVENT_TYPE_LEAVE_GS) shows a toast. The activity stays open and no
                        // result is set.
                        switch( notificationType ) {
                            case Offline:
                            case ConnectionClosedByServer:
                            case EventFailed:
                                switch( reason ) {
                                    case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS:
                                        activity.showToast( activity.getString(R.string.error_connection_leaving_spot, activity.getString(R.string.group_chat_name) ), true );
                                        break;
                                }
                                break;
                        }

                    }
                }
            } );
        }

        /**
         * Progress updates are ignored; this observer reacts only to final responses and errors.
         */
        @Override
        public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {}

    }
}
