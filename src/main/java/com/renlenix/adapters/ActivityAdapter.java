/*
 * Backs a two-group expandable list of conversations, with private ones in group 0 and public ones
 * in group 1. Each group reads from its own cursor, which is handed in later through
 * setChildrenCursor. Child lookups move the matching cursor to the child position, so the cursor
 * itself serves as the child item, and views render the row under its current position. Group
 * headers are CollapsableSectionView rows whose labels are read from string resources once in the
 * constructor. Expand and collapse events are forwarded to the listener kept by ChatListAdapter.
 */
package com.renlenix.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.base.ActivityBase;
import com.renlenix.interfaces.ExpandableCollapseExpandListener;
import com.renlenix.layout.ConversationItem;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.CollapsableSectionView;

public class ActivityAdapter extends ChatListAdapter
{		
	// ------------------------------------------------------
	// ----------------------- fields -----------------------
	// ------------------------------------------------------
	
	public static final int GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS = 0;
	public static final int GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS = 1;
	
	private Context m_context = null;
	/**
	 * Null until setChildrenCursor supplies one; getChild, getChildId and getChildrenCount treat a
	 * null or closed cursor as an empty group.
	 */
	private Cursor m_privateConvCursor = null;
	private Cursor m_publicConvCursor = null;
	private String m_convPrivateHeadertext = "";
	private String m_convPublicHeaderText = "";
	
	/**
	 * Handed to every row together with the cursor when the row fills in its conversation values.
	 */
	private ActivityBase m_activityBase = null;
	
	// ------------------------------------------------------
	// ----------------------- methods ----------------------
	// ------------------------------------------------------
	
