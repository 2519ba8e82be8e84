/*
 * Shows the app's navigation menu: a profile summary bar, four navigation items and two action
 * entries. Clicks are passed to the hosting activity when it implements
 * INavigationFragmentListener. The selected index comes from the fragment arguments on first
 * creation or from saved state on re-creation, is kept in m_selectedItem, and is applied to the
 * views in onStart with callbacks switched off. Each click is logged to Flurry, then either
 * selects the item here (which also notifies the listener) or only notifies the listener,
 * depending on the selectOnClick argument. Enterprise behaviour hides Discover, Invite Friends and
 * the whole actions area.
 */
package com.renlenix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.base.RenlenixFragment;
import com.renlenix.common.Flurry;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.interfaces.OnInviteFriendsClickListener;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FontUtils;
import com.renlenix.views.NavigationItem;
import com.renlenix.views.ProfileSummaryBar;

import java.util.TreeMap;

/**
 * A fragment containing the navigation tabs like 'My Chats', 'Discover', etc.
 * 
 */
public class NavigationFragment extends RenlenixFragment  implements View.OnClickListener
{
	/**
	 * An interface for classes that implements this fragment's selection listener(s).
	 */
	public static interface INavigationFragmentListener
	{
		/**
		 * Receives one of the NAVIGATION_* values, either from setSelectedNavigationItem or
		 * straight from onClick when select-on-click is off.
		 */
		public void onNavigationItemSelected( int selectedItem );
		
		/** Called when an action ('create spot' or 'invite friends') is clicked. */
		public void onNavigationActionClicked( int action );
		
		/** Called when the profile summary bar is clicked. */
		public void onNavigationProfileSummaryBarClicked();
	}
	
	/**
	 * Navigation indices; getNavigationView maps each one to its view and returns null for any
	 * other value.
	 */
	public static final int NAVIGATION_MY_CHATS = 0;
	public static final int NAVIGATION_DISCOVER = 1;
	public static final int NAVIGATION_MY_CLOUD = 2;
	public static final int NAVIGATION_SETTINGS = 3;
	
	/**
	 * Codes passed to onNavigationActionClicked; they share numeric values with the navigation
	 * indices but are a separate set.
	 */
	public static final int ACTION_CREATE_SPOT = 0;
	public static final int ACTION_INVITE_FRIENDS = 1;
	
	/**
	 * The selected item when launching (if loading from saved instance state, it overrides the initialization).
	 */
	private int m_selectedItem = NAVIGATION_MY_CHATS;
	/**
	 * Controls whether to report to callback when selected item is changed.
	 */
	private boolean m_bNotifyCallback = true;
	
	
	/**
	 * 'Profile summary' pane.
	 */
    private ProfileSummaryBar m_profileSummaryBar;
    
    /**
     * 'My Chats' navigation button.
     */
    private NavigationItem m_myChatsItem;
    /**
     * 'Discover' navigation button.
     */
    private NavigationItem m_discoverItem;
    /**
     * 'My Cloud' navigation button.
     */
    private NavigationItem m_myCloudItem;
    /**
     * 'Settings' navigation button.
     */
    private NavigationItem m_settingsItem;
    
    
    /**
     * 'Create Spot' action.
     */
    private View m_createSpotItem;
    
    /**
     * 'Invite Friends' action.
     */
    private View m_inviteFriendsItem;
    
    /**
     * Separator and container of the action entries; both are hidden together under enterprise
     * behaviour.
     */
    private View m_actionsSeparatorView;
    private View m_actionsLayout;
    
    /**
     * Listener notified of navigation events.
     */
    private INavigationFragmentListener m_callback;
    
    /**
	 * Fragment argument selectedItem, the initial selected item.
	 */
	private final static String ARG_SELECTED_ITEM = "selectedItem";
	/**
	 * Argument key for m_bSelectOnClick; unlike the selected item, this value is read only from
	 * the arguments and is never written to saved state.
	 */
	private final static String ARG_SELECT_ON_CLICK = "selectOnClick";
	
	/**
	 * Determines whether clicking an item selects it.
	 * If false, only the callback is notified and the user should call setSelectedNavigationItem when processing the event.
	 */
	private boolean m_bSelectOnClick = true;
	
