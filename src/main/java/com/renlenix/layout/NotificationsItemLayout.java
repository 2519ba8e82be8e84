/*
 * Renders one news-feed notification row in two phases. First setValues(type, timestamp, key)
 * stores the row identity and can show a spinner in place of the content. Later setNFItem,
 * setValues with an item, or setValues with a cursor holding item JSON picks a renderer by item
 * type. That renderer fills in the text, the picture and an "updated ... ago" line, and then the
 * spinner is hidden. Friendship, vote and picture-change items record the sender's code, while
 * comment, like and status items record a message id; callers read these through the getters.
 * Unknown or broken items show "Invalid feed!" and clear the identity fields.
 */
package com.renlenix.layout;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.base.ActivityBase;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.newsfeed.NFItem;
import com.renlenix.newsfeed.NFItemComment;
import com.renlenix.newsfeed.NFItemFrienship;
import com.renlenix.newsfeed.NFItemLike;
import com.renlenix.newsfeed.NFItemProfilePicChange;
import com.renlenix.newsfeed.NFItemStatusUpdate;
import com.renlenix.newsfeed.NFItemVote;
import com.renlenix.newsfeed.NFParser;
import com.renlenix.newsfeed.NFItemTypes;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;

public class NotificationsItemLayout extends RelativeLayout {
	private TextView		m_notificationTextView;
	private ImageView		m_profilePictureImageView;
	private TextView 		m_updateTimeTextView;
	/**
	 * Spinner shown while the row waits for its item. setLoading shows either it or the three
	 * content views, never both.
	 */
	private IcsProgressBar	m_loadingBar;
	
	private Context m_context;
	
	private String m_sbcode;
	private String m_key;
	private String m_messageId;
	private long   m_timestamp;
	private int	   m_type;
	
	public NotificationsItemLayout(Context context) {
		super(context);

		m_context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.notification_item_layout, this, true);
		
