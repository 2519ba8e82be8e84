/*
 * A tab view inflated from a fixed layout, with a main icon, an optional secondary icon, a label
 * and a bottom line. Its setters change those child views directly, and selection is shown by icon
 * opacity, text colour and whether the bottom line is visible.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public class TabCustomView extends FrameLayout {
	
	private ImageView  m_tabIcon;
	private ImageView  m_secondaryIcon;
	private View       m_contentView;
	private TextView   m_textView;
	private View       m_bottomLine;
	
	public void setTabIcon (Drawable icon) {
		m_tabIcon.setImageDrawable(icon);
	}
	
	/**
	 * A selected tab gets a fully opaque icon and a visible line, while an unselected one gets an
	 * icon at alpha 60 of 255 and no line; a null argument throws when it is unboxed.
	 */
	public void setCustomTabSelected(Boolean selected) {
		if (selected) {
			m_tabIcon.setAlpha(255);
			m_textView.setTextColor(getResources().getColor(R.color.sb_contact_list_tab_text_selected));
			m_bottomLine.setVisibility(VISIBLE);
		} else if (!selected) {
			m_tabIcon.setAlpha(60);
			m_textView.setTextColor(getResources().getColor(R.color.sb_contact_list_tab_text_unselected));
			m_bottomLine.setVisibility(GONE);
		}
	}
	
	/**
	 * A null drawable hides the secondary icon, so no empty space is kept for it.
	 */
	public void setCustonSecondaryIcon (Drawable secondaryIcon) {
		if(secondaryIcon == null) {
			m_secondaryIcon.setImageDrawable(secondaryIcon);
			m_secondaryIcon.setVisibility(GONE);
		} else {
			m_secondaryIcon.setImageDrawable(secondaryIcon);
			m_secondaryIcon.setVisibility(VISIBLE);	
		}
	}
	
	public void setCustomBackground(Drawable background) {
		// Applies to the inner container, not to this FrameLayout.
		m_contentView.setBackgroundDrawable(background);
	}

	/**
	 * Shows the label in place of the main icon; nothing here makes the icon visible again.
	 */
	public void setTextViewText(String text) {
		m_textView.setText(text);
		m_textView.setVisibility(VISIBLE);
		m_tabIcon.setVisibility(GONE);
	}
	
	public TabCustomView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_custom_view, this, true);
		m_tabIcon = (ImageView) findViewById(R.id.custom_tab_icon);
		m_secondaryIcon = (ImageView) findViewById(R.id.custom_tab_secondary_icon);
		m_contentView = findViewById(R.id.custom_tab_container_view);
		m_textView = (TextView) findViewById(R.id.custom_tab_textview);
		m_bottomLine = findViewById(R.id.custom_tab_bottomLine);
	}
}
