/*
 * Wraps a TwoStateView that holds a collapsed and an expanded header view, and tracks which one
 * shows in a COLLAPSED/EXPANDED enum. Each header has its own TextView, found by id inside the
 * TwoStateView, with its own text and right-hand icon. toggleState flips the TwoStateView and the
 * enum together, and setState toggles only when the requested state differs from the tracked one.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;

public class CollapsableSectionView extends FrameLayout
{
	private State m_state;
	private TwoStateView m_stateView;
	private TextView m_collapsedTextView;
	private TextView m_expandedTextView;
	
	public static enum State
	{
		COLLAPSED,
		EXPANDED
	}
	
	public CollapsableSectionView(Context context, View collapsedView, int collapsedTextViewResID, View expandedView, int expandedTextViewResID)
	{
		super(context);
		
		m_stateView = new TwoStateView(context, collapsedView, expandedView);
		// Ids are searched in the whole TwoStateView tree and the first match is returned, so the
		// collapsed and expanded ids must differ to reach two distinct TextViews.
		m_collapsedTextView = (TextView) m_stateView.findViewById(collapsedTextViewResID);
		m_expandedTextView = (TextView) m_stateView.findViewById(expandedTextViewResID);
		
		LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.addView(m_stateView, params);
		
		// The tracked state starts as COLLAPSED without asking the TwoStateView, and every later
		// toggle flips both together.
		m_state = State.COLLAPSED;
		
		//Fonts
		FontUtils.setRobotoFont(m_collapsedTextView, FontUtils.FontTypes.Types.Regular);
		FontUtils.setRobotoFont(m_expandedTextView, FontUtils.FontTypes.Types.Regular);		
	}
	
	public CollapsableSectionView(Context context)
	{
		// Inflates the two stock header layouts with a null parent and passes them, with their
		// title TextView ids, to the main constructor.
		this(context,
				((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.collapsed_title_view, null), R.id.collapsedTitleTextView,
				((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expanded_title_view, null), R.id.expandedTitleTextView);
	}
	
	public void setTextCollapsed(String text)
	{
		m_collapsedTextView.setText(text);
	}
	
	public void setTextExpanded(String text)
	{
		m_expandedTextView.setText(text);
	}
	
	public void setIconCollapsed(Drawable icon)
	{
		// setCompoundDrawables uses the bounds already set on the drawable, while the resource-id
		// overload uses intrinsic bounds. A drawable whose bounds were never set draws nothing,
		// and null on the other three sides clears them.
		m_collapsedTextView.setCompoundDrawables(null, null, icon, null);
	}
	
	public void setIconExpanded(Drawable icon)
	{
		m_expandedTextView.setCompoundDrawables(null, null, icon, null);
	}
	
	public void setIconCollapsed(int resID)
	{
		// Resource id 0 clears a side, so passing 0 as resID removes the icon.
		m_collapsedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resID, 0);
	}
	
	public void setIconExpanded(int resID)
	{
		m_expandedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resID, 0);
	}
	
	public void toggleState()
	{
		// The TwoStateView flips first and the enum follows, so a COLLAPSED section becomes
		// EXPANDED and an EXPANDED one becomes COLLAPSED.
		m_stateView.toggleState();
		
		if(m_state==State.COLLAPSED)
		{
			m_state = State.EXPANDED;
		}
		else
		{
			m_state = State.COLLAPSED;
		}
	}
	
	public void setState(State state)
	{
		// Asking for the current state does nothing; for example, setState(COLLAPSED) right after
		// construction leaves both views unchanged.
		if(state!=m_state)
		{
			toggleState();
		}
	}
	
	public State getCurrentState()
	{
		return m_state;
	}
}
