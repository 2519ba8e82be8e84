/*
 * Shows the user's conversations in one of three layouts chosen by the "my chats organization"
 * setting: two expandable sections (private/public or contacts/spots) or one flat list. It also
 * feeds the request and notification adapters behind the action-bar popups. onCreateViewInternal
 * calls findViews to pick the list view and adapter, then SetAdapter to attach them, then starts
 * the loaders for that layout. onLoadFinished routes each cursor by loader id into an adapter or
 * adapter group and hides the spinner once every section has data. A long press first runs
 * onCreateContextMenu, which stores the selected conversation in fields that onMenuItemClicked
 * then reads. Settings, profile-picture and newsfeed-parser callbacks refresh the adapters on the
 * UI thread.
 */
package com.renlenix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.MenuItem;
import com.renlenix.adapters.ActivityAdapter;
import com.renlenix.adapters.ChatListAdapter;
import com.renlenix.adapters.ContactSpotChatListAdapter;
import com.renlenix.adapters.SimpleChatListAdapter;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiKickBanGSUser_R;
import com.renlenix.api.events.SBMessageDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.GroupSpotData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.interfaces.ExpandableCollapseExpandListener;
import com.renlenix.interfaces.OnInviteFriendsClickListener;
import com.renlenix.layout.ConversationItem;
import com.renlenix.layout.NotificationsItemLayout;
import com.renlenix.layout.RequestItemLayout;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.newsfeed.NFItem;
import com.renlenix.newsfeed.NFItemComment;
import com.renlenix.newsfeed.NFItemLike;
import com.renlenix.newsfeed.NFItemStatusUpdate;
import com.renlenix.newsfeed.NFParser;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.InviteFriendsActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBMailViewerActivity;
import com.renlenix.spotbroslib.SpotDataActivity;
import com.renlenix.spotbroslib.UserListFragmentActivity;
import com.renlenix.spotbroslib.UserProfileActivity;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.NFItemWorker;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.popups.NotificationsPopupLayout;
import com.renlenix.utils.popups.PopupLayoutBase;
import com.renlenix.utils.popups.PopupWindowHelper;
import com.renlenix.utils.popups.RequestPopupLayout;
import com.renlenix.views.DialogTitle;
import com.renlenix.views.NumberIndicatorView;
import com.renlenix.views.TransparentButtonWithRightIcon;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Each listener interface here is registered in a lifecycle method (onCreate,
 * onCreateViewInternal, findViews) or passed to an API call, and removed again in the matching
 * teardown where one exists.
 */
