/*
 * Inflates and fills one row of the conversation list from a cursor: picture, name, last message,
 * unread badge and a muted icon. setConversationValues reads the row and keeps a small static
 * cache of emoji-converted last messages, keyed by code and invalidated when the message date
 * changes. It then looks up spot, group or contact data through the activity's database to choose
 * the name, picture and picture type. A tap on the picture opens a profile chosen by that type,
 * and setRowType decides whether the separator line shows.
 */
package com.renlenix.layout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.base.ActivityBase;
import com.renlenix.database.ContactData;
import com.renlenix.database.GroupSpotData;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationItem extends RelativeLayout {
	
	ImageView m_chatImageView;
	TextView  m_nameTextView;
	TextView m_lastMsgTextView;
	TextView m_chatNumMessagesTextView;
	LinearLayout m_containerLayout;
	ImageView m_mutedImageView;
	public String m_sbcode;
	public int m_unreadNotOwnMsgNum;
	public long m_lastMessageDate;
	private String m_convType;
	// As the profile picture can be for members, spots or groups, this variable defines which one it is and as consequence, which picture manager to use.
	private int m_profilePicType;
	Context m_context;
	View m_separatorLine;
	private View m_imgFavorite;
	/**
	 * Static caches shared by every row, both keyed by code: the converted message text and the
	 * message date it was built for.
	 */
	private static HashMap<String, CharSequence> hmLastMessageCache = new HashMap<String, CharSequence>();
	private static HashMap<String, Long> hmLastMessageDateCache = new HashMap<String, Long>();
	/**
	 * Cap on cached codes. Once it is reached, the oldest code in aSbCodeMessageCache is evicted
	 * before a new entry goes in.
	 */
	private static int CACHE_LIMIT = 50;
	/**
	 * Codes in insertion order, with the first one as the next to evict.
	 */
	private static ArrayList<String> aSbCodeMessageCache = new ArrayList<String>();
	
	public static int CHAT_ROW_TYPE_TOP = 0;
	public static int CHAT_ROW_TYPE_MIDDLE = 1;
	public static int CHAT_ROW_TYPE_BOTTOM = 2;
	public static int CHAT_ROW_TYPE_UNIQUE = 3;
	
	private View.OnClickListener m_imgClickListener;
	
	/**
	 * Replaces all three cache structures together so the maps and the order list stay in step.
	 */
	public static void ClearMessageCache(){
		hmLastMessageCache = new HashMap<String, CharSequence>();
		hmLastMessageDateCache = new HashMap<String, Long>();
		aSbCodeMessageCache = new ArrayList<String>();
	}
	
	public ConversationItem(Context context) {
		super(context);
		
		m_context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.chat_description_layout,this,true);

		findViews();
	}

    /**
     * Cursor columns used: 1 code, 4 last message date, 8 last message, 9 conversation type and 11
     * unread count.
     */
    public void setConversationValues( Cursor cursor, ActivityBase activity ) {
      Drawable img = null;
      String name = "";
      String lastMessage = cursor.getString( 8 );
      m_sbcode = cursor.getString( 1 );
      m_lastMessageDate = cursor.getLong( 4 );
      m_convType = cursor.getString(9);
      m_profilePicType = ProfilePicManager.convTypeToProfilePicType(m_convType);
      
      //Last message cache (optimization)
      boolean updateCache = false;
      // The cache entry is rebuilt when the code is new or its stored date differs. For example, a
      // cached date of 1000 against a row date of 2000 triggers a rebuild.
      if (!hmLastMessageDateCache.containsKey(m_sbcode))
      {
    	  updateCache = true;
      }
      else if (hmLastMessageDateCache.get(m_sbcode) != m_lastMessageDate)
      {
    	  updateCache = true;
      }
      
      if (updateCache)
      {
    	  //Remove the first element if it has more than N elements
    	  if (aSbCodeMessageCache.size() >= CACHE_LIMIT)
    	  {
    		  // Evicts the oldest code from both maps and the list before the new date is stored,
    		  // so the cache never holds more than CACHE_LIMIT codes.
    		  hmLastMessageCache.remove(aSbCodeMessageCache.get(0));
    		  hmLastMessageDateCache.remove(aSbCodeMessageCache.get(0));
    		  aSbCodeMessageCache.remove(0);
    	  }
    	  
    	  //Update last message date
    	  hmLastMessageDateCache.put(m_sbcode, m_lastMessageDate);
    	  //Update sbcode (sorting)
    	  if (!aSbCodeMessageCache.contains(m_sbcode))
    		  aSbCodeMessageCache.add(m_sbcode);
      }

      m_unreadNotOwnMsgNum = cursor.getInt( 11 );
      LogDebug( "[SetConversationValues] setting data, username: " + name + ", m_unreadNotOwnMsgNum: " + m_unreadNotOwnMsgNum + ", sbcode: " + m_sbcode );
      
      // The badge is hidden at zero, shows the count up to 99 and shows "99+" from 100 on, so 150
      // unread displays as 99+.
      if ( 0 == m_unreadNotOwnMsgNum ) {
    	  m_chatNumMessagesTextView.setVisibility( View.GONE );
      } else {
    	  if ( m_unreadNotOwnMsgNum < 100 ) {
    		  m_chatNumMessagesTextView.setText( String.valueOf( m_unreadNotOwnMsgNum ) );
    	  } else {
    		  m_chatNumMessagesTextView.setText( "99+" );
    	  }
    	  m_chatNumMessagesTextView.setVisibility( View.VISIBLE );
      }
      
      if ( null != lastMessage && lastMessage.trim().length() != 0 ) {
    	  // Text is converted only when the cache was invalidated above. Otherwise the converted
    	  // text already cached for this code is reused.
    	  if (updateCache)
    		  hmLastMessageCache.put(m_sbcode, StringUtils.toEmojiText( lastMessage, m_lastMsgTextView.getTextSize() ) );
    	  CharSequence slastMessage = hmLastMessageCache.get(m_sbcode);
          m_lastMsgTextView.setText( slastMessage);
      } else {
    	  // There is no message for this chat
    	  m_lastMsgTextView.setText( "" );
      }

      // "S" marks a spot conversation, "G" a group one
      boolean isSpot = m_convType.equals( "S" );
      String b_md5;
      
      // Spots and groups take their name and picture md5 from the spot table and keep the picture
      // type derived from the conversation type. Missing data leaves an empty name and md5.
      if ( isSpot || m_convType.equals( "G" ) ) {
         GroupSpotData gsData = activity.getDataBase().getSpotData( m_sbcode );
         if ( gsData != null ) {
            name = gsData.getName();
            b_md5 = gsData.getPicMd5();
         } else {
            name = "";
            b_md5 = "";
         }
         
      } else {
    	  // Any other type is looked up as a contact. The picture type is recomputed from the
    	  // gender, which defaults to "M" when the contact is missing.
    	  ContactData cData = activity.getDataBase().getContactData( m_sbcode );
    	  String gender;
    	  
    	  if ( cData != null ) {
    		  name = cData.getFullName();
    		  gender= cData.getGender();
    		  b_md5 = cData.getPicMd5();
    	  } else {
    		  name = "";
    		  gender = "M";
    		  b_md5 = "";
    	  }
    	  
    	  m_profilePicType = ProfilePicManager.genderToProfilePicType(gender);
      }
      
      // A null name skips the picture lookup, so img stays null and the image view is cleared
      // below.
      if (null == name) {
    	 logError("[setConversationValues] null userName! sbcode: " + m_sbcode);
      } else {
    	  img = activity.getProfilePicMngr().GetProfilePic(m_sbcode, b_md5, m_profilePicType);
      }
      
      m_chatImageView.setImageDrawable( img );
      m_nameTextView.setText( StringUtils.toEmojiText( name, m_nameTextView.getTextSize() ) );
      // Only "S" is passed as a spot to the mute check, and groups are checked with false.
      m_mutedImageView.setVisibility(activity.getSettings().isSBCodeMuted(m_sbcode, isSpot) ? View.VISIBLE : View.GONE);
    }
    
    public String getConversationType() {
    	return m_convType;
    }
    
    public int getProfilePicType() {
    	return m_profilePicType;
    }
    
    public boolean isApp() {
    	// 6 is the application profile picture type
    	return ( m_profilePicType == ProfilePicManager.TYPE_APP );
    }
    
    public String getDisplayedName() {
    	return m_nameTextView.getText().toString();
    }
    
    private void LogDebug( String msg ) {
        Log.d( "ConversationItem", msg );
    }
    
    private void logError( String msg ) {
        Log.e( "ConversationItem", msg );
    }
    
    
    private void findViews() {
    	m_nameTextView = (TextView)findViewById(R.id.nameTextView);
    	m_chatImageView = (ImageView)findViewById(R.id.chatImageView);
    	m_containerLayout = (LinearLayout)findViewById(R.id.chatContainerLayout);
    	m_lastMsgTextView = (TextView)findViewById(R.id.lastMessageTextView);
    	m_chatNumMessagesTextView = (TextView)findViewById(R.id.chatNumMessagesTextView);
    	m_mutedImageView = (ImageView)findViewById(R.id.mutedIcon);

    	// Reads m_profilePicType at tap time, so it follows the value the last
    	// setConversationValues stored. Types not listed do nothing.
    	m_imgClickListener = new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				// 1, 2: user; 3, 4: spot or group; 6: application
				switch (m_profilePicType){
					case 1:{
						ActivityBase.getInstance().startUserProfileActivity(getContext(), m_sbcode, true);
						break;
					}
					case 2:{
						ActivityBase.getInstance().startUserProfileActivity(getContext(), m_sbcode, true);
						break;
					}
					case 3:
					case 4:{
						ActivityBase.getInstance().startSpotProfileActivity(getContext(), m_sbcode);
						break;
					}
					case 6:{
						ActivityBase.getInstance().startApplicationProfileActivity(getContext(), m_sbcode, true);
						break;
					}
				}
			}
    	};
    	m_chatImageView.setOnClickListener(m_imgClickListener);

		m_imgFavorite = findViewById(R.id.imgFavorite);
		m_imgFavorite.setVisibility(View.GONE);
    	m_separatorLine = findViewById(R.id.separatorLine);
    	UIUtils.modifyFont(this);
    	FontUtils.setRobotoFont(m_nameTextView, FontUtils.FontTypes.Types.Regular);
		UIUtils.modifyTextSizeBySettingsFactor(this);
    }
    
    /**
     * Top and middle rows show the separator line, while bottom, unique and any other value hide
     * it.
     */
    public void setRowType(int rowType)
    {
    	if (rowType == CHAT_ROW_TYPE_TOP)
    	{
    		m_separatorLine.setVisibility(View.VISIBLE);
    	}
    	else if (rowType == CHAT_ROW_TYPE_MIDDLE)
    	{
    		m_separatorLine.setVisibility(View.VISIBLE);
    	}
    	else if (rowType == CHAT_ROW_TYPE_BOTTOM)
    	{
    		m_separatorLine.setVisibility(View.GONE);
    	}
    	else //CHAT_ROW_TYPE_UNIQUE
    	{
    		m_separatorLine.setVisibility(View.GONE);
    	}
    }
    
}
