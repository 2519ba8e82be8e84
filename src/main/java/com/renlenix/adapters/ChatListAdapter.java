/*
 * Abstract base for expandable chat adapters that holds one optional listener for group expand and
 * collapse changes. The listener starts as null, so subclasses must null-check what the getter
 * returns.
 */
package com.renlenix.adapters;

import android.widget.BaseExpandableListAdapter;

import com.renlenix.interfaces.ExpandableCollapseExpandListener;

public abstract class ChatListAdapter extends BaseExpandableListAdapter implements ExpandableCursorListAdapter{
	
	private ExpandableCollapseExpandListener m_expandedStateListener;
	
	public ChatListAdapter(){
		
	}

	public void setExpandedStateListener(ExpandableCollapseExpandListener expandedStateListener) {
		m_expandedStateListener = expandedStateListener;
	}


	public ExpandableCollapseExpandListener getExpandedStateListener() {
		return m_expandedStateListener;
	}
}
