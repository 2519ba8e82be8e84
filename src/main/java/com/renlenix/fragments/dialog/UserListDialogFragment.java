package com.renlenix.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetGroupSpotMembers_R;
import com.renlenix.api.events.CApiGetUserContacts_R;
import com.renlenix.api.events.CApiKickBanGSUser_R;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.layout.ContactItem;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.views.SpinnerWithText;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that allows for different user list requests (contact list, member list...) and shows progress to the user while the request is carried out.
 * The dialog should be shown calling:
 * 	- show()
 * By calling request() the list request is launched to the server. The hosting activity may implement IUserListDialogListener
 * to be notified of the responses and errors received.
 * This class uses a separated adapter for displaying user lists.
 */
public class UserListDialogFragment extends DialogFragment implements CApiEventResponseObserver, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ProfilePicObserver, SMNotificationsObserver {

	/*Type of requests*/
	/**
	 * Specifies that the dialog will retrieve the list of friends/contacts 
	 */
	public static final int REQUEST_CONTACT_LIST = 0;
	
	/**
	 * Specifies that the dialog will retrieve the list of members for the given group or spot 
	 */
	public static final int REQUEST_MEMBER_LIST = 1;
	
	/*Keys for bundle arguments*/
	private static final String INPUT_SOURCE_SBCODE = "sourceSBCode";
	private static final String INPUT_REQUEST_CODE = "requestCode";
	private static final String INPUT_AUTO_RECONNECT = "autoReconnect";

	/**
	 * IUserListDialogListener interface
	 * Define the interface implemented by this class client which specifies the different callbacks when either a response or an error is received
	 * by this dialog when communicating with the server.
	 * NOTE:
	 * 	- This interface is only a shortcut of the API standard observer mechanism.
	 */
	public static interface IUserListDialogListener {
		
		/**
		 * onUserListResponse
		 * Notifies that the user list has been successfully received.
		 * NOTE: Depending on the type of the dialog will either be a CApiGetUserContacts_R or a CApiGetGroupSpotMembers_R response event.
		 * @param response the received response.
		 */
		public void onUserListResponse(CApiEvent response);

		/**
		 * onUserListConnectionError
		 * Notifies that a connection error has occurred.
		 */
		public void onUserListConnectionError();
		
		/**
		 * onUserBanned
		 * Notifies that a kick ban user response has been received indicating that the user has been kick banned successfully
		 * @param bannedUserDisplayName full name of the banned user
		 */
		public void onUserBanned(String bannedUserDisplayName);
		
	}
	
	/**
	 * IOnUserListItemClickListener interface
	 * Defines the methods which are called when the user clicks on either the list item row or on the profile picture.
	 */
	public static interface IOnUserListItemClickListener {
		
		/**
		 * onUserListItemClick
		 * Notifies that the one of the rows has been clicked.
		 * @param sourceSBCode
		 * @param userData
		 * @param requestCode (type of list)
		 * @param bOwnerOrCreator specifies if the user is the creator of the group/spot he is trying to pick a contact from or if is contact list.		 
		 */
		public void onUserListItemClick(String sourceSBCode, UserSimpleProfileDataSt userData, int requestCode, boolean bOwnerOrCreator);
		
		/**
		 * onUserProfilePictureClick
		 * Notifies that the profile picture box has been clicked.
		 * @param sourceSBCode
		 * @param userData
		 * @param requestCode
		 * @param bOwnerOrCreator specifies if the user is the creator of the group/spot he is trying to pick a contact from or if is contact list.
		 */
		public void onUserProfilePictureClick(String sourceSBCode, UserSimpleProfileDataSt userData, int requestCode, boolean bOwnerOrCreator);
		
	}	
	
	/*members*/
	private boolean m_bLoading = false;
	/**
	 * Set by request() and never cleared in this class, so it stays true for the life of the
	 * retained instance.
	 */
	private boolean m_bRequestSent = false;
	private boolean m_bOwnGroupOrSpot = false;
	
	/**
	 * Set by Offline or ConnectionClosedByServer, cleared by Online. It decides whether Online
	 * triggers a new request.
	 */
	private boolean m_bConnectionDown = false;
	
	private View m_contentView;
	private SpinnerWithText m_spinner;
	
	private View m_listContainerView;
	private ListView m_listView;
	private View m_emptyView;
	
	private Context m_appContext;
	private ArrayList<UserSimpleProfileDataSt> m_userDataList;
	private UserAdapter m_adapter;
	
