/*
 * Renders one chat message as a reusable row view: the constructor inflates the message layout and
 * caches its child views, and a setChatData call then fills them from either a database cursor row
 * or explicit values. Filling sets the date and time texts, the send-status indicators, the bubble
 * background, the profile picture, the name and rating, up to two attachment icons taken from
 * metadata, the comment-count badge and left or right alignment. Clicks on the picture or bubble,
 * and long clicks on the bubble, are passed to the ChatItemObserver given at construction.
 * Separate public methods, called after filling, switch the attachment area between spinner,
 * preview and view-content states, and the thumbnail interface methods let a loader drive that
 * same area.
 */
package com.renlenix.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.LinkifyTextView;
import com.renlenix.database.CustomArrayCursor;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.thumbnails.IRecyclableViewItem;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Instances are reused for different messages, so setChatData sets most views both ways (visible
 * in one branch, gone in the other) rather than only showing them; a view that is set in one
 * branch only keeps whatever state an earlier message left.
 */
public class ChatItem extends RelativeLayout implements IRecyclableViewItem
{
	/**
	 * Which side the content is aligned to; m_orientation starts null, so the first
	 * setMessageOwner call always applies the layout rules.
	 */
	private enum Orientation { RIGHT_TO_LEFT, LEFT_TO_RIGHT }

	public TextView m_nameTextView = null;
	private View m_profilePictureContainer;
	private View m_contentLayout;
	private View m_bubbleLayout;
	public LinkifyTextView m_messageTextView = null;
	public TextView m_dateTextView = null;
	public TextView m_timeTextView = null;
	public TextView m_tvDistance = null;
	public TextView m_txtDistance = null;
	public ImageView m_userImageView;
	private View.OnClickListener m_imgClickListener;
	/**
	 * May be null; every listener checks it before calling.
	 */
	private ChatItemObserver m_observer;
	private View m_leftNumCommentsBubbleContainer;
	private TextView m_leftNumCommentsTextView;
	private View m_leftReadCommentsBubbleImageView;
	private View m_leftUnreadCommentsBubbleImageView;
	private View m_rightNumCommentsBubbleContainer;
	private TextView m_rightNumCommentsTextView;
	private View m_rightReadCommentsBubbleImageView;
	private View m_rightUnreadCommentsBubbleImageView;
	private View m_messageStatusArea;
	private	TextView m_messageStatusTextView;

	public ProgressBar m_progressBar = null;

	public String m_sbcode;
	public String m_profilePicMd5;
	public String m_gender;
	public String m_messageId = null;
	public String m_uniqueId = null;



	/**
	 * The chat type is stored by setChatData but not read anywhere in this class.
	 */
	public ChatAdapter.ChatType m_chatType;
	/**
	 * Send status: -1 shows the failed icon for own messages, 0 shows the sending spinner and uses
	 * the current time instead of m_date; setCircles and setBubbleColor map the other values.
	 */
	public int m_status;
	/**
	 * Non-zero makes isMultimediaMsg true; a positive count on an own message with status 0 also
	 * shows the upload progress bar.
	 */
	public int m_attachmentNum;
	public long m_date;

	public long m_rowId;
	/**
	 * One calendar reused by each setChatData call for both the date and the time text, so it
	 * holds whichever time was formatted last.
	 */
	public Calendar m_calendar;
	public int m_lvIndex;

	private TextView m_txtRating;
	private ImageView m_imgStatusCircle;
	private ImageView m_imgForwarded;
	public ImageView m_imgCircleFailed;
	public IcsProgressBar m_progressBarSending = null;
	public Context m_context;
	public String m_chatSBCode;
	public String m_text;
	public boolean m_bIsForwarded;
	public boolean m_bOwnMsg;
	public boolean m_bFailed;
	/**
	 * Loaded once in findViews and shown, after emoji conversion, as the name on own messages.
	 */
	public String m_chatMeStr;
	private ImageView m_imgAttachIndicator_1;
	private ImageView m_imgAttachIndicator_2;

	private TextView m_viewContentTextView;
	private View m_attachmentArea;
	private View m_moreContentIconView;
	private IcsProgressBar m_attachmentProgressBar;
	private ImageView m_attachmentPreviewImageView;
	private View m_attachmentPlayIcon;

	/**
	 * Emoji-converted display name; the profile picture click listener reads it, so it must be set
	 * before that click can reach the observer.
	 */
	public CharSequence m_fullName;

	private Orientation m_orientation;

