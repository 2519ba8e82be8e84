/*
 * Shows one group or spot as a list row: its name, its description and a cached picture. A row is
 * filled from a cursor by one of two setters, which use different column layouts. Each setter
 * stores the code and type first, then sets the text and picture. Tapping the picture opens the
 * profile for whatever code is bound at that moment. Callers can hide or show the row separator
 * and its shadow as one unit.
 */
package com.renlenix.layout;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.base.ActivityBase;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;

public class GroupSpotsItem extends RelativeLayout {
	private Context  m_context;
	/**
	 * Holds the code of the bound group or spot, which both the picture lookup and the click
	 * listener read.
	 */
	private String	 m_sbcode;
	public String	 m_profilePicMD5;
	public String	 m_name;
	public int		 m_rowId;
	/**
	 * "G" marks a group and any other value counts as a spot. It stays null until a setter runs,
	 * and getConversationType and updateProfilePicture call equals on it, so a setter must run
	 * before either of them.
	 */
	public String	 m_gsType;
	
	protected TextView   m_nameTextView;
	protected ImageView  m_profilePictureImageView;
	protected TextView   m_gsDescriptionTextView;
	
	protected View		 m_separator;
	protected View		 m_separatorShadow;
	private ProfilePicManager	m_profilePicMngr; 
	
	public GroupSpotsItem(Context context) {
		super(context);

		m_context = context;
		// The manager is taken once from the ActivityBase singleton and reused for every picture
		// update of this row.
		m_profilePicMngr = ActivityBase.getInstance().getProfilePicMngr(); 
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view is what lets findViews locate the children,
		// so inflation must come first.
		inflater.inflate(R.layout.contacts_list_item_inverse, this, true);
		
		findViews();
	}

	protected void findViews() {		
		m_nameTextView            = (TextView)  findViewById(R.id.nameTextView);
		m_profilePictureImageView = (ImageView) findViewById(R.id.profilePictureImageView);		
		m_gsDescriptionTextView   = (TextView ) findViewById(R.id.aboutMeTextView);
		m_separator				  = findViewById(R.id.rowSeparator);
		m_separatorShadow		  = findViewById(R.id.rowSeparatorShadow);
		
		// m_sbcode is read at click time, not when the listener is made, so a reused row opens the
		// profile of the most recently bound item.
		m_profilePictureImageView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ActivityBase.getInstance().startSpotProfileActivity(m_context,m_sbcode);
			}
		});

		FontUtils.setRobotoFont(m_nameTextView            , FontUtils.FontTypes.Types.Medium);
		FontUtils.setRobotoFont(m_gsDescriptionTextView   , FontUtils.FontTypes.Types.Light);
		
		// This runs after the fonts are set and scales the text size of the whole row.
		UIUtils.modifyTextSizeBySettingsFactor(this);
	}
	
	public String getConversationType(){
		return m_gsType.equals("G") ? "G" : 
			"S";
	}
	
	/**
	 * Cursor columns read: 0 row id, 1 code, 3 name, 4 description, 5 type, 8 picture hash.
	 */
	public void setGroupSpotValues(Cursor cursor) {
		m_rowId   = cursor.getInt(   0);
		m_sbcode  = cursor.getString(1);
		m_gsType  = cursor.getString(5);
		m_name    = cursor.getString(3);
		m_profilePicMD5 = cursor.getString(8);
		LogDebug("GroupSpotSBCode: " + m_sbcode + ", id: " + m_rowId  + ",m_type: " + m_gsType);
		
	    // The emoji conversion is sized from the view's current text size, which already includes
	    // the settings factor applied in findViews.
	    m_nameTextView.setText(StringUtils.toEmojiText(m_name, m_nameTextView.getTextSize()));
	    m_gsDescriptionTextView.setText(StringUtils.toEmojiText(cursor.getString(4), m_gsDescriptionTextView.getTextSize()));
	    updateProfilePicture();
	} // end setGroupSpotValues
	
	
	/**
	 * Search cursors use a different layout: 0 name, 1 code, 2 description, 3 type, 4 picture
	 * hash. m_rowId is not read here, so it keeps any earlier value.
	 */
	public void setSearchValues(Cursor cursor) {
		m_name = cursor.getString(0);
		m_sbcode = cursor.getString(1);
		m_profilePicMD5 = cursor.getString(4);
		m_gsType = cursor.getString(3);
		LogDebug("GroupSpotSBCode: " + m_sbcode + ", id: " + m_rowId  + ",m_type: " + m_gsType);
		
	    m_nameTextView.setText(StringUtils.toEmojiText(m_name, m_nameTextView.getTextSize()));
	    m_gsDescriptionTextView.setText(StringUtils.toEmojiText(cursor.getString(2), m_gsDescriptionTextView.getTextSize()));
	    updateProfilePicture();
	} // end setSearchValues
	
	
	public void LogDebug(String msg){
		Log.d("GroupSpotsItem",msg);
	}
	
	
	public boolean IsSelected() {
		return false;
	}
	public Object GetType() {
		return null;
	}
	
	public String getSBCode(){
		return m_sbcode;
	} // end getSBCode
	
	
	/**
	 * Both m_sbcode and m_gsType must already be set. The picture comes only from the manager's
	 * cache, and m_profilePicMD5 is not passed in.
	 */
	public void updateProfilePicture(){
		// 3 = group picture, 4 = spot picture
		int picType = m_gsType.equals("G") ? 3 : 4;
		this.m_profilePictureImageView.setImageDrawable(m_profilePicMngr.GetProfilePicFromCache(m_sbcode,picType));
	} // end updateProfilePicture
	
	
	/**
	 * GONE also frees the space these views take, so the row shrinks rather than leaving a blank
	 * strip.
	 */
	public void hideSeparator() {
		m_separator.setVisibility(View.GONE);
		m_separatorShadow.setVisibility(View.GONE);
	}
	
	public void showSeparator() {
		m_separator.setVisibility(View.VISIBLE);
		m_separatorShadow.setVisibility(View.VISIBLE);
	}
}