public class ChatsFragment extends RenlenixFragment implements ExpandableCollapseExpandListener,
		/* Loader. */LoaderManager.LoaderCallbacks<Cursor>,
		/* Observers. */CApiEventResponseObserver,
		ContextMenuHelper.IContextMenuCreator, ContextMenuHelper.IMenuItemListener, ProcessSettings.IProcessSettingsListener,
		ProfilePicObserver, NotificationsPopupLayout.INotificationsPopupLayoutListener, NFItemWorker.NFItemWorkerObserver,
		View.OnClickListener{

	// Private members.
	private View 					   m_rootView;
	/**
	 * Progress view shown in place of the list; setLoading always toggles the two views in
	 * opposite directions.
	 */
	private View					   m_spinner;
	/**
	 * Holds an ExpandableListView for the sectioned layouts and a plain ListView otherwise, so the
	 * casts to ExpandableListView appear only on sectioned code paths.
	 */
	private ListView 				   m_chatsListView;
	/**
	 * Set only when Properties.isEnterpriseBehaviour() inflates the option bar; otherwise it stays
	 * null.
	 */
	private TransparentButtonWithRightIcon m_inviteContactsButton;
	private TransparentButtonWithRightIcon m_createSpotButton;
	/**
	 * Badge bitmap, rendered once by setInviteContactsButtonIndicatorVisible and reused on later
	 * calls.
	 */
	private Bitmap 					   m_inviteContactsButtonIndicator;
	/**
	 * Set by onCreateContextMenu for the long-pressed row, then read by onMenuItemClicked and by
	 * the leave-chat dialog, so the menu callbacks depend on this order.
	 */
	private String                     m_selectedSBCode;
	private String                     m_selectedConvType;
	/**
	 * Host-activity callbacks cast in onAttach; any of them can stay null if the activity does not
	 * implement that interface.
	 */
	private NotificationDisplayer      m_notificationDisplayer;
	private RequestDisplayer		   m_requestDisplayer;
	private OpenContactListButtonDisplayer m_openContactListButtonDisplayer;
	private RequestsAdapter            m_requestAdapter;
	private NotificationsAdapter	   m_notificationsAdapter;
	private Context				       m_context;
	/**
	 * Expandable adapter, created by findViews or setOrganization for the two sectioned layouts.
	 */
	private ChatListAdapter     	   m_activityAdapter;
	/**
	 * Flat cursor adapter, created by findViews or setOrganization for the all-together layout.
	 */
	private CursorAdapter              m_chatListAdapter;
	/**
	 * Null until the first action-bar click; onBackPressed checks for this.
	 */
	public	PopupManager			   m_popupManager;
	private NFItemWorker               m_nfItemWorker;
	
	// Private state.
	private boolean m_bContactsAndGroupsLoaded = false;
	private boolean m_bShoutAndSpotsLoaded = false;
	
	/**
	 * Same two-flag pattern for the contacts/spots layout: the spinner hides only when both flags
	 * are true.
	 */
	private boolean m_bContactsLoaded = false;
	private boolean m_bSpotsLoaded = false;
	
	// Private constants.
	private static final int MENU_ITEM_VIEW_PROFILE_CONV		  = 0;
	/**
	 * These values are passed as the group id (first argument) of menu.add, and onMenuItemClicked
	 * switches on item.getGroupId(), not on the item id.
	 */
	private static final int MENU_ITEM_VIEW_PROFILE_GROUPSPOT = 1;
	private static final int MENU_ITEM_VIEW_USER_CONTACTS = 2;
	private static final int MENU_ITEM_VIEW_GROUPSPOT_MEMBERS = 3;
	private static final int MENU_ITEM_REMOVE_CHAT      	  = 4;
	private static final int MENU_ITEM_LEAVE_CHAT      		  = 5;
	
	/**
	 * Keys for the expanded state of groups 0 and 1 in the activity's private preferences;
	 * notifyExpandableChange writes them and setAdapterForSections reads them.
	 */
	private static final String PREF_GROUP_1_EXPANDED = "groupPubConv";
	private static final String PREF_GROUP_2_EXPANDED = "groupPrivConv";
	
	// Interfaces.
	public interface OpenContactListButtonDisplayer
	{
		/**
		 * Receives 1 or 0 from invalidateInviteButtonState, depending on whether the contact-list
		 * badge should show.
		 */
		public void setOpenContactListButtonNotificationCount (int count);
	}
	
	public interface NotificationDisplayer
	{
		/**
		 * Receives the number of notification rows whose notified column is non-zero, computed in
		 * NotificationsAdapter.swapCursor.
		 */
		void setUnreadNotificationCount (int count);
	}
	
	public interface RequestDisplayer
	{
		/**
		 * Receives the row count of the requests cursor each time the requests loader delivers.
		 */
		void setPendingRequestCount (int count);
	}

	public interface OnMarkAllConversationsAsReadListener {
		void onMarkAllPrivateConversationsAsRead();
		void onMarkAllPublicConversationsAsRead();
	}
	
	/**
	 * The three action-bar buttons that onActionBarItemClicked routes to PopupManager; Search
	 * opens nothing and only closes an open popup.
	 */
	public enum ActionBarItem 
	{
		Search, Requests, Notifications
	}
	
	/**
	 * Stores the activity as m_context. The activity is then cast to the three displayer
	 * interfaces in order.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		m_context = getActivity();

		// Notification, request and contact list button displayers...
		try
		{
			// A ClassCastException stops at the first interface the activity lacks, leaving that
			// field and any later ones null; the exception is swallowed.
			m_notificationDisplayer = (NotificationDisplayer) activity;
			m_requestDisplayer = (RequestDisplayer) activity;
			m_openContactListButtonDisplayer = (OpenContactListButtonDisplayer) activity;
		}
		catch (ClassCastException e)
		{
		}
	}

	/**
	 * Registers with the settings and the shared NFItemWorker; onDestroy removes both
	 * registrations, so the two must stay paired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Subscribe to process settings notifications.
		getActivityBase().getSettings().addProcessSettingsListener(this);	
		
		// Setup NF item worker.
		m_nfItemWorker = NFItemWorker.getInstance();
		m_nfItemWorker.registerObserver(this);
	}

	@Override
	public void onDestroy()
	{
		// Unregister from NF item worker notifications.
		m_nfItemWorker.unregisterObserver(this);
		
		// Unsubscribe from process settings notifications.
		getActivityBase().getSettings().removeProcessSettingsListener(this);
		
		// Drops requests recorded through addTask (for example the leave-group request) before the
		// fragment goes away.
		cancelSentTasks();
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the AddObserver at the end of onCreateViewInternal, so profile-picture
		// callbacks stop once the views are gone.
		getActivityBase().getProfilePicMngr().RemoveObserver(this);
	}
	
	/**
	 * The order matters. findViews needs m_rootView and creates the conversation adapters, and
	 * SetAdapter then attaches them. The request and notification adapters must exist before their
	 * loaders start, because onLoadFinished swaps cursors straight into them.
	 */
	@Override
	protected View onCreateViewInternal(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent; the returned view is the fragment's root.
		m_rootView = inflater.inflate(R.layout.chats_fragment, null, false);

		// Locate views and set up variables
		findViews();

		// Restore UI state
		SetAdapter();

		// Restores the scroll position written by onSaveInstanceState: the first visible row and
		// its top offset in pixels.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("listPosition"))
			{
				m_chatsListView.setSelectionFromTop(
						savedInstanceState.getInt("listPosition"),
						savedInstanceState.getInt("itemPosition"));
			}
		}

		m_requestAdapter = new RequestsAdapter(getActivity(), null);
		m_notificationsAdapter = new NotificationsAdapter(getActivity(),
				null, /* async parsing */true);

		// Starts only the conversation loaders this layout needs; onLoadFinished maps their ids to
		// the matching adapter or group.
		int organization = m_activityBase.getSettings()
				.getMyChatsOrganization();

		switch (organization)
		{
		case ProcessSettings.MYCHATS_ORGANIZATION__ALLTOGETHER: // No sections.
			getActivity().getSupportLoaderManager().initLoader(
					MainActivity.LOADER_ID_ALLTOGETHER, null, this);
			break;
		case ProcessSettings.MYCHATS_ORGANIZATION__PRIVACY: // Activity.
			getActivity().getSupportLoaderManager().initLoader(
					MainActivity.LOADER_ID_PRIVATE_CONVERSATIONS, null, this );
			getActivity().getSupportLoaderManager().initLoader(
					MainActivity.LOADER_ID_PUBLIC_CONVERSATIONS, null, this );
			break;
		case ProcessSettings.MYCHATS_ORGANIZATION__CONTACTS_SPOTS: // Contacts and spots.
			getActivity().getSupportLoaderManager().initLoader(
					MainActivity.LOADER_ID_CONTACT_CONVERSATIONS, null,	this);
			getActivity().getSupportLoaderManager().initLoader(
					MainActivity.LOADER_ID_SPOT_CONVERSATIONS, null, this);
			break;
		}

		// Requests and notifications.
		getActivity().getSupportLoaderManager().initLoader(
				MainActivity.LOADER_ID_REQUESTS, null, this);
		getActivity().getSupportLoaderManager().initLoader(
				MainActivity.LOADER_ID_NOTIFICATIONS, null, this);

		// Only on a fresh creation is every group expanded, on top of whatever
		// setAdapterForSections restored from preferences.
		if (savedInstanceState == null)
		{
			if (m_activityAdapter != null)
			{
				for (int i = 0; i < m_activityAdapter.getGroupCount(); i++)
					((ExpandableListView) m_chatsListView).expandGroup(i);
			}
		}
		
		getActivityBase().getProfilePicMngr().AddObserver(this);

		return m_rootView;
	}
	
	/**
	 * Reads the organization setting twice: first to pick and wire the list view, then to create
	 * the matching adapter. It must run before SetAdapter and before setLoading(true), which need
	 * m_chatsListView and m_spinner.
	 */
	private void findViews()
	{
		// Locate chats list view
		int chatsOrganization = m_activityBase.getSettings().getMyChatsOrganization();
		
		switch (chatsOrganization)
		{
			case ProcessSettings.MYCHATS_ORGANIZATION__CONTACTS_SPOTS: // Contacts and spots.
			case ProcessSettings.MYCHATS_ORGANIZATION__PRIVACY: // Activity.
			{
		        setupListViewForSections();
			} break;
			
			case ProcessSettings.MYCHATS_ORGANIZATION__ALLTOGETHER: // No sections.
			{
				setupListViewForNoSections();			
			} break;
		}
		
		// The fragment is both menu creator and item listener, so long presses on the list reach
		// onCreateContextMenu and then onMenuItemClicked.
		ContextMenuHelper.registerForContextMenu(getActivity(), m_chatsListView, this, this);

		int organization = m_activityBase.getSettings().getMyChatsOrganization();

		switch (organization)
		{
		case ProcessSettings.MYCHATS_ORGANIZATION__PRIVACY:
			m_activityAdapter = new ActivityAdapter(m_context);
			break;
		case ProcessSettings.MYCHATS_ORGANIZATION__CONTACTS_SPOTS:
			m_activityAdapter = new ContactSpotChatListAdapter(m_context);
			break;
		case ProcessSettings.MYCHATS_ORGANIZATION__ALLTOGETHER:
			m_chatListAdapter = new SimpleChatListAdapter(m_context, null, 0);
			break;
		}

		// Only the sectioned adapters report expand/collapse, which notifyExpandableChange
		// persists.
		if (m_activityAdapter != null)
		{
			m_activityAdapter.setExpandedStateListener(this);
		}
		
		m_spinner = m_rootView.findViewById(R.id.progressBarLoading);
		
		ViewStub optionBarViewStub = (ViewStub) m_rootView.findViewById(R.id.optionBarViewStub);
		
		// The option bar is a ViewStub inflated only in enterprise mode; otherwise both buttons
		// stay null.
		if (Properties.isEnterpriseBehaviour())
		{		
			View optionBarView = optionBarViewStub.inflate();
			
			// Setup invite contacts button.
			m_inviteContactsButton = (TransparentButtonWithRightIcon) optionBarView.findViewById(R.id.inviteContactsButton);
			// Upper-cases whatever label the layout supplied.
			m_inviteContactsButton.setText(m_inviteContactsButton.getText().toString().toUpperCase());
			m_inviteContactsButton.setOnClickListener(this);	
			
			// Setup create a spot button.
			m_createSpotButton = (TransparentButtonWithRightIcon) optionBarView.findViewById(R.id.createSpotButton);
			m_createSpotButton.setText(m_createSpotButton.getText().toString().toUpperCase());
			m_createSpotButton.setOnClickListener(this);			
		}
		
		setLoading(true);
	}
	
	/**
	 * Renders a NumberIndicatorView showing 1 into a bitmap and uses it as the button's icon.
	 * measure(0, 0) passes unspecified specs, so the view takes its natural size before it is
	 * drawn on the canvas. It does nothing when the button does not exist. Passing null removes
	 * the icon, and invalidateInviteButtonState then reads this through isIconVisible.
	 */
	private void setInviteContactsButtonIndicatorVisible (boolean bIsVisible)
	{
		if (m_inviteContactsButton != null)
		{	
			if (bIsVisible)
			{
				if (m_inviteContactsButtonIndicator == null)
				{
					// Create a number indicator to simulate a drawable icon.
					NumberIndicatorView indicatorView = new NumberIndicatorView(m_context);
					
					indicatorView.setNumber(1);
					indicatorView.measure(0, 0);
					
					m_inviteContactsButtonIndicator = Bitmap.createBitmap(indicatorView.getMeasuredWidth(), indicatorView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
					Canvas indicatorCanvas = new Canvas(m_inviteContactsButtonIndicator);
					indicatorView.draw(indicatorCanvas);
				}
				
				m_inviteContactsButton.setIcon(m_inviteContactsButtonIndicator);
			}
			else
			{
				m_inviteContactsButton.setIcon(null);
			}
		}
	}
	
	/**
	 * The first tap, while the invite notification is still undismissed, marks it dismissed,
	 * uploads settings and opens the list picker with the first-time message. Later taps show the
	 * invite menu instead.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.inviteContactsButton)
		{
			if (m_activityBase.getSettings().getInviteNotificationDismissed())
				showInviteMenu();
			else
			{
				// Dismiss the invite notification and open the invite activity.
				m_activityBase.getSettings().setInviteNotificationDismissed(true);
				m_activityBase.getSettings().uploadSettings();
					
				doInviteFromAList(true);
			}
		}
		else if (v.getId() == R.id.createSpotButton)
		{
			showCreateGroupMenu();
		}
	}
	
	/**
	 * Two-item menu: entering an email address goes through doInviteByEmail, and picking from a
	 * list goes through doInviteFromAList without the first-time message.
	 */
	private void showInviteMenu()
	{
		ContextMenuHelper.showContextMenu(m_context, new ContextMenuHelper.IContextMenuCreator()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
			{
				getSherlockActivity().getSupportMenuInflater().inflate(R.menu.invite_contacts, menu);
				menu.setHeaderTitle(R.string.invite_contacts);
			}
		}, 
		new ContextMenuHelper.IMenuItemListener()
		{
			@Override
			public boolean onMenuItemClicked(MenuItem item, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
			{
				if (item.getItemId() == R.id.enterEmail)
					doInviteByEmail();
				else if (item.getItemId() == R.id.selectFromList)
					doInviteFromAList(false);
				
				return true;
			}
		});
	}
	
	/**
	 * Logs the event with Origin=Menu, then delegates to the host activity; if the activity does
	 * not implement OnInviteFriendsClickListener, nothing else happens.
	 */
	private void doInviteByEmail ()
	{
		// Log the event.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("Origin", "Menu");

		Flurry.logEvent("InteractionInviteUsers", params);
		
		if (getActivity() instanceof OnInviteFriendsClickListener)
			((OnInviteFriendsClickListener) getActivity()).onInviteFriendsClick();
	}

	/**
	 * Reads the ACL mode and domain list on a background thread, then starts the invite activity
	 * on the UI thread. The domain list is sent as ArrayList.toString(), so two domains x and y
	 * arrive as "[x, y]". The activity is started through getActivity().startActivityForResult, so
	 * request code 12 returns to the activity, not to this fragment.
	 */
	private void doInviteFromAList (final boolean firstTime)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			private ArrayList<String> 										mDomains;
			private RenleNixDataBaseUtils.UserRegistrationTable.ACLModes 	mACLMode;

			@Override
			protected Void doInBackground(Void... params)
			{
				mACLMode = getActivityBase().getDataBase().getACLMode();
				mDomains = getActivityBase().getDataBase().getACLDomainList();
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				getActivity().startActivityForResult(getInviteFriendsActivityIntent(m_context, mDomains.toString(), mACLMode, firstTime),
						12);
			}
		};

		task.execute();
	}
	
	// Invite Friends Activity
	public static Intent getInviteFriendsActivityIntent(Context context, String domainListStr, RenleNixDataBaseUtils.UserRegistrationTable.ACLModes aclMode, boolean firstTime)
	{		
		Intent intent = new Intent(context, InviteFriendsActivity.class);
		
		intent.putExtra("com.renlenix.spotbroslib.INVITE_BY_EMAIL_TARGET", 1);
		
		if (Properties.isEnterpriseBehaviour())
		{
			// Set the ACL mode extra.
			int intentMode;
			
			switch (aclMode)
			{
				case ACLModeOpen:
					intentMode = 0;
					break;
				default:
					intentMode = 1;
					break;
			}
			
			intent.putExtra("com.renlenix.spotbroslib.DOMAIN_LIST_FILTER", domainListStr);
			intent.putExtra("com.renlenix.spotbroslib.INPUT_MODE", intentMode);
			intent.putExtra("com.renlenix.spotbroslib.SELECT_TYPE", 1);
			intent.putExtra("com.renlenix.spotbroslib.INPUT_FILTER_MODE",
					1);
			
			if (firstTime)
				intent.putExtra("com.renlenix.spotbroslib.INPUT_MESSAGE_ON_APPEAR", context.getString(R.string.dlg_invite_explanation_first_time));
		}
		
		return intent;
	}	  
	/**
	 * Maps the chosen item to the group mode string: normal group gives "0" and distribution list
	 * gives "1", the same value isDistributionList tests for. The spot-creation screen is opened
	 * only for these two items; anything else returns false as unhandled.
	 */
	private void showCreateGroupMenu()
	{		
		ContextMenuHelper.showContextMenu(m_context, new ContextMenuHelper.IContextMenuCreator()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
			{
				getSherlockActivity().getSupportMenuInflater().inflate(R.menu.select_group_mode, menu);
				menu.setHeaderTitle(R.string.create_spot_select_mode);
			}
		}, 
		new ContextMenuHelper.IMenuItemListener()
		{
			@Override
			public boolean onMenuItemClicked(MenuItem item, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
			{
				String groupMode = null;			
				
				if (item.getItemId() == R.id.normalGroup)
					groupMode = "0";
				else if (item.getItemId() == R.id.distributionList)
					groupMode = "1";
	
				boolean handled = false;
				
				if (groupMode != null)
				{
					Intent createSpotIntent = new Intent (getActivity(), SpotDataActivity.class);
					createSpotIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					createSpotIntent.putExtra("inputGroupMode", groupMode);
					
					startActivity(createSpotIntent);
					handled = true;	
				}
				
				return handled;
			}
		});
	}
	
	/**
	 * Both list views are in the layout; this one uses the expandable view and hides the flat one.
	 * Its child click reads the sbcode and conversation type by column positions 1 and 9 and the
	 * unread count by column name. It clears the fixed-id system notification when unread messages
	 * remain, then opens ChatActivity.
	 */
	private void setupListViewForSections()
	{
		m_chatsListView = (ExpandableListView) m_rootView.findViewById(R.id.chatsListView);
		
		((ExpandableListView)m_chatsListView).setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id)
			{
				// getChild returns the group's children cursor already moved to this child's row.
				Cursor c = (Cursor) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

				String sbcode = c.getString(1);
				String conversationType = c.getString(9);
				
				int numUnreadMsgs = c.getInt(c.getColumnIndex("tbRenleNixConversationsUnreadMsgNum"));		
				if(numUnreadMsgs > 0){
					((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(651651654);
				}
				
				Intent i = new Intent(m_context, ChatActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
				i.putExtra("sbcode", sbcode);
				i.putExtra("chatType", conversationType);
				i.putExtra("gender", conversationType);
				m_context.startActivity(i);
				
				return true;
			}
		});
		
		m_rootView.findViewById(R.id.chatsListView_nosections).setVisibility(View.GONE);
	}
	
	/**
	 * Mirror of setupListViewForSections for the flat list: rows come from m_chatListAdapter by
	 * position, with the same column positions, and the expandable view is hidden.
	 */
	private void setupListViewForNoSections()
	{
		m_chatsListView = (ListView) m_rootView.findViewById(R.id.chatsListView_nosections);
		
		m_chatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Cursor c = (Cursor) m_chatListAdapter.getItem(position);
				
				String sbcode = c.getString(1);
				String conversationType = c.getString(9);
				
				int numUnreadMsgs = c.getInt(c.getColumnIndex("tbRenleNixConversationsUnreadMsgNum"));		
				if(numUnreadMsgs > 0){
					((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(651651654);
				}
				
				Intent i = new Intent(m_context, ChatActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
				i.putExtra("sbcode", sbcode);
				i.putExtra("chatType", conversationType);
				i.putExtra("gender", conversationType);
				m_context.startActivity(i);				
			}
		});
		
		m_rootView.findViewById(R.id.chatsListView).setVisibility(View.GONE);
	}
	
	/**
	 * Same branching as findViews, so the adapter attached always matches the list view chosen
	 * there.
	 */
	private void SetAdapter()
	{
		int chatsOrganization = m_activityBase.getSettings().getMyChatsOrganization();
		
		switch (chatsOrganization)
		{
			case ProcessSettings.MYCHATS_ORGANIZATION__CONTACTS_SPOTS: // Contacts and spots.
			case ProcessSettings.MYCHATS_ORGANIZATION__PRIVACY: // Activity.
			{
				setAdapterForSections();
			} break;
			
			case ProcessSettings.MYCHATS_ORGANIZATION__ALLTOGETHER: // No sections.
			{
				setAdapterForNoSections();
			} break;
		}		
	}
	
	/**
	 * Restores expansion for groups 0 and 1 only, defaulting to collapsed; it is skipped while the
	 * fragment has no activity.
	 */
	private void setAdapterForSections()
	{
		Activity activity = getActivity();
		
		if (activity != null)
		{
			((ExpandableListView) m_chatsListView).setAdapter(m_activityAdapter);
			
			// Prefs
			SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
			boolean b[] = new boolean[]{ sharedPref.getBoolean(PREF_GROUP_1_EXPANDED, false),
											sharedPref.getBoolean(PREF_GROUP_2_EXPANDED, false)
									   };
	  
			for (int i = 0; i < b.length; i++)
			{
				if (b[i])
					((ExpandableListView) m_chatsListView).expandGroup(i);
			}
		}
	}
	
	private void setAdapterForNoSections()
	{
		m_chatsListView.setAdapter(m_chatListAdapter);
	}
	
	/**
	 * Called with true from findViews and with false from onLoadFinished once the layout's data
	 * has arrived.
	 */
	private void setLoading (boolean bIsLoading)
	{
		m_spinner.setVisibility(bIsLoading ? View.VISIBLE : View.GONE);
		m_chatsListView.setVisibility(bIsLoading ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns true only when an open popup was dismissed, so the back press is consumed.
	 */
	@Override
	public boolean onBackPressed()
	{
		if (m_popupManager != null)
			return m_popupManager.handleBackPressed();
		return false;
	}

	/**
	 * Rebinds rows on return to the fragment. The invite button exists only in enterprise mode,
	 * which is why its state is refreshed only then.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (m_activityAdapter != null)
			m_activityAdapter.notifyDataSetChanged();
		
		if (m_chatListAdapter != null)
			m_chatListAdapter.notifyDataSetChanged();
		
		if (Properties.isEnterpriseBehaviour())
			invalidateInviteButtonState();
	}

	/**
	 * Inviting is allowed for ACLModeOpen or ACLModeACL and disabled for any other mode. The
	 * invite badge shows while inviting is allowed and the invite notification is undismissed. The
	 * contact-list badge is set to 1 only when its own notification is undismissed and the invite
	 * badge is hidden. For example, with an open ACL and the invite notification pending, the
	 * invite badge shows and the contact-list count is 0, so at most one badge appears at a time.
	 */
	public void invalidateInviteButtonState()
	{
		RenleNixDataBaseUtils.UserRegistrationTable.ACLModes aclMode = m_activityBase.getDataBase().getACLMode();

		boolean canInviteValue = (aclMode == RenleNixDataBaseUtils.UserRegistrationTable.ACLModes.ACLModeOpen) ||
								 (aclMode == RenleNixDataBaseUtils.UserRegistrationTable.ACLModes.ACLModeACL);

		m_inviteContactsButton.setEnabled(canInviteValue);

		// Show the indicator while the invite notification hasn't been dismissed.
		boolean inviteNotifDismissed = m_activityBase.getSettings().getInviteNotificationDismissed();
		setInviteContactsButtonIndicatorVisible(canInviteValue && !inviteNotifDismissed);

		boolean contactListNotifDismissed = m_activityBase.getSettings().getAgendaNotificationDismissed();

		// Show the contact list notification if not dismissed and this button isn't showing its indicator...
		boolean showContactListButtonNotification = !contactListNotifDismissed && !m_inviteContactsButton.isIconVisible();
		m_openContactListButtonDisplayer.setOpenContactListButtonNotificationCount(showContactListButtonNotification ? 1 : 0);
	}

	/**
	 * Saves the first visible row and its top offset, which can be negative when the row is partly
	 * scrolled off. Any exception, such as the view not yet existing, is swallowed so saving the
	 * rest of the state still proceeds.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			outState.putInt("listPosition",
					m_chatsListView.getFirstVisiblePosition());
			View itemView = m_chatsListView.getChildAt(0);
			outState.putInt("itemPosition",
					itemView != null ? itemView.getTop() : 0);
		}
		catch (Exception e)
		{
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Persists expanded = !bCollapsed for group 0 or 1 under its preference key; commit writes
	 * synchronously on the calling thread.
	 */
	@Override
	public void notifyExpandableChange(int groupPosition, boolean bCollapsed)
	{
		Activity activity = getActivity();
		
		if (activity != null)
		{
			SharedPreferences sharedPref = getActivity().getPreferences(
					Context.MODE_PRIVATE);
			String prefKey = null;

			switch (groupPosition)
			{
			case 0:
				prefKey = PREF_GROUP_1_EXPANDED;
				break;
			case 1:
				prefKey = PREF_GROUP_2_EXPANDED;
				break;
			}
			sharedPref.edit()
					.putBoolean(prefKey, bCollapsed ? false : true).commit();	
		}
	}

	/**
	 * Work is posted to the UI thread and skipped while the activity is finishing. Only kick/ban
	 * responses produce a toast, built as the contact's full name, a space and the kicked message.
	 */
	@Override
	public void ProcessResponseEvent (final CApiEvent apiEvent)
	{
		// Toast creation must be ran in the UI thread.
		((Activity) m_context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!((Activity) m_context).isFinishing())
				{
					switch (apiEvent.GetEventType())
					{
					case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R: // Kick/ban group spot user.
						{
							CApiKickBanGSUser_R kickbanREv = (CApiKickBanGSUser_R) apiEvent;
		
							String userName = ActivityBase.getInstance().getDataBase()
									.getContactFullName(kickbanREv.GetEventInternalSBCode());
						
							showToast(		userName 
										+ " " 
										+ RenlenixApplication.getAppContext().getString(R.string.msg_kicked)
			 						   , false);
							break;
						}
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * For connection-closed or offline notifications, it shows a retry-later toast only for the
	 * contacts, members and kick/ban request types. It then cancels every task this fragment sent,
	 * whatever the event type.
	 */
	@Override
	public void ProcessErrorNotification (
			final NotificationsDefinitions.NotificationType notificationType,
			final int eventType)
	{
		// Toast creation must be ran in the UI thread.
		((Activity) m_context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!((Activity) m_context).isFinishing())
				{
					switch (notificationType)
					{
						case ConnectionClosedByServer:
						case Offline:
						{
							switch (eventType)
							{
								case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS:
								case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS:
								case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER:
								{
									RenlenixToast toast = new RenlenixToast(
											m_context);
									toast.show(
											getString(R.string.error_connection_try_later),
											true);			        		
								} break;
							}
							
							cancelSentTasks();
						} break;
					}
				}
			}
		});
	}
	
	/**
	 * Task progress is ignored.
	 */
	@Override
	public void ProcessEventTaskProgress(TaskProgressData taskProgressData)
	{
	}

	/**
	 * Maps each loader id to its database loader; an unknown id returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader (int cursorType, Bundle args)
	{
		Loader<Cursor> loader = null;
		
		RenleNixDataBaseApi dbApi = m_activityBase.getDataBase();

		switch (cursorType)
		{
			case MainActivity.LOADER_ID_REQUESTS: // Requests.
			{
				loader = m_activityBase.getDataBase()
						.getUnresolvedNotificationsLoader(true);
			}
			break;

			case MainActivity.LOADER_ID_NOTIFICATIONS: // Notifications.
			{
				loader = m_activityBase.getDataBase()
						.getNewsfeedNotificationsCursorLoader(50);
			}
			break;

			case MainActivity.LOADER_ID_PUBLIC_CONVERSATIONS: // Public conversations.
			{
				loader = dbApi.getInUsePublicConversationsDataLoaderV2();
			}
			break;

			case MainActivity.LOADER_ID_PRIVATE_CONVERSATIONS: // Private conversations.
			{
				loader = dbApi.getInUsePrivateConversationsDataLoaderV2();
			}
			break;

			case MainActivity.LOADER_ID_CONTACT_CONVERSATIONS: // Contact conversations.
			{
				loader = dbApi.getInUseContactConversationsDataLoaderV2();
			}
			break;
	
			case MainActivity.LOADER_ID_SPOT_CONVERSATIONS: // Spot conversations.
			{
				loader = dbApi.getInUseSpotConversationsDataLoaderV2();
			}
			break;

			case MainActivity.LOADER_ID_ALLTOGETHER: // All conversations.
			{
				loader = dbApi.getInUseConversationsDataLoader();
			}
			break;
		}

		return loader;
	}

	/**
	 * The two sectioned layouts place their cursors by group index: private and contact
	 * conversations go to group 0, public and spot conversations to group 1. The spinner hides
	 * only when both flags of a pair are set. For example, if the private cursor arrives first,
	 * m_bContactsAndGroupsLoaded is set but the spinner stays until the public cursor arrives. The
	 * flat layout hides the spinner on its single delivery.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
	{
		logCursor("[onLoadFinished]");
		
		switch (cursorLoader.getId())
		{
			case MainActivity.LOADER_ID_REQUESTS: // Requests.
			{
				// The pending count is reported only for a non-null cursor and only if the
				// activity implements RequestDisplayer.
				m_requestAdapter.swapCursor(cursor);
				
				if (cursor != null)
				{
					int count = cursor.getCount();
					
					if (m_requestDisplayer != null)
						m_requestDisplayer.setPendingRequestCount(count);
				}
			}
			break;

			case MainActivity.LOADER_ID_NOTIFICATIONS: // Notifications.
			{
				// A closed cursor is ignored, so the adapter keeps its previous one.
				if (cursor != null && !cursor.isClosed())
				{
					m_notificationsAdapter.swapCursor(cursor);
				}
			}
			break;
			
			case MainActivity.LOADER_ID_PUBLIC_CONVERSATIONS: // Public conversations.
			{
				m_bShoutAndSpotsLoaded = true;
				
				if (m_bContactsAndGroupsLoaded && m_spinner != null )
					setLoading(false);
					
				logCursor("[onLoadFinished] MainActivity.LOADER_ID_PUBLIC_CONVERSATIONS");
				m_activityAdapter.setChildrenCursor(1, cursor);
			}
			break;

			case MainActivity.LOADER_ID_PRIVATE_CONVERSATIONS: // Private conversations.
			{
				m_bContactsAndGroupsLoaded = true;
				
				if (m_bShoutAndSpotsLoaded && m_spinner != null )
					setLoading(false);
					
				logCursor("[onLoadFinished] MainActivity.LOADER_ID_PRIVATE_CONVERSATIONS");
				m_activityAdapter.setChildrenCursor(0, cursor);
			}
			break;
			
			case MainActivity.LOADER_ID_CONTACT_CONVERSATIONS: // Contact conversations.
			{
				m_bContactsLoaded = true;
				
				if (m_bSpotsLoaded && m_spinner != null )
					setLoading(false);
				
				m_activityAdapter.setChildrenCursor(0, cursor);
			}			
			break;
			
			case MainActivity.LOADER_ID_SPOT_CONVERSATIONS: // Spot conversations.
			{
				m_bSpotsLoaded = true;
				
				if (m_bContactsLoaded && m_spinner != null )
					setLoading(false);
				
				m_activityAdapter.setChildrenCursor(1, cursor);			
			}						
			break;

			
			case MainActivity.LOADER_ID_ALLTOGETHER: // All conversations.
			{
				setLoading(false);	               	
				m_chatListAdapter.swapCursor(cursor);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Swaps in null at the same adapters and group indices used by onLoadFinished, so no adapter
	 * keeps the cursor the loader is releasing.
	 */
	@Override
	public void onLoaderReset (Loader<Cursor> cursorLoader)
	{
		switch (cursorLoader.getId())
		{
			case MainActivity.LOADER_ID_REQUESTS: // Requests.
			{
				m_requestAdapter.swapCursor(null);
			}
			break;

			case MainActivity.LOADER_ID_NOTIFICATIONS: // Notifications.
			{
				m_notificationsAdapter.swapCursor(null);
			}
			break;
			
			case MainActivity.LOADER_ID_PUBLIC_CONVERSATIONS: // Public conversations.
			{
				m_activityAdapter.setChildrenCursor(1, null);
			}
			break;

			case MainActivity.LOADER_ID_PRIVATE_CONVERSATIONS: // Private conversations.
			{
				m_activityAdapter.setChildrenCursor(0, null);
			}
			break;
			
			case MainActivity.LOADER_ID_CONTACT_CONVERSATIONS: // Contact conversations.
			{
				m_activityAdapter.setChildrenCursor(0, null);
			}
			break;
	
			case MainActivity.LOADER_ID_SPOT_CONVERSATIONS: // Spot conversations.
			{
				m_activityAdapter.setChildrenCursor(1, null);
			}
			break;
			
			case MainActivity.LOADER_ID_ALLTOGETHER: // All conversations.
			{
				m_chatListAdapter.swapCursor(null);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Handles the menu built by onCreateContextMenu, identifying the action by the item's group
	 * id. It uses m_selectedSBCode from that earlier call. The row id from menuInfo is read here
	 * but used only for the remove action.
	 */
	@SuppressLint("UseValueOf")
	@Override
	public boolean onMenuItemClicked(MenuItem item, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		// Get the ID.
		long id = -1;
		View targetView = null;
		
		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo)
		{
			ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			id = mi.id;
			targetView = mi.targetView;
		}
		else if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
		{
			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			id = mi.id;
			targetView = mi.targetView;
		}
		else
		{
			return false;
		}
		
		boolean handled = false;
		
		switch (item.getGroupId())
		{
			case MENU_ITEM_VIEW_PROFILE_CONV:
			{
				// The row view is cast to ConversationItem; onCreateContextMenu builds a menu only
				// for that exact class.
				ConversationItem ci = (ConversationItem) targetView;
				
				if (ci.isApp()) {
					ActivityBase.getInstance().startApplicationProfileActivity(getActivity(), m_selectedSBCode, true);
				} else {
					Intent i = new Intent(getActivity(), UserProfileActivity.class);
					i.putExtra("sbcode", m_selectedSBCode);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				
				handled = true;
			} break;
			
			case MENU_ITEM_VIEW_PROFILE_GROUPSPOT:
			{ 
				m_activityBase.startSpotProfileActivity(m_context, m_selectedSBCode);
				handled = true;
			} break;
	
			case MENU_ITEM_VIEW_USER_CONTACTS:
			{
				ConversationItem ci = (ConversationItem) targetView;
	
				Intent i = new Intent(getActivity(), UserListFragmentActivity.class);
				i.putExtra("sourceSBCode", m_selectedSBCode);
				i.putExtra("requestCode", 0);
				i.putExtra("sourceName", ci.getDisplayedName());
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(i);
				handled = true;
			} break;	
	
			case MENU_ITEM_VIEW_GROUPSPOT_MEMBERS:
			{
				ConversationItem ci = (ConversationItem) targetView;
	
				Intent i = new Intent(getActivity(), UserListFragmentActivity.class);
				i.putExtra("sourceSBCode", m_selectedSBCode);
				i.putExtra("requestCode", 1);
				i.putExtra("sourceName", ci.getDisplayedName());
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(i);
				handled = true;
			} break;
	
			case MENU_ITEM_REMOVE_CHAT:
			{
				// Closes the conversation in the database off the UI thread.
				new DBProcess(m_selectedSBCode)
						.execute(new Integer[] { DBProcess.CLOSE_CONVERSATION, new Long(id).intValue() });
				
				handled = true;
			} break;
	
			case MENU_ITEM_LEAVE_CHAT:
			{
				ConversationItem ci = (ConversationItem) targetView;
	
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				// In enterprise mode, leaving your own distribution list gets its own title; every
				// other case uses the generic leave title.
				builder.setTitle(
						(Properties.isEnterpriseBehaviour() && isOwn(ci.m_sbcode) && isDistributionList(ci.m_sbcode)) ?
							R.string.leave_own_distribution_list : 
							R.string.leave_spot);
				
				builder.setMessage(getString(R.string.msg_confirm_leave_spot, ci.getDisplayedName(), getString(R.string.group_chat_name)));
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// A returned id other than -1 means a request was sent, so its id is
						// recorded through addTask for cancellation. The "left" toast is shown in
						// both cases.
						if (m_activityBase.getApi().LeaveGS(m_selectedSBCode, ChatsFragment.this, true) != -1L)
							addTask(m_activityBase.getApi().GetLastRequestId());
						
						RenlenixToast toast = new RenlenixToast(m_context);   		
						toast.show(m_context.getString(R.string.msg_spot_left, m_context.getString(R.string.group_chat_name)));
					}
				});
				builder.setNegativeButton(android.R.string.no, null);					
				builder.show();
				
				handled = true;
			} break;			
		}
		
		return handled;
	}

	/**
	 * Runs database work for a conversation off the UI thread, dispatching on params[0];
	 * CLOSE_CONVERSATION is the only action, and it marks the conversation as no longer in use.
	 */
	private class DBProcess extends AsyncTask<Integer, Void, Void>
	{
		// Constants.
		public static final int CLOSE_CONVERSATION = 4;
		
		// Private members.
		private String m_sbcode;

		// Constructors.
		DBProcess(String sbcode)
		{
			m_sbcode = sbcode;
		}

		// Public methods.
		@Override
		protected Void doInBackground(Integer... params)
		{
			switch (params[0])
			{
			case CLOSE_CONVERSATION:
			{
				m_activityBase
						.getDataBase()
						.setConversationInUse(m_sbcode, 0, -1L,
								-666L, null);
			}
			break;
			}

			return null;
		}
	}

	/**
	 * Builds a menu only when the target row's class is exactly ConversationItem (names are
	 * compared, so subclasses are excluded) and the id is not -1. It also records the selected
	 * sbcode and type for onMenuItemClicked.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		// Get the ID
		long id = -1;
		View targetView = null;
		
		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo)
		{
			ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			id = mi.id;
			targetView = mi.targetView;
		}
		else if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
		{
			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			id = mi.id;
			targetView = mi.targetView;
		}
		else
		{
			return;
		}

		// ID and position.
		if (targetView.getClass().getName().equals(ConversationItem.class.getName()) && id != -1)
		{		
			ConversationItem conversationItem = (ConversationItem) targetView;
			m_selectedSBCode = conversationItem.m_sbcode;
			m_selectedConvType = conversationItem.getConversationType();
			
			CharSequence title = StringUtils.toFullySpannableText(conversationItem.getDisplayedName(), getContextMenuHeaderTitleTextSize());
			
			// Type "C" gets the contact menu, where app contacts have no contact-list item; any
			// other type is handled as a group spot. The order value 1 on the remove and leave
			// items places them after the rest.
			if (m_selectedConvType.equals("C"))
			{
				if (conversationItem.isApp()) {
					menu.setHeaderTitle(title);
					menu.add(MENU_ITEM_VIEW_PROFILE_CONV, 0, 0, R.string.menu_view_profile);
					menu.add(MENU_ITEM_REMOVE_CHAT, 0, 1, R.string.menu_remove_chat);				
				} else {
					menu.setHeaderTitle(title);
					menu.add(MENU_ITEM_VIEW_PROFILE_CONV, 0, 0, R.string.menu_view_profile);
					menu.add(MENU_ITEM_VIEW_USER_CONTACTS, 0, 0, R.string.menu_list_contacts);				
					menu.add(MENU_ITEM_REMOVE_CHAT, 0, 1, R.string.menu_remove_chat);
				}
				
			}
			else
			{
				boolean isOwn = isOwn(m_selectedSBCode);
				boolean isDistributionList = isDistributionList(m_selectedSBCode);
				boolean isOwnDistributionList = Properties.isEnterpriseBehaviour() && isOwn && isDistributionList;

				menu.setHeaderTitle(title);		
				menu.add(MENU_ITEM_VIEW_PROFILE_GROUPSPOT, 0, 0,
							R.string.menu_view_profile);
				
				/* Members of someone else's distribution list can't be listed */
				if (!isDistributionList || isOwn) 
				{
					menu.add(MENU_ITEM_VIEW_GROUPSPOT_MEMBERS, 0, 0, R.string.mn_list_members);
				}					
				menu.add(MENU_ITEM_LEAVE_CHAT, 0, 1,
						isOwnDistributionList ? R.string.leave_own_distribution_list : R.string.leave_spot);
			}		
		}
	}		

	/**
	 * False when the database has no data for the group; otherwise compares its creator with
	 * RenleNixDataBaseApi.OwnSBCode.
	 */
	private boolean isOwn(String gsSBCode)
	{	
		GroupSpotData gsData = m_activityBase.getDataBase().getGroupSpotData(gsSBCode);
		boolean own = false;
		
		if (gsData != null)
		{
			String gsCreatorSBCode = gsData.getCreatorSBCode();
			own = RenleNixDataBaseApi.OwnSBCode.equals(gsCreatorSBCode);
		}
		
		return own;
	}
	
	/**
	 * A group is a distribution list when its mode is "1", the value showCreateGroupMenu sends for
	 * that choice; unknown groups return false.
	 */
	private boolean isDistributionList(String gsSBCode)
	{	
		GroupSpotData gsData = m_activityBase.getDataBase().getGroupSpotData(gsSBCode);
		boolean isDistributionList = false;
		
		if (gsData != null)
		{
			String gsMode = gsData.getGSMode();
			isDistributionList = "1".equals(gsMode);
		}
		
		return isDistributionList;
	}
	
	/**
	 * Builds a throwaway DialogTitle styled with TextAppearance_Medium and reads its pixel text
	 * size, so the spannable menu header is sized like a dialog title.
	 */
	private float getContextMenuHeaderTitleTextSize()
	{
		float textSize = 0.0f;
		
		DialogTitle fakeTitle = new DialogTitle(RenlenixApplication.getAppContext());
		
		fakeTitle.setTextAppearance(fakeTitle.getContext(), android.R.style.TextAppearance_Medium);		
		textSize = fakeTitle.getTextSize();
		
		return textSize;
	}

	public static void logCursor(String msg)
	{
		// Debug logging under the tag ConvCursor.
		Log.d("ConvCursor", msg);
	}

	/*
	 * ProcessSettingsListener.
	 */
	
	@Override
	public void settingsChanged(ProcessSettings processSettings)
	{
		// The callback may arrive off the UI thread, so the refresh is posted there. It is skipped
		// while the fragment is detached, and it rebinds rows without changing the organization;
		// setOrganization does that.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_activityAdapter != null)
					{
						m_activityAdapter.notifyDataSetChanged();
					}
					
					if (m_chatListAdapter != null)
						m_chatListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/*
	 * ProfilePicObserver.
	 */

	@Override
	public void profilePicUpdated(String sbcode)
	{
		// Rebinds all four adapters whatever sbcode changed, posting to the UI thread and skipping
		// while detached.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_activityAdapter != null)
					{
						m_activityAdapter.notifyDataSetChanged();
					}
					
					if (m_chatListAdapter != null)
						m_chatListAdapter.notifyDataSetChanged();
					
					if (m_notificationsAdapter != null)
					{
						m_notificationsAdapter.notifyDataSetChanged();
					}
					
					if (m_requestAdapter != null)
					{
						m_requestAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
    /**
     * Builds a new PopupManager from the three trigger views on every click, then forwards the
     * item to it.
     */
    public void onActionBarItemClicked(ActionBarItem item, View requestsButton, View notificationsButton, View searchButton)
	{
	    m_popupManager= new PopupManager(requestsButton, notificationsButton, searchButton);
		
		switch (item)
		{
			case Search:
			{
				m_popupManager.actionBarItemClicked(ActionBarItem.Search);
				break;
			}
			
			case Requests:
			{
				m_popupManager.actionBarItemClicked(ActionBarItem.Requests);
				break;
			}
			
			case Notifications:
			{
				m_popupManager.actionBarItemClicked(ActionBarItem.Notifications);
				break;
			}
		}
	}
    
    @Override
    public void onProfileItemClicked (String key, String sbcode)
    {
		// A null sbcode is ignored; the result returns to MainActivity under the
		// profile-notification request code.
		if (sbcode != null)
		{
			Intent i = new Intent(getActivity(), UserProfileActivity.class);
			i.putExtra("sbcode", sbcode);
			i.putExtra("inKeyProfileNotif", key);
			getActivity().startActivityForResult(i, MainActivity.INTENT_RESULT_NOTIFICATION_VIEW_USER_PROFILE);
		}
    }
    
    @Override
    public void onMessageItemClicked (String key, String messageId, NFItem nfItem)
    {
		// A null message id is ignored. Liking, forwarding and commenting are turned off for
		// messages that came through another user's distribution list.
		if (messageId != null)
		{
			Intent i = new Intent(getActivity(), SBMailViewerActivity.class);
			
			i.putExtra(SBMailViewerActivity.INPUT_MESSAGE_ID, messageId);
			i.putExtra(SBMailViewerActivity.INPUT_MESSAGE_NOTIFICATION_KEY, key);
			
			if (isMessageFromSomeoneElsesDistributionList(nfItem))
			{
				i.putExtra(SBMailViewerActivity.INPUT_LIKE_ENABLED, false);
				i.putExtra(SBMailViewerActivity.INPUT_FORWARD_ENABLED, false);
				i.putExtra(SBMailViewerActivity.INPUT_WRITE_COMMENTS_ENABLED, false);
			}
			
			getActivity().startActivityForResult(i, MainActivity.INTENT_RESULT_NOTIFICATION_VIEW_MESSAGE);
		}
    }
    
	/**
	 * Starts from true and is false outside enterprise mode. In enterprise mode it becomes false
	 * when the message has no group, or when the group is not a group, not a distribution list, or
	 * is your own. An item that is not a comment, like or status update, or a group missing from
	 * the local database, keeps the default true.
	 */
	private boolean isMessageFromSomeoneElsesDistributionList(NFItem nfItem)
	{
		boolean result = true;
		
		if (!Properties.isEnterpriseBehaviour())
		{
			result = false;
		}
		else
		{
			SBMessageDataSt msgData = null;
			
			if (nfItem instanceof NFItemComment)
			{
				msgData = ((NFItemComment) nfItem).GetMessageData();
			}
			else if (nfItem instanceof NFItemLike)
			{
				msgData = ((NFItemLike) nfItem).GetMessageData();
			}
			else if (nfItem instanceof NFItemStatusUpdate)
			{
				msgData = ((NFItemStatusUpdate) nfItem).GetMessageData();
			}
			
			if (msgData != null)
			{
				String groupSBCode = msgData.GetGroupSBCode();
				
				if (TextUtils.isEmpty(groupSBCode))
				{
					result = false;
				}
				else
				{
					// Get group spot data.
					if (m_activityBase.getDataBase().existGS(groupSBCode))
					{
						GroupSpotData groupData = m_activityBase.getDataBase().getGroupSpotData(groupSBCode);
						
						if (!groupData.isGroup() || !groupData.isDistributionList() || groupData.isOwn())
							result = false;
					}
				}
			}
		}
		
		return result;
	}
	
    @Override
    public void onNotificationLongClicked (final String key)
    {
		// Offers a delete item for the notification. The row is deleted on a background thread,
		// while its notified flag is cleared immediately on the calling thread.
		if (key != null)
		{
			ContextMenuHelper.showContextMenu(m_context, new ContextMenuHelper.IContextMenuCreator()
			{
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
				{
					getSherlockActivity().getSupportMenuInflater().inflate(R.menu.notification_feed_context_menu, menu);
				}
			},
			new ContextMenuHelper.IMenuItemListener()
			{
				@Override
				public boolean onMenuItemClicked(MenuItem item, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
				{
					boolean handled = false;
					
					if (item.getItemId() == R.id.deleteMenu)
					{
						// Delete the newsfeed item in the background.
						new AsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								getActivityBase().getDataBase().DeleteNewsfeedItem(key);
								return null;
							}
						}.execute();
						
						ActivityBase.getInstance().getDataBase().SetNewsfeedItemNotified(key, false);
						handled = true;
					}
					
					return handled;
				}
			});
		}
    }
  
    /**
     * Rebinds rows as parsing finishes, but only while the list is not scrolling and the
     * notifications popup is loading visible items. Any exception is swallowed, including the one
     * thrown when no popup has been opened yet and m_popupManager is null.
     */
    @Override
    public void onNFItemParsed (String key)
    {
    	try
    	{
        	if (m_notificationsAdapter != null && !m_notificationsAdapter.getIsScrolling() && m_popupManager.isLoadingVisibleNotifications())
        	{// Try to notify system changes.
        		m_notificationsAdapter.notifyDataSetChanged();
        	}
    	}
    	catch (Exception e)
    	{}
    }
    
    /**
     * Swapping here also recounts unread items through NotificationsAdapter.swapCursor; exceptions
     * are swallowed.
     */
    @Override
    public void onAllNFItemsParsed (Cursor c)
    {
    	try
    	{
			m_notificationsAdapter.swapCursor(c);
    	}
    	catch (Exception e)
    	{}
    }
	
	/**
	 * Tracks at most one open popup at a time. The trigger list holds the requests, notifications
	 * and search views at positions 0, 1 and 2. The manager is both the dismiss listener and the
	 * outside-touch listener for each popup it shows.
	 */
	public class PopupManager implements PopupWindow.OnDismissListener, View.OnTouchListener {
		private final int REQUEST_TRIGGER_VIEW_POSTION = 0;
		private final int NOTIFICATION_TRIGGER_VIEW_POSTION = 1;
		private PopupWindow m_currentPopup=null;
		private PopupLayoutBase m_currentPopupLayout=null;
		private ActionBarItem  m_lastShownDialog;
		ArrayList   <PopupTriggerData>  m_popupTriggerArray;
		/**
		 * Captures the trigger view and its on-screen location when it is built.
		 */
		private class PopupTriggerData {
			public PopupTriggerData(View view)
			{
				super();
				m_view=view;
				m_location=new int[2];
				m_view.getLocationOnScreen(m_location);
			}
			public View getView()
			{return m_view;}
			private View m_view;
			private int[] m_location;
		};
		
		public PopupLayoutBase getCurrentPopupLayout()
		{return m_currentPopupLayout;}
		
		public PopupManager (View requestTriggerView, View notificationsTriggerView, View searchTriggerView)
		{
			m_popupTriggerArray= new ArrayList<PopupTriggerData>(3);
			m_popupTriggerArray.add(new PopupTriggerData(requestTriggerView));
			m_popupTriggerArray.add(new PopupTriggerData(notificationsTriggerView));
			m_popupTriggerArray.add(new PopupTriggerData(searchTriggerView));
		}
		
		/**
		 * Any open popup is closed first. If it was the popup for the same item, nothing reopens,
		 * so a second tap acts as a toggle. For example, tapping Requests opens its popup, tapping
		 * Requests again only closes it, and tapping Notifications while Requests is open swaps
		 * one popup for the other.
		 */
		public void actionBarItemClicked (ActionBarItem item)
		{
			boolean bPopupHidden = hidePopup();
			
			switch (item)
			{
				case Search:
				{
					break;
				}
				case Requests:
				{
					if(bPopupHidden && 
                       m_lastShownDialog == ActionBarItem.Requests){
                     break;  
                    }
					
					showRequestPopup();
					m_lastShownDialog=ActionBarItem.Requests;
					break;
				}
				
				case Notifications:
				{
                    if(bPopupHidden && 
                       m_lastShownDialog == ActionBarItem.Notifications){
                     break;  
                    }
					
					showNotificationsPopup();
					m_lastShownDialog=ActionBarItem.Notifications;
					break;
				}
			}
		}
		
		/**
		 * Clears the fixed-id system notification, shows the request list anchored at the requests
		 * trigger, and sets the action-bar icon mode that onDismiss later resets.
		 */
		private void showRequestPopup ()
		{
			// Clear notification.
			((NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(651651651);
			
	        PopupWindowHelper popupHelper = new PopupWindowHelper(m_context);

	        m_currentPopupLayout = new RequestPopupLayout(m_context);
	        ((RequestPopupLayout) m_currentPopupLayout).setAdapter(m_requestAdapter);
			m_currentPopup = popupHelper.showAtTopOfActivity(m_popupTriggerArray.get(REQUEST_TRIGGER_VIEW_POSTION).getView(), 
					m_currentPopupLayout, 2, 15, 
					this, this);
			
			MainActivity activity = (MainActivity) getActivity();
			activity.getChatActionBar().setIconMode(1, 0);
		}
		
		/**
		 * The adapter is attached lazily: after the layout's first draw, a posted runnable binds
		 * m_notificationsAdapter with the loading state shown around it. The scroll listener sets
		 * the adapter's scrolling flag, so onNFItemParsed skips refreshes mid-scroll, and rebinds
		 * once scrolling stops.
		 */
		private void showNotificationsPopup ()
		{
	        PopupWindowHelper popupHelper = new PopupWindowHelper(m_context);

	        m_currentPopupLayout = new NotificationsPopupLayout(m_context);
	        ((NotificationsPopupLayout) m_currentPopupLayout).setListener(ChatsFragment.this);
	        ((NotificationsPopupLayout) m_currentPopupLayout).setOnDrawFinishedListener(new NotificationsPopupLayout.OnDrawFinishedListener()
            {
	            @Override
	            public void onDrawFinished ()
	            {
	            	final NotificationsPopupLayout layout = (NotificationsPopupLayout) m_currentPopupLayout;
	            	
	            	if (layout.getAdapter() == null)
	            	{	            		
			            m_currentPopupLayout.post(new Runnable()
			            {
							@Override
							public void run()
							{
								layout.setLoading(true);
								layout.setAdapter(m_notificationsAdapter);
								layout.setLoading(false);
							}
			            });
	            	}
	            }});
	        
	        ((NotificationsPopupLayout) m_currentPopupLayout).setOnScrollListener(new AbsListView.OnScrollListener()
            {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState)
				{
					m_notificationsAdapter.setIsScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
					
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoadingVisibleNotifications())
					{
						// Update the notification items layouts with their item objects.
						m_notificationsAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{}
            });
	        
			m_currentPopup = popupHelper.showAtTopOfActivity(m_popupTriggerArray.get(NOTIFICATION_TRIGGER_VIEW_POSTION).getView(), 
					m_currentPopupLayout, 2, 15, 
					this, this);
			
			MainActivity activity = (MainActivity) getActivity();
			activity.getChatActionBar().setIconMode(0, 0);
		}
		
		/**
		 * Evaluates as (layout non-null and a NotificationsPopupLayout) ? its
		 * isLoadingVisibleItems() : false.
		 */
		public boolean isLoadingVisibleNotifications ()
		{
			return m_currentPopupLayout != null && 
				   m_currentPopupLayout instanceof NotificationsPopupLayout ? 
				   ((NotificationsPopupLayout) m_currentPopupLayout).isLoadingVisibleItems() : false;
		}
	    
	    /**
	     * Returns true only if a popup was open. PopupWindow.dismiss invokes onDismiss before the
	     * fields below are cleared, so the action-bar reset in onDismiss still runs.
	     */
	    private boolean hidePopup()
	    {
	    	boolean hidden = false;
	    	
			if (m_currentPopup != null)
			{// Hide popup.
				m_currentPopupLayout.onPopUpDimsiss();
				m_currentPopup.dismiss();
				m_currentPopup = null;
				m_currentPopupLayout = null;
				hidden = true;
			}
    	
			return hidden;
	    }

		/**
		 * Runs for every dismissal path: back press, outside touch or hidePopup. Closing
		 * notifications resets the icon and asynchronously clears the newsfeed unread count.
		 * Closing requests resets the icon only once no pending requests remain.
		 */
		@Override
		public void onDismiss()
		{		
			if (m_currentPopup != null)
			{
				if (m_currentPopupLayout instanceof NotificationsPopupLayout)
				{
					MainActivity activity = (MainActivity) getActivity();
					activity.getChatActionBar().setIconMode(0, 1);
					
					AppStateMachine stateMachine = m_activityBase.getStateMachine();
					stateMachine.ASyncResetNewsfeedUnreadMsgs();
				}
				
				if (m_currentPopupLayout instanceof RequestPopupLayout)
				{
					MainActivity activity = (MainActivity) getActivity();
					
					if (activity.getChatActionBar().m_pendingReqButton.getCounter() == 0)
					{
						activity.getChatActionBar().setIconMode(1, 1);
					}
				}
				
				m_currentPopupLayout.onPopUpDimsiss();
				m_currentPopup=null;
				
				m_activityBase.getStateMachine().SetCurrentChatSBCode("");
			}
		}
		
		/**
		 * Dismissing here also fires onDismiss, which does the cleanup.
		 */
		public boolean handleBackPressed()
		{
			boolean handled = false;
			
			if (m_currentPopup != null)
			{
				m_currentPopup.dismiss();
				handled = true;
			}
			
			return handled;
		}
		
	    /**
	     * Dismisses the popup and consumes the event when the touch point falls outside the
	     * content view's hit rectangle.
	     */
	    @Override
	    public boolean onTouch(View view, MotionEvent ev)
	    {
	        boolean handled = false;
	        
	        // View bounds
	        Rect viewBounds = new Rect();
	        
	        if (m_currentPopup != null && m_currentPopup.getContentView() != null)
	        {
	        	m_currentPopup.getContentView().getHitRect(viewBounds);
		
		        // Touch point.
		        float x = ev.getX();
		        float y = ev.getY();
		        
		        if (!viewBounds.contains((int) x, (int) y))
		        {
		        	// Dismiss.
		        	m_currentPopup.dismiss();
		        	handled = true;
		        }
	        }
	        
	        return handled;
	    }
	}		
	
	/**
	 * Each row is a RequestItemLayout filled from the cursor's current row; newView fills the new
	 * row too, and bindView fills it again on reuse.
	 */
	public static class RequestsAdapter extends CursorAdapter
	{
		private Context m_context;
		
		public RequestsAdapter(Context context, Cursor cursor)
		{
			super(context, cursor, 0);
			m_context = context;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			RequestItemLayout requestItem = (RequestItemLayout) view;
			requestItem.setValues(cursor);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			RequestItemLayout requestItem = new RequestItemLayout(m_context);
			requestItem.setValues(cursor);
			return requestItem;
		}
	}

	/**
	 * Inner, not static, because it reads the fragment's m_notificationDisplayer and
	 * m_nfItemWorker.
	 */
	public class NotificationsAdapter extends CursorAdapter
	{
		private final int BACKGROUND_NORMAL = Color.WHITE;
		/**
		 * Background for rows whose unread column (index 5) is non-zero.
		 */
		private final int BACKGROUND_HIGHLIGHTED = Color.parseColor("#ECF5FC");
		
		private Context m_context;
		private boolean m_scrolling = false;
		private boolean m_asyncParsing;
		
		public NotificationsAdapter(Context context, Cursor cursor, boolean asyncParsing)
		{
			super(context, cursor, 0);
			m_context = context;
			m_asyncParsing = asyncParsing;
		}
		
		public void setIsScrolling (boolean scrolling)
		{
			m_scrolling = scrolling;
		}
		
		public boolean getIsScrolling ()
		{
			return m_scrolling;
		}
		
		/**
		 * After swapping, it walks every row through getItem, which moves the cursor, and counts
		 * non-zero values in the notified column. For example, three rows with values 1, 0 and 2
		 * give a count of 2. A null cursor leaves the displayed count unchanged.
		 */
		@Override
		public Cursor swapCursor (Cursor newCursor)
		{
			Cursor c = super.swapCursor(newCursor);
			
			if (newCursor != null)
			{
				int notifiedColIndex = newCursor.getColumnIndex("tbRenleNixNewsfeedItemsTableNotified");
				int unreadItemCount = 0;
				
				for (int i = 0; i < newCursor.getCount(); i++)
				{
					Cursor iCursor = (Cursor) getItem(i);
					
					// Is this notification unread?
					if (iCursor.getInt(notifiedColIndex) != 0)
						unreadItemCount++;
				}
				
				if (m_notificationDisplayer != null)
					m_notificationDisplayer.setUnreadNotificationCount(unreadItemCount);
				
				return c;
			}
			
			return c;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			NotificationsItemLayout notificationItem = (NotificationsItemLayout) view;
			
			// Columns are read by position: 1 key, 2 type, 3 timestamp, 4 item JSON, 5 unread
			// flag.
			int type = cursor.getInt(2);
			long timestamp = cursor.getLong(3);
			String key = cursor.getString(1);
			String nfItemJSONString = cursor.getString(4);
			boolean unread = cursor.getInt(5) != 0;
			
			// In async mode, a cached item from the worker is shown at once, and a null result
			// leaves the row waiting on the worker. In sync mode, the JSON is parsed inline, and a
			// parse error leaves the item null.
			if (m_asyncParsing)
			{
				notificationItem.setValues(type, timestamp, key, /* Async */true);
				NFItem nfItem = m_nfItemWorker.getOrParseNFItem(key, nfItemJSONString, timestamp);
				
				if (nfItem != null)
				{// Already parsed.
					notificationItem.setNFItem(nfItem);
				}
			}
			else
			{
				NFItem item = null;
				
				try
				{
					item = NFParser.ParseItem(nfItemJSONString);
				}
				catch (RenleNixException e)
				{
					e.printStackTrace();
				}
				
				notificationItem.setValues(type, timestamp, key, item);
			}
			
			notificationItem.setBackgroundColor(unread ? BACKGROUND_HIGHLIGHTED : BACKGROUND_NORMAL);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Rows are created empty; bindView fills them.
			return new NotificationsItemLayout(m_context);
		}
	}
	
	/**
	 * Switches layout at runtime. It rebuilds the adapter and the matching list view, reattaches,
	 * and restarts only that layout's loaders on the fragment's loader manager. The list is made
	 * visible directly rather than through setLoading.
	 */
	public void setOrganization(int organization)
	{
		switch (organization)
		{
			case ProcessSettings.MYCHATS_ORGANIZATION__CONTACTS_SPOTS: // Contacts and spots.
			{
				m_activityAdapter = new ContactSpotChatListAdapter(getActivity());
				m_activityAdapter.setExpandedStateListener(this);
				setupListViewForSections();
				m_chatsListView.setVisibility(View.VISIBLE);
				SetAdapter();
				getLoaderManager().restartLoader(MainActivity.LOADER_ID_CONTACT_CONVERSATIONS, null, this);
				getLoaderManager().restartLoader(MainActivity.LOADER_ID_SPOT_CONVERSATIONS, null, this);
			} break;
			
			case ProcessSettings.MYCHATS_ORGANIZATION__PRIVACY: // Activity.
			{
				m_activityAdapter = new ActivityAdapter(getActivity());
				m_activityAdapter.setExpandedStateListener(this);
				setupListViewForSections();
				m_chatsListView.setVisibility(View.VISIBLE);
				SetAdapter();
				getLoaderManager().restartLoader(MainActivity.LOADER_ID_PRIVATE_CONVERSATIONS, null, this);
				getLoaderManager().restartLoader(MainActivity.LOADER_ID_PUBLIC_CONVERSATIONS, null, this);
			} break;
			
			case ProcessSettings.MYCHATS_ORGANIZATION__ALLTOGETHER: // No sections.
			{
				m_chatListAdapter = new SimpleChatListAdapter(getActivity(), null, 0);
				setupListViewForNoSections();
				m_chatsListView.setVisibility(View.VISIBLE);
				SetAdapter();
				getLoaderManager().restartLoader(MainActivity.LOADER_ID_ALLTOGETHER, null, this);
			} break;
		}
	}
}