	/**
     * Factory for creating instances.
     * 
     * @param selectedItem The selected item in the navigation.
     * 
     * @return A new instance of fragment 'NavigationFragment'.
     */
    public final static NavigationFragment newInstance( int selectedItem, boolean selectOnClick )
    {
        NavigationFragment frag = new NavigationFragment( );
        
        // Supply index input as an argument.
        Bundle args = new Bundle();
        // For example, newInstance(NAVIGATION_SETTINGS, false) starts with Settings highlighted
        // and leaves later highlighting to the caller.
        args.putInt(ARG_SELECTED_ITEM, selectedItem);
        args.putBoolean(ARG_SELECT_ON_CLICK, selectOnClick);
        frag.setArguments(args);
        return frag;
    }
	
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		
		// A host that does not implement the interface leaves m_callback null, and every callback
		// site checks for null before calling.
		if (activity instanceof INavigationFragmentListener)
			m_callback = (INavigationFragmentListener)activity;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		Bundle args = getArguments( );
        // Saved state takes priority over the arguments; both bundles use the same key, so
        // onSaveInstanceState and newInstance stay compatible.
        if ( savedInstanceState == null )
        {
        	// first creation, get the selected item from the argument.
        	if ( args != null )
             	m_selectedItem = args.getInt( ARG_SELECTED_ITEM, NAVIGATION_MY_CHATS );
        }
        else
      	{
      		// re-creation after destroy, the selected item from the saved instance state
      		m_selectedItem = savedInstanceState.getInt( ARG_SELECTED_ITEM, NAVIGATION_MY_CHATS );
      	}
		