		findViews();
	}
	
	private void findViews() {
		m_notificationTextView	  = (TextView) findViewById(R.id.notificationTextView);
		m_profilePictureImageView = (ImageView) findViewById(R.id.profilePictureImageView);
		m_updateTimeTextView = (TextView) findViewById(R.id.updateTimeTextView);
		m_loadingBar = (IcsProgressBar) findViewById(R.id.progressBarLoading);
		
		if (m_loadingBar != null) {
			m_loadingBar.setVisibility(View.GONE);
		}
		
		UIUtils.modifyFont(this);
		
		if (m_notificationTextView != null) {
			FontUtils.setRobotoFont(m_notificationTextView, FontUtils.FontTypes.Types.Regular);
		}
		
		UIUtils.modifyTextSizeBySettingsFactor(this);
	}	
	
	
	public void setValues(int type, long timestamp, String key) {
		setValues(type, timestamp, key, true);
	}
	
	/**
	 * Both ids are cleared here, so until an item is rendered getSBCode and getMessageId return
	 * null. Passing false keeps the old text and picture visible instead of showing the spinner.
	 */
	public void setValues(int type, long timestamp, String key, boolean isFirstTimeForThisKey) {
		m_type		= type;
		m_timestamp = timestamp;
		m_key		= key;
		m_sbcode	= null;
		m_messageId	= null;
		
		setLoading(isFirstTimeForThisKey);
	}
	
	private void setLoading(boolean loading) {
		m_loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		m_profilePictureImageView.setVisibility(loading ? View.GONE : View.VISIBLE);
		m_notificationTextView.setVisibility(loading ? View.GONE : View.VISIBLE);
		m_updateTimeTextView.setVisibility(loading ? View.GONE : View.VISIBLE);
	} 
	
	/**
	 * The spinner's visibility doubles as the loading flag, so no separate field is kept.
	 */
	public boolean isLoading() {
		return m_loadingBar.getVisibility() == View.VISIBLE;
	}
	
	
	/**
	 * Uses the type, timestamp and key from an earlier setValues call, so that call must come
	 * first for the row identity to be right.
	 */
	public void setNFItem(NFItem item){
		setValues(m_type, m_timestamp, m_key, item);
	}
	
	public void setValues(int type, long timestamp, String key, NFItem item) {
		m_type		= type;
		m_timestamp = timestamp;
		m_key		= key;
		
		// Any exception, including a wrong cast or a null field in the item, falls back to the
		// invalid text. If it is thrown before setLoading(false), the loading state stays as it
		// was.
		try {
			setValues(item);
		} catch (Exception e) {
			setValuesForInvalidOrUnknown();			
			e.printStackTrace();
		}		
	}

	public void setValues(Cursor cursor) {
		// Column layout: 1 key, 2 type, 3 timestamp, 4 item JSON. Only RenleNixException is caught
		// here. Other runtime exceptions from rendering reach the caller.
		m_type		= cursor.getInt(2);
		m_timestamp = cursor.getLong(3);
		m_key		= cursor.getString(1);		
		
		String nfItemJSONString = cursor.getString(4);		
		try {
			// A null parse result is also handled, since setValues(item) sends null to the invalid
			// path.
			NFItem item = NFParser.ParseItem(nfItemJSONString);			
			setValues(item);
		} catch (RenleNixException e) {
			setValuesForInvalidOrUnknown();			
			e.printStackTrace();
		}
	}

	
	private void setValues(NFItem item) {
		if (item == null) {			
			setValuesForInvalidOrUnknown();
		} else {
			// Both ids are cleared before dispatch, so only the renderer for this type sets one of
			// them. For example, a comment renderer leaves m_sbcode null even if the row last
			// showed a friendship.
			m_sbcode	= null;
			m_messageId	= null;
			switch (item.GetType()) {
				case NFItemTypes.NF_ITEM_TYPE_FRIENDSHIP:{
					setValuesForFrienship((NFItemFrienship)item);
				}
				break;
				case NFItemTypes.NF_ITEM_TYPE_VOTE: {
					setValuesForVote((NFItemVote)item); 
				}
				break;
				case NFItemTypes.NF_ITEM_TYPE_LIKE: {
					setValuesForLike((NFItemLike)item);
				}
				break;
				case NFItemTypes.NF_ITEM_TYPE_PROFILE_PIC_CHANGE: {
					setValuesForProfilePicChange((NFItemProfilePicChange)item);
				}
				break;
				case NFItemTypes.NF_ITEM_TYPE_COMMENT: {
					setValuesForComment((NFItemComment)item);
				}
				break;
				case NFItemTypes.NF_ITEM_TYPE_STATUS_UPDATE: {
					setValuesForStatusUpdate((NFItemStatusUpdate)item);
				}				
				break;
				default: {
					setValuesForInvalidOrUnknown();
				}					
				break;
			}
			
			// Reached after every branch including default, so an unknown type shows the invalid
			// text with the spinner hidden. A null item skips this and keeps its current loading
			// state.
			setLoading(false);
		}
	} 
	
	

	
	private void setValuesForProfilePicChange(NFItemProfilePicChange item) {
		m_sbcode = item.GetFromUserData().GetUserSBCode();
		// String.valueOf turns a null first name into the text "null". Text is first name, space,
		// last name, space, then the picture-changed string.
		m_notificationTextView.setText(new StringBuilder(String.valueOf(item.GetFromUserData().GetUserName()))
				.append(" ")
				.append(item.GetFromUserData().GetUserLastName())
				.append(" ")
				.append(this.m_context.getString(R.string.newsfeed_profile_picture_changed)).toString());
		// This is the only renderer that passes the picture hash; the others use the overload that
		// sends an empty hash.
		setProfilePictureForUser(m_sbcode, item.GetFromUserData().GetUserProfilePicMD5(), item.GetFromUserData().GetUserGender());
		setUpdatedText(item.GetTimestamp(), System.currentTimeMillis());
	} // end setValuesForProfilePicChange		
	
	private void setValuesForComment(NFItemComment item) {		
		// Only the first comment is shown, and an empty list throws here. That exception is caught
		// on the item path but not on the cursor path.
		SBMessageCommentObjectSt comment = item.GetComments().get(0);
		m_messageId = item.GetMessageData().GetMessageId();
		String name     = new StringBuilder(String.valueOf(comment.GetFromUserData().GetUserName()))
						  .append(" ")
						  .append(comment.GetFromUserData().GetUserLastName()).toString();
		String strResourceID;		
		// The case-insensitive match is against the item's sender, not the commenter. A match
		// picks the "commented your message" string, and anything else picks "also commented".
		if (item.GetFromUserData().GetUserSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode)) {
			strResourceID = m_context.getString(R.string.notification_commented_your_msg, name, item.GetMessageData().GetMessageText());	
		} else {
			strResourceID = m_context.getString(R.string.notification_also_commented_msg, name, item.GetMessageData().GetMessageText());
		}
		
		m_notificationTextView.setText(com.renlenix.utils.StringUtils.toEmojiText(strResourceID, 
				m_notificationTextView.getTextSize()));
		// Picture and time come from the comment, not from the item it belongs to.
		setProfilePictureForUser(comment.GetFromUserData().GetUserSBCode(),comment.GetFromUserData().GetUserGender());
		
		setUpdatedText(comment.GetCommentDate(), System.currentTimeMillis());
	} // end setValuesForComment
	
	private void setValuesForVote(NFItemVote item) {		
		m_sbcode = item.GetFromUserData().GetUserSBCode();
		// With no rated profile the vote was for the user. Otherwise the spot text adds the group
		// chat label and the spot name. The vote is cast to int both to pick the plural form and
		// as the shown star count.
		if(item.GetRatedProfileData() == null) {
			m_notificationTextView.setText(com.renlenix.utils.StringUtils.toEmojiText(getResources()
					.getQuantityString(R.plurals.x_gave_you_x_stars, (int)item.GetVote(),
							new StringBuilder(String.valueOf(item.GetFromUserData().GetUserName())).append(" ").
									append(item.GetFromUserData().GetUserLastName()).toString(), (int) item.GetVote()),
					this.m_notificationTextView.getTextSize()));
		} else {
			m_notificationTextView.setText(com.renlenix.utils.StringUtils.toEmojiText(getResources()
					.getQuantityString(R.plurals.x_gave_spot_y_z_stars, (int)item.GetVote(),
							new StringBuilder(String.valueOf(item.GetFromUserData().GetUserName())).append(" ").
									append(item.GetFromUserData().GetUserLastName()).toString(),
									getResources().getString(R.string.group_chat_name), item.GetRatedProfileData().GetGSName(),
									(int) item.GetVote()),
					this.m_notificationTextView.getTextSize()));
		}
		
		setProfilePictureForUser(item.GetFromUserData().GetUserSBCode(),item.GetFromUserData().GetUserGender());
		
		setUpdatedText(item.GetTimestamp(), System.currentTimeMillis());
	} // end setValuesForVote
	
	private void setValuesForLike(NFItemLike item) {
		this.m_messageId = item.GetMessageData().GetMessageId();
		String name     = new StringBuilder(String.valueOf(item.GetFromUserData().GetUserName()))
				.append(" ")
				.append(item.GetFromUserData().GetUserLastName()).toString();
		String strResourceID;	
		
		// Ownership here is judged by the message creator rather than by the sender. Combined with
		// GetLike this picks one of four strings: own message liked or disliked, or someone else's
		// liked or disliked.
		if (item.GetCreatorUserData().GetUserSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode)) {
			strResourceID =  item.GetLike() ? this.m_context.getString(R.string.notification_liked_your_msg, name, item.GetMessageData().GetMessageText()) :
				this.m_context.getString(R.string.notification_disliked_your_msg, name, item.GetMessageData().GetMessageText());
		} else {
			strResourceID =  item.GetLike() ? this.m_context.getString(R.string.notification_also_liked_msg, name, item.GetMessageData().GetMessageText()) :
				this.m_context.getString(R.string.notification_also_disliked_msg, name, item.GetMessageData().GetMessageText());	
		}
		
		m_notificationTextView.setText(com.renlenix.utils.StringUtils.toEmojiText(strResourceID, 
				m_notificationTextView.getTextSize()));
		setProfilePictureForUser(item.GetFromUserData().GetUserSBCode(),item.GetFromUserData().GetUserGender());
		
		setUpdatedText(item.GetTimestamp(), System.currentTimeMillis());
	} // end setValuesForLike
	
	private void setValuesForFrienship(NFItemFrienship item) {
		this.m_sbcode = item.GetFromUserData().GetUserSBCode();
		this.m_notificationTextView.setText(com.renlenix.utils.StringUtils.toEmojiText(this.m_context.getString(R.string.you_are_friends_with_x_now, 
				new StringBuilder(String.valueOf(item.GetFromUserData().GetUserName())).append(" ").
				append(item.GetFromUserData().GetUserLastName()).toString()),
			    this.m_notificationTextView.getTextSize()));
		setProfilePictureForUser(item.GetFromUserData().GetUserSBCode(),item.GetFromUserData().GetUserGender());
		
		setUpdatedText(item.GetTimestamp(), System.currentTimeMillis());
	} // end setValuesForFrienship
	
	private void setValuesForStatusUpdate(NFItemStatusUpdate item) {
		// Status updates show the message text alone, without the sender's name.
		m_messageId = item.GetMessageData().GetMessageId();
		this.m_notificationTextView.setText(com.renlenix.utils.StringUtils.toEmojiText(item.GetMessageData().GetMessageText(),
			    this.m_notificationTextView.getTextSize()));
		setProfilePictureForUser(item.GetFromUserData().GetUserSBCode(),item.GetFromUserData().GetUserGender());
		
		setUpdatedText(item.GetTimestamp(), System.currentTimeMillis());
	} // end setValuesForStatusUpdate	

	private void setValuesForInvalidOrUnknown() {
		// Picture and time text are left untouched. The key, timestamp and type are reset to null
		// or 0, so getKey returns null afterwards.
		m_notificationTextView.setText("Invalid feed!");
		m_sbcode = null;
		m_key	 = null;
		m_messageId = null;
		m_timestamp = 0;
		m_type		= 0;	
	}	

	
	
	private void setProfilePictureForUser(String sbcode, String gender){
		
		// An empty hash is passed, so the picture is looked up by code and gender only.
		m_profilePictureImageView.setImageDrawable(ActivityBase.getInstance()
				.getProfilePicMngr().GetProfilePic(sbcode,"",ProfilePicManager.genderToProfilePicType(gender)));
	} // end setProfilePictureForUser
	
	
	private void setProfilePictureForUser(String sbcode,String profilePicMD5, String gender){
		
		m_profilePictureImageView.setImageDrawable(ActivityBase.getInstance()
				.getProfilePicMngr().GetProfilePic(sbcode,profilePicMD5,ProfilePicManager.genderToProfilePicType(gender)));
	} // end setProfilePictureForUser
	
	
	/**
	 * dateStr is expected to hold epoch milliseconds as decimal text.
	 */
	private void setUpdatedText(String dateStr, long currentTimestamp){
		this.m_updateTimeTextView.setText(this.m_context.getString(R.string.updated_x_ago, 
				getRelativeTimeSpanInfo(dateStr, currentTimestamp, DateUtils.MINUTE_IN_MILLIS)));
	} // end setUpdatedText
		
	
	private String getRelativeTimeSpanInfo(String dateStr, long currentTimestamp, long minResolution){
		
		// Returned only if the span formatting itself throws.
		String relativeTimeSpanInfo = "Date Error";
				
		try {
			long conversionDateMilliseconds = System.currentTimeMillis();
			try {
				// An unparsable string keeps the current time, so the row shows a span of zero.
				conversionDateMilliseconds = Long.parseLong(dateStr);
			} catch (Exception e) {
				// unparsable date: fall back to now
			}
			// The span uses minute resolution against the time at this call. For example, a date
			// 120000 ms before now gives a two-minute span.
			relativeTimeSpanInfo = DateUtils.getRelativeTimeSpanString(conversionDateMilliseconds, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
		} catch (Exception e) {
			// keep the "Date Error" text
		}	// end try
		
		return relativeTimeSpanInfo;
	} // end getRelativeTimeSpanInfo
	
	
	public String getSBCode(){
		return m_sbcode;
	} // end getSBCode
	
	public String getMessageId() {
		return m_messageId;
	}
	
	public String getKey(){
		return m_key;
	} // getKey
	
	public int getType(){
		return m_type;
	} // end getType
	
	public long getTimestamp(){
		return this.m_timestamp;
	} // end getTimestamp
	
	
	public void LogDebug(String msg){
		Log.d("RequestItem",msg);
	} // end LogDebug

	
	/**
	 * Replaces only the visible text. Ids, key and loading state stay as they are.
	 */
	public void setText(CharSequence str){
		m_notificationTextView.setText(str);
	} // end setText
}