	private Handler m_handler;
	
	
	/** newInstance
	 * Creates a new contact list like dialog which request the given type of list under the given SBCode.
	 * The list is not requested to the server until "request" method is called. 
	 * @param sourceSBCode SBCode to use in the request
	 * @param requestCode type of list to request (REQUEST_CONTACT_LIST or REQUEST_MEMBER_LIST).
	 * @return a new UserListDialogFragment for requesting the list to the server.
	 * @param reconnectAutomatically true in case reconnection must be carried out automatically on connection errors.
	 */
	public static final UserListDialogFragment newInstance(String sourceSBCode, int requestCode, boolean reconnectAutomatically) {
		UserListDialogFragment result = null;
		
		// Only the two request codes are accepted, so getRequestCode and the switches elsewhere
		// only ever see these values.
		switch (requestCode) {
		case REQUEST_CONTACT_LIST:
		case REQUEST_MEMBER_LIST:
			result = new UserListDialogFragment();
			Bundle params = new Bundle();
			params.putString(INPUT_SOURCE_SBCODE, sourceSBCode);
			params.putInt(INPUT_REQUEST_CODE, requestCode);
			params.putBoolean(INPUT_AUTO_RECONNECT, reconnectAutomatically);			
			result.setArguments(params);
			break;
		default:
			throw new IllegalArgumentException("Invalid dialog type");
		}
		
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The instance is retained across configuration changes, so onCreate runs once and the
        // list, adapter, handler and flags outlive each recreated view. onCreateView then binds
        // the new ListView to the same adapter, and rows stay visible after rotation without a new
        // request.
        setRetainInstance(true);      
        
        // Paired with RemoveObserver in onDestroy. Since the instance is retained, that happens
        // only when the fragment is finally removed.
        ActivityBase.getInstance().getProfilePicMngr().AddObserver(this);
        
        m_appContext = RenlenixApplication.getAppContext();
        m_handler = new Handler();    
        m_userDataList = new ArrayList<UserSimpleProfileDataSt>();
        // The adapter keeps this same list object, so every change to m_userDataList must be
        // followed by notifyDataSetChanged.
        m_adapter = new UserAdapter(m_userDataList);
    }	
		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, because the dialog supplies the container.
		m_contentView = LayoutInflater.from(getActivity()).inflate(R.layout.list_with_spinner, null);
		m_listContainerView = m_contentView.findViewById(R.id.listContainer);
		
		m_listView = (ListView) m_contentView.findViewById(android.R.id.list);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnScrollListener(this);
		
		m_emptyView = m_contentView.findViewById(android.R.id.empty);
		m_listView.setEmptyView(m_emptyView);
		
        m_spinner = (SpinnerWithText) m_contentView.findViewById(R.id.spinner);
                
        uploadSpinnerVisibility();
        
        /*Modify fonts*/
		UIUtils.modifyFont(m_contentView);
		UIUtils.modifyTextSizeBySettingsFactor(m_contentView); 
		