	public ActivityAdapter(Context context)
	{
		m_context = context;
		m_activityBase = ActivityBase.getInstance();
		m_convPrivateHeadertext = m_context.getString(R.string.cap_contacts);
		m_convPublicHeaderText = m_context.getString(R.string.cap_spots_and_groups);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false tells the list it cannot assume every row is enabled.
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		switch(groupPosition)
		{
		case GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS:
			if(null == m_privateConvCursor || m_privateConvCursor.isClosed())
				return null;
			// Moves the shared cursor, so the returned object stays valid for this child only
			// until another call moves it again; read from it right away.
			m_privateConvCursor.moveToPosition(childPosition);
			return m_privateConvCursor;
		case GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS:
			if(null == m_publicConvCursor || m_publicConvCursor.isClosed())
				return null;
			m_publicConvCursor.moveToPosition(childPosition);
			return m_publicConvCursor;
		}
		return null;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		switch(groupPosition)
		{
		case GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS:
			if(null == m_privateConvCursor || m_privateConvCursor.isClosed())
				return 0;
			m_privateConvCursor.moveToPosition(childPosition);
			// The child id is column 0 of the current row, and a null or closed cursor yields 0.
			return m_privateConvCursor.getLong(0);
		case GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS:
			if(null == m_publicConvCursor || m_publicConvCursor.isClosed())
				return 0;
			m_publicConvCursor.moveToPosition(childPosition);
			return m_publicConvCursor.getLong(0);
		}
		return 0;
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		switch(groupPosition)
		{
		case GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS:
			if(null == m_privateConvCursor || m_privateConvCursor.isClosed())
				return 0;
			// The row count is the child count, so a private cursor with 5 rows gives group 0 five
			// children.
			return m_privateConvCursor.getCount();
		case GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS:
			if(null == m_publicConvCursor || m_publicConvCursor.isClosed())
				return 0;
			return m_publicConvCursor.getCount();
		}
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
    	ConversationItem item = null;

    	switch(groupPosition)
    	{
    	case GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS:
    		if(!m_privateConvCursor.isClosed())
    			m_privateConvCursor.moveToPosition(childPosition);

    		{ // scope begin
    			// Reuses convertView only when its class is exactly ConversationItem, because the
    			// check uses equality and not instanceof; any other view gets a fresh item.
    			boolean needInflate = false;
    			if (null == convertView) {
    				needInflate = true;
    			} else {
    				if (convertView.getClass() != ConversationItem.class) {
    					needInflate = true;
    				} else {
    					item = (ConversationItem) convertView;
    				}
    			}

    			if (needInflate) {
					item = new ConversationItem(m_context);
    			}
    		} // scope end
    		// The row shape follows from the position and isLastChild. A lone child is UNIQUE, and
    		// with 3 children, positions 0, 1 and 2 become TOP, MIDDLE and BOTTOM.
    		if(isLastChild && childPosition > 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_BOTTOM);
    		}
    		else if(isLastChild && childPosition == 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_UNIQUE);
    		}
    		else if(!isLastChild && childPosition > 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_MIDDLE);
    		}
    		else if(!isLastChild && childPosition == 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_TOP);
    		}
    		
    		if(!m_privateConvCursor.isClosed())
    			item.setConversationValues(m_privateConvCursor, m_activityBase);    		
    		
    		convertView = item;
    		
    		break;    		
    	// Same steps as the private group, reading from the public cursor instead.
    	case GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS:
    		if(!m_publicConvCursor.isClosed())
    			m_publicConvCursor.moveToPosition(childPosition);    		

    		{ // scope begin
    			boolean needInflate = false;
    			if (null == convertView) {
    				needInflate = true;
    			} else {
    				if (convertView.getClass() != ConversationItem.class) {
    					needInflate = true;
    				} else {
    					item = (ConversationItem) convertView;
    				}
    			}

    			if (needInflate) {
					item = new ConversationItem(m_context);
    			}
    		} // scope end
    		
    		if(isLastChild && childPosition > 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_BOTTOM);
    		}
    		else if(isLastChild && childPosition == 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_UNIQUE);
    		}
    		else if(!isLastChild && childPosition > 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_MIDDLE);
    		}
    		else if(!isLastChild && childPosition == 0)
    		{
    			item.setRowType(ConversationItem.CHAT_ROW_TYPE_TOP);
    		}
    		
    		if(!m_publicConvCursor.isClosed())
    			item.setConversationValues(m_publicConvCursor, m_activityBase);    		

    		convertView = item;
    		
    		break;
    	default:
    		// Any group position other than the two constants yields no view.
    		convertView = null;
    		break;
    	}
		
		return convertView;
	}
	
	@Override
	public Object getGroup(int groupPosition)
	{
		// Groups carry no data object; getGroupView builds the header from the position alone.
		return null;
	}

	@Override
	public int getGroupCount()
	{
		// Fixed at two groups to match the two constants, which are the only positions
		// getGroupView and setChildrenCursor handle.
		return 2;
	}
	
	@Override
	public long getGroupId(int groupPosition)
	{
		switch(groupPosition)
		{
		case GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS:
			return GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS;
		case GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS:
			return GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS;
		}
		// Both cases return the position itself, so the id always equals groupPosition.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{	
		CollapsableSectionView view = null;
		
		// New headers get the themed selector background and the settings-scaled text size once,
		// while recycled ones are cast and reused as they are.
		if(convertView == null) // new view
		{
			view = new CollapsableSectionView(m_context);
			view.setBackgroundResource(UIUtils.resolveAttribute(m_context, R.attr.listItemWindowBackgroundSelector));
			UIUtils.modifyTextSizeBySettingsFactor(view);
		}
		else
			view = (CollapsableSectionView)convertView;
		
		switch(groupPosition)
		{
		case GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS:
			// The same text is set for both states, so the label does not change when the group is
			// toggled.
			view.setTextCollapsed(m_convPrivateHeadertext);
			view.setTextExpanded(m_convPrivateHeadertext);			
			break;
		case GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS:
			view.setTextCollapsed(m_convPublicHeaderText);
			view.setTextExpanded(m_convPublicHeaderText);
			break;
		}	
		
		if (isExpanded) {
			view.setState(CollapsableSectionView.State.EXPANDED);
		} else {
			view.setState(CollapsableSectionView.State.COLLAPSED);
		}
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public void setChildrenCursor(int _groupId, Cursor aCursor)
	{
		// Only the two known group ids store a cursor, and any other id returns without a refresh.
		// The previous cursor is not closed here, so the caller still owns it.
		switch(_groupId)
		{
		case GROUP_EXPANDABLE_PRIVATE_CONVERSATIONS:
			m_privateConvCursor = aCursor;
			break;
		case GROUP_EXPANDABLE_PUBLIC_CONVERSATIONS:
			m_publicConvCursor = aCursor;
			break;
		default:
			return;
		}
		// refresh cursor
		notifyDataSetChanged();
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition)
	{
		// Passes true on collapse, and only when a listener has been set on the base class.
		ExpandableCollapseExpandListener stateListener = this.getExpandedStateListener();
		
		if(stateListener!=null)
			stateListener.notifyExpandableChange(groupPosition, true);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition)
	{
		ExpandableCollapseExpandListener stateListener = this.getExpandedStateListener();
		
		// Passes false for expansion, the opposite of onGroupCollapsed.
		if(stateListener!=null)
			stateListener.notifyExpandableChange(groupPosition, false);
	}
}
