/*
 * Lets the user pick chats that will receive shared content, a forwarded message or an app
 * suggestion, or pick a list of sbcodes to hand back to the caller; the launching intent's action
 * decides which. Two list fragments sit under a two-tab bar, one for contacts and one for groups
 * and spots. Each keeps a set of checked cursor positions and reports its count to the activity
 * after every click, and the activity caps the combined total and updates the info bar. For the
 * plain share actions a single tap opens the chosen chat through MainActivity at once. For the
 * other actions the info bar's send button checks the selection and asks for confirmation, then
 * either sends through background tasks or returns the selection as the activity result.
 */
package com.renlenix.spotbroslib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.adapters.ContactsSectionHeaderAdapter;
import com.renlenix.adapters.SpotsAndGroupsContactsSectionHeaderAdapter;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.views.CheckableLayout;
import com.renlenix.views.FwdInfoBar;
import com.renlenix.views.IndexableListView;
import com.renlenix.views.TabContainerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Serves as the tab listener and the info bar listener. The nested fragments call back into it
 * through the package-visible m_action, canAddNewDestination, doShareInChat and the private
 * selection callbacks, which nested classes are allowed to reach.
 */
public class ShareAndForwardActivity extends RenlenixFragmentActivity implements TabContainerView.ITabListener, FwdInfoBar.IOnClickListener{
	
	/**
	 * Result codes passed to setResult. Forwarding and sharing never replace the RESULT_CANCELED
	 * set in onCreateInternal; only executeSuggestApp and executeGetSbcodeList do.
	 */
	public static final int RESULT_SUGGEST_OK = 1;
	public static final int RESULT_GET_SBCODES_OK = 2;
	/**
	 * These positions must match the order in which onCreateInternal adds the tabs (contacts
	 * first, then groups and spots), because tabSelected dispatches on the position alone.
	 */
	private static final int TAB_CONTACTS = 0;
	private static final int TAB_GROUP_SPOTS = 1;
	
	/**
	 * Intent extra keys read by this screen. INPUT_MESSAGE_ID is read only for forwarding, and the
	 * two app keys only for suggesting an app. The attachment list is never read here; it is
	 * copied unchanged into OUTPUT_ATTACHMENT_LIST.
	 */
	public static final String INPUT_MESSAGE_ID = "FW_MESSAGE_ID";
	public static final String INPUT_APP_SBCODE = "appSBCode";
	public static final String INPUT_APP_NAME = "appName";
	public static final String INPUT_ATTACHMENT_LIST = "com.renlenix.spotbroslib.INPUT_ATTACHMENT_LIST";
	/**
	 * Result extra keys, filled only by executeGetSbcodeList. The PRIVATE_SPOT keys carry the
	 * selected groups and the PUBLIC_SPOT keys carry the selected spots.
	 */
	public static final String OUTPUT_CONTACT_SBCODES = "com.renlenix.spotbroslib.OUTPUT_CONTACT_SBCODES";
	public static final String OUTPUT_CONTACT_NAMES = "com.renlenix.spotbroslib.OUTPUT_CONTACT_NAMES";
	public static final String OUTPUT_PRIVATE_SPOT_SBCODES = "com.renlenix.spotbroslib.OUTPUT_PRIVATE_SPOT_SBCODES";
	public static final String OUTPUT_PRIVATE_SPOT_NAMES = "com.renlenix.spotbroslib.OUTPUT_PRIVATE_SPOT_NAMES";
	public static final String OUTPUT_PUBLIC_SPOT_SBCODES = "com.renlenix.spotbroslib.OUTPUT_PUBLIC_SPOT_SBCODES";
	public static final String OUTPUT_PUBLIC_SPOT_NAMES = "com.renlenix.spotbroslib.OUTPUT_PUBLIC_SPOT_NAMES";
	public static final String OUTPUT_ATTACHMENT_LIST = "com.renlenix.spotbroslib.OUTPUT_ATTACHMENT_LIST";
	
	/**
	 * Boolean result extras, added only when enterprise behaviour is on.
	 */
	public static final String OUTPUT_CROSS_COMPANY_GROUPS_SELECTED="com.renlenix.spotbroslib.OUTPUT_CROSS_COMPANY_GROUPS_SELECTED";
	public static final String OUTPUT_CONTACTS_FROM_OTHER_COMPANY_SELECTED="com.renlenix.spotbroslib.OUTPUT_CONTACTS_FROM_OTHER_COMPANY_SELECTED";
	
	private TabContainerView m_tabContainerView;
	/**
	 * Package-visible so that both fragments' click listeners can branch on it. It holds the same
	 * value the is* helpers read from the intent.
	 */
	String m_action;
	private String m_msgIdToForward;
	private String m_appSBCode;
	private String m_appName;
	/**
	 * These are the last counts reported by each fragment through contactSelected and
	 * spotGroupSelected. Their sum is what canAddNewDestination checks against MAX_NUM_RECIPIENTS.
	 */
	private int m_numSelectedContacts;
	private int m_numSelectedSpotsGroups;
	private FwdInfoBar m_infoBar;
	
