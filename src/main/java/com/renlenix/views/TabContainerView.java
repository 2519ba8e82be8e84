/*
 * A horizontal tab strip that callers fill with Tab objects made by newTab and added in order with
 * addTab. Each added Tab gets a TabView in the inner tabs layout, with an optional separator view
 * before every tab after the first. Tab setters refresh their TabView through tabChanged once the
 * view exists. Clicks, selectTab and state restore all go through tabSelected, which lets the
 * listener veto a change before Tab.select moves the single selected flag. The selected index is
 * saved in a Bundle and reapplied on restore unless code has already chosen a tab.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

import java.util.ArrayList;
import java.util.List;

public class TabContainerView extends LinearLayout {
	/**
	 * Returning false from tabSelected vetoes the selection, so the current tab stays selected;
	 * returning true lets it go ahead.
	 */
	public interface ITabListener {
		public boolean tabSelected(Tab tab);
	}

	private enum Orientation {
		HORIOZONTAL, VERTICAL
	}

	/**
	 * Holds one tab's content and selection flag; an inner class, so each Tab can reach the
	 * container's selection and view state.
	 */
	public class Tab {
		private Tab() {
		}

		/**
		 * Views are only refreshed after addTab has built the TabView, so setters called while
		 * building a tab just store their values.
		 */
		private void notifyTabChanged() {
			if (m_bViewCreated)
				tabChanged(this);
		}

		private View m_customView;
		private Drawable m_icon;
		private Drawable m_secondaryIcon;
		private Object m_tag;
		private String m_iconText;
		private String m_strText;
		private boolean m_bSelected;
		/**
		 * Starts as the container's own background at the moment the Tab is created, not the
		 * default tab background.
		 */
		private Drawable m_customBackground = getBackground();
		/**
		 * Stays -1 until addTab sets it to the tab's index in m_tabs.
		 */
		private int m_position = -1;
		private boolean m_bViewCreated;

		public int getPosition() {
			return m_position;
		}

		public String getIconText() {
			return m_iconText;
		}

		public String getText() {
			return m_strText;
		}

		public Drawable getIcon() {
			return m_icon;
		}

		public Drawable getSecondaryIcon() {
			return m_secondaryIcon;
		}

		public View getCustomView() {
			return m_customView;
		}

		public boolean getSelected() {
			return m_bSelected;
		}

		public Drawable getCustomBackground() {
			return m_customBackground;
		}

		public Object getTag()
		{
			return m_tag;
		}
		
		public Tab setText(String text) {
			m_strText = text;
			notifyTabChanged();
			return this;
		}

		public Tab setIconText(int resID) {
			m_iconText = getContext().getText(resID).toString();
			notifyTabChanged();
			return this;
		}

		public Tab setText(int resID) {
			m_strText = getContext().getText(resID).toString();
			notifyTabChanged();
			return this;
		}

		public Tab setIcon(Drawable icon) {
			m_icon = icon;
			notifyTabChanged();
			return this;
		}

		public Tab setSecondaryIcon(Drawable icon) {
			m_secondaryIcon = icon;
			notifyTabChanged();
			return this;
		}

		public Tab setIcon(int resID) {
			m_icon = getResources().getDrawable(resID);
			notifyTabChanged();
			return this;
		}

		public Tab setSecondaryIcon(int resID) {
			m_secondaryIcon = getResources().getDrawable(resID);
			notifyTabChanged();
			return this;
		}

		public Tab setCustomView(View view) {
			m_customView = view;
			notifyTabChanged();
			return this;
		}

		public Tab setCustomBackground(Drawable background) {
			m_customBackground = background;
			notifyTabChanged();
			return this;
		}

		public Tab setCustomBackground(int resID) {
			m_customBackground = getContext().getResources().getDrawable(resID);
			notifyTabChanged();
			return this;
		}

		/**
		 * Clears the flag on the previously selected tab before marking this one, so at most one
		 * tab reports selected; both TabViews are refreshed if they exist.
		 */
		private Tab select() {
			if (m_selectedTab != null) {
				m_selectedTab.m_bSelected = false;
				m_selectedTab.notifyTabChanged();
			}

			m_bSelected = true;
			m_selectedTab = this;
			notifyTabChanged();

			return this;
		}
		
		public Tab setTag(Object tag)
		{
			m_tag = tag;
			return this;
		}

		@SuppressWarnings("unused")
		private void unselect() {
			m_bSelected = false;
			if (m_selectedTab == this)
				m_selectedTab = null;
			notifyTabChanged();
		}
	}

	private class TabView extends FrameLayout {
		private LinearLayout m_contentView;

		/**
		 * Rebuilds the tab's look from the Tab's fields and is called both at construction and on
		 * every later change.
		 */
		private void updateContent(Tab tab) {
			if (tab == null)
				throw new NullPointerException("null Tab");

			// A custom view takes precedence and replaces whatever content was there before.
			if (tab.m_customView != null) {
				// Remove all previous views.
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				m_contentView.removeAllViews();
				m_contentView.addView(tab.m_customView, lparams);
			} else {
				// must have an icon or a text
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// A tab with only icon text still fails here, since only text and icon are
				// checked.
				if (tab.getText() == null && tab.getIcon() == null)
					throw new IllegalArgumentException("A Tab must have a custom view, and icon, or a text");

				View actualContent;
				boolean updating = false;
				// The icon id is present only after the first inflation, so later calls reuse the
				// same child instead of inflating again.
				if (m_contentView.findViewById(R.id.icon) == null) {
					actualContent = inflater.inflate(R.layout.tab_content_view, m_contentView, false);
				} else {
					// we already have the inflated sub-view
					actualContent = m_contentView.getChildAt(0);
					updating = true;
				}

				ImageView icon = (ImageView) actualContent.findViewById(R.id.icon);
				ImageView secondaryIcon = (ImageView) actualContent.findViewById(R.id.secondaryIcon);
				TextView text = (TextView) actualContent.findViewById(R.id.text);
				TextView iconText = (TextView) actualContent.findViewById(R.id.textIcon);

				if (tab.getIconText() == null) {
					RelativeLayout layout = (RelativeLayout) actualContent.findViewById(R.id.iconLayout);
					layout.setVisibility(GONE);
					iconText.setVisibility(GONE);
				} else {
					((RelativeLayout) actualContent.findViewById(R.id.iconLayout)).setVisibility(VISIBLE);
					iconText.setText(tab.getIconText());
					iconText.setVisibility(VISIBLE);
				}

				if (tab.getText() == null)
					text.setVisibility(GONE);
				else {
					text.setText(tab.getText());
					text.setVisibility(VISIBLE);
					if (tab.getIcon() == null)
						text.setGravity(Gravity.CENTER);
					// The text appearance is applied only on first inflation, so a refresh does
					// not reset styling changed after that.
					if(!updating && m_tabTextStyle != 0 )
						text.setTextAppearance(getContext(), m_tabTextStyle);
				}

				if (tab.getIcon() == null) {
					icon.setVisibility(GONE);
					secondaryIcon.setVisibility(GONE);
				} else {				
					icon.setVisibility(VISIBLE);
					secondaryIcon.setVisibility(VISIBLE);
					icon.setImageDrawable(tab.getIcon());
					secondaryIcon.setImageDrawable(tab.getSecondaryIcon());
				}
				if (!updating) {
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					m_contentView.addView(actualContent, lparams);
				}

				// The selection line belongs to the tab_view layout itself, so it is looked up on
				// the TabView, not in the content.
				View tabSelectionLine = findViewById(R.id.tabSelectionLine);
				tabSelectionLine.setBackgroundColor(m_tabSelectionLineColor);

				if (tab.getSelected())
					tabSelectionLine.setVisibility(VISIBLE);
				else
					tabSelectionLine.setVisibility(INVISIBLE);
			}

			// Without a custom background, a view that already has one is reset to the default
			// clickable drawable; a view with no background is left alone.
			if (tab.getCustomBackground() != null) // set a custom different background
				setBackgroundDrawable(tab.getCustomBackground());
			else if (getBackground() != null) // set the default background
				setBackgroundResource(R.drawable.sb_clickable_background);

			// setSelected lets state-list drawables and colours in the tab follow the selection.
			if (tab.getSelected())
				setSelected(true);
			else
				setSelected(false);
		}

		private TabView(Tab tab, Context context) {
			super(context);
			if (tab == null)
				throw new NullPointerException("null Tab");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			inflater.inflate(R.layout.tab_view, this, true);
			m_contentView = (LinearLayout) findViewById(R.id.contentView);
			updateContent(tab);
		}

	}

	private List<Tab> m_tabs;
	private Tab m_selectedTab;
	private ITabListener m_listener;
	private LinearLayout m_linearLayout;
	private Drawable m_tabBackground;
	/**
	 * Read from the style, with black as the default.
	 */
	private int m_tabSelectionLineColor;
	/**
	 * Set by selectTab so a later restore of saved state does not override a selection made in
	 * code.
	 */
	private boolean m_bManuallySelectedTab;
	private int m_tabTextStyle;
	private boolean m_tabHaveToDrawSeparator;

	public TabContainerView(Context context) {
		this(context, null);
	}

	public TabContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.tabContainerViewStyle);
	}

	public TabContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_container_view, this, true);
		m_linearLayout = (LinearLayout) findViewById(R.id.tabsLayout);
		m_tabs = new ArrayList<Tab>();

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabContainerView, defStyle, 0);

		// styleable indices: 0 selection line color, 2 tab background, 3 tab text style
		m_tabSelectionLineColor = ta.getColor(0, Color.BLACK);
		m_tabBackground = ta.getDrawable(2);
		m_tabTextStyle = ta.getResourceId(3, android.R.style.TextAppearance_Small);
		m_tabHaveToDrawSeparator = true;
		ta.recycle();

		m_linearLayout.setBackgroundDrawable(m_tabBackground);
		// Zero height with weight 1 makes the tabs row fill the space left in this vertical
		// layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		m_linearLayout.setLayoutParams(params);
	}

	public void addTab(Tab tab) {
		if (tab == null)
			throw new NullPointerException();
		m_tabs.add(tab);
		// The first tab is selected before its view exists, so the new TabView already shows it as
		// selected.
		tab.m_position = m_tabs.size() - 1;
		if (m_tabs.size() == 1)
			tab.select();

		// Separators sit between tabs, so for tabs 0, 1 and 2 the children are tab, separator,
		// tab, separator, tab; tabChanged relies on this layout to find the view.
		if (m_tabHaveToDrawSeparator &&  m_tabs.size() > 1) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View separator = inflater.inflate(R.layout.vertical_separator, m_linearLayout, false);
			m_linearLayout.addView(separator);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;

		TabView tabView = new TabView(tab, getContext());
		m_linearLayout.addView(tabView, params);
		final Tab fTab = tab;
		tabView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing, so the listener is not
				// called again.
				if (fTab != m_selectedTab)
					tabSelected(fTab);
			}
		});

		// The listener hears about the first tab only now that its view is attached; select runs a
		// second time here with no effect on the outcome.
		if (m_tabs.size() == 1) // this is the first invocation, call notify!
			tabSelected(tab);

		// Set last so that setters called from here on refresh the view through tabChanged.
		tab.m_bViewCreated = true;
	}

	public Tab newTab() {
		return new Tab();
	}

	public void setTabListener(ITabListener listener) {
		m_listener = listener;
	}

	public Tab getSelectedTab() {
		return m_selectedTab;
	}
	
	public void setHaveToDrawSeparator(boolean haveToDraw )
	{
		m_tabHaveToDrawSeparator = haveToDraw;
	}
	
	public List<Tab> getTabs()
	{
		// Returns a copy, so callers cannot add or remove entries in the internal list.
		return new ArrayList<Tab>(m_tabs);	

	}
	
	public int getNumTabs()
	{
		return m_tabs.size();
	}
	
	public Drawable getDefaultTabBackground() {
		return m_tabBackground;
	}

	/**
	 * An out-of-range position throws from List.get; the listener can still veto the change.
	 */
	public void selectTab(int position) {
		Tab tab = m_tabs.get(position);
		this.m_bManuallySelectedTab = true;
		tabSelected(tab);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("superState"));
		// restore tab selection
		if (bundle.containsKey("selectedTab") && !m_bManuallySelectedTab) {
			int selectedIndex = bundle.getInt("selectedTab");
			// Only the upper bound is checked; the index is the one written by
			// onSaveInstanceState.
			if (selectedIndex < getNumTabs())
				selectTab(selectedIndex);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle result = new Bundle();
		result.putParcelable("superState", superState);
		if (m_selectedTab != null)
			result.putInt("selectedTab", m_selectedTab.getPosition());
		return result;
	}

	/**
	 * With separators a tab's child index is twice its position, so position 2 maps to child 4;
	 * this needs setHaveToDrawSeparator to be set before any tab is added.
	 */
	private void tabChanged(Tab tab) {
		TabView tabView = (TabView) m_linearLayout.getChildAt( m_tabHaveToDrawSeparator ? 
				tab.getPosition() * 2 :tab.getPosition() );
		tabView.updateContent(tab);
	}

	private void tabSelected(Tab tab) {
		// With no listener every selection request succeeds.
		if (m_listener == null || m_listener.tabSelected(tab))
			tab.select();
	}
}
