/*
 * Inflates and fills one contact row with a profile picture, an emoji-aware name and an about-me
 * line. One of three setters fills it from a contacts cursor, a search cursor or a profile object.
 * Each setter stores the code and gender, derives a picture type from the gender and then loads
 * the cached picture. A tap on the picture goes to a listener set by the caller, or else opens an
 * application or user profile. Two static lists hold a selection that every row shares until
 * InitializeSelection replaces them.
 */
package com.renlenix.layout;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.base.ActivityBase;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;

import java.util.ArrayList;

public class ContactItem extends RelativeLayout {
	protected Context		m_context;
	protected TextView		m_nameTextView;
	protected ImageView		m_profilePictureImageView;
	protected TextView		m_aboutMeTextView;
	protected View			m_separator;
	protected View			m_separatorShadow;
	protected View			m_bottomSeparatorView;
	/**
	 * Static, so all rows share one selection, which callers reach through getSelectedContacts.
	 */
	public static ArrayList<String> m_Contacts = new ArrayList<String>();
	protected static ArrayList<String> m_SBCodes = new ArrayList<String>();
	public int				m_genderType;
	public String			m_gender;
	public String			m_sbcode;
	public String			m_profilePicMd5;
	protected long			m_currRowId;
	protected IOnContactProfilePictureClickListener	m_imgClickListener;
	
	private ProfilePicManager m_profilePicMngr;
	
	protected CompoundButton.OnCheckedChangeListener m_checkChangeListener;
	
	/**
	 * A display flag of true inflates the inverse row layout and false the regular one. findViews
	 * runs after inflation because it looks up views inside that layout.
	 */
	public ContactItem( Context context, boolean display )
	{
		super( context );
		m_context = context;
		m_profilePicMngr = ActivityBase.getInstance().getProfilePicMngr();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		if (display) {
			inflater.inflate( R.layout.contacts_list_item_inverse, this, true );
		} else {
			inflater.inflate( R.layout.contacts_list_item, this, true );
		}
		findViews();
	}

