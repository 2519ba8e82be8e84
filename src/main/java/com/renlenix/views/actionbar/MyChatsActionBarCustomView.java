/*
 * An action bar with four number-indicator buttons inflated from one layout: notifications,
 * pending requests, search and open contact list. It is the click listener for all four, maps each
 * view id to a BUTTON_* constant and forwards it to one registered OnActionButtonClickListener.
 * Count setters push numbers into the indicators and enable the notification and pending-request
 * icons when the count is positive. setIconMode toggles those two buttons by constant.
 */
package com.renlenix.views.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlenix.spotbroslib.R;

public class MyChatsActionBarCustomView extends RelativeLayout implements View.OnClickListener{
	
	private ActionButtonWithNumberIndicator m_notifButton;
	/**
	 * Public, unlike the other buttons, so it can be reached directly as well as through
	 * getPendingRequestsButton.
	 */
	public ActionButtonWithNumberIndicator m_pendingReqButton;
	
	private ActionButtonWithNumberIndicator m_searchButton;
	private ActionButtonWithNumberIndicator m_openContactListButton;
	
	private OnActionButtonClickListener m_onButtonClickListener;
	
	//Buttons Id
	public static final int	BUTTON_NOTIFICATIONS		= 0;
	public static final int BUTTON_PENDING_REQUESTS		= 1;
	public static final int BUTTON_SEARCH				= 2;
	public static final int BUTTON_OPEN_CONTACT_LIST	= 3;
	
	public MyChatsActionBarCustomView(Context context) {
		this(context, null);
	}
    public MyChatsActionBarCustomView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    public MyChatsActionBarCustomView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs);
    	
    	// The layout must contain the four ids below as ActionButtonWithNumberIndicator views, or
    	// the casts fail or setOnClickListener hits null.
    	inflate(context, R.layout.actionbar_main_activity, this);
    	
    	m_notifButton = (ActionButtonWithNumberIndicator) findViewById(R.id.btn_notifications);
    	m_notifButton.setOnClickListener(this);
    	
    	m_pendingReqButton = (ActionButtonWithNumberIndicator) findViewById(R.id.btn_friend_requests);
    	m_pendingReqButton.setOnClickListener(this);
    	
    	m_searchButton = (ActionButtonWithNumberIndicator) findViewById(R.id.btn_search);
    	m_searchButton.setOnClickListener(this);
    	
    	m_openContactListButton = (ActionButtonWithNumberIndicator) findViewById(R.id.btn_contactList);
    	m_openContactListButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	// Clicks before a listener is registered are dropped, and ids outside the four below are
    	// ignored.
    	if(m_onButtonClickListener != null){
    		int id = v.getId();
    		if(id == R.id.btn_notifications)
    			m_onButtonClickListener.onActionButtonClick(BUTTON_NOTIFICATIONS);
    		else if (id == R.id.btn_friend_requests)
    			m_onButtonClickListener.onActionButtonClick(BUTTON_PENDING_REQUESTS);
    		else if (id == R.id.btn_search)
    			m_onButtonClickListener.onActionButtonClick(BUTTON_SEARCH);
    		else if (id == R.id.btn_contactList)
    			m_onButtonClickListener.onActionButtonClick(BUTTON_OPEN_CONTACT_LIST);
    	}
    }
    
    public void setNotificationCount(int count){
    	m_notifButton.setIndicatorNumber(count);
    	// A positive count enables the icon, but zero or less never disables it. For example, a
    	// count of 3 then 0 clears the indicator while the icon stays enabled until setIconMode is
    	// called.
    	if (count>0) m_notifButton.setIconMode(ActionButtonWithNumberIndicator.MODE_ENABLED);
    }
    
    public void setPendingRequestCount(int count){
    	m_pendingReqButton.setIndicatorNumber(count);
    	if (count>0) m_pendingReqButton.setIconMode(ActionButtonWithNumberIndicator.MODE_ENABLED);
    }
    
    public void setContactListNotificationCount(int count){
    	// Only the indicator changes here; the contact-list icon mode is never touched.
    	m_openContactListButton.setIndicatorNumber(count);
    }
    
    public interface OnActionButtonClickListener{
    	void onActionButtonClick(int id); //id is BUTTON_NOTIFICATIONS, BUTTON_PENDING_REQUESTS etc...
    }
    
    public void setOnActionButtonClickListener(OnActionButtonClickListener l){
    	// Holds a single listener; a new call replaces the old one, and null stops forwarding.
    	m_onButtonClickListener = l;
    }
    
    /*
     * Returns the buttons view
     */
    public View getNotificationsButton(){
    	return m_notifButton;
    }
    
    public View getPendingRequestsButton(){
    	return m_pendingReqButton;
    }
    
    public View getSearchButton(){
    	return m_searchButton;
    }
    
    public View getOpenContactListButton(){
    	return m_openContactListButton;
    }
    
    /**
     * Sets the mode of the specified icon
     * @param icon the id corresponding to the icon (BUTTON_*)
     * @param mode MODE_ENABLED/MODE_DISABLED
     */
    public void setIconMode(int icon, int mode){
    	// Only notifications and pending requests are handled; BUTTON_SEARCH,
    	// BUTTON_OPEN_CONTACT_LIST and unknown modes have no effect.
    	switch(icon){
    		case BUTTON_NOTIFICATIONS:
    			switch(mode){
    				case ActionButtonWithNumberIndicator.MODE_ENABLED:
    					m_notifButton.setIconMode(ActionButtonWithNumberIndicator.MODE_ENABLED);
    					break;
    				case ActionButtonWithNumberIndicator.MODE_DISABLED:
    					m_notifButton.setIconMode(ActionButtonWithNumberIndicator.MODE_DISABLED);
    					break;
					default:
						break;
    			}
    			break;
    		case BUTTON_PENDING_REQUESTS:
    			switch(mode){
					case ActionButtonWithNumberIndicator.MODE_ENABLED:
						m_pendingReqButton.setIconMode(ActionButtonWithNumberIndicator.MODE_ENABLED);
						break;
					case ActionButtonWithNumberIndicator.MODE_DISABLED:
						m_pendingReqButton.setIconMode(ActionButtonWithNumberIndicator.MODE_DISABLED);
						break;
					default:
						break;
    			}
    			break;
    		default:
    			break;
    	}
    }
}
