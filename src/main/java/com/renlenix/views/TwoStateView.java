package com.renlenix.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stacks two child views over each other and shows only one at a time, starting with the first.
 * Either view may be null; the state number is kept even when the matching view is missing.
 */
public class TwoStateView extends FrameLayout {
	private View m_state0View;
	private View m_state1View;
	private int m_currentState = 0;
	
	
	public TwoStateView(Context context,View state0,View state1  ) {
		super(context);
		m_state0View =  state0;
		m_state1View  = state1;
		
		if (state0 != null) {
			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(state0,params);
		}
		
		if (state1 != null) {
			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(state1,params);
			// Hidden at once so state 0 is what shows first.
			state1.setVisibility(GONE);
		}
	}
	public void toggleState()
	{
		if (m_currentState == 0)
			m_currentState = 1;
		else
			m_currentState = 0;
		
		
		if (m_currentState == 0) {
			if (m_state0View != null)
				m_state0View.setVisibility(VISIBLE);
			if (m_state1View != null)
				m_state1View.setVisibility(GONE);
		}
		else {
			if (m_state0View != null)
				m_state0View.setVisibility(GONE);
			if (m_state1View != null)
				m_state1View.setVisibility(VISIBLE);
		}
	}
	
	
	
	/**
	 * Any value other than the current state toggles, so setState(5) from state 0 moves to state
	 * 1.
	 */
	public void setState(int state)
	{
		if (state != m_currentState)
			toggleState();
	}
	
	public View getCurrentView()
	{
		return m_currentState == 0 ? m_state0View : m_state1View;
	}
	
	public View getStateView(int state)
	{ 
		// Any state other than 0 returns the second view.
		return state == 0 ? m_state0View : m_state1View;
	}
}
