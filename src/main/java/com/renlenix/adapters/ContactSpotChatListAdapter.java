/*
 * Backs an expandable list with two fixed groups, contact conversations and spot conversations,
 * each fed by its own cursor through setChildrenCursor. Group headers are CollapsableSectionView
 * rows showing a localized title. Child rows are ConversationItem views bound to their group's
 * cursor after it is moved to the child position. Count, id and child lookups give 0 or null while
 * a group's cursor is unset or closed. Expand and collapse events go to the listener from
 * getExpandedStateListener with a collapsed flag. Every lookup moves the shared cursor, so a
 * caller must read the row before the next lookup.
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

public class ContactSpotChatListAdapter extends ChatListAdapter {
	/**
	 * Group positions; getGroupCount returns 2, so only these two indexes reach the switch
	 * statements below.
	 */
	public static final int GROUP_EXPANDABLE_CONTACT_CONVERSATIONS = 0;
	public static final int GROUP_EXPANDABLE_SPOT_CONVERSATIONS = 1;

	/**
	 * One child cursor per group, null until setChildrenCursor supplies it.
	 */
	private Cursor m_contactConvCursor;
	private Cursor m_spotConvCursor;

	private Context m_context;
	/**
	 * Passed to ConversationItem.setConversationValues on each child bind.
	 */
	private ActivityBase m_activityBase;

	/** Title of included sections. */
	private String m_convContactHeadertext;
	private String m_convSpotHeaderText;
	
	public ContactSpotChatListAdapter(Context context) {
		m_contactConvCursor = null;
		m_spotConvCursor = null;

		m_context = context;
		m_activityBase = ActivityBase.getInstance();
		
		// Header titles are resolved once here, so getGroupView does no resource lookups per bind.
		m_convContactHeadertext = m_context.getString(R.string.cap_contacts__company);
		m_convSpotHeaderText = m_context.getString(R.string.group_chat_name_plural);
	}


	// ==============================================================================================
	// BASE ADAPTER INTERFACE METHODS
	// ==============================================================================================

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the position itself, 0 or 1.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header is reused as is; only a newly created one gets the selector background
		// and the text size scaling.
		CollapsableSectionView section = null;
		if (convertView == null) {
			section = new CollapsableSectionView(m_context);
			section.setBackgroundResource(UIUtils.resolveAttribute(m_context, R.attr.listItemWindowBackgroundSelector));
			UIUtils.modifyTextSizeBySettingsFactor(section);
		} else {
			section = (CollapsableSectionView) convertView;
		}
		
		// The same text is used for both states; any other groupPosition keeps the reused view's
		// previous text.
		switch (groupPosition) {
		case GROUP_EXPANDABLE_CONTACT_CONVERSATIONS:
			section.setTextCollapsed(m_convContactHeadertext);
			section.setTextExpanded(m_convContactHeadertext);
			break;
		case GROUP_EXPANDABLE_SPOT_CONVERSATIONS:
			section.setTextCollapsed(m_convSpotHeaderText);
			section.setTextExpanded(m_convSpotHeaderText);
			break;
		}
		
		// State is reset from isExpanded on every bind, so a recycled header never keeps another
		// group's state.
		section.setState(isExpanded ? CollapsableSectionView.State.EXPANDED : CollapsableSectionView.State.COLLAPSED);
		return section;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Collapse reports isCollapsed true, while expand below reports false.
		onGroupExpandedStateChanged(groupPosition, true);
	}


	@Override
	public void onGroupExpanded(int groupPosition) {
		onGroupExpandedStateChanged(groupPosition, false);
	}
	
	/**
	 * Does nothing when no listener is registered.
	 */
	private void onGroupExpandedStateChanged(int groupPosition, boolean isCollapsed) {
		ExpandableCollapseExpandListener listener = getExpandedStateListener();
		if (listener != null) {
			listener.notifyExpandableChange(groupPosition, isCollapsed);
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// ==============================================================================================
	// EXPANDABLE LIST VIEW ADAPTER INTERFACE METHODS
	// ==============================================================================================

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Stays 0 when the group's cursor is missing or closed, or for an unknown group.
		long id = 0;

		switch (groupPosition) {
		case GROUP_EXPANDABLE_CONTACT_CONVERSATIONS:
			if (m_contactConvCursor == null || m_contactConvCursor.isClosed()) {
				break;
			}
			// Moves the shared cursor, then reads column 0 as the id; for example, child 3 gives
			// the first column of the fourth row.
			m_contactConvCursor.moveToPosition(childPosition);
			id = m_contactConvCursor.getLong(0);
			break;
		case GROUP_EXPANDABLE_SPOT_CONVERSATIONS:
			if (m_spotConvCursor == null || m_spotConvCursor.isClosed()) {
				break;
			}
			m_spotConvCursor.moveToPosition(childPosition);
			id = m_spotConvCursor.getLong(0);
			break;
		}

		return id;
	}

	@Override
	public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
		switch (groupPosition) {
		case GROUP_EXPANDABLE_CONTACT_CONVERSATIONS:
			m_contactConvCursor = childrenCursor;
			break;
		case GROUP_EXPANDABLE_SPOT_CONVERSATIONS:
			m_spotConvCursor = childrenCursor;
			break;
		}
		
		// Notifying makes the list query getChildrenCount and getChildView again against the new
		// cursor.
		notifyDataSetChanged();
	}

	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;

		switch (groupPosition) {
		case GROUP_EXPANDABLE_CONTACT_CONVERSATIONS:
			// An unset or closed cursor counts as empty, so the group shows no children.
			if (m_contactConvCursor != null && !m_contactConvCursor.isClosed()) {
				count = m_contactConvCursor.getCount();
			}
			break;
		case GROUP_EXPANDABLE_SPOT_CONVERSATIONS:
			if (m_spotConvCursor != null && !m_spotConvCursor.isClosed()) {
				count = m_spotConvCursor.getCount();
			}
			break;
		}

		return count;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View convertViewRet = null;

		switch (groupPosition) {
		case GROUP_EXPANDABLE_CONTACT_CONVERSATIONS:
		{
			// The cursor is positioned first so that setConversationValues below reads the row for
			// childPosition.
			if (!m_contactConvCursor.isClosed()) {
				m_contactConvCursor.moveToPosition(childPosition);
			}

			boolean flush = true;
			// Reuse only happens when convertView's class is exactly ConversationItem; a subclass
			// or any other view is replaced by a new item.
			if(convertView != null) {
				if (!(convertView.getClass() == ConversationItem.class)) {
					flush = true;
				} else {
					flush = false;
					convertViewRet = convertView;
				}
			}

			if (flush) {
				ConversationItem item = new ConversationItem(m_context);
				convertViewRet = item;
			}

			// Row type follows the place in the group: a lone child (position 0, last) is UNIQUE;
			// of three children, the first is TOP, the second MIDDLE and the third BOTTOM.
			if((isLastChild) && childPosition > 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_BOTTOM);
			}
			else if((isLastChild) && childPosition == 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_UNIQUE);
			}
			else if((!isLastChild) && childPosition > 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_MIDDLE);
			}
			else if((!isLastChild) && childPosition == 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_TOP);
			}

			// If the cursor is closed, binding is skipped and the row keeps whatever values it
			// last held.
			if (!m_contactConvCursor.isClosed()) {
				((ConversationItem) convertViewRet).setConversationValues(m_contactConvCursor, m_activityBase);
			}
			break;
		}
		case GROUP_EXPANDABLE_SPOT_CONVERSATIONS:
		{
			// Same steps as the contact branch, using the spot cursor.
			if (!m_spotConvCursor.isClosed()) {
				m_spotConvCursor.moveToPosition(childPosition);
			}

			boolean flush = true;
			if(convertView != null) {
				if (!(convertView.getClass() == ConversationItem.class)) {
					flush = true;
				} else {
					flush = false;
					convertViewRet = convertView;
				}
			}

			if (flush) {
				ConversationItem item = new ConversationItem(m_context);
				convertViewRet = item;
			}

			if((isLastChild) && childPosition > 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_BOTTOM);
			}
			else if((isLastChild) && childPosition == 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_UNIQUE);
			}
			else if((!isLastChild) && childPosition > 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_MIDDLE);
			}
			else if((!isLastChild) && childPosition == 0) {
				((ConversationItem) convertViewRet).setRowType(ConversationItem.CHAT_ROW_TYPE_TOP);
			}

			if (!m_spotConvCursor.isClosed()) {
				((ConversationItem) convertViewRet).setConversationValues(m_spotConvCursor, m_activityBase);
			}
			break;
		}
		}

		// Null for any group position other than the two constants.
		return convertViewRet;
	}


	


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object ret = null;

		switch (groupPosition) {
		case GROUP_EXPANDABLE_CONTACT_CONVERSATIONS:
			if (m_contactConvCursor == null || m_contactConvCursor.isClosed()) {
				break;
			}
			m_contactConvCursor.moveToPosition(childPosition);
			// Gives the cursor object itself, positioned at the child, so a later lookup moves
			// what the caller holds.
			ret = m_contactConvCursor;
			break;
		case GROUP_EXPANDABLE_SPOT_CONVERSATIONS:
			if (m_spotConvCursor == null || m_spotConvCursor.isClosed()) {
				break;
			}
			m_spotConvCursor.moveToPosition(childPosition);
			ret = m_spotConvCursor;
			break;
		}

		return ret;
	}
	
}