	/**
	 * The layout is inflated with attachToRoot true, so its views become children of this
	 * RelativeLayout; m_context and m_observer must be assigned before findViews, which reads
	 * m_context for the string resource.
	 */
	public ChatItem(final Context context, ChatItemObserver observer)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chat_message_layout, this, true);

		m_context = context;
		m_observer = observer;
		findViews();		
	}
	
	public ChatItemObserver getObserver() { return m_observer; }
	
	
	private void findViews()
	{
		// In the layout editor, no views are looked up and no listeners are set, so every cached
		// field stays null there.
		if(isInEditMode())
			return;
		
		m_attachmentArea = findViewById(R.id.mainAttachmentArea);
		m_attachmentPlayIcon = findViewById(R.id.playIcon);
		m_viewContentTextView = (TextView)findViewById(R.id.viewContentTextView);
		m_calendar = new GregorianCalendar();
		m_attachmentProgressBar = (IcsProgressBar)findViewById(R.id.attachmentProgressBar);
		m_attachmentPreviewImageView = (ImageView)findViewById(R.id.attachmentPreviewImageView);
		m_moreContentIconView = findViewById(R.id.moreContentIcon);

		m_nameTextView = (TextView)findViewById(R.id.nameTextView);
		m_bubbleLayout = findViewById(R.id.bubbleLayout);
		m_messageTextView = (LinkifyTextView)findViewById(R.id.messageTextView);
		// Clears the text view's movement method, so its text is not scrolled or navigated by that
		// mechanism; the link colour is still applied to spans.
		m_messageTextView.setMovementMethod(null);
		m_messageTextView.setLinkTextColor(Color.parseColor("#ff1593bc"));

		m_profilePictureContainer = findViewById(R.id.profilePictureContainer);
		m_contentLayout = findViewById(R.id.contentLayout);

		m_dateTextView = (TextView)findViewById(R.id.dateTextView);
		m_timeTextView = (TextView)findViewById(R.id.timeTextView);

		m_userImageView =(ImageView)findViewById(R.id.userImageView);
		m_leftNumCommentsBubbleContainer = findViewById(R.id.leftNumCommentsBubbleContainer);
		m_leftNumCommentsTextView = (TextView)findViewById(R.id.leftNumCommentsTextView);
		m_leftReadCommentsBubbleImageView = findViewById(R.id.leftReadCommentsBubbleImageView);
		m_leftUnreadCommentsBubbleImageView = findViewById(R.id.leftUnreadCommentsBubbleImageView);
		m_rightNumCommentsBubbleContainer = findViewById(R.id.rightNumCommentsBubbleContainer);
		m_rightNumCommentsTextView = (TextView)findViewById(R.id.rightNumCommentsTextView);
		m_rightReadCommentsBubbleImageView = findViewById(R.id.rightReadCommentsBubbleImageView);
		m_rightUnreadCommentsBubbleImageView = findViewById(R.id.rightUnreadCommentsBubbleImageView);

		m_messageStatusArea = findViewById(R.id.messageStatusArea);
		m_messageStatusTextView = (TextView)findViewById(R.id.messageStatusText);
		
		m_attachmentArea.setVisibility(View.GONE);
		
		m_imgClickListener = new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				// The observer is notified only when the sender code, name and gender are all
				// known; before the first setChatData call, the click does nothing.
				if(m_observer!=null && m_sbcode!=null && m_fullName!=null && m_gender!=null)
					m_observer.profilePicClicked(m_sbcode, m_fullName.toString(), m_gender);
			}
		};
		
		m_userImageView.setOnClickListener(m_imgClickListener);		
		m_chatMeStr = m_context.getString(R.string.text_chat_me);

		m_imgForwarded = (ImageView)findViewById(R.id.imgForwarded);
		m_imgStatusCircle = (ImageView)findViewById(R.id.imgCircleStatus);		
		m_imgCircleFailed = (ImageView)findViewById(R.id.imgCircleFailed);
		m_progressBarSending = (IcsProgressBar)findViewById(R.id.progressBarSending);
		m_txtRating = (TextView)findViewById(R.id.txt_rating);
		m_imgAttachIndicator_1 = (ImageView)findViewById(R.id.imgAttachIndicator1);
		m_imgAttachIndicator_2 = (ImageView)findViewById(R.id.imgAttachIndicator2);

		m_progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Captured because inside the anonymous listeners "this" refers to the listener, not to
		// the row.
		final ChatItem item = this;
		
		m_bubbleLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_observer!=null)
					m_observer.chatItemClicked(item);
			}
		});

		m_bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() 
		{			
			@Override
			public boolean onLongClick(View v)
			{
				if(m_observer!=null)
					m_observer.chatItemLongClicked(item);

				// Returning true consumes the long press, so the plain click listener is not also
				// triggered for the same gesture.
				return true;
			}
		});

		// set the fonts
		UIUtils.modifyFont(this);
		// Runs after modifyFont has changed the whole tree, so the message text ends up with the
		// Roboto regular face.
		FontUtils.setRobotoFont(m_messageTextView, FontUtils.FontTypes.Types.Regular);
	}

	public boolean isMultimediaMsg()
	{
		// Any non-zero count, negative included, counts as multimedia.
		return m_attachmentNum != 0;
	}

	public boolean IsOwnMsg()
	{
		return m_bOwnMsg;
	}
	public void setChatData(ActivityBase activity, CharSequence msgText,ChatAdapter.ChatType type, int lvIndex, boolean showDate, String messageStatusText)
	{
	}
	/**
	 * Reads the row by fixed column positions and forwards them to the full overload: column 0 is
	 * the row id, 8 the message id, 16 the unique id, 4 the date, 14 and 9 the forwarded and own
	 * flags (true only when equal to 1), 11 the attachment count, 5 the status, and 17 and 18 are
	 * joined with a space into the full name. The column order must match the query that built the
	 * cursor.
	 */
	public void setChatData(CustomArrayCursor cursor, ActivityBase activity, CharSequence msgText,ChatAdapter.ChatType type, int lvIndex, boolean showDate, String messageStatusText)
	{
		// A null comment count becomes -1, which setMessageOwner treats the same as zero and shows
		// no badge.
		int numComments = cursor.isNull(26) ? -1 : cursor.getInt(26);
		boolean hasUnreadMessages = false;
		// Unread is true only when the column is non-null and exactly 1.
		if(!cursor.isNull(27))
		{
			if(cursor.getInt(27) == 1)
				hasUnreadMessages = true;
		}
		
		setChatData(cursor.getLong(0),
				cursor.getString(8),
				cursor.getString(16),
				cursor.getLong(4), 
				cursor.getInt(14) == 1,
				cursor.getInt(9) == 1,
				cursor.getInt(11),
				cursor.getInt(5),
				cursor.getString(2), 
				cursor.getString(19),
				cursor.getString(15), 
				cursor.getString(21),
				cursor.getDouble(20), 
				cursor.getString(17) + " " + cursor.getString(18), 				 
				activity, msgText, type, lvIndex, showDate, messageStatusText, numComments, hasUnreadMessages,
				cursor.getString(29),
				cursor.getString(30));
	}
	
	/**
	 * Fills every view for one message. It stores the identifying fields first, because
	 * setCircles, setBubbleColor, setMessageOwner and the click listeners read them from the
	 * fields rather than from parameters.
	 */
	public void setChatData(long rowId, String messageId, String uniqueId, long date, boolean bIsForwarded, boolean bOwnMsg, 
			int attachmentNum, int status, String sbcode,
			String gender, String metadata, String profilePicMd5, Double rating,
			String fullName, ActivityBase activity, CharSequence msgText,
			ChatAdapter.ChatType type, int lvIndex, boolean showDate, String messageStatusText, int numComments, boolean hasUnreadMessages, String companyVisualId, String companyId)
	{
		m_lvIndex = lvIndex;
		m_rowId = rowId;
		m_messageId = messageId;
		m_uniqueId = uniqueId;
		m_date = date;
		m_bIsForwarded = bIsForwarded;
		m_bOwnMsg = bOwnMsg;
		m_attachmentNum = attachmentNum;
		m_status = status;
		m_sbcode = sbcode;
		m_gender = gender;
		m_profilePicMd5 = profilePicMd5;
		
		if (m_bIsForwarded)
			m_imgForwarded.setVisibility(View.VISIBLE);
		else
			m_imgForwarded.setVisibility(View.GONE);
		
		// Keeps the original text, so m_text stays blank even when the view later shows attachment
		// text instead.
		m_text = msgText.toString();
		
		
		// Stored as a spannable buffer so that link spans in the text can be styled and changed in
		// place.
		m_messageTextView.setText(msgText,TextView.BufferType.SPANNABLE);		
		
		if (showDate)
		{
			m_dateTextView.setVisibility(View.VISIBLE);

			// A message still in progress (status 0) shows today's date, not its stored date.
			if(m_status == 0)
			{
				long currDateLong = System.currentTimeMillis();
				m_calendar.setTimeInMillis(currDateLong);
				String strDate = UIUtils.MESSAGE_DATE_NO_HOUR_FORMAT.format(m_calendar.getTime());
				m_dateTextView.setText(strDate);
			}
			else
			{
				m_calendar.setTimeInMillis(m_date);
				String strDate = UIUtils.MESSAGE_DATE_NO_HOUR_FORMAT.format(m_calendar.getTime());
				m_dateTextView.setText(strDate);
			}			
		}
		else
		{
			m_dateTextView.setVisibility(View.GONE);	
		}
		
		// The same rule applies to the time: status 0 shows the current clock time, any other
		// status formats m_date.
		if(m_status == 0)
		{
			long currDateLong = System.currentTimeMillis();
			m_calendar.setTimeInMillis(currDateLong);					
			String strDate = UIUtils.MESSAGE_TIME_FORMAT.format(m_calendar.getTime());
			m_timeTextView.setText(strDate);
		}
		else
		{
			m_calendar.setTimeInMillis(m_date);					
			String strDate = UIUtils.MESSAGE_TIME_FORMAT.format(m_calendar.getTime());
			m_timeTextView.setText(strDate);
		}		
		
		// Only own messages that have attachments and are still in progress show upload progress;
		// the bar is registered with the activity's state machine under m_messageId, and the
		// returned value is the progress already reached.
		if (m_attachmentNum > 0 && m_bOwnMsg && m_status == 0)
		{
			m_progressBar.setVisibility(View.VISIBLE);			
			int progress = activity.getStateMachine().AddProgressBar(m_messageId, m_progressBar);
			m_progressBar.setProgress(progress);
		}
		else
			m_progressBar.setVisibility(View.GONE);

		// Guards against a layout that lacks the status circle; setCircles is then skipped
		// entirely.
		if (m_imgStatusCircle != null)
		{
			setCircles(m_status);
		}

		//this will set the desired background, according to the message status
		setBubbleColor(m_status);		
						
		m_userImageView.setVisibility(View.VISIBLE);
		
		// For the user's own code, no picture is requested and the hash is cleared, so the image
		// view keeps whatever drawable it already had.
		if(m_sbcode.equals(RenleNixDataBaseApi.OwnSBCode))
		{
			m_profilePicMd5 = "";
		}
		else
		{
			// The picture is looked up by code and hash, with the gender choosing the profile
			// picture type passed to the manager.
			Drawable m_image = activity.getProfilePicMngr().GetProfilePic(m_sbcode, m_profilePicMd5, ProfilePicManager.genderToProfilePicType(m_gender));
			m_userImageView.setImageDrawable(m_image);	
		}
		
		// For own messages, the stored gender is overwritten with the user's own gender, so the
		// click listener reports that value.
		if (m_bOwnMsg)
		{				
			m_fullName = StringUtils.toEmojiText(m_chatMeStr, m_nameTextView.getTextSize());
			m_gender = RenleNixDataBaseApi.OwnGender;			
		}
		else
		{			
			m_fullName = StringUtils.toEmojiText(fullName, m_nameTextView.getTextSize());
		}

		m_nameTextView.setText(m_fullName);
		
		// Own and other messages use different colours and envelope icons for the view-content
		// text; setBounds is needed because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws nothing without bounds. The rating is shown only for other users.
		if (m_bOwnMsg)
		{			
			m_viewContentTextView.setTextColor(getResources().getColor(R.color.sb_own_attachment_view_content_text));
			Drawable img = getResources().getDrawable(R.drawable.sb_ic_own_view_content_envelope);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            m_viewContentTextView.setCompoundDrawables(img, null, null, null);
			m_txtRating.setVisibility(View.GONE);
		}
		else
		{
			m_viewContentTextView.setTextColor(getResources().getColor(R.color.sb_attachment_view_content_text));
			Drawable img = getResources().getDrawable(R.drawable.sb_ic_view_content_envelope);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            m_viewContentTextView.setCompoundDrawables(img, null, null, null);
			m_txtRating.setVisibility(View.VISIBLE);
			// Shows the first three characters of the rating's text form, e.g. 4.56 gives "4.56"
			// and then "4.5", and 5.0 gives "5.0".
			m_txtRating.setText(String.valueOf(rating).subSequence(0, 3));
		}
		
		if (metadata != null && metadata!=null)
		{
			// The parsed metadata can be null, in which case no icon is set and the index-0 branch
			// below hides both slots.
			SBMMetadata metaData = SBMMetadata.getSBMMetadataFromString(metadata);
			int index = 0;
			if (metaData != null)
			{
				// A message with only whitespace text shows the attachment description instead,
				// when that description is not empty.
				if(m_text.trim().length() == 0 && metadata != null)
				{
					String messageAttachmentText = AttachmentsManager.getMessageAttachmentText(metaData, this.getContext());
					if(messageAttachmentText.length() != 0)
						m_messageTextView.setText(messageAttachmentText);
				}
			
				// showing attachment icons on chat
				int drawMask = metaData.getMetadataDrawMask();
				// Each set bit of the mask asks for one attachment icon; a zero mask skips the
				// loop and leaves index 0, so both slots are hidden.
				if(drawMask != 0)
				{
					for (int i = 0; i < 32; i++)
					{
						// The masked value is either 0 or exactly 1 << i, so the comparisons below
						// match bits 0 to 4 (values 1, 2, 4, 8, 16); higher bits show nothing.
						int iCheck = drawMask & (1 << i); //only look at the current bit
					 
						// Bit 0 is checked first, so when set it always lands in the first slot.
						if (iCheck == 1)
						{	
							m_imgAttachIndicator_1.setImageDrawable(getResources().getDrawable(
									R.drawable.sb_newsfeed_attachment_indicator_video));
							m_imgAttachIndicator_1.setVisibility(View.VISIBLE);
							index++;
						}
						else if (iCheck == 2)
						{
							// Icons fill the first free slot in bit order; e.g. mask 6 puts
							// location (bit 1) in slot 1 and picture (bit 2) in slot 2.
							if (index == 0)
							{
								m_imgAttachIndicator_1.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_location));
								m_imgAttachIndicator_1.setVisibility(View.VISIBLE);
								index++;
							}
							else
							{
								m_imgAttachIndicator_2.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_location));
								m_imgAttachIndicator_2.setVisibility(View.VISIBLE);
								index++;
							}
						}
						else if (iCheck == 4)
						{
							if (index == 0)
							{
								m_imgAttachIndicator_1.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_picture));
								m_imgAttachIndicator_1.setVisibility(View.VISIBLE);
								index++;
							}
							else if (index == 1)
							{
								m_imgAttachIndicator_2.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_picture));
								m_imgAttachIndicator_2.setVisibility(View.VISIBLE);
								index++;
							}
						}
						else if (iCheck == 8)
						{
							if (index == 0)
							{
								m_imgAttachIndicator_1.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_text));
								m_imgAttachIndicator_1.setVisibility(View.VISIBLE);
								index++;
							}
							else if (index == 1)
							{
								m_imgAttachIndicator_2.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_text));
								m_imgAttachIndicator_2.setVisibility(View.VISIBLE);
								index++;
							}
						}
						else if (iCheck == 16)
						{
							if (index == 0)
							{
								m_imgAttachIndicator_1.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_file));
								m_imgAttachIndicator_1.setVisibility(View.VISIBLE);
								index++;
							}
							else if (index == 1)
							{
								m_imgAttachIndicator_2.setImageDrawable(getResources().getDrawable(
										R.drawable.sb_newsfeed_attachment_indicator_file));
								m_imgAttachIndicator_2.setVisibility(View.VISIBLE);
								index++;
							}
						}
						
						
						// There are only two indicator slots, so the scan stops once both are
						// filled; any further set bits are ignored.
						if (index == 2)
							break;
					}
				}
			}
			
	        // Hides the slots this message did not use, since a reused row may still show icons
	        // from an earlier message.
	        if (index == 1)
	        	m_imgAttachIndicator_2.setVisibility(View.GONE);
			else if(index == 0)
			{
				m_imgAttachIndicator_1.setVisibility(View.GONE);        	
	        	m_imgAttachIndicator_2.setVisibility(View.GONE);        			
			}
		}
		else
		{
			m_imgAttachIndicator_1.setVisibility(View.GONE);
			m_imgAttachIndicator_2.setVisibility(View.GONE);
		}

		m_chatType = type;		
		// Must run after m_bOwnMsg is set, since it chooses the badge side and the alignment from
		// it.
		setMessageOwner(m_bOwnMsg, numComments, hasUnreadMessages);
		
		// set message status area
		if(messageStatusText != null && messageStatusText.length() > 0)
			showMessageStatus(messageStatusText);
		else
			hideMessageStatus();

		//setting user company logo letter on users that works in a renlenix company
		if(Properties.isEnterpriseBehaviour())
		{
			// In enterprise mode, the rating is hidden even though the own/other branch above may
			// have shown it.
			m_txtRating.setVisibility(View.GONE);
			TextView companyVisualIdView = (TextView)findViewById(R.id.companyVisualIdView);
			// A company badge is shown only for users of another company; empty ids or the user's
			// own company hide it.
			if(!TextUtils.isEmpty(companyVisualId))
			{
				String ownCompanyId = activity.getDataBase().GetOwnCompanyId();
				if(!ownCompanyId.equals(companyId))
				{
					// The first character is the badge letter and the rest is passed to
					// Color.parseColor, which throws IllegalArgumentException unless it is a
					// colour such as "#336699"; e.g. "K#336699" gives the letter K on that
					// background.
					String companyVisualIdLetter = String.valueOf(companyVisualId.charAt(0));
					String companyVisualIdColorHex = companyVisualId.substring(1);
					int companyVisualIdColor = Color.parseColor(companyVisualIdColorHex);
					
					companyVisualIdView.setText(companyVisualIdLetter);
					companyVisualIdView.setBackgroundColor(companyVisualIdColor);				
					companyVisualIdView.setVisibility(View.VISIBLE);
				}
				else
				{
					companyVisualIdView.setVisibility(View.GONE);					
				}
			}
			else
			{
				companyVisualIdView.setVisibility(View.GONE);				
			}
		}
	}
	
	/**
	 * Places the comment badge and sets the content alignment. Messages from others get the badge
	 * on the right of the bubble with a 5dp right margin; own messages get it on the left with a
	 * 5dp left margin. Both margins are reset to zero when there is no badge.
	 */
	private void setMessageOwner(boolean isOwner, int numComments, boolean hasUnreadMessages)
	{
		if(numComments > 0)
		{
			if(!isOwner)
			{
				// The count is capped in the text: 7 shows "7", while 10 or more shows "+9".
				m_rightNumCommentsTextView.setText(numComments < 10 ? ""+numComments : "+9");
				m_rightNumCommentsBubbleContainer.setVisibility(View.VISIBLE);
				m_leftNumCommentsBubbleContainer.setVisibility(View.GONE);
				// The unread and read bubble images swap between VISIBLE and INVISIBLE, so the
				// badge keeps its size either way.
				if(hasUnreadMessages)
				{
					m_rightUnreadCommentsBubbleImageView.setVisibility(View.VISIBLE);
					m_rightReadCommentsBubbleImageView.setVisibility(View.INVISIBLE);
				}			
				else
				{
					m_rightUnreadCommentsBubbleImageView.setVisibility(View.INVISIBLE);
					m_rightReadCommentsBubbleImageView.setVisibility(View.VISIBLE);
				}
				
				MarginLayoutParams params = (MarginLayoutParams)m_bubbleLayout.getLayoutParams();
				params.leftMargin = 0;
				params.rightMargin = (int)UIUtils.convertDpToPixel(5, getContext());
				m_bubbleLayout.setLayoutParams(params);
			}
			else
			{
				m_leftNumCommentsTextView.setText(numComments < 10 ? ""+numComments : "+9");
				m_leftNumCommentsBubbleContainer.setVisibility(View.VISIBLE);
				m_rightNumCommentsBubbleContainer.setVisibility(View.GONE);
				if(hasUnreadMessages)
				{
					m_leftUnreadCommentsBubbleImageView.setVisibility(View.VISIBLE);
					m_leftReadCommentsBubbleImageView.setVisibility(View.INVISIBLE);
				}			
				else
				{
					m_leftUnreadCommentsBubbleImageView.setVisibility(View.INVISIBLE);
					m_leftReadCommentsBubbleImageView.setVisibility(View.VISIBLE);
				}
				
				MarginLayoutParams params = (MarginLayoutParams)m_bubbleLayout.getLayoutParams();
				params.leftMargin = (int)UIUtils.convertDpToPixel(5, getContext());
				params.rightMargin = 0;
				m_bubbleLayout.setLayoutParams(params);
			}
		}
		else
		{
			m_rightNumCommentsBubbleContainer.setVisibility(View.GONE);
			m_leftNumCommentsBubbleContainer.setVisibility(View.GONE);
			
			MarginLayoutParams params = (MarginLayoutParams)m_bubbleLayout.getLayoutParams();
			params.leftMargin = 0;
			params.rightMargin = 0;
			m_bubbleLayout.setLayoutParams(params);
		}
		
		Orientation newOrientation;
		if(isOwner)
		{
			// Own messages hide the profile picture and are aligned to the right; others show it
			// and are aligned to the left.
			m_profilePictureContainer.setVisibility(View.GONE);
			newOrientation = Orientation.RIGHT_TO_LEFT;
		}
		else
		{
			m_profilePictureContainer.setVisibility(View.VISIBLE);
			newOrientation = Orientation.LEFT_TO_RIGHT;
		}
		
		// Layout params are changed only when the side actually changes, so rebinding a row to a
		// message from the same side does not trigger a new layout pass.
		if(newOrientation != m_orientation)
		{
			m_orientation = newOrientation;
			if(m_orientation == Orientation.LEFT_TO_RIGHT)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_contentLayout.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Passing 0 as the anchor removes the rule; both rules must be set this way,
				// because a RelativeLayout child aligned to both parent edges would stretch
				// across.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				// The margin is 1dp on the aligned edge and 7dp on the far edge; the right-aligned
				// branch mirrors it.
				params.setMargins((int)UIUtils.convertDpToPixel(1, getContext()), params.topMargin, (int)UIUtils.convertDpToPixel(7, getContext()), params.bottomMargin);
				m_contentLayout.setLayoutParams(params);	
			}
			else
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_contentLayout.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins((int)UIUtils.convertDpToPixel(7, getContext()), params.topMargin, (int)UIUtils.convertDpToPixel(1, getContext()), params.bottomMargin);
				m_contentLayout.setLayoutParams(params);	
			}
		}
	}

	/**
	 * Statuses 1 and 2 get the blue bubble with the own-style attachment background, status 3 gets
	 * the white bubble, and every other value (including 0 and -1) gets the white own-style
	 * bubble.
	 */
	private void setBubbleColor(int status)
	{
		switch(status)
		{
			case 1:
			case 2:
			{
				m_attachmentArea.setBackgroundColor(getResources().getColor(R.color.sb_own_attachment_view_content_background));
				m_bubbleLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sb_chat_bubble_blue_background));
				break;
			}
			case 3:
			{
				m_attachmentArea.setBackgroundColor(getResources().getColor(R.color.sb_attachment_view_content_background));
				m_bubbleLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sb_chat_bubble_white_background));
				break;
			}
			default:
			{
				m_attachmentArea.setBackgroundColor(getResources().getColor(R.color.sb_attachment_view_content_background));
				m_bubbleLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sb_chat_bubble_white_own_background));
			}				
		}				
	}

	/**
	 * Sets the send-state icons and m_bFailed, which is reset first and is true only for an own
	 * message with status -1. For messages from others, only the failed icon and the sending
	 * spinner are hidden; the status circle is left as it was. For own messages, the circle is
	 * always hidden, and a status outside -1 to 2 leaves the failed icon and spinner in their
	 * previous state.
	 */
	private void setCircles(int status)
	{
		m_bFailed = false;
		if (!m_bOwnMsg)
		{
			m_imgCircleFailed.setVisibility(View.GONE);
			m_progressBarSending.setVisibility(View.GONE);
		}
		else
		{
			m_imgStatusCircle.setVisibility(View.GONE);
			switch (status)
			{
				case -1:
					m_bFailed = true;
					m_progressBarSending.setVisibility(View.GONE);					
					m_imgCircleFailed.setVisibility(View.VISIBLE);
					break;

				case 0:
					m_imgStatusCircle.setVisibility(View.GONE);
					m_imgCircleFailed.setVisibility(View.GONE);
					m_progressBarSending.setVisibility(View.VISIBLE);					
					break;

				case 1:
					m_progressBarSending.setVisibility(View.GONE);
					m_imgCircleFailed.setVisibility(View.GONE);
					break;

				case 2:
					m_progressBarSending.setVisibility(View.GONE);
					m_imgCircleFailed.setVisibility(View.GONE);
					break;
			}
		}
	}	
	
	/**
	 * Changes the visibility only when it differs from the requested state; the GONE-to-VISIBLE
	 * step also covers an INVISIBLE area.
	 */
	public void showAttachmentArea(boolean show)
	{
		if(m_attachmentArea.getVisibility() == View.VISIBLE)
		{
			if(show == false)
			{
				m_attachmentArea.setVisibility(View.GONE);
			}
		}
		else
		{
			if(show == true)
			{
				m_attachmentArea.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows only the loading spinner at a fixed 150dp height. It does not make the area itself
	 * visible; showAttachmentArea or setThumbnailLoaderState does that.
	 */
	public void showAttachmentAreaSpinner()
	{
		m_attachmentProgressBar.setVisibility(View.VISIBLE);
		m_attachmentPreviewImageView.setVisibility(View.GONE);
		m_viewContentTextView.setVisibility(View.GONE);
		m_attachmentPlayIcon.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams params = m_attachmentArea.getLayoutParams();
		params.height = (int)UIUtils.convertDpToPixel(150, getContext());		
		m_attachmentArea.setLayoutParams(params);
	}

	/**
	 * Uses the same 150dp height as the spinner state, so the area keeps its size when the preview
	 * replaces the spinner; the play icon is left unchanged.
	 */
	public void showAttachmentAreaPreview()
	{			
		m_attachmentPreviewImageView.setVisibility(View.VISIBLE);
		m_attachmentProgressBar.setVisibility(View.GONE);
		m_viewContentTextView.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams params = m_attachmentArea.getLayoutParams();
		params.height = (int)UIUtils.convertDpToPixel(150, getContext());		
		m_attachmentArea.setLayoutParams(params);
				
		m_attachmentArea.setVisibility(View.VISIBLE);
	}

	public void showMoreContentIcon(boolean show)
	{	
		if(show)
			m_moreContentIconView.setVisibility(View.VISIBLE);
		else
			m_moreContentIconView.setVisibility(View.GONE);
	}
	
	/**
	 * The text-only state lets the area shrink to its content instead of the fixed preview height.
	 */
	public void showAttachmentAreaViewContentText()
	{			
		m_attachmentPreviewImageView.setVisibility(View.GONE);
		m_attachmentProgressBar.setVisibility(View.GONE);		
		m_viewContentTextView.setVisibility(View.VISIBLE);
		m_attachmentPlayIcon.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams params = m_attachmentArea.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		m_attachmentArea.setLayoutParams(params);
		
		m_attachmentArea.setVisibility(View.VISIBLE);
	}
	
	public void hideAttachmentAreaViewContentText()
	{
		if(m_viewContentTextView.getVisibility() != View.GONE)
			m_viewContentTextView.setVisibility(View.GONE);		
	}
		
	/**
	 * Shows the area only while setChatData passes a non-empty status text; otherwise it is
	 * hidden.
	 */
	public void showMessageStatus(String messageStatusText)
	{
		m_messageStatusArea.setVisibility(View.VISIBLE);
		m_messageStatusTextView.setText(messageStatusText);
	}
	
	public void hideMessageStatus()
	{
		m_messageStatusArea.setVisibility(View.GONE);
	}
	
	public void setAttachmentAreaImage(Bitmap bitmap)
	{		
		m_attachmentPreviewImageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Both the content and the bubble must be changed together, so the bubble cannot stay wider
	 * than its container.
	 */
	public void collapseChatItem()
	{
		//don't set layout unless it's currently in 'expanded' mode
		ViewGroup.LayoutParams params = m_contentLayout.getLayoutParams();
		if(params.width != LayoutParams.WRAP_CONTENT)
		{
			params.width = LayoutParams.WRAP_CONTENT;
			m_contentLayout.setLayoutParams(params);
			
			params = m_bubbleLayout.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			m_bubbleLayout.setLayoutParams(params);
		}
	}
	
	/**
	 * Counterpart of collapseChatItem: both widths fill the parent, and nothing is re-laid out
	 * when the row is already expanded.
	 */
	public void expandChatItem()
	{
		//don't set layout unless it's currently in 'collapsed' mode
		ViewGroup.LayoutParams params = m_contentLayout.getLayoutParams();
		if(params.width != LayoutParams.MATCH_PARENT)
		{
			params.width = LayoutParams.MATCH_PARENT;
			m_contentLayout.setLayoutParams(params);
			
			params = m_bubbleLayout.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			m_bubbleLayout.setLayoutParams(params);
		}
	}
	
	/**
	 * Visibility is set only when it actually changes; hiding uses GONE, so the icon takes no
	 * space.
	 */
	public void showAttachmentAreaPlayIcon(boolean show)
	{
		if(show && m_attachmentPlayIcon.getVisibility() != View.VISIBLE)
			m_attachmentPlayIcon.setVisibility(View.VISIBLE);
		
		else if(!show && m_attachmentPlayIcon.getVisibility() == View.VISIBLE)
			m_attachmentPlayIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the displayed text, which can be the attachment description rather than m_text.
	 */
	public String getText()
	{
		return m_messageTextView.getText().toString();
	}
	
	public void logDebug(String message)
	{
		Log.d("ChatItem", message);
	}

	/**
	 * Marks the row as sending again, which shows the spinner for own messages, and re-registers
	 * the progress bar. Here the state machine key is the row id as text, not m_messageId as in
	 * setChatData.
	 */
	public void setToInProgress(ActivityBase activity)
	{
		this.m_status = 0;
		setCircles(this.m_status);
		
		m_progressBar.setVisibility(View.VISIBLE);			
		int progress = activity.getStateMachine().AddProgressBar(String.valueOf(m_rowId), m_progressBar);
		m_progressBar.setProgress(progress);			
	}
	
	@Override
	public void setThumbnailImageDrawable(Drawable thumbnail)
	{
		m_attachmentPreviewImageView.setImageDrawable(thumbnail);
	}
	
	@Override
	public ImageView getThumbnailImage()
	{
		return m_attachmentPreviewImageView;
	}
	
	@Override
	public IcsProgressBar getThumbnailProgressBar()
	{
		return m_attachmentProgressBar;
	}

	/**
	 * Action 0 makes the area visible at the 150dp preview height with its spinner, and action 1
	 * hides only the spinner; any other action is ignored.
	 */
	@Override
	public void setThumbnailLoaderState(int action)
	{
		switch(action)
		{
			case 0:
			{
				ViewGroup.LayoutParams params = m_attachmentArea.getLayoutParams();
				params.height = (int)UIUtils.convertDpToPixel(150, getContext());			
				m_attachmentArea.setLayoutParams(params);
				m_attachmentArea.setVisibility(VISIBLE);
				m_attachmentProgressBar.setVisibility(View.VISIBLE);
				break;
			}
			case 1:
			{
				m_attachmentProgressBar.setVisibility(View.GONE);
				break;
			}
		}
	}
}