		return m_contentView;
	}		

	@Override
	public void onStart() {
		super.onStart();
		
		/*Let's do the first visible items show their profile pictures*/
		requestVisibleItemProfilePictures();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Claimed on every resume, so the dialog takes the notification slot back after another
		// screen has held it. It is cleared in onDestroy.
		ActivityBase.getInstance().getStateMachine().setCurrentNotificationObserver(this);
	}	

	/*(non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		/*Keep the retained dialog from being dismissed when its view is destroyed*/
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);		
		
		/*Let's unbind the drawables on the list*/
		Utils.unbindDrawables(m_listView);
		
		super.onDestroyView();	
	}		
	
	/*(non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
        /*Let's remove observers*/
		ActivityBase.getInstance().getProfilePicMngr().RemoveObserver(this);
		ActivityBase.getInstance().getStateMachine().setCurrentNotificationObserver(null);
		
		super.onDestroy();
	}	
	
	/*(non-Javadoc)
	 * @see com.renlenix.app.api.CApiEventResponseObserver#ProcessResponseEvent(com.renlenix.api.core.CApiEvent)
	 */
	@Override
	public void ProcessResponseEvent(final CApiEvent apiEvent) {
		if (getActivity() != null) {
			// Callbacks are moved onto the handler's thread, the one that ran onCreate, before
			// touching views. Events that arrive while no activity is attached are dropped.
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Casts depend on each event type value matching its response class. Any other
					// type is ignored.
					switch(apiEvent.GetEventType()) {
					case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS_R: /*user contacts response*/
						onContactListReceived((CApiGetUserContacts_R) apiEvent);
						break;
					case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS_R: /*group/spot members response*/
						onMemberListReceived((CApiGetGroupSpotMembers_R) apiEvent);
						break;
					case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R: /*kick ban user response*/
						onUserBanned((CApiKickBanGSUser_R) apiEvent);
						break;
					}
				}
			});
		}
	}	
	
	/*(non-Javadoc)
	 * @see com.renlenix.utils.SMNotificationsObserver#ProcessErrorNotification(com.renlenix.common.NotificationsDefinitions.NotificationType, int)
	 */
	@Override
	public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, int eventType) {
		if (getActivity() != null) {
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
					switch(notificationType) {
					case Offline:
					case ConnectionClosedByServer:
						onConnectionError();
						break;						
					}					
				}
			});
		}
	}

	/*(non-Javadoc)
	 * @see com.renlenix.utils.SMNotificationsObserver#ProcessEventTaskProgress(com.renlenix.utils.TaskProgressData)
	 */
	@Override
	public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
		/*NOP*/
		
	}	

	/*(non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int requestCode = getArguments().getInt(INPUT_REQUEST_CODE);
		// The target fragment and the activity are both notified when both implement the
		// interface. Either one not implementing it is silently allowed.
		try {
			if (getTargetFragment() != null) {
				IOnUserListItemClickListener l = (IOnUserListItemClickListener) getTargetFragment();
				// The row position is used directly as an index into m_userDataList, which holds
				// only if the list has no header rows.
				l.onUserListItemClick(getSourceSBCode(), m_userDataList.get(position), requestCode, m_bOwnGroupOrSpot);
			}
		} catch(ClassCastException e) {
			/*NOP*/
		}
		
		if (getActivity() != null) {
			try {
				IOnUserListItemClickListener l = (IOnUserListItemClickListener) getActivity();
				l.onUserListItemClick(getSourceSBCode(), m_userDataList.get(position), requestCode, m_bOwnGroupOrSpot);
			} catch(ClassCastException e) {
				/*NOP*/
			}
		}
	}
	
	/**
	 * isRequestSent
	 * @return true in case the request has already been sent and false otherwise.
	 */
	public boolean isRequestSent() {
		return m_bRequestSent;
	}	
	
	/**
	 * request
	 * Launches the list request to the server.
	 */
	public void request() {
		// The loading state is set before the call, so the spinner shows even if the response
		// arrives quickly.
		m_bRequestSent = true;
		
		setLoading(true);
		
		switch (getRequestCode()) {
		case REQUEST_CONTACT_LIST:
			ActivityBase.getInstance().getApi().GetUserContacts(getSourceSBCode(), this);
			break;
		case REQUEST_MEMBER_LIST:
			ActivityBase.getInstance().getApi().GetGroupSpotMembers(getSourceSBCode(), this);
			break;
		}
	}	
	
	/**
	 * isLoading
	 * @return true in case we are waiting the server response and false otherwise.
	 */
	public boolean isLoading() {
		return m_bLoading;
	}	
	
	/**
	 * While loading, the title is the generic one. Afterwards it includes the row count.
	 */
	private void setLoading(boolean bLoading) {
		m_bLoading = bLoading;
		
		uploadSpinnerVisibility();
		
		/*Let's update dialog title*/
		if (getDialog() != null) {
			switch (getArguments().getInt(INPUT_REQUEST_CODE)) {
			case REQUEST_CONTACT_LIST:
				getDialog().setTitle(bLoading ? m_appContext.getString(R.string.msg_title_contactlist) : m_appContext.getString(R.string.contact_list_title, m_adapter.getCount()));
				break;
			case REQUEST_MEMBER_LIST:
				getDialog().setTitle(bLoading ? m_appContext.getString(R.string.msg_title_memberlist) : m_appContext.getString(R.string.member_list_title, m_adapter.getCount()));
				break;
			}	
		}
	}
	
	/**
	 * Needs onCreateView to have run, since both views are dereferenced. Exactly one of the
	 * spinner and the list container is visible.
	 */
	private void uploadSpinnerVisibility() {
		m_spinner.setVisibility(isLoading() ? View.VISIBLE : View.GONE);
		m_listContainerView.setVisibility(isLoading() ? View.GONE : View.VISIBLE);
	}	
	
	private String getSourceSBCode() {
		return getArguments().getString(INPUT_SOURCE_SBCODE);
	}
	
	private int getRequestCode() {
		return getArguments().getInt(INPUT_REQUEST_CODE);
	}
	
	/*(non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			requestVisibleItemProfilePictures();
		}
	}	

	/*(non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		/*NOP*/
		
	}		
	

	/*(non-Javadoc)
	 * @see com.renlenix.utils.ProfilePicObserver#profilePicUpdated(java.lang.String)
	 */
	@Override
	public void profilePicUpdated(String sbcode) {
		/*Refresh the profile pictures of all visible rows*/
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Child views are indexed from the first visible row. With first visible position
				// 5, position 7 is child 2.
				for (int i = m_listView.getFirstVisiblePosition(); i <= m_listView.getLastVisiblePosition(); i++) {
					int listViewChildIndex = i - m_listView.getFirstVisiblePosition();
					ContactItem contactItem = (ContactItem) m_listView.getChildAt(listViewChildIndex);
					contactItem.updateProfilePicture();
				}							
			}
		});
	}	
	
	private void requestVisibleItemProfilePictures() {
		for (int i = m_listView.getFirstVisiblePosition(); i <= m_listView.getLastVisiblePosition(); i++) {
			
			// Stops rather than skips, because positions only grow past the adapter count once
			// reached. This also covers an empty list.
			if (m_listView.getAdapter().getCount() <= i) {
				logError("[requestVisibleItemProfilePictures] IndexOutOfBoundsException avoided! :S :S review this!");
				break;
			} else {
				UserSimpleProfileDataSt userData = m_userDataList.get(i);
				
		        String sbcode = userData.GetUserSBCode();
		    	String picMd5 = userData.GetUserProfilePicMD5();
		    	int picType = ProfilePicManager.genderToProfilePicType(userData.GetUserGender());
		        // Results come back through profilePicUpdated, which refreshes the visible rows.
		        ActivityBase.getInstance().getProfilePicMngr().GetProfilePic(sbcode, picMd5, picType);          			
			}
		}		
	}	
	
	private void logError(String s) {
		Log.e(UserListDialogFragment.class.getCanonicalName(), s);
	}
	
	private void onContactListReceived(CApiGetUserContacts_R responseEvent) {
		IUserListDialogListener listener = getUserListDialogListener();
		if (listener != null) {
			listener.onUserListResponse(responseEvent);
		}
		// The listener sees the response before the list is replaced.
		m_userDataList.clear();
		m_userDataList.addAll(responseEvent.GetUserSimpleProfileDataList());
		
		/*No group or spot to be owner or creator of*/
		m_bOwnGroupOrSpot = false;		
        
		m_adapter.notifyDataSetChanged();
		
		// Must follow the list update and notifyDataSetChanged, because the title takes its number
		// from m_adapter.getCount(). With 12 received contacts, contact_list_title is formatted
		// with 12.
		setLoading(false);
		
		/*Request the pictures once the list has been refreshed*/
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				requestVisibleItemProfilePictures();
			}
		});
	}
	
	private void onMemberListReceived(CApiGetGroupSpotMembers_R responseEvent) {
		IUserListDialogListener listener = getUserListDialogListener();
		if (listener != null) {
			listener.onUserListResponse(responseEvent);
		}
		
		m_userDataList.clear();
		m_userDataList.addAll(responseEvent.GetUserSimpleProfileDataList());
		
		/*Own confirmation*/
		m_bOwnGroupOrSpot = responseEvent.GetIsGSCreator();

		m_adapter.notifyDataSetChanged();
		
		setLoading(false);
		
		/*Request the pictures once the list has been refreshed*/
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				requestVisibleItemProfilePictures();
			}
		});		
	}
	
	private void onUserBanned(CApiKickBanGSUser_R responseEvent) {
		// The display name is looked up from the database before the row is removed, and is
		// null-safe only as far as getContactFullName is.
		final String username = ActivityBase.getInstance().getDataBase().getContactFullName(responseEvent.GetEventInternalSBCode());
		final String sbcode = responseEvent.GetEventInternalSBCode();
		removeItemBySBCode(sbcode);
		
		// Posted after the removal that removeItemBySBCode already queued on the same handler, so
		// the listener runs only once the banned row is gone from the list.
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				IUserListDialogListener listener = getUserListDialogListener();
				if (listener != null) {
					listener.onUserBanned(username);
				}				
			}
		});		
	}	
	
	private void onConnectionError() {
		m_bConnectionDown = true;
		// The message stays until an Online notification clears it.
		m_spinner.setText(R.string.error_connection_down_will_retry_later);
		
		IUserListDialogListener listener = getUserListDialogListener();
		if (listener != null) {
			listener.onUserListConnectionError();
		}		
		
		// Defaults to true if the key is absent, though newInstance always stores it.
		boolean autoReconnect = getArguments().getBoolean(INPUT_AUTO_RECONNECT, true);
		if (autoReconnect) {
			ActivityBase.getInstance().getApi().DoReconnect();
		}		
	}
	
	/**
	 * Returns null when no activity is attached or the activity does not implement
	 * IUserListDialogListener.
	 */
	private IUserListDialogListener getUserListDialogListener() {
		IUserListDialogListener result = null;
		
		if (getActivity() != null) {
			try {
				result = (IUserListDialogListener) getActivity();
			} catch(ClassCastException e) {
				/*NOP*/
			}
		}
		
		return result;
	}		
	
	/*(non-Javadoc)
	 * @see com.renlenix.utils.SMNotificationsObserver#ProcessNotification(com.renlenix.common.NotificationsDefinitions.NotificationType, int)
	 */
	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, int eventType) {
		if (getActivity() != null) {
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
					switch(notificationType) {
					case Online:
						m_spinner.setText("");
						// The list is requested again only if a load was still pending when the
						// connection dropped. A list already shown is not refreshed.
						if (m_bConnectionDown && m_bLoading) {
							/*Let's request the list again*/
							request();
						}
						m_bConnectionDown = false;
						break;
					}
				}
			});
		}		
	}

	/*(non-Javadoc)
	 * @see com.renlenix.utils.SMNotificationsObserver#ProcessNotification(com.renlenix.common.NotificationsDefinitions.NotificationType, int, java.util.List)
	 */
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType, List<String> params) {
		/*NOP*/		
	}
	
	private void removeItemBySBCode(final String sbcode) {
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < m_userDataList.size(); i++) {
					UserSimpleProfileDataSt item = m_userDataList.get(i);
					// Codes are compared ignoring case. The adapter is notified after each removal
					// so it never sees a stale count.
					if (item.GetUserSBCode().equalsIgnoreCase(sbcode)) {
						m_userDataList.remove(i);
						m_adapter.notifyDataSetChanged();
					}
				}				
			}
		});
	}	
	
	/**
	 * getRowCount
	 * @return the number of rows at the list
	 */
	public int getRowCount() {
		return m_adapter.getCount();
	}
	
	/**
	 * Reads the fragment's own list rather than a copy.
	 */
	private class UserAdapter extends BaseAdapter {
		
		private ArrayList<UserSimpleProfileDataSt> m_items;
		
		public UserAdapter(ArrayList<UserSimpleProfileDataSt> items) {
			m_items = items;
		}		

		@Override
		public int getCount() {
			return m_items.size();
		}

		@Override
		public Object getItem(int position) {
			return m_items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when a row above is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContactItem result;

	        // The separator is hidden only on creation. Recycled rows were created here and
	        // already have it hidden.
	        if (convertView == null) {
	            result = new ContactItem(parent.getContext(), false);
	            result.setContactValues((UserSimpleProfileDataSt) getItem(position));
	            
	            /*Let's remove the separator as we have already more information on rows*/
	            result.hideSeparator();
	        } else {
	            result = (ContactItem) convertView;
	            result.setContactValues((UserSimpleProfileDataSt) getItem(position));                
	        }
	        
	        // Set on every bind so the captured position matches the row a recycled view now
	        // shows.
	        result.setOnProfilePictureClickListener(new ContactItem.IOnContactProfilePictureClickListener() {
				
				@Override
				public void onContactProfilePictureClick(View v) {
	            	try {
	        			IOnUserListItemClickListener l = (IOnUserListItemClickListener) UserListDialogFragment.this.getActivity();
	        			UserSimpleProfileDataSt userData = m_userDataList.get(position);
	        			l.onUserProfilePictureClick(getSourceSBCode(), userData, getRequestCode(), m_bOwnGroupOrSpot);
	        		} catch(ClassCastException e) {
	        			/*NOP*/
	        		}					
				}
			});
	        
	        return result;
		}
		
	}
}