	/**
	 * Filled only for ACTION_SEND and ACTION_SEND_MULTIPLE, and passed on by doShareInChat. Each
	 * may stay null when the intent has no matching extra.
	 */
	private ArrayList<Uri> m_data;
	private ArrayList<String> m_dataText;
	private String m_dataType;
	/**
	 * Cap on the combined number of recipients across both tabs. The limit toasts use it as both
	 * the plural quantity and the format argument.
	 */
	private static final int MAX_NUM_RECIPIENTS = 25;
    /**
     * Set only when forwarding, from the forwarded message's metadata. executeForward uses it to
     * decide whether to warn about cross-company recipients.
     */
    private boolean m_bContainsFileAttachments;


	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.forward_activity);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Both fragments are first looked up by tag, so that on recreation the instances restored
		// by the fragment manager are reused, checked sets included, and no duplicates are added.
		// The three flags come from the same action string, so at most one of them is true.
		ShareAndForwardToContactsFragment shareAndForwardToContactsFragment = (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
		if (shareAndForwardToContactsFragment == null){
			boolean isForward = getIntent().getAction().equals("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
			boolean isGetSbcodeList = getIntent().getAction().equals("com.renlenix.actions.ACTION_GET_SBCODE_LIST");
			boolean isSuggestApp = getIntent().getAction().equals("com.renlenix.actions.ACTION_SUGGEST_APP");
			shareAndForwardToContactsFragment = ShareAndForwardToContactsFragment.newInstance(isForward, isSuggestApp, isGetSbcodeList);
			// Both fragments are added to the same container. tabSelected later shows one and
			// hides the other.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction().add(R.id.content, shareAndForwardToContactsFragment, "contacts");
			ft.commit();
		}
		ShareAndForwardToSpotsAndGroupsFragment shareAndForwardToSpotsAndGroupsFragment = (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
		if (shareAndForwardToSpotsAndGroupsFragment == null){
			boolean isForward = getIntent().getAction().equals("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
			boolean isGetSbcodeList = getIntent().getAction().equals("com.renlenix.actions.ACTION_GET_SBCODE_LIST");
			boolean isSuggestApp = getIntent().getAction().equals("com.renlenix.actions.ACTION_SUGGEST_APP");
			shareAndForwardToSpotsAndGroupsFragment = ShareAndForwardToSpotsAndGroupsFragment.newInstance(isForward, isSuggestApp, isGetSbcodeList);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction().add(R.id.content, shareAndForwardToSpotsAndGroupsFragment, "spotsAndGroups");
			ft.commit();
		}
		// Runs the queued adds now instead of on a later pass of the main loop. From here on, the
		// findFragmentByTag lookups in tabSelected and in the selection callbacks can find both
		// fragments.
		getSupportFragmentManager().executePendingTransactions();
		
		m_tabContainerView = (TabContainerView) findViewById(R.id.tabContainerView);
        m_tabContainerView.setTabListener(this);
        // The tab order fixes the positions that TAB_CONTACTS and TAB_GROUP_SPOTS refer to.
        // Swapping these two calls would show the wrong fragment for each tab.
        m_tabContainerView.addTab(m_tabContainerView.newTab().setIcon(UIUtils.resolveAttribute(this, R.attr.chatIcon)).setCustomBackground(RenlenixApplication.getAppContext().getResources().
                getDrawable(R.drawable.tab_background)).setIconText(R.string.tab_chats_text));
        m_tabContainerView.addTab(m_tabContainerView.newTab().setIcon(UIUtils.resolveAttribute(this, R.attr.spotIcon)).setCustomBackground(RenlenixApplication.getAppContext().getResources().
                getDrawable(R.drawable.tab_background)).setIconText(R.string.group_chat_name_plural));
        
        m_action = getIntent().getAction();

        // A single send is wrapped into one-element lists, so doShareInChat can always pass
        // array-list extras whether the intent was SEND or SEND_MULTIPLE. The stream and the text
        // are each optional, and a missing one leaves its field null.
        if (m_action.equals(Intent.ACTION_SEND)) {
            Uri uri = (Uri) (getIntent().getParcelableExtra(Intent.EXTRA_STREAM));  
            String text = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
            if (uri != null) {
                m_data = new ArrayList<Uri>( Arrays.asList(uri) );
            }
            if (text != null) {
                m_dataText = new ArrayList<String>(Arrays.asList(text));
            }
            m_dataType = getIntent().getType();
        }
        else if (m_action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            // For multiple sends the lists are taken as the intent carries them; either may be
            // null.
            m_data = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            m_dataText = getIntent().getStringArrayListExtra(Intent.EXTRA_TEXT);
            m_dataType = getIntent().getType();
        }
        else if (m_action.equals("com.renlenix.actions.ACTION_FORWARD_MESSAGE")){
        	// When forwarding, the message's metadata is loaded from the database only to learn
        	// whether it carries a file. Only that flag is kept.
        	m_msgIdToForward = getIntent().getExtras().getString(INPUT_MESSAGE_ID);
        	
        	String metadata = m_activityBase.getDataBase().getMessageMetadata(m_msgIdToForward);
        	SBMMetadata m_message_metadata = SBMMetadata.getSBMMetadataFromString(metadata);       	
        	m_bContainsFileAttachments = m_message_metadata.getHasFile();
        }
        else if (m_action.equals("com.renlenix.actions.ACTION_SUGGEST_APP")){
        	m_appSBCode = getIntent().getExtras().getString(INPUT_APP_SBCODE);
        	m_appName = getIntent().getExtras().getString(INPUT_APP_NAME);
        }
        else if (m_action.equals("com.renlenix.actions.ACTION_GET_SBCODE_LIST")){
        	
        }
        else{
        	// Any other action fails at creation, so the rest of the class can assume one of the
        	// five handled actions.
        	throw new RuntimeException("Unsupported action: " + m_action);
        }
        
        m_infoBar = (FwdInfoBar)findViewById(R.id.infoBar);
        // The info bar, with its counts and send button, appears only for the three selection
        // actions. Share actions finish on a single tap and never use it.
        m_infoBar.setVisibility((isForwarding() || isSuggestingApp() || isGettingSbcodeList()) ? View.VISIBLE : View.GONE);
        m_infoBar.setOnClickListener(this);
        
         
        // Default result, so leaving by back or the home button reports cancellation to the
        // caller.
        setResult(RESULT_CANCELED);
        
        setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	@Override
	public boolean tabSelected(TabContainerView.Tab tab) {
		switch (tab.getPosition())
		{
			case TAB_CONTACTS:
			{
				ShareAndForwardToContactsFragment chatListFragment = (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
				ShareAndForwardToSpotsAndGroupsFragment groupsFragment = (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
				if (chatListFragment != null && groupsFragment != null)
				{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction().show(chatListFragment).hide(groupsFragment);
					ft.commit();
				}
				break;
			}
			
			case TAB_GROUP_SPOTS:
			{
				ShareAndForwardToContactsFragment chatListFragment = (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
				ShareAndForwardToSpotsAndGroupsFragment groupsFragment = (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
				if (chatListFragment != null && groupsFragment != null)
				{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction().hide(chatListFragment).show(groupsFragment);
					ft.commit();
				}				
				break;
			}
			
			default:
				throw new RuntimeException("Invalid tab position: " + tab.getPosition());
		}
		return true;
	}

	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int notification_code, final List<String> parameters) {
		
	}

	
	/**
	 * Shows groups and spots in one cursor-backed list with section headers. Column 5 tells "G"
	 * rows (groups) from the rest, which are treated as spots. Checked rows are kept in two sets,
	 * keyed by their position in the underlying cursor rather than by their list position.
	 */
	public static class ShareAndForwardToSpotsAndGroupsFragment extends RenlenixFragment implements LoaderManager.LoaderCallbacks<Cursor>, ProfilePicObserver{
		public static final String INPUT_IS_FORWARD = "IsForward";
		public static final String INPUT_IS_SUGGEST_APP = "isSuggestApp";
		public static final String INPUT_IS_GET_SBCODE_LIST = "isGetSbcodeList";
		
		/**
		 * Use this factory method to create a new instance of this fragment using the provided parameters.
		 *
		 * @return A new instance of fragment ShareAndForwardToSpotsAndGroupsFragment.
		 */
		public static ShareAndForwardToSpotsAndGroupsFragment newInstance(boolean isForward, boolean isSuggestApp, boolean isGetSbcodeList){
			// The flags go into the arguments bundle so that they survive recreation; onCreate
			// reads them back, defaulting to false.
			Bundle arguments = new Bundle();
			arguments.putBoolean(INPUT_IS_FORWARD, isForward);
			arguments.putBoolean(INPUT_IS_SUGGEST_APP, isSuggestApp);
			arguments.putBoolean(INPUT_IS_GET_SBCODE_LIST, isGetSbcodeList);
			
			ShareAndForwardToSpotsAndGroupsFragment fragment = new ShareAndForwardToSpotsAndGroupsFragment();
			fragment.setArguments(arguments);
			return fragment;
		}
		private boolean m_bIsForward;
		
		private boolean m_bIsSuggestApp;
		private boolean m_bIsGetSbcodeList;
		/**
		 * Adapter over the raw cursor, wrapped by m_sectionAdapter to insert headers. Because of
		 * the headers, list positions and cursor positions differ, and the checked sets always
		 * hold cursor positions.
		 */
		CursorAdapter m_groupsAndSpotsAdapter;
		ShareAndForwardActivity m_listener;
		Set<Integer> m_checkedSpotItems;
		Set<Integer> m_checkedGroupItems;
		SpotsAndGroupsContactsSectionHeaderAdapter m_sectionAdapter;
	    private ProfilePicManager m_profilePictureManager;
	    private Handler m_handler;  
	    private IndexableListView m_listView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// here we will process the arguments bundle
			if (getArguments() != null)
			{
				m_bIsForward = getArguments().getBoolean(INPUT_IS_FORWARD, false);
				m_bIsSuggestApp = getArguments().getBoolean(INPUT_IS_SUGGEST_APP, false);
				m_bIsGetSbcodeList = getArguments().getBoolean(INPUT_IS_GET_SBCODE_LIST, false);
			}
			// The host is cast once and kept. The fragment can only live inside
			// ShareAndForwardActivity; any other host fails this cast.
			m_listener = (ShareAndForwardActivity) getActivity();
			m_checkedSpotItems = new HashSet<Integer>();
			m_checkedGroupItems = new HashSet<Integer>();
			if (savedInstanceState != null)
			{
				// Rebuilds both sets from the lists written by onSaveInstanceState under the same
				// keys. The keys must stay in step with that method.
				ArrayList<Integer> checkedItems = savedInstanceState.getIntegerArrayList("checkedSpotItems");
				for (int i : checkedItems)
				{
					m_checkedSpotItems.add(Integer.valueOf(i));
				}
				ArrayList<Integer> checkedGroupItems = savedInstanceState.getIntegerArrayList("checkedGroupItems");
				for (int i : checkedGroupItems)
				{
					m_checkedGroupItems.add(Integer.valueOf(i));
				}
			}
		}
		
		@Override
		protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			
			final View result = inflater.inflate(R.layout.forward_to_spots_and_groups_fragment, container, false);
			m_handler = new Handler();
			m_listView = (IndexableListView) result.findViewById(R.id.listView);
			m_listView.setIndexAlwaysVisible(true);
			// The adapter starts without a cursor. The loader started below supplies one in
			// onLoadFinished, and until then the list is empty.
			m_groupsAndSpotsAdapter = new GroupsAndSpotsAdapter(getActivity(),null);
			final int headerLayout;
		
			headerLayout = R.layout.contacts_list_section_separator_holo_light;
			m_sectionAdapter = new SpotsAndGroupsContactsSectionHeaderAdapter(m_groupsAndSpotsAdapter, headerLayout);
			// Registers for picture updates. onDestroyView removes this registration, so the two
			// calls must stay paired.
			m_profilePictureManager = ProfilePicManager.GetInstance(getActivityBase().getDataBase());
	        m_profilePictureManager.AddObserver(this);
			m_listView.setAdapter (m_sectionAdapter);
			m_listView.setFastScrollEnabled(true);
			m_listView.setIndexScrollerHorizontalMargin(0);
			// initLoader reuses an existing loader with id 0 after recreation instead of querying
			// again.
			getLoaderManager().initLoader(0, null, this);
			m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					// Column 1 is read as the chat's sbcode; bindView and the sbcode getters use
					// the same column. A "G" type opens a group, anything else opens a spot, and
					// the same letter is passed as both conversation type and gender.
					Cursor c = (Cursor) arg0.getAdapter().getItem(position);
					String name = c.getString(1);
					String gsType = c.getString(5);
					String convType = "S";
					if (gsType.equals("G")){
						convType = "G";
					}
					ShareAndForwardActivity sharedActivity = (ShareAndForwardActivity) getActivity();
					// For share actions one tap ends the flow: the content is handed to the chosen
					// chat and nothing is checked.
					if (Intent.ACTION_SEND.equals(sharedActivity.m_action) ||
						Intent.ACTION_SEND_MULTIPLE.equals(sharedActivity.m_action)){
						sharedActivity.doShareInChat(name, convType, convType);
					}
					else if ("com.renlenix.actions.ACTION_FORWARD_MESSAGE".equals(sharedActivity.m_action) ||
							 "com.renlenix.actions.ACTION_SUGGEST_APP".equals(sharedActivity.m_action) ||
							 "com.renlenix.actions.ACTION_GET_SBCODE_LIST".equals(sharedActivity.m_action)){
						// The list position includes header rows, so it is translated to the
						// cursor position. This is the key that bindView compares with
						// cursor.getPosition() and that the getters pass to getItem.
						int originPos = m_sectionAdapter.translatedToOriginalPosition(position);
						if (((Cursor) arg0.getAdapter().getItem(position)).getString(5).equals("G")){
							if (m_checkedGroupItems.contains(originPos))
							{
								// Set has no index-based remove, so this autoboxes and removes the
								// value originPos itself.
								m_checkedGroupItems.remove(originPos);
							}
							else
							{								
								// Unchecking is always allowed, but checking needs room under the
								// combined cap. When the cap is reached, a toast shows the limit
								// with a message chosen by action: forwarding, suggesting an app,
								// or the generic one for sbcode lists.
								if (m_listener.canAddNewDestination())									
									m_checkedGroupItems.add(originPos);
								else{
									boolean bFwd = sharedActivity.m_action.equals("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
									boolean bSuggestApp = sharedActivity.m_action.equals("com.renlenix.actions.ACTION_SUGGEST_APP");
									
									int msgId = bFwd ? R.plurals.cannot_forward_to_more_than_x :
											bSuggestApp ? R.plurals.cannot_suggest_app_to_more_than_x : R.plurals.cannot_select_more_than_x_recipients;
									showToast(RenlenixApplication.getAppContext().getResources().getQuantityString(msgId, MAX_NUM_RECIPIENTS, MAX_NUM_RECIPIENTS));
								}
							}
						}
						else{
							if (m_checkedSpotItems.contains(originPos))
							{
								m_checkedSpotItems.remove(originPos);
							}
							else
							{
								if (m_listener.canAddNewDestination())
									m_checkedSpotItems.add(originPos);
								else{
									boolean bFwd = sharedActivity.m_action.equals("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
									boolean bSuggestApp = sharedActivity.m_action.equals("com.renlenix.actions.ACTION_SUGGEST_APP");
									
									int msgId = bFwd ? R.plurals.cannot_forward_to_more_than_x :
											bSuggestApp ? R.plurals.cannot_suggest_app_to_more_than_x : R.plurals.cannot_select_more_than_x_recipients;
									showToast(RenlenixApplication.getAppContext().getResources().getQuantityString(msgId, MAX_NUM_RECIPIENTS, MAX_NUM_RECIPIENTS));
								}
							}
						}
						
						// Redraws the rows so bindView updates the check marks, then reports the
						// combined group and spot count so the activity's cap and info bar stay
						// current.
						m_sectionAdapter.notifyDataSetChanged();
						fireSelectionChanged(m_checkedSpotItems.size() + m_checkedGroupItems.size());
					}
				}
				
			});
			// Reports the count once when the view is created. After recreation, the restored
			// selection is then reflected in the activity's counters and info bar before any
			// click.
			fireSelectionChanged(m_checkedSpotItems.size() + m_checkedGroupItems.size());
			return result;
		}
		
		 @Override
		public void onSaveInstanceState(final Bundle outState) {
	         super.onSaveInstanceState(outState);
	         // The sets are copied through arrays into ArrayLists because Bundle stores Integer
	         // lists, not sets. The order is not kept, and onCreate does not need it.
	         Integer[] checkedSpots = new Integer[m_checkedSpotItems.size()];
	         m_checkedSpotItems.toArray(checkedSpots);
	         outState.putIntegerArrayList("checkedSpotItems", new ArrayList<Integer>(Arrays.asList(checkedSpots)));
	         Integer[] checkedGroups = new Integer[m_checkedGroupItems.size()];
	         m_checkedGroupItems.toArray(checkedGroups);
	         outState.putIntegerArrayList("checkedGroupItems", new ArrayList<Integer>(Arrays.asList(checkedGroups)));
		 } 
		
		 @Override
		public void onDestroyView() {
			super.onDestroyView();
			// Pairs with AddObserver in onCreateViewInternal.
			m_profilePictureManager.RemoveObserver(this);
		}
		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			// The scope stays 0 outside enterprise behaviour. With it, the scope is 3 when
			// forwarding and 2 otherwise, and it is passed with an empty string to the database
			// loader.
			int groupsScope=0;
			if (Properties.isEnterpriseBehaviour()){
				if (m_bIsForward)
					groupsScope = 3;
				else
					groupsScope = 2;
			}
			return getActivityBase().getDataBase().GetGroupsAndSpotsByNameLoader("",groupsScope);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			// swapCursor leaves closing the old cursor to the loader that owns it.
			m_groupsAndSpotsAdapter.swapCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			// Drops the adapter's reference when the loader resets.
			m_groupsAndSpotsAdapter.swapCursor(null);
			
		}
		public boolean isThereAnySelectedItem(){
			return m_checkedSpotItems.size() > 0 || m_checkedGroupItems.size() > 0;
		}
		
		public int getNumSelectedSpots(){
			return m_checkedSpotItems.size();
		}
		
		public int getNumSelectedGroups(){
			return m_checkedGroupItems.size();
		}
		
		/**
		 * Each getter maps the stored cursor positions back to rows through the unwrapped adapter.
		 * Column 1 is read as the sbcode, column 3 as the name and column 10 as the scope. The
		 * sbcode and name getters walk the same unchanged HashSet, so their lists line up entry by
		 * entry.
		 */
		public List<String> getSelectedGroupSBCodes(){
			List<String>  result = new ArrayList<String>();
			for (Integer i : m_checkedGroupItems){
				
				result.add(((Cursor)m_groupsAndSpotsAdapter.getItem(i.intValue())).getString(1));
			}
			return result;
		}
		/**
		 * Available only with enterprise behaviour; otherwise it throws IllegalAccessException,
		 * which every caller here catches.
		 */
		public List<String> getSelectedGroupScopes() throws IllegalAccessException{
            if (!Properties.isEnterpriseBehaviour() )
                throw new IllegalAccessException();
            
			List<String>  result = new ArrayList<String>();
			for (Integer i : m_checkedGroupItems){
				
				result.add(((Cursor)m_groupsAndSpotsAdapter.getItem(i.intValue())).getString(10));
			}
			return result;
		}
		/**
		 * Returns true at the first checked group whose column 10 equals "0", and false when no
		 * groups are checked. Throws outside enterprise behaviour, like getSelectedGroupScopes.
		 */
		public boolean getHasCrossCompanyGroupsChecked() throws IllegalAccessException{
			if (!Properties.isEnterpriseBehaviour() )
                throw new IllegalAccessException();
			for (Integer i : m_checkedGroupItems){
				
				String groupScope = (((Cursor)m_groupsAndSpotsAdapter.getItem(i.intValue())).getString(10));
				if ("0".equals(groupScope))
					return true;
			}
			return false;
		}
		public List<String> getSelectedGroupNames(){
			List<String>  result = new ArrayList<String>();
			for (Integer i : m_checkedGroupItems){
				
				result.add(((Cursor)m_groupsAndSpotsAdapter.getItem(i.intValue())).getString(3));
			}
			return result;
		}
		
		public List<String> getSelectedSpotSBCodes(){
			List<String> result = new ArrayList<String>();
			for (Integer i : m_checkedSpotItems){
				
				result.add(((Cursor)m_groupsAndSpotsAdapter.getItem(i.intValue())).getString(1));
			}
			return result;
		}
		
		public List<String> getSelectedSpotNames(){
			List<String> result = new ArrayList<String>();
			for (Integer i : m_checkedSpotItems){
				
				result.add(((Cursor)m_groupsAndSpotsAdapter.getItem(i.intValue())).getString(3));
			}
			return result;
		}
		
		/**
		 * Binds rows for groups and spots. The checked look depends on the view type chosen in
		 * newView.
		 */
		private class GroupsAndSpotsAdapter extends CursorAdapter{
			public GroupsAndSpotsAdapter(Context context, Cursor c) {
				super(context, c, 0);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
				TextView aboutTextView = (TextView)view.findViewById(R.id.aboutMeTextView);
				// Column 3 is the display name and column 4 the description. Both are converted
				// for emoji at their view's text size.
				CharSequence name = StringUtils.toEmojiText(cursor.getString(3), nameTextView.getTextSize());
				CharSequence description = StringUtils.toEmojiText(cursor.getString(4), aboutTextView.getTextSize());
				String type = cursor.getString(5);
				nameTextView.setText(name);
				aboutTextView.setText(description);
				ImageView profilePicView = (ImageView) view.findViewById(R.id.profilePictureImageView);
				String sbcode = cursor.getString(1);
				String profilePicMd5 = cursor.getString(8);
				int pictureType;
				// The picture type is 3 for "G" rows and 4 otherwise. It is passed with the sbcode
				// and the picture md5 from column 8 to the shared picture manager.
				if (type.equals("G"))
					pictureType = 3;
				else
					pictureType = 4;
				Drawable profilePicDrawable = m_profilePictureManager.GetProfilePic(sbcode, profilePicMd5, pictureType); 
				profilePicView.setImageDrawable(profilePicDrawable);
				// Check marks are set only in selection modes, where newView returned a
				// CheckableLayout; the cast is valid only because both methods test the same three
				// flags. cursor.getPosition() is the same cursor position the click listener
				// stores.
				if (m_bIsForward || m_bIsSuggestApp || m_bIsGetSbcodeList){
					if (type.equals("G"))
						((CheckableLayout)view).setChecked(m_checkedGroupItems.contains(cursor.getPosition()));
					else
						((CheckableLayout)view).setChecked(m_checkedSpotItems.contains(cursor.getPosition()));
				}
			}

			@Override
			public View newView(Context context, Cursor arg1, ViewGroup arg2) {
				final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View result = inflater.inflate( R.layout.contacts_list_item, arg2, false);
				
				// If there is a selection process then substitute layout
				if (m_bIsForward || m_bIsSuggestApp || m_bIsGetSbcodeList){
					result.findViewById(R.id.bottomSeparatorView).setVisibility(View.GONE); 

					CheckableLayout layout = new CheckableLayout(context);
					layout.showSeparator(true);
					layout.setCheckableView(result);
					// The right padding keeps rows clear of the index scroller: a scroller width
					// of 40 px gives (int)(40 × 0.75) = 30 px.
					int rPadding = (int) (ShareAndForwardToSpotsAndGroupsFragment.this.m_listView.getIndexScrollerWidth() * 0.75); 
					layout.setPadding(0, 0, rPadding, 0);
					result = layout;
				}

				UIUtils.modifyFont(result);
				UIUtils.modifyTextSizeBySettingsFactor(result);
				return result;
			}
			
		}

		@Override
		public void profilePicUpdated(String sbcode) {
			// Posts through the handler created in onCreateViewInternal, so the redraw runs on the
			// thread that built the view. The sbcode argument is ignored and the whole list is
			// redrawn.
			m_handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	m_groupsAndSpotsAdapter.notifyDataSetChanged();
	            }
	        });
		}
		
		final void fireSelectionChanged(int numSelected)
		{
			// Hands the combined count to the host's spotGroupSelected.
			m_listener.spotGroupSelected(numSelected);
		}

	}
	public static interface IShareAndForwardToSpotsAndGroups{
		void spotGroupSelected(int numSelected);
	}
	
	/**
	 * Lists contacts with section headers and keeps one set of checked cursor positions. In every
	 * other respect it mirrors the spots and groups fragment.
	 */
	public static class ShareAndForwardToContactsFragment extends RenlenixFragment implements LoaderManager.LoaderCallbacks<Cursor>, ProfilePicObserver {
		public static final String INPUT_IS_FORWARD = "IsForward";
		public static final String INPUT_IS_SUGGEST_APP = "isSuggestApp";
		public static final String INPUT_IS_GET_SBCODE_LIST = "IsGetSBCodeList";
		
		private boolean m_bIsForward;
		private boolean m_bIsSuggestApp;
		private boolean m_bIsGetSbcodeList;
		CursorAdapter m_contactsAdapter;
		ShareAndForwardActivity m_listener;
		Set<Integer> m_checkedItems;
		private ProfilePicManager m_profilePictureManager;
	    private Handler m_handler;
	    ContactsSectionHeaderAdapter m_sectionAdapter;  
	    private IndexableListView m_listView;

		/**
		 * Use this factory method to create a new instance of this fragment using the provided parameters.
		 *
		 * @return A new instance of fragment ShareAndForwardToContactsFragment.
		 */
		public static ShareAndForwardToContactsFragment newInstance(boolean isForward, boolean isSuggestApp, boolean isGetSbcodeList){
			// The flags are kept in the arguments bundle so that they survive recreation.
			Bundle arguments = new Bundle();
			arguments.putBoolean(INPUT_IS_FORWARD, isForward);
			arguments.putBoolean(INPUT_IS_SUGGEST_APP, isSuggestApp);
			arguments.putBoolean(INPUT_IS_GET_SBCODE_LIST, isGetSbcodeList);
			
			ShareAndForwardToContactsFragment fragment = new ShareAndForwardToContactsFragment();
			fragment.setArguments(arguments);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// here we will process the arguments bundle
			if (getArguments() != null)
			{
				m_bIsForward = getArguments().getBoolean(INPUT_IS_FORWARD, false);
				m_bIsSuggestApp = getArguments().getBoolean(INPUT_IS_SUGGEST_APP, false);
				m_bIsGetSbcodeList = getArguments().getBoolean(INPUT_IS_GET_SBCODE_LIST, false);
			}
			m_listener = (ShareAndForwardActivity) getActivity();
			m_checkedItems = new HashSet<Integer>();
			if (savedInstanceState != null)
			{
				// Restores the set from the list that onSaveInstanceState wrote under
				// "checkedItems".
				ArrayList<Integer> checkedItems = savedInstanceState.getIntegerArrayList("checkedItems");
				for (int i : checkedItems)
				{
					m_checkedItems.add(i);
				}
			}
		}

		@Override
		protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View result = inflater.inflate(R.layout.forward_to_contacts_fragment, container, false);
			m_handler = new Handler();
			m_listView = (IndexableListView) result.findViewById(R.id.listView);
			m_listView.setIndexAlwaysVisible(true);
			// Starts without a cursor; onLoadFinished supplies it once the loader started below
			// has run.
			m_contactsAdapter = new ContactsAdapter(getActivity(),null);
			final int headerLayout;
		
			headerLayout = R.layout.contacts_list_section_separator_holo_light;
			
				
			m_sectionAdapter = new ContactsSectionHeaderAdapter(m_contactsAdapter,headerLayout);
			m_profilePictureManager=ProfilePicManager.GetInstance(this.getActivityBase().getDataBase());
	        m_profilePictureManager.AddObserver(this);
			m_listView.setAdapter (m_sectionAdapter);
			m_listView.setFastScrollEnabled(true);
			m_listView.setIndexScrollerHorizontalMargin(0);
			getLoaderManager().initLoader(0, null, this);
			
			m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					// Column 3, which bindView also reads as the sbcode, is passed as the chat's
					// sbcode. The conversation type is "C" and the gender "M".
					ShareAndForwardActivity sharedActivity = (ShareAndForwardActivity) getActivity();
					
					String name = ((Cursor)arg0.getAdapter().getItem(position)).getString(3);					
					
					if (Intent.ACTION_SEND.equals(sharedActivity.m_action) ||
						Intent.ACTION_SEND_MULTIPLE.equals(sharedActivity.m_action)){
						sharedActivity.doShareInChat(name, "C", "M");
					}
					else if ("com.renlenix.actions.ACTION_FORWARD_MESSAGE".equals(sharedActivity.m_action) ||
							 "com.renlenix.actions.ACTION_SUGGEST_APP".equals(sharedActivity.m_action) ||
							 "com.renlenix.actions.ACTION_GET_SBCODE_LIST".equals(sharedActivity.m_action)){
						// Same toggle as in the groups fragment: the list position is translated
						// to a cursor position, unchecking is always allowed, and checking needs
						// room under the shared cap, with a toast chosen by action when there is
						// none.
						int originPos = m_sectionAdapter.translatedToOriginalPosition(position);
						if (m_checkedItems.contains(originPos))
						{
							m_checkedItems.remove(originPos);
						}
						else
						{
							if (m_listener.canAddNewDestination())
								m_checkedItems.add(originPos);
							else{
								boolean bFwd = sharedActivity.m_action.equals("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
								boolean bSuggestApp = sharedActivity.m_action.equals("com.renlenix.actions.ACTION_SUGGEST_APP");
								
								int msgId = bFwd ? R.plurals.cannot_forward_to_more_than_x :
										bSuggestApp ? R.plurals.cannot_suggest_app_to_more_than_x : R.plurals.cannot_select_more_than_x_recipients;
								showToast(RenlenixApplication.getAppContext().getResources().getQuantityString(msgId, MAX_NUM_RECIPIENTS, MAX_NUM_RECIPIENTS));
							}
						}
						
						// Redraws the check marks, then reports this tab's count to the activity.
						m_sectionAdapter.notifyDataSetChanged();
						fireSelectionChanged(m_checkedItems.size());
					}
				}
				
			});
			// Reports the restored count once at view creation so the activity's counters match
			// after recreation.
			fireSelectionChanged(m_checkedItems.size());
			return result;
		}
		
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			m_profilePictureManager.RemoveObserver(this);
		}
		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			// Loads the contact cursor that bindView reads by column index.
			return getActivityBase().getDataBase().getContactNoAppsCursorLoader(false);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			m_contactsAdapter.swapCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			m_contactsAdapter.swapCursor(null);
		}
		
		public boolean isThereAnySelectedItem(){
			return m_checkedItems.size() > 0;
		}
		
		public int getNumSelectedContacs(){
			return m_checkedItems.size();
		}
		/**
		 * Column 3 gives the sbcode and column 1 the name. bindView shows columns 1 and 2 joined,
		 * so the returned names carry only column 1. Both getters walk the same set and line up by
		 * index.
		 */
		public List<String> getSelectedContactSBCodes(){
			List<String> result = new ArrayList<String>();
			for (Integer i : m_checkedItems){
				
				result.add(((Cursor)m_contactsAdapter.getItem(i.intValue())).getString(3));
			}
			return result;
		}
		
		public List<String> getSelectedContactNames(){
			List<String> result = new ArrayList<String>();
			for (Integer i : m_checkedItems){
				
				result.add(((Cursor)m_contactsAdapter.getItem(i.intValue())).getString(1));
			}
			return result;
		}
		
		/**
		 * Throws outside enterprise behaviour. Otherwise it compares each checked contact's column
		 * 12 with the own company id and returns true at the first mismatch; a null column also
		 * counts as a mismatch. With nothing checked it returns false.
		 */
		public boolean getHasContactsFromOtherCompanyChecked() throws IllegalAccessException{
			if (!Properties.isEnterpriseBehaviour() )
                throw new IllegalAccessException();
			String ownCompanyId = getActivityBase().getDataBase().GetOwnCompanyId();
			for (Integer i : m_checkedItems){
				
				String contactCompanyId = (((Cursor)m_contactsAdapter.getItem(i.intValue())).getString(12));
				if (!ownCompanyId.equals(contactCompanyId))
					return true;
			}
			return false;
		}
		private class ContactsAdapter extends CursorAdapter{
			public ContactsAdapter(Context context, Cursor c) {
				super(context, c, 0);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
				TextView aboutTextView = (TextView)view.findViewById(R.id.aboutMeTextView);
				// Column 3 is the sbcode, column 6 the picture md5 and column 4 the gender, which
				// is mapped to a picture type. The name is columns 1 and 2 joined by a space, and
				// column 10 is the about text.
				String sbCode = cursor.getString(3);			
				String md5 = cursor.getString(6);
				String gender = cursor.getString(4);
				int genderType = ProfilePicManager.genderToProfilePicType(gender);
				
				CharSequence name = StringUtils.toEmojiText(cursor.getString(1) + " " + cursor.getString(2), nameTextView.getTextSize());
				CharSequence about = StringUtils.toEmojiText(cursor.getString(10), aboutTextView.getTextSize());

				ImageView profilePicView = (ImageView) view.findViewById(R.id.profilePictureImageView);
				Drawable profilePicDrawable = m_profilePictureManager.GetProfilePic(sbCode, md5, genderType); 
				profilePicView.setImageDrawable(profilePicDrawable);
				// The cast holds only because newView wraps rows in a CheckableLayout under the
				// same three flags.
				if (m_bIsForward || m_bIsSuggestApp || m_bIsGetSbcodeList)
					((CheckableLayout)view).setChecked(m_checkedItems.contains(cursor.getPosition()));
				nameTextView.setText(name);
				aboutTextView.setText(about);
			}

			@Override
			public View newView(Context context, Cursor arg1, ViewGroup arg2) {
				final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Same row building as the groups adapter: in selection modes a CheckableLayout
				// wrapper replaces the inner separator, and the right padding is 0.75 of the index
				// scroller width.
				View result = inflater.inflate(R.layout.contacts_list_item, arg2, false);
				
				// If there is a selection process then substitute layout
				if (m_bIsForward || m_bIsSuggestApp || m_bIsGetSbcodeList){
					result.findViewById(R.id.bottomSeparatorView).setVisibility(View.GONE); 

					CheckableLayout layout = new CheckableLayout(context);
					layout.showSeparator(true);
					layout.setCheckableView(result);
					int rPadding = (int) (ShareAndForwardToContactsFragment.this.m_listView.getIndexScrollerWidth() * 0.75); 
					layout.setPadding(0, 0, rPadding, 0);
					result = layout;
				}

				UIUtils.modifyFont(result);
				UIUtils.modifyTextSizeBySettingsFactor(result);
				return result;
			}
			
		}
		
		 @Override
		public void onSaveInstanceState(final Bundle outState) {
	         super.onSaveInstanceState(outState);
	         // The set is copied through an array into an ArrayList because Bundle stores Integer
	         // lists, not sets.
	         Integer[] checkedInts = new Integer[m_checkedItems.size()];
	         m_checkedItems.toArray(checkedInts);
	         outState.putIntegerArrayList("checkedItems", new ArrayList<Integer>(Arrays.asList(checkedInts)));
		 } 

		@Override
		public void profilePicUpdated(String sbcode) {
	           // Redraws the list on the handler's thread; the sbcode argument is not used.
	           m_handler.post(new Runnable() {
	               @Override
	               public void run() {
	            	   m_contactsAdapter.notifyDataSetChanged();
	               }
	           });
		}
		final void fireSelectionChanged(int numSelected)
		{
			m_listener.contactSelected(numSelected);
		}
	}
    
    /**
     * Asks whether to open the chat of the single recipient of an app suggestion. Yes starts that
     * chat, and No finishes the host activity. Message types are 1 for a contact, 2 for a group
     * and 3 for a spot, the same codes as getSelectedItems.
     */
    public static class OpenChatDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{
    	public static final String INPUT_SBCODE = "OpenChatDialogFragment.INPUT_SBCODE";
    	public static final String INPUT_RECEIVER_NAME = "OpenChatDialogFragment.INPUT_RECEIVER_NAME";
    	public static final String INPUT_MESSAGE_TYPE = "OpenChatDialogFragment.INPUT_MESSAGE_TYPE";
    	
    	public static OpenChatDialogFragment newInstance(String sbcode, String receiverName, int messageType){
    		OpenChatDialogFragment frag = new OpenChatDialogFragment();
    		
    		Bundle args = new Bundle();
    		// The recipient is stored in arguments, so the dialog rebuilds its text after
    		// recreation; every getter below reads from them.
    		args.putString(INPUT_SBCODE, sbcode);
    		args.putString(INPUT_RECEIVER_NAME, receiverName);
    		args.putInt(INPUT_MESSAGE_TYPE, messageType);
    		
    		frag.setArguments(args);
    		return frag;
    	}
    	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder.setMessage(getMessage());
			builder.setPositiveButton(android.R.string.yes, this);
			builder.setNegativeButton(android.R.string.no, this);
			
			return builder.create();
		}
		
    	@Override
    	public void onClick(DialogInterface dialog, int which){
    		switch (which){
    			// Button values other than positive and negative are ignored.
    			case Dialog.BUTTON_POSITIVE : onPositiveButtonClick();break;
    			case Dialog.BUTTON_NEGATIVE : onNegativeButton();break;
    		}
    	}
    	
    	private void onPositiveButtonClick(){
    		String sbcode = getArguments().getString(INPUT_SBCODE);
    		// Opens the chat through the shared ActivityBase instance. The host activity is not
    		// finished on this path.
    		ActivityBase.getInstance().startChatActivity(getActivity(), sbcode, getConversationType(), getGender());
    	}
    	private void onNegativeButton(){
    		getActivity().finish();
    	}
    	
    	private String getConversationType(){
    		int msgType = getArguments().getInt(INPUT_MESSAGE_TYPE);
    		
    		// Maps 1 to "C", 2 to "G" and 3 to "S"; any other type gives null. getGender differs
    		// only in mapping 1 to "M". Both mirror the switch in executeForward's dialog.
    		switch (msgType){
    		case 1 : return "C";
    		case 2 : return "G";
    		case 3 : return "S";
    		}
    		
    		return null;
    	}
    	
    	private String getGender(){
    		int msgType = getArguments().getInt(INPUT_MESSAGE_TYPE);
    		
    		switch (msgType){
    		case 1 : return "M";
    		case 2 : return "G";
    		case 3 : return "S";
    		}
    		
    		return null;
    	}
    	
		private String getMessage(){
			String result = null;
			Bundle dlgArgs = getArguments();
			
			// Returns null when there are no arguments or the type is unknown. Groups and spots
			// share the same message string.
			if (dlgArgs != null){
				int msgType = dlgArgs.getInt(INPUT_MESSAGE_TYPE);
				String receiverName = dlgArgs.getString(INPUT_RECEIVER_NAME);
				
				switch (msgType)
				{
					case 1 : result = getString(R.string.dlg_see_msg_unicast, receiverName); break;
					case 2 : result = getString(R.string.dlg_see_msg_spot, receiverName); break;
					case 3 : result = getString(R.string.dlg_see_msg_spot, receiverName); break;
				}
			}
			
			return result;
		}
    	
    }
    

    private boolean forwardReady()
	{
    	// True when either fragment has a checked row. The method expects both fragments to exist,
    	// which onCreateInternal ensures.
    	ShareAndForwardToSpotsAndGroupsFragment spotsAndGropsFragment = (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
		ShareAndForwardToContactsFragment contactsFragment = (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
		return spotsAndGropsFragment.isThereAnySelectedItem() || contactsFragment.isThereAnySelectedItem();
	}
    
    private boolean suggestAppReady(){
    	// Suggesting an app uses the same rule of at least one selection.
    	return forwardReady();
    	
    }
    
    private boolean getSbcodeListReady(){
    	// Returning a sbcode list uses the same rule of at least one selection.
    	return forwardReady();
    	
    }
    private void forwardMessageConfirmation(){
    	// OK calls executeForward(true), so the cross-company file check still runs; Cancel only
    	// dismisses the dialog.
    	String msg = getForwardOrSuggestAppWarningMessage();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(ShareAndForwardActivity.this);
    	builder.setMessage(msg)
    			.setTitle(R.string.forward)
    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						executeForward(true);
					}
    			})
    			.setNegativeButton(android.R.string.cancel, null)
    			.show();
    }
    
    private void suggestAppMessageConfirmation(){
    	// OK goes straight to executeSuggestApp; there is no cross-company check on this path.
    	String msg = getForwardOrSuggestAppWarningMessage();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(ShareAndForwardActivity.this);
    	builder.setTitle(R.string.suggest_app_dlg_title);
    	builder.setMessage(msg);
    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				executeSuggestApp();
			}
    		
    	});
    	builder.setNegativeButton(android.R.string.cancel, null);
    	builder.show();
    }
    
    private void getSbcodeListMessageConfirmation(){
    	// OK builds and returns the selection through executeGetSbcodeList.
    	String msg = getForwardOrSuggestAppWarningMessage();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(ShareAndForwardActivity.this);
    	builder.setTitle(R.string.share_cloud_items_title);
    	builder.setMessage(msg);
    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				executeGetSbcodeList();
			}
    		
    	});
    	builder.setNegativeButton(android.R.string.cancel, null);
    	builder.show();
    }
    
    private String getForwardOrSuggestAppWarningMessage(){
		ShareAndForwardToSpotsAndGroupsFragment spotsAndGropsFragment = (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
		ShareAndForwardToContactsFragment contactsFragment = (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
		// Builds a header chosen by action, then one "\n- " line for each non-empty category. For
		// example, 2 contacts and 1 spot give the header, an empty line, a line with the contacts
		// plural for 2 and a line with the spots plural for 1; the spot line also receives the
		// group_chat_name string as an extra format argument.
		int numSelectedContacts = contactsFragment.getNumSelectedContacs();
		int numSelectedGroups = spotsAndGropsFragment.getNumSelectedGroups();
		int numSelectedSpots = spotsAndGropsFragment.getNumSelectedSpots();
    	
		StringBuilder result;
		if (isForwarding())
			result = new StringBuilder(getString(R.string.message_will_be_forwarded_to));
		else if (isSuggestingApp())
			result = new StringBuilder(getString(R.string.app_will_be_suggested_to));
		else
			result = new StringBuilder(getString(R.string.cloud_items_will_be_shared_with));
    	result.append("\n");
    	
    	if (numSelectedContacts > 0){
    		result.append("\n- ").append(RenlenixApplication.getAppContext().getResources().
    				            getQuantityString(R.plurals.x_contacts, numSelectedContacts, numSelectedContacts));
    	}
    	
    	if (numSelectedGroups > 0){
    		result.append("\n- ").append(RenlenixApplication.getAppContext().getResources().
    				            getQuantityString(R.plurals.x_groups, numSelectedGroups, numSelectedGroups));
    	}
    	
    	if (numSelectedSpots > 0){ 		
    		result.append("\n- ").append(RenlenixApplication.getAppContext().getResources().
    				            getQuantityString(R.plurals.x_spots, numSelectedSpots, numSelectedSpots, getString(R.string.group_chat_name)));
    	}
    	
    	return result.toString();
    }
    
    private void executeForward(boolean confirmBeforeSendingFilesToCrossCompanyGroups)
	{
    	// A final list, so that the dialog listener below can still read its first entry after
    	// this method returns.
    	final List<Pair<String,Integer>> forwardDestinations = new Vector<Pair<String,Integer>>();
    	ShareAndForwardToSpotsAndGroupsFragment spotsAndGroupsFragment = (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
		ShareAndForwardToContactsFragment contactsFragment = (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
		// Both checks throw IllegalAccessException outside enterprise behaviour, and the empty
		// catch then falls through to sending with no warning. When the warning is shown, its
		// positive button calls this method again with false, so the second pass skips the check;
		// Cancel sends nothing.
		try{
			boolean bSendToCrossCompanyGroupsOrUsers = spotsAndGroupsFragment.getHasCrossCompanyGroupsChecked() || contactsFragment.getHasContactsFromOtherCompanyChecked();
		    if (Properties.isEnterpriseBehaviour() && confirmBeforeSendingFilesToCrossCompanyGroups && m_bContainsFileAttachments && bSendToCrossCompanyGroupsOrUsers)
		    {
		        // we should warn the user they're sending files to users from other company (or at least to a cross-company group)
		        new AlertDialog.Builder(this).
		            setMessage(R.string.dlg_confirm_send_files_to_some_cross_company_groups)
		            .setPositiveButton(R.string.dlg_confirm_send_files_to_cross_company_group_positive, new DialogInterface.OnClickListener(){
		                @Override
		                public void
		                onClick(DialogInterface dialog, int which){
		                    ShareAndForwardActivity.this.executeForward(false);
		                } 
		                
		            })
		            .setNegativeButton(android.R.string.cancel, null)
		            .show(); 
		        
		        //user must confirm, so don't send now
		        return;
		    }
		}catch(IllegalAccessException e){}
    	// Destinations are collected as contacts with code 1, then groups with 2, then spots with
    	// 3. The same codes drive the dialog switch below and the task's message type.
    	for (String sbcode : contactsFragment.getSelectedContactSBCodes()){
    		forwardDestinations.add(new Pair<String, Integer>(sbcode, 1));
    	}
    	
    	for (String sbcode : spotsAndGroupsFragment.getSelectedGroupSBCodes()){
    		forwardDestinations.add(new Pair<String, Integer>(sbcode, 2));
    	}
    	
    	for (String sbcode : spotsAndGroupsFragment.getSelectedSpotSBCodes()){
    		forwardDestinations.add(new Pair<String, Integer>(sbcode, 3));
    	}
    	
    	String messageIdToFoward = m_msgIdToForward;
		ForwardMessageTask task = new ForwardMessageTask(forwardDestinations, messageIdToFoward);
		// Sending runs in the background while the dialog below is already showing.
		task.execute((Void)null);
		
		// For one destination, the user is offered its conversation in a dialog that cannot be
		// cancelled, and both buttons finish the activity. For several, the activity finishes at
		// once. An empty list does neither, but onSendButtonClick checks forwardReady before this
		// runs.
		if (forwardDestinations.size() == 1)
		{
			int msgType = forwardDestinations.get(0).second;
			
			new AlertDialog.Builder(this).
				setMessage(getOpenConversationMessageText(msgType)).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					
					@Override
					public void
					onClick(DialogInterface dialog, int which){
						String sbcode = forwardDestinations.get(0).first;
						int messageType = forwardDestinations.get(0).second;
						String conversationType = null;
				    	String gender = null;
						boolean startChat = true;

						// Maps the code to a conversation type and gender. An unknown code instead
						// brings MainActivity to the front with SINGLE_TOP and CLEAR_TOP.
						switch (messageType){
							case 1 : conversationType = "C"; gender = "M"; break;
							case 2 : conversationType = "G"; gender = conversationType; break;
							case 3 : conversationType = "S"; gender = conversationType; break;
							default:
								startChat = false;
								break;
				    	}

						if (startChat){
							getActivityBase().startChatActivity(ShareAndForwardActivity.this, sbcode, conversationType, gender);
						}else{
							Intent i = new Intent(ShareAndForwardActivity.this, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
						 
						finish();
					} 
				
				}).
				setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
					public void
					onClick(DialogInterface dialog, int which){
						finish();
					}
					
				}).
				setCancelable(false).
				show();
		}
		else if (forwardDestinations.size() > 1)
			finish();
	}
    
    private boolean executeSuggestApp(){
    	// The success result is set before sending, so every exit after this point reports
    	// RESULT_SUGGEST_OK.
    	setResult(RESULT_SUGGEST_OK);
		
		Vector<Pair<String,Integer>> selectedItems = getSelectedItems();
		SuggestAppTask task = new SuggestAppTask(selectedItems);
		task.execute();
		
		// With one recipient the activity stays open behind OpenChatDialogFragment, which then
		// opens the chat or finishes the activity. With several it finishes at once. The return
		// value is always true.
		if (selectedItems.size() == 1)
		{
			String sbcode = selectedItems.get(0).first;
			int msgType = selectedItems.get(0).second;
			
			OpenChatDialogFragment.newInstance(sbcode, getReceiverName(msgType), msgType).show(getSupportFragmentManager(), "openChatDlg");
		}
		else if (selectedItems.size() > 1)
			finish();
		
		return true;
    }
    
    private boolean executeGetSbcodeList(){
    	Intent resultData = new Intent();
    	
    	// Each selection is copied into a new ArrayList because putStringArrayListExtra takes that
    	// type. Each sbcode list and its name list come from walks of the same set, so they match
    	// by index.
    	resultData.putStringArrayListExtra(OUTPUT_CONTACT_SBCODES, new ArrayList<String>(getSelectedContactSBCodeList()));
    	resultData.putStringArrayListExtra(OUTPUT_CONTACT_NAMES, new ArrayList<String>(getSelectedContactNameList()));
    	resultData.putStringArrayListExtra(OUTPUT_PRIVATE_SPOT_SBCODES, new ArrayList<String>(getSelectedGroupSBCodeList()));
    	resultData.putStringArrayListExtra(OUTPUT_PRIVATE_SPOT_NAMES, new ArrayList<String>(getSelectedGroupNameList()));
    	resultData.putStringArrayListExtra(OUTPUT_PUBLIC_SPOT_SBCODES, new ArrayList<String>(getSelectedSpotSBCodeList()));
    	resultData.putStringArrayListExtra(OUTPUT_PUBLIC_SPOT_NAMES, new ArrayList<String>(getSelectedSpotNameList()));
    	
    	// An attachment list in the input is passed through unchanged; without one, the extra is
    	// simply absent.
    	if (getIntent().hasExtra(INPUT_ATTACHMENT_LIST))
    		resultData.putParcelableArrayListExtra(OUTPUT_ATTACHMENT_LIST, getIntent().getParcelableArrayListExtra(INPUT_ATTACHMENT_LIST));
        
    	// The two flags are added only with enterprise behaviour, which is the same condition
    	// under which the getters don't throw. Without it the extras are absent.
    	if (Properties.isEnterpriseBehaviour()){
	        ShareAndForwardToSpotsAndGroupsFragment spotsAndGroupsFragment = (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
	        ShareAndForwardToContactsFragment contactsFragment = (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
	        try{
	            resultData.putExtra(OUTPUT_CROSS_COMPANY_GROUPS_SELECTED, spotsAndGroupsFragment.getHasCrossCompanyGroupsChecked());
	            resultData.putExtra(OUTPUT_CONTACTS_FROM_OTHER_COMPANY_SELECTED, contactsFragment.getHasContactsFromOtherCompanyChecked());
	        }catch(IllegalAccessException e){}
    	}
        
    	
        setResult(RESULT_GET_SBCODES_OK, resultData);
        finish();
        return true;
    }
    
    /**
     * An inner class, so its constructor can read m_appName and m_appSBCode from the activity. The
     * text is formatted once on the calling thread; doInBackground then sends one message per
     * recipient.
     */
    private class SuggestAppTask extends AsyncTask<Void,Void,Void>
	{
		private Vector<Pair<String,Integer>> m_recipients;
		private String m_msgText;
		
		SuggestAppTask(Vector<Pair<String,Integer>> recipients)
		{			
			m_recipients = recipients;
			// Formats the suggestion from the own full name, the app name, a fixed escaped string
			// and the app sbcode.
			m_msgText = getString(R.string.suggest_app_msg, RenleNixDataBaseApi.OwnFullName, m_appName, "\uD83D\uDC49", m_appSBCode);
		}

		@Override
		protected Void
		doInBackground(Void... params){
			for (Pair<String,Integer> recipient : m_recipients){
				sendMessage(recipient.first, recipient.second);
			}
			
			return null;
		}
		
		private void
		sendMessage(String sbcode, int conversationType){
			// The metadata is built with no attachments. Each recipient gets a fresh unique id and
			// a date from obtainDateForNewMessage. Codes 1, 2 and 3 choose user, group or spot;
			// any other code sends nothing.
			String metadata = SBMMetadata.getMetadataStringWithAttachments(null);
			String uniqueId = Utils.GetMsgUniqueId();
			long msgDate = obtainDateForNewMessage(sbcode);
			
			switch (conversationType){
				case 1: sendMessageToUser(sbcode, metadata, uniqueId, msgDate); break;
				case 2: sendMessageToGroup(sbcode, metadata, uniqueId, msgDate); break;
				case 3: sendMessageToSpot(sbcode, metadata, uniqueId, msgDate); break;
			}
		}
		
		private void
		sendMessageToUser(String sbcode, String metadataStr, String uniqueId, long messageDate){
			
			// Sends with an empty attachment list. The final argument is the text itself, unless
			// the trimmed text is empty; in that case it is the attachment text derived from the
			// metadata.
			ActivityBase.getInstance().getApi().SendMessagesToUser(sbcode, m_msgText, metadataStr, uniqueId, new ArrayList<AttachmentSt>(),messageDate, false, false,
					m_msgText.trim().length() == 0 ? 
							AttachmentsManager.getMessageAttachmentText(metadataStr, RenlenixApplication.getAppContext()) :
							m_msgText);
		}
		
		private void
		sendMessageToGroup(String sbcode, String metadataStr, String uniqueId, long messageDate){
			// Same as sendMessageToUser, but through the group and spot call with type "G".
			ActivityBase.getInstance().getApi().SendMessageToGroupSpot(sbcode, m_msgText, metadataStr, "G", uniqueId, new ArrayList<AttachmentSt>(), messageDate, false, false,
					m_msgText.trim().length() == 0 ? 
							AttachmentsManager.getMessageAttachmentText(metadataStr, RenlenixApplication.getAppContext()) :
							m_msgText);
		}
		
		private void
		sendMessageToSpot(String sbcode, String metadataStr, String uniqueId, long messageDate){		
			// Same call as for groups, with type "S".
			ActivityBase.getInstance().getApi().SendMessageToGroupSpot(sbcode, m_msgText, metadataStr, "S", uniqueId, new ArrayList<AttachmentSt>(), messageDate, false, false,
					m_msgText.trim().length() == 0 ? 
							AttachmentsManager.getMessageAttachmentText(metadataStr, RenlenixApplication.getAppContext()) :
							m_msgText);
		}
		
		private long
		obtainDateForNewMessage(String sbcode){
			// Picks the latest of three times (the chat's last message date, the last received
			// date and now) and adds 1. A last message date of -1 means there is none, and now is
			// used. For example, with last message 1000, last received 1500 and now 1200, the date
			// becomes 1500 and 1501 is returned.
			long date = ActivityBase.getInstance().getDataBase().GetChatLastMsgDate(sbcode);
			if (date == -1){
				date = System.currentTimeMillis();
			}
			
			long recvDate = ActivityBase.getInstance().getDataBase().GetChatLastRecvMsgDate(sbcode);
			if (date < recvDate ){
				date = recvDate;
			}
			
			if (date < System.currentTimeMillis()){
				date = System.currentTimeMillis();
			}
			return date + 1;
		}
	}
    
    private static class ForwardMessageTask extends AsyncTask<Void,Void,Void>
	{
		/**
		 * Static, so it holds no activity reference; it keeps only the destinations and the
		 * message id.
		 */
		private List<Pair<String,Integer>> m_forwardDestinations;
		private String m_messageIdToFoward;
		private boolean m_bOpenConversation;
		
		public ForwardMessageTask(List<Pair<String,Integer>> forwardDestinations, String messageIdToFoward)
		{
			m_forwardDestinations = forwardDestinations;
			m_messageIdToFoward = messageIdToFoward;
			// The open-conversation flag is true for up to five destinations: 5 gives true and 6
			// gives false.
			m_bOpenConversation = m_forwardDestinations.size() <= 5;
		}
		@Override
		protected Void
		doInBackground(Void... params){
			for (Pair<String,Integer> forwardDestination : m_forwardDestinations)
			{
				String sbcode = forwardDestination.first;
				Integer messageType = forwardDestination.second; 
				
				// Same dating rule as obtainDateForNewMessage: the latest of the last message date
				// (or now if it is -1), the last received date and now, plus 1 when sent.
				long date = ActivityBase.getInstance().getDataBase().GetChatLastMsgDate(sbcode);
				if (date == -1){
					date = System.currentTimeMillis();
				}
				
				long recvDate = ActivityBase.getInstance().getDataBase().GetChatLastRecvMsgDate(sbcode);
				if (date < recvDate ){
					date = recvDate;
				}
				
				if (date < System.currentTimeMillis()){
					date = System.currentTimeMillis();
				}

				String msgText = null;

				// The message is read again for each destination. If no row is found, both text
				// and metadata stay null and the fallback below works from null metadata.
				Cursor c = m_activityBase.getDataBase().GetMessageDataByMessageId(m_messageIdToFoward);
				String metadata = null;
				if (c != null && c.moveToFirst())
				{
					msgText = c.getString(c.getColumnIndex("tbRenleNixConversationMsgsMessage"));
					metadata = c.getString(c.getColumnIndex("tbRenleNixConversationsExtraTwo"));
				}

				// Text that is null or only whitespace is replaced by the attachment text derived
				// from the message metadata.
				boolean isTextEmpty = msgText == null || TextUtils.isEmpty(msgText.trim());
				String msgForwardText = !isTextEmpty ? msgText : AttachmentsManager.getMessageAttachmentText(metadata, RenlenixApplication.getAppContext());

				// Each destination gets a new unique id. -1.0 is passed for both double arguments,
				// along with the destination's type code and the shared open-conversation flag.
				ActivityBase.getInstance().getApi().ForwardMessage(m_messageIdToFoward, sbcode, Utils.GetMsgUniqueId(),
						-1.0, -1.0, date + 1, messageType, m_bOpenConversation, msgForwardText);
			}

			return null;
		}
	}

	@Override
	public void
	onSendButtonClick(){
		// Only forwarding explains an empty selection with a toast. For suggesting an app or
		// returning sbcodes, pressing send with nothing checked does nothing.
		if (isForwarding()){
			if (!forwardReady()){
				showToast(R.string.must_select_one_chat_to_forward);
			}else{
				forwardMessageConfirmation();
			}
		}else if (isSuggestingApp()){
			if (suggestAppReady()){
				suggestAppMessageConfirmation();
			}
		}else if (isGettingSbcodeList()){
			if (getSbcodeListReady()){
				getSbcodeListMessageConfirmation();
			}
		}
	}
	
	/**
	 * These helpers return null when the fragment is not found. toPairVector and
	 * executeGetSbcodeList use their results without a null check.
	 */
	private List<String> getSelectedContactSBCodeList(){
		ShareAndForwardToContactsFragment frag = getContactsFragment();
    	return (frag != null ? frag.getSelectedContactSBCodes() : null);
    }
    
    private List<String> getSelectedGroupSBCodeList(){
    	ShareAndForwardToSpotsAndGroupsFragment frag = getSpotsAndGroupsFragment();
    	return (frag != null ? frag.getSelectedGroupSBCodes() : null);
    }
    
    private List<String> getSelectedSpotSBCodeList(){
    	ShareAndForwardToSpotsAndGroupsFragment frag = getSpotsAndGroupsFragment();
    	return (frag != null ? frag.getSelectedSpotSBCodes() : null);
    }
    
    private List<String> getSelectedContactNameList(){
    	ShareAndForwardToContactsFragment frag = getContactsFragment();
    	return (frag != null ? frag.getSelectedContactNames() : null);
    }
    
    private List<String> getSelectedGroupNameList(){
    	ShareAndForwardToSpotsAndGroupsFragment frag = getSpotsAndGroupsFragment();
    	return (frag != null ? frag.getSelectedGroupNames() : null);
    }
    
    private List<String> getSelectedSpotNameList(){
    	ShareAndForwardToSpotsAndGroupsFragment frag = getSpotsAndGroupsFragment();
    	return (frag != null ? frag.getSelectedSpotNames() : null);
    }
	
    
    /**
     * Fragments are always looked up by tag instead of being cached, so after recreation these
     * return the instances the fragment manager restored.
     */
    private ShareAndForwardToSpotsAndGroupsFragment getSpotsAndGroupsFragment(){
        return (ShareAndForwardToSpotsAndGroupsFragment) getSupportFragmentManager().findFragmentByTag("spotsAndGroups");
    }
    
    private ShareAndForwardToContactsFragment getContactsFragment(){
        return (ShareAndForwardToContactsFragment) getSupportFragmentManager().findFragmentByTag("contacts");
    }
	

	
	/**
	 * Reads the action from the intent on every call; it is the same value that m_action holds.
	 */
	private boolean isForwarding(){
		return getIntent().getAction().equals("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
	}
	
	private boolean isSuggestingApp(){
		return getIntent().getAction().equals("com.renlenix.actions.ACTION_SUGGEST_APP");
	}
	private boolean isGettingSbcodeList(){
		return getIntent().getAction().equals("com.renlenix.actions.ACTION_GET_SBCODE_LIST");
	}
	private Vector<Pair<String,Integer>> toPairVector(List<String> sbcodeList, int sbcodeType){
		// Tags every sbcode with the same type code, keeping the list's order.
		Vector<Pair<String,Integer>> result = new Vector<Pair<String,Integer>>();
		for (String s : sbcodeList){
			result.add(new Pair<String, Integer>(s, sbcodeType));
		}
		
		return result;
	}
	
	/**
	 * Builds the list in the same order and with the same codes as executeForward: contacts 1,
	 * groups 2, spots 3.
	 */
	private Vector<Pair<String,Integer>> getSelectedItems(){		
		Vector<Pair<String,Integer>> result = new Vector<Pair<String,Integer>>();
		
		result.addAll(toPairVector(getSelectedContactSBCodeList(), 1));
		result.addAll(toPairVector(getSelectedGroupSBCodeList(), 2));
		result.addAll(toPairVector(getSelectedSpotSBCodeList(), 3)); 
		
		return result;
	}
	
	
	/**
	 * Opens MainActivity with the shared text and streams attached to the chosen chat. The extras
	 * are added only when they are non-null, and the type may be null. The activity then finishes,
	 * so the picker is not left on the back stack.
	 */
	final void doShareInChat(String chatSBCode, String conversationType, String gender){
		// Now that we know the recipient SBCode fire the intent that will trigger the chat opening
		Intent intent = new Intent(this, MainActivity.class);
		if (m_dataText != null)
			intent.putStringArrayListExtra(Intent.EXTRA_TEXT, m_dataText);
		if (m_data != null) 
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, m_data);
		intent.setType(m_dataType);
		// NEW_TASK together with CLEAR_TOP lets MainActivity start from a share launched by
		// another app and clears any activities above an existing instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("com.renlenix.actions.ACTION_OPEN_CHAT_AND_ATTACH");
		intent.putExtra("sbcode", chatSBCode);
		intent.putExtra("conversationType", conversationType);
		intent.putExtra("conversationGender", gender);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void
	onSaveInstanceState(Bundle outState){
		// Only the base state is saved here; each fragment saves its own checked positions.
		super.onSaveInstanceState(outState);
			
	}
	
	/**
	 * Returns the name of the first selected item in the given category. Callers use it only when
	 * there is exactly one destination, so index 0 exists. An unknown code gives null.
	 */
	private String getReceiverName(int msgType)
	{
		String result = null;
		
		switch (msgType)
		{
			case 1 : result = getContactsFragment().getSelectedContactNames().get(0); break;
			case 2 : result = getSpotsAndGroupsFragment().getSelectedGroupNames().get(0); break;
			case 3 : result = getSpotsAndGroupsFragment().getSelectedSpotNames().get(0); break;
		}
		
		return result;
	}
	
	/**
	 * Groups and spots share one message string, and contacts use the unicast one. An unknown code
	 * gives null.
	 */
	private String getOpenConversationMessageText(int msgType)
	{
		String result = null;
		String recipientName = getReceiverName(msgType);
		
		switch (msgType)
		{
			case 1 : result = getString(R.string.dlg_see_msg_unicast, recipientName); break;
			case 2 : result = getString(R.string.dlg_see_msg_spot, recipientName); break;
			case 3 : result = getString(R.string.dlg_see_msg_spot, recipientName); break;
		}
		
		return result;
	}
	
	private void spotGroupSelected(int numSelected)
	{
		// Stores the combined group and spot count used by the cap. The info bar, once assigned,
		// shows groups and spots separately, read again from the fragment.
		m_numSelectedSpotsGroups = numSelected;
		if (m_infoBar != null)
		{
			ShareAndForwardToSpotsAndGroupsFragment frag = getSpotsAndGroupsFragment();
			m_infoBar.setGroupCount(frag.getNumSelectedGroups());
			m_infoBar.setSpotCount(frag.getNumSelectedSpots());
		}
	}
	
	private void contactSelected(int numSelected)
	{
		// Stores the contact count for the cap and shows it on the info bar once the bar is
		// assigned.
		m_numSelectedContacts = numSelected;
		if (m_infoBar != null)
		{
			m_infoBar.setContactCount(getContactsFragment().getNumSelectedContacs());
		}
	}
	
	final boolean canAddNewDestination(){
		// Room remains while the combined count is below the cap. For example, 20 contacts and 4
		// spots or groups make 24, so one more can be added; at 25 further checks are refused and
		// a toast is shown.
		return (m_numSelectedContacts + m_numSelectedSpotsGroups < MAX_NUM_RECIPIENTS);		
	}
}