	protected void findViews() {
		m_nameTextView = (TextView)findViewById( R.id.nameTextView );
		m_profilePictureImageView = (ImageView)findViewById( R.id.profilePictureImageView );
		m_aboutMeTextView = (TextView)findViewById( R.id.aboutMeTextView );
		m_bottomSeparatorView = findViewById(R.id.bottomSeparatorView);
		m_separator = findViewById( R.id.rowSeparator );
		m_separatorShadow = findViewById( R.id.rowSeparatorShadow );
		// A listener set with setOnProfilePictureClickListener takes precedence. Otherwise the
		// stored gender decides which profile activity opens for m_sbcode.
		m_profilePictureImageView.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				LogDebug( "Type of profile to show: " + m_gender );

				if ( null != m_imgClickListener ) {
					m_imgClickListener.onContactProfilePictureClick( m_profilePictureImageView );
				} else {
					// "A" marks an application profile
					boolean isApp = ( m_gender.compareTo( "A" ) == 0 );

					if ( isApp ) {
						// Exceptions from starting the application profile are caught and printed
						// instead of propagating out of the click handler.
						try {
							ActivityBase.getInstance().startApplicationProfileActivity(m_context, m_sbcode, true );
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ActivityBase.getInstance().startUserProfileActivity(m_context, m_sbcode, true );
					}
				}
			}
		} );

		FontUtils.setRobotoFont( m_nameTextView, FontUtils.FontTypes.Types.Medium );
		FontUtils.setRobotoFont( m_aboutMeTextView, FontUtils.FontTypes.Types.Light );
		UIUtils.modifyTextSizeBySettingsFactor(this);
	}

	public static ArrayList<String> getSelectedSBCodes() {
		return m_SBCodes;
	}

	public static ArrayList<String> getSelectedContacts() {
		return m_Contacts;
	}

	/**
	 * Replaces both static lists with new empty ones. Lists fetched earlier through
	 * getSelectedSBCodes or getSelectedContacts keep their old contents and no longer reflect the
	 * selection.
	 */
	public static void InitializeSelection() {
		m_SBCodes = new ArrayList<String>();
		m_Contacts = new ArrayList<String>();
	}

	/**
	 * Reads the contacts cursor by column position: 0 row id, 1 first name, 2 last name, 3 code, 4
	 * gender, 6 picture md5 value and 10 about-me text.
	 */
	public void setContactValues( Cursor cursor ) {
		long rowId = cursor.getLong( 0 );
		LogDebug( "rowId: " + rowId +", currRowId: " + m_currRowId );
		m_currRowId = rowId;

		cursor.getInt( 0 );
		m_sbcode = cursor.getString( 3 );
		m_gender = cursor.getString( 4 );
		m_profilePicMd5 = cursor.getString( 6 );
		m_nameTextView.setText( StringUtils.toEmojiText( cursor.getString( 1 ) + " " + cursor.getString( 2 ), m_nameTextView.getTextSize() ) );
		// The gender type must be set before updateProfilePicture, which looks up the cached
		// picture by code and this type.
		m_genderType = ProfilePicManager.genderToProfilePicType(m_gender);

		updateProfilePicture();
		m_aboutMeTextView.setText( StringUtils.toEmojiText( cursor.getString( 10 ), m_aboutMeTextView.getTextSize() ) );
	}

	public void setContactValues( UserSimpleProfileDataSt data ) {
		m_profilePictureImageView.setVisibility( View.VISIBLE );
		m_sbcode = data.GetUserSBCode();
		m_gender = data.GetUserGender();
		m_nameTextView.setText( StringUtils.toEmojiText( data.GetUserName() + " " + data.GetUserLastName(), m_nameTextView.getTextSize() ) );
		m_genderType = ProfilePicManager.genderToProfilePicType(m_gender);

		updateProfilePicture();
		m_aboutMeTextView.setText( StringUtils.toEmojiText( data.GetUserAbout(), m_aboutMeTextView.getTextSize() ) );
	}


	/**
	 * The search cursor uses different columns: 0 full name, 1 code, 2 about-me text, 3 gender.
	 */
	public void setSearchValues(Cursor cursor) {
		m_profilePictureImageView.setVisibility( View.VISIBLE );
		m_sbcode = cursor.getString( 1 );
		m_gender = cursor.getString( 3 );
		m_nameTextView.setText( StringUtils.toEmojiText( cursor.getString( 0 ), m_nameTextView.getTextSize() ) );
		m_genderType = ProfilePicManager.genderToProfilePicType(m_gender);

		updateProfilePicture();
		m_aboutMeTextView.setText( StringUtils.toEmojiText( cursor.getString( 2 ), m_aboutMeTextView.getTextSize() ) );
	}

	public String getSBCode() {
		return m_sbcode;
	}

	public void LogDebug( String msg ) {
		Log.d( "ContactItem", msg );
	}

	public void updateProfilePicture() {
		// Uses only the cached picture for the current code and gender type, so m_sbcode and
		// m_genderType must already be set.
		m_profilePictureImageView.setImageDrawable( m_profilePicMngr.GetProfilePicFromCache( m_sbcode, m_genderType) );
	}

	/**
	 * Layouts that have both row separators hide those two. Otherwise only the bottom separator
	 * view is hidden.
	 */
	public void hideSeparator() {
		if ( null != m_separator && null != m_separatorShadow ) {
			m_separator.setVisibility( View.GONE );
			m_separatorShadow.setVisibility( View.GONE );
		} else {
			m_bottomSeparatorView.setVisibility(View.GONE);
		}
	}

	public void showSeparator() {
		// When the layout lacks either row separator, only the bottom separator view is shown.
		if ( null != m_separator && null != m_separatorShadow ) {
			m_separator.setVisibility( View.VISIBLE );
			m_separatorShadow.setVisibility( View.VISIBLE );
		} else {
			m_bottomSeparatorView.setVisibility(View.VISIBLE);
		}
	}

	public interface IOnContactProfilePictureClickListener {
		void onContactProfilePictureClick( View view );
	}

	public void setOnProfilePictureClickListener( IOnContactProfilePictureClickListener listener ) {
		m_imgClickListener = listener;
	}

	/**
	 * Passing false stops taps from reaching the listener installed in findViews.
	 */
	public void setProfilePictureClickable( boolean clickable ) {
		m_profilePictureImageView.setClickable( clickable );
	}
}