		// Read whether or not there is saved state; with no arguments it keeps its default of
		// true.
		if ( args != null )
			m_bSelectOnClick = args.getBoolean(ARG_SELECT_ON_CLICK, true);
	}
	
	@Override
	protected View onCreateViewInternal( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View contentView = inflater.inflate( R.layout.navigation_fragment, container, false );
	
		m_profileSummaryBar = (ProfileSummaryBar)contentView.findViewById( R.id.profile_summary_bar );
        m_profileSummaryBar.setOnClickListener(this);
        
        m_myChatsItem = (NavigationItem)contentView.findViewById( R.id.menu_my_chats );
        m_myChatsItem.setOnClickListener( this );
        
        m_discoverItem = (NavigationItem)contentView.findViewById( R.id.menu_discover );
        m_discoverItem.setOnClickListener( this );
        // Hiding Discover does not stop it from being selected in code; getNavigationView still
        // returns this view.
        m_discoverItem.setVisibility(Properties.isEnterpriseBehaviour( ) ? View.GONE : View.VISIBLE);
        
        m_myCloudItem = (NavigationItem)contentView.findViewById( R.id.menu_my_cloud );
        m_myCloudItem.setOnClickListener( this );
        
        m_settingsItem = (NavigationItem)contentView.findViewById( R.id.menu_settings );
        m_settingsItem.setOnClickListener( this );
        
        m_createSpotItem = contentView.findViewById( R.id.menu_create_spot );
        m_createSpotItem.setOnClickListener(this);
        
        m_inviteFriendsItem = contentView.findViewById( R.id.invite_friends );
        m_inviteFriendsItem.setOnClickListener(this);
        m_inviteFriendsItem.setVisibility(Properties.isEnterpriseBehaviour( ) ? View.GONE : View.VISIBLE);
        
        m_actionsSeparatorView = contentView.findViewById( R.id.actions_separator );
        m_actionsLayout = contentView.findViewById( R.id.actions_layout );
        // Under enterprise behaviour the whole actions layout is hidden, so Create Spot disappears
        // along with Invite Friends.
        if( Properties.isEnterpriseBehaviour( ) )
        {
        	m_actionsSeparatorView.setVisibility(View.GONE);
        	m_actionsLayout.setVisibility(View.GONE);
        }
		
		return (contentView);
	}
	
	@Override
    public void onResume( )
    {
        super.onResume( );
        
        // Re-applies the current static OwnSBCode on every resume; onStart applies it as well and
        // then calls update().
        m_profileSummaryBar.setSbCode( RenleNixDataBaseApi.OwnSBCode );
    }
	
	@Override
	public void onStart( )
	{
		super.onStart( );
		
		// Callbacks are switched off while the stored selection is re-applied, so restarting the
		// fragment does not report a selection to the host.
		m_bNotifyCallback = false;
		// Old and new index are the same here, so the same view is deselected and then selected,
		// which leaves it highlighted.
		setSelectedNavigationItem(m_selectedItem);
		m_bNotifyCallback = true;
        
        m_profileSummaryBar.setType(0);
        m_profileSummaryBar.setSbCode( RenleNixDataBaseApi.OwnSBCode );
        m_profileSummaryBar.update( );
        
        // font
        FontUtils.setRobotoFontRecursive(getView( ), FontUtils.FontTypes.Types.Medium);
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// Write values for the fragment at destroy time
		super.onSaveInstanceState( outState );
		// Saved under the argument key, so the onCreate branch for re-creation reads it back.
		outState.putInt( ARG_SELECTED_ITEM, m_selectedItem );
	}
	
	@Override
	public void onDetach( )
	{
		super.onDetach( );
		
		// Cleared so that clicks arriving after detach no longer reach the old activity.
		m_callback = null;
	}
	
	@Override
	public void onClick( View v )
	{
		int id = v.getId( );
		
		if( id == R.id.profile_summary_bar )
		{
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("NavMenuOpt", "NavMenuOptSummaryBar");
			Flurry.logEvent("NavMenuNavigation", params);
			
			if (m_bNotifyCallback && null != m_callback)
				m_callback.onNavigationProfileSummaryBarClicked();
		}
		else if( id == R.id.menu_my_chats )
		{
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("NavMenuOpt", "NavMenuOptMyChats");
			Flurry.logEvent("NavMenuNavigation", params);
			
			// With select-on-click, setSelectedNavigationItem both notifies the listener and moves
			// the highlight. Without it only the listener is told, and the highlight stays
			// unchanged.
			if (m_bSelectOnClick)
				setSelectedNavigationItem(NAVIGATION_MY_CHATS);
			else if (m_bNotifyCallback && null != m_callback)
				m_callback.onNavigationItemSelected(NAVIGATION_MY_CHATS);
		}
		else if( id == R.id.menu_discover )
		{
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("NavMenuOpt", "NavMenuOptDiscover");
			Flurry.logEvent("NavMenuNavigation", params);
			
			if (m_bSelectOnClick)
				setSelectedNavigationItem(NAVIGATION_DISCOVER);
			else if (m_bNotifyCallback && null != m_callback)
				m_callback.onNavigationItemSelected(NAVIGATION_DISCOVER);
		}
		else if( id == R.id.menu_my_cloud )
		{	
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("NavMenuOpt", "NavMenuOptCloud");
			Flurry.logEvent("NavMenuNavigation", params);
			
			if (m_bSelectOnClick)
				setSelectedNavigationItem(NAVIGATION_MY_CLOUD);
			else if (m_bNotifyCallback && null != m_callback)
				m_callback.onNavigationItemSelected(NAVIGATION_MY_CLOUD);
		}
		else if( id == R.id.menu_settings )
		{
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("NavMenuOpt", "NavMenuOptSettings");
			Flurry.logEvent("NavMenuNavigation", params);
			
			if (m_bSelectOnClick)
				setSelectedNavigationItem(NAVIGATION_SETTINGS);
			else if (m_bNotifyCallback && null != m_callback)
				m_callback.onNavigationItemSelected(NAVIGATION_SETTINGS);
		}
		else if( id == R.id.menu_create_spot )
		{
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("NavMenuOpt", "NavMenuOptCreateSpot");
			Flurry.logEvent("NavMenuNavigation", params);
			
			if (m_bNotifyCallback && null != m_callback)
				m_callback.onNavigationActionClicked(ACTION_CREATE_SPOT);
		}
		else if( id == R.id.invite_friends )
		{
			// The listener is notified first. The helper then logs and notifies the activity again
			// through OnInviteFriendsClickListener, so an activity implementing both interfaces
			// receives two calls.
			if (m_bNotifyCallback && null != m_callback)
				m_callback.onNavigationActionClicked(ACTION_INVITE_FRIENDS);
			
			// inside here the event is logged also.
			onInviteFriendsActionClick( );
		}
	}
	
	/**
	 * Set the selected item.
	 */
	public void setSelectedNavigationItem(int selectedItem)
	{
		// The listener hears about the selection before the views change, and also when the item
		// is already selected.
		if (m_bNotifyCallback && null != m_callback)
			m_callback.onNavigationItemSelected(selectedItem);
		
		int oldSelectedItemType = getSelectedNavigationItem( );
		m_selectedItem = selectedItem;
		int newSelectedItemType = selectedItem;
		
		// Precondition: the views must already exist and selectedItem must be a NAVIGATION_*
		// value, because getNavigationView returns null for anything else.
		NavigationItem oldSelectedItemView = getNavigationView(oldSelectedItemType);
		NavigationItem newSelectedItemView = getNavigationView(newSelectedItemType);
		oldSelectedItemView.deselect( );
		newSelectedItemView.select( );
	}
	
	/**
	 * Get the selected item.
	 */
	public int getSelectedNavigationItem()
	{
		return m_selectedItem;
	}
	
	/**
	 * Gets the navigation item view by its navigation item type.
	 */
	private NavigationItem getNavigationView(int navigationItem)
	{
		NavigationItem retVal = null;
		
		switch(navigationItem)
		{
		case NAVIGATION_MY_CHATS:
			retVal = m_myChatsItem;
			break;
		case NAVIGATION_DISCOVER:
			retVal = m_discoverItem;
			break;
		case NAVIGATION_MY_CLOUD:
			retVal = m_myCloudItem;
			break;
		case NAVIGATION_SETTINGS:
			retVal = m_settingsItem;
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Logs its own event, with Origin set to Menu, and forwards to the activity only when it
	 * implements OnInviteFriendsClickListener.
	 */
	private void onInviteFriendsActionClick( )
	{
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("Origin", "Menu");
		Flurry.logEvent("InteractionInviteUsers", params);
		
		if( getActivity( ) instanceof OnInviteFriendsClickListener )
		{
			((OnInviteFriendsClickListener)getActivity( )).onInviteFriendsClick( );
		}
	}
}
