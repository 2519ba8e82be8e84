package com.renlenix.adapters.chatadapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.chatpreviews.ImageAttachmentPreviewData;
import com.renlenix.chatpreviews.LocationAttachmentPreviewData;
import com.renlenix.chatpreviews.VideoAttachmentPreviewData;
import com.renlenix.chatpreviews.YoutubeLinkAttachmentPreviewData;
import com.renlenix.database.CustomArrayCursor;
import com.renlenix.database.RenleNixContract;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.layout.GapItem;
import com.renlenix.layout.PingItem;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.recycling.RecyclingChatItemView;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter of the chat screen: one row per message of the chat stored by the provider (text and
 * attachment messages as ChatItem rows with their preview, pings as PingItem rows, gaps of not
 * downloaded messages as GapItem rows), followed by the own messages added while they are sent.
 * It pages the messages from the newest ones back and keeps the unread marker and the last
 * displayed date for the read notifications.
 */
public class ChatAdapter extends CursorAdapter
{
	public enum ChatType { ANY_CHAT, GROUP_CHAT, SPOT_CHAT, USER_TO_USER_CHAT }

	/**
	 * Row layout read by ChatItem, PingItem and CustomArrayCursor (messages LEFT JOIN contacts
	 * on the sender): 0 id, 2 sender, 3 text, 4 date, 5 status, 7 unread, 8 message id, 9 own, 10 type,
	 * 11 attachments, 13 subtype, 14 forwarded, 15 metadata, 16 unique id, 17-21 sender name, last
	 * name, gender, rating and picture, 25 attachment preview, 26-27 comments, 29-30 company.
	 */
	private static final String[] CHAT_PROJECTION = { "tbRenleNixConversationMsgs._id AS _id",
			"tbRenleNixConversationMsgsChatSBCode", "tbRenleNixConversationMsgsSBCode", "tbRenleNixConversationMsgsMessage",
			"tbRenleNixConversationMsgsCreatedDate", "tbRenleNixConversationMsgsStatus", "tbRenleNixConversationMsgsChatId",
			"tbRenleNixConversationMsgsRead", "tbRenleNixConversationMsgsMessageId", "tbRenleNixConversationMsgsOwnMessage",
			"tbRenleNixConversationMsgsMessageType", "tbRenleNixConversationMsgsAttachNum",
			"tbRenleNixConversationMsgsAttachStatus", "tbRenleNixConversationMsgsMessageSubType",
			"tbRenleNixConversationsExtraOne", "tbRenleNixConversationsExtraTwo", "tbRenleNixConversationMsgsUniqueId",
			"tbRenleNixContactsName", "tbRenleNixContactsLastName", "tbRenleNixContactsGender", "tbRenleNixContactsRating",
			"tbRenleNixContactsProfilePicMd5", "tbRenleNixConversationMsgsIsPending", "tbRenleNixConversationMsgsReshoutBsl",
			"tbRenleNixConversationMsgsReshoutReshouter", "AttachmentPreviewData", "tbRenleNixConversationMsgsCommentNumber",
			"tbRenleNixConversationMsgsHasUnreadComments", "tbRenleNixConversationMsgsRawMessageId",
			"tbRenleNixContactsCompanyVisualId", "tbRenleNixContactsCompanyId" };

	/** Column names of the rows added by addItem (the projection without the alias). */
	private static final String[] CHAT_COLUMNS;
	static
	{
		CHAT_COLUMNS = CHAT_PROJECTION.clone();
		CHAT_COLUMNS[0] = "_id";
	}

	/**
	 * Types used to copy added rows; the longs (id, date) go as strings so they keep all digits.
	 */
	private static final int[] CHAT_COLUMN_TYPES = new int[CHAT_PROJECTION.length];
	static
	{
		for (int i = 0; i < CHAT_COLUMN_TYPES.length; i++)
		{
			CHAT_COLUMN_TYPES[i] = Cursor.FIELD_TYPE_STRING;
		}
		for (int i : new int[] { 5, 6, 7, 9, 10, 11, 12, 13, 14, 22, 26, 27 })
		{
			CHAT_COLUMN_TYPES[i] = Cursor.FIELD_TYPE_INTEGER;
		}
		CHAT_COLUMN_TYPES[20] = Cursor.FIELD_TYPE_FLOAT;
	}

	private static final String COLUMN_CHAT_SB_CODE = "tbRenleNixConversationMsgsChatSBCode";
	private static final String COLUMN_DATE = "tbRenleNixConversationMsgsCreatedDate";

	private static final int COL_DATE = 4;
	private static final int COL_UNREAD = 7;
	private static final int COL_OWN = 9;
	private static final int COL_MESSAGE_TYPE = 10;
	private static final int COL_ATTACH_NUM = 11;
	private static final int COL_SUBTYPE = 13;
	private static final int COL_METADATA = 15;
	private static final int COL_UNIQUE_ID = 16;
	private static final int COL_PREVIEW = 25;

	/** The gap marker's subtype (CApiEvenDataBaseWrapper) */
	private static final int SUBTYPE_GAP = 2;
	/** The message type of pings (RenleNixDataBaseApi.InsertPing) */
	private static final int MESSAGE_TYPE_PING = 5;

	private static final int VIEW_TYPE_MESSAGE = 0;
	private static final int VIEW_TYPE_PING = 1;
	private static final int VIEW_TYPE_GAP = 2;

	/** Messages added to the list on each page */
	private static final int PAGE_SIZE = 30;

	/** Rendered message texts (links and emojis) by unique id */
	private static final LruCache<String, CharSequence> s_renderedTexts = new LruCache<String, CharSequence>(300);

	private final Context m_context;
	private final ActivityBase m_activityBase;
	private final ChatActivity.ChatAsyncTasksFragment m_tasksFragment;
	public ImageFetcher m_imageFetcher;
	/** Dates of the gaps whose messages have been requested */
	public Set<Long> m_pendingGapRequests = Collections.synchronizedSet(new HashSet<Long>());

	private ChatItemObserver m_observer;
	private String m_chatSBCode;
	private ChatType m_chatType = ChatType.ANY_CHAT;
	private CustomArrayCursor m_rows = newRows();

	/** Number of newest messages the next window query shows */
	private volatile int m_messagesToShow = PAGE_SIZE;
	/** Date of the oldest message of the window shown, 0 for no bound */
	private volatile long m_windowDate;
	private volatile boolean m_bAllMessagesLoaded;
	private boolean m_bLoadingMore;
	private boolean m_bDownloading;

	private long m_firstDate;
	private long m_chatFirstDate;
	private long m_lastDate;
	private long m_lastVisibleDate;

	/** Unique id of the first unread message when the chat was opened, null if none */
	private String m_unreadUniqueId;
	private boolean m_bUnreadChecked;
	private int m_unreadItemPosition = -1;

	private final Calendar m_calendar = new GregorianCalendar();
	private final Calendar m_previousCalendar = new GregorianCalendar();

	public ChatAdapter(Context context, ActivityBase activityBase, ChatActivity.ChatAsyncTasksFragment tasksFragment, ImageFetcher imageFetcher)
	{
		super(context, null, 0);
		m_context = context;
		m_activityBase = activityBase;
		m_tasksFragment = tasksFragment;
		m_imageFetcher = imageFetcher;
	}

	private static CustomArrayCursor newRows()
	{
		return new CustomArrayCursor(CHAT_COLUMNS, CHAT_COLUMN_TYPES, COL_DATE, COL_UNIQUE_ID);
	}

	/**
	 * Points the adapter at a chat; the list is emptied until the loader delivers its messages.
	 * @param fromDate date of the oldest message to show, 0 for the newest page
	 */
	public void Initialize(ChatActivity activity, String chatSBCode, boolean bIsSpot, ChatType chatType,
			ChatItemObserver observer, ChatActivity.ChatAsyncTasksFragment tasksFragment, long fromDate)
	{
		m_chatSBCode = chatSBCode;
		m_chatType = chatType;
		m_observer = observer;
		m_windowDate = fromDate;
		m_messagesToShow = PAGE_SIZE;
		m_bAllMessagesLoaded = false;
		m_bLoadingMore = false;
		m_bDownloading = false;
		m_pendingGapRequests.clear();
		m_unreadUniqueId = null;
		m_bUnreadChecked = false;
		m_unreadItemPosition = -1;
		m_firstDate = m_chatFirstDate = m_lastDate = m_lastVisibleDate = 0;
		m_rows = newRows();
		notifyDataSetChanged();
	}

	/**
	 * Drops the references to the activity (the adapter outlives it in the retained fragment)
	 */
	public void unregisterObservers()
	{
		m_observer = null;
	}

	private ChatItemObserver getObserver()
	{
		// the retained fragment is attached to the current activity
		if (m_tasksFragment != null && m_tasksFragment.getActivity() instanceof ChatItemObserver)
		{
			return (ChatItemObserver) m_tasksFragment.getActivity();
		}
		return m_observer;
	}

	public String getChatSBCode()
	{
		return m_chatSBCode;
	}

	// ------------------------------------------------------------------ loading

	/**
	 * @param bPreQuery true to set the window to the newest messages (plus the pages asked by
	 *  prepareToLoadMore), false to reload the current window
	 */
	public Loader<Cursor> getChatCursorLoader(boolean bPreQuery)
	{
		return new ChatCursorLoader(this, m_chatSBCode, bPreQuery || m_windowDate == 0 ? -1 : m_windowDate, m_messagesToShow);
	}

	/**
	 * Loader of the messages from date on (older messages just downloaded from the server)
	 */
	public Loader<Cursor> getChatCursorLoaderFromDate(long date)
	{
		return new ChatCursorLoader(this, m_chatSBCode, date, m_messagesToShow);
	}

	/**
	 * Loads the messages of a chat from a date on; with no date (-1) it first finds the date of
	 * the n-th newest message. It also finds whether older messages are left in the database.
	 */
	private static class ChatCursorLoader extends CursorLoader
	{
		private final ChatAdapter m_adapter;
		private final String m_sbcode;
		private final long m_fromDate;
		private final int m_count;

		ChatCursorLoader(ChatAdapter adapter, String sbcode, long fromDate, int count)
		{
			super(adapter.m_context, Uri.withAppendedPath(RenleNixContract.ChatUris.CHAT_SB_CODE_URI, sbcode), CHAT_PROJECTION,
					COLUMN_CHAT_SB_CODE + " = ? AND " + COLUMN_DATE + " >= ?", null, COLUMN_DATE + " ASC");
			m_adapter = adapter;
			m_sbcode = sbcode;
			m_fromDate = fromDate;
			m_count = count;
		}

		@Override
		public Cursor loadInBackground()
		{
			long fromDate = m_fromDate;
			int total = 0;
			int shown = 0;
			Cursor dates = getContext().getContentResolver().query(getUri(), new String[] { COLUMN_DATE },
					COLUMN_CHAT_SB_CODE + " = ?", new String[] { m_sbcode }, COLUMN_DATE + " DESC");
			if (dates != null)
			{
				total = dates.getCount();
				if (fromDate < 0)
				{
					fromDate = dates.moveToPosition(Math.min(m_count, total) - 1) ? dates.getLong(0) : 0;
				}
				for (dates.moveToFirst(); !dates.isAfterLast() && dates.getLong(0) >= fromDate; dates.moveToNext())
				{
					shown++;
				}
				dates.close();
			}
			m_adapter.m_windowDate = Math.max(fromDate, 0);
			m_adapter.m_messagesToShow = Math.max(shown, PAGE_SIZE);
			m_adapter.m_bAllMessagesLoaded = shown >= total;
			setSelectionArgs(new String[] { m_sbcode, String.valueOf(Math.max(fromDate, 0)) });
			return super.loadInBackground();
		}
	}

	/**
	 * Takes the messages loaded; own messages still being sent stay after them until they appear
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor)
	{
		Cursor old = super.swapCursor(newCursor);
		m_rows.swap(newCursor);
		m_bLoadingMore = false;
		updateListData();
		notifyDataSetChanged();
		return old;
	}

	/**
	 * Reads the dates and the unread marker position of the rows
	 */
	private void updateListData()
	{
		int count = m_rows.getCount();
		m_firstDate = m_chatFirstDate = 0;
		m_unreadItemPosition = -1;
		for (int i = 0; i < count; i++)
		{
			if (!m_rows.moveToPosition(i))
			{
				continue;
			}
			long date = m_rows.getLong(COL_DATE);
			if (i == 0)
			{
				m_firstDate = date;
			}
			if (m_chatFirstDate == 0 && m_rows.getInt(COL_SUBTYPE) != SUBTYPE_GAP)
			{
				m_chatFirstDate = date;
			}
			m_lastDate = Math.max(m_lastDate, date);
			String uniqueId = m_rows.getString(COL_UNIQUE_ID);
			// the marker stays on the first message unread when the chat was opened
			if (!m_bUnreadChecked && m_unreadUniqueId == null && m_rows.getInt(COL_OWN) == 0
					&& m_rows.getInt(COL_UNREAD) == 1 && m_rows.getInt(COL_SUBTYPE) != SUBTYPE_GAP)
			{
				m_unreadUniqueId = uniqueId;
			}
			if (m_unreadUniqueId != null && m_unreadUniqueId.equals(uniqueId))
			{
				m_unreadItemPosition = i;
			}
		}
		if (count > 0)
		{
			m_bUnreadChecked = true;
		}
	}

	/**
	 * The next window query takes one more page of older messages
	 */
	public void prepareToLoadMore()
	{
		m_messagesToShow += PAGE_SIZE;
		m_bLoadingMore = true;
	}

	/**
	 * @return true when no older message of the chat is left in the database
	 */
	public boolean areAllMessagesLoaded()
	{
		return m_bAllMessagesLoaded;
	}

	/**
	 * @return true when another page can be asked (none is being loaded)
	 */
	public boolean areMoreMessagesAvailable()
	{
		return !m_bLoadingMore;
	}

	/** @return date of the first row (gaps included), 0 if empty */
	public long getFirstDate()
	{
		return m_firstDate;
	}

	/** @return date of the oldest message shown, 0 if empty */
	public long getChatFirstDate()
	{
		return m_chatFirstDate;
	}

	/** @return the newest date of the list (or now if later), for new own messages */
	public long getLastDate()
	{
		return Math.max(m_lastDate, System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ own messages and gaps

	/**
	 * Shows an own message being sent, until the loaded messages hold it (same unique id)
	 */
	public void addItem(int rowId, String text, int attachmentNum, String metadata, long date, String uniqueId,
			boolean bIsForwarded, String attachmentPreviewData)
	{
		Object[] row = new Object[CHAT_COLUMNS.length];
		row[0] = String.valueOf(rowId);
		row[1] = m_chatSBCode;
		row[2] = RenleNixDataBaseApi.OwnSBCode;
		row[3] = text;
		row[4] = String.valueOf(date);
		row[5] = 0;
		row[6] = -1;
		row[7] = 0;
		row[8] = uniqueId;
		row[9] = 1;
		row[10] = 0;
		row[11] = attachmentNum;
		row[12] = 0;
		row[13] = 0;
		row[14] = bIsForwarded ? 1 : 0;
		row[15] = metadata;
		row[16] = uniqueId;
		row[17] = RenleNixDataBaseApi.OwnName;
		row[18] = RenleNixDataBaseApi.OwnLastName;
		row[19] = RenleNixDataBaseApi.OwnGender;
		row[20] = 0f;
		row[21] = "";
		row[22] = 1;
		row[25] = attachmentPreviewData;
		row[26] = 0;
		row[27] = 0;
		row[28] = uniqueId;
		m_rows.addItem(row);
		m_lastDate = Math.max(m_lastDate, date);
		notifyDataSetChanged();
	}

	/**
	 * Deletes a message from the chat (a row still being sent is also taken off the list)
	 */
	public void DeleteItem(long rowId, String uniqueId)
	{
		if (rowId == -1)
		{
			// rebuild the added rows without this one
			CustomArrayCursor rows = newRows();
			rows.swap(getCursor());
			int mainCount = getCursor() != null && !getCursor().isClosed() ? getCursor().getCount() : 0;
			for (int i = mainCount; i < m_rows.getCount(); i++)
			{
				m_rows.moveToPosition(i);
				if (uniqueId != null && uniqueId.equals(m_rows.getString(COL_UNIQUE_ID)))
				{
					continue;
				}
				Object[] row = new Object[CHAT_COLUMNS.length];
				for (int c = 0; c < row.length; c++)
				{
					row[c] = CHAT_COLUMN_TYPES[c] == Cursor.FIELD_TYPE_INTEGER ? (Object) m_rows.getInt(c)
							: CHAT_COLUMN_TYPES[c] == Cursor.FIELD_TYPE_FLOAT ? (Object) m_rows.getFloat(c) : m_rows.getString(c);
				}
				rows.addItem(row);
			}
			m_rows = rows;
		}
		if (uniqueId != null)
		{
			m_activityBase.getDataBase().DeleteConversationMsgByUniqueId(uniqueId);
			// that delete notifies nobody: the chat's loader reloads on this notification
			m_context.getContentResolver().notifyChange(Uri.withAppendedPath(RenleNixContract.ChatUris.CHAT_SB_CODE_URI, m_chatSBCode), null);
		}
		updateListData();
		notifyDataSetChanged();
	}

	/**
	 * The messages of the gap at gapDate have been asked for: the gap shows it is downloading
	 */
	public void gapClicked(long gapDate)
	{
		m_pendingGapRequests.add(gapDate);
		notifyDataSetChanged();
	}

	/**
	 * The messages of the gap at gapDate have arrived
	 */
	public void removeGapData(long gapDate)
	{
		m_pendingGapRequests.remove(gapDate);
		notifyDataSetChanged();
	}

	/**
	 * @param bDownloading whether the chat's messages are being downloaded (gaps show it)
	 */
	public void SetDownloading(boolean bDownloading)
	{
		m_bDownloading = bDownloading;
		notifyDataSetChanged();
	}

	// ------------------------------------------------------------------ read state

	public boolean isUnreadMsgsHeaderShown()
	{
		return m_unreadItemPosition >= 0;
	}

	public int getUnreadItemPosition()
	{
		return m_unreadItemPosition;
	}

	/** @return date of the newest row displayed since the last reset */
	public long GetLastVisibleDate()
	{
		return m_lastVisibleDate;
	}

	public void ResetLastVisibleDate()
	{
		m_lastVisibleDate = 0;
	}

	/**
	 * Forgets the rendered texts (they hold emoji images)
	 */
	public void cleanRenderingStructures()
	{
		s_renderedTexts.evictAll();
	}

	// ------------------------------------------------------------------ rows

	@Override
	public int getCount()
	{
		return m_rows.getCount();
	}

	/**
	 * @return the rows' cursor moved to the position
	 */
	@Override
	public Object getItem(int position)
	{
		m_rows.moveToPosition(position);
		return m_rows;
	}

	@Override
	public long getItemId(int position)
	{
		return m_rows.moveToPosition(position) ? m_rows.getLong(0) : -1;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		if (!m_rows.moveToPosition(position))
		{
			return VIEW_TYPE_MESSAGE;
		}
		if (m_rows.getInt(COL_SUBTYPE) == SUBTYPE_GAP)
		{
			return VIEW_TYPE_GAP;
		}
		return m_rows.getInt(COL_MESSAGE_TYPE) == MESSAGE_TYPE_PING ? VIEW_TYPE_PING : VIEW_TYPE_MESSAGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int viewType = getItemViewType(position);
		long previousDate = 0;
		if (position > 0 && m_rows.moveToPosition(position - 1))
		{
			previousDate = m_rows.getLong(COL_DATE);
		}
		long nextDate = m_rows.moveToPosition(position + 1) ? m_rows.getLong(COL_DATE) : 0;
		m_rows.moveToPosition(position);
		long date = m_rows.getLong(COL_DATE);
		m_lastVisibleDate = Math.max(m_lastVisibleDate, date);

		switch (viewType)
		{
			case VIEW_TYPE_GAP:
			{
				GapItem gapItem = convertView instanceof GapItem ? (GapItem) convertView : new GapItem(m_context);
				gapItem.setObserver(getObserver());
				gapItem.setGapDate(date);
				gapItem.setPreviousItemDate(previousDate);
				gapItem.setNextItemDate(nextDate);
				if (m_bDownloading || m_pendingGapRequests.contains(date))
				{
					gapItem.showDownloadingMessages();
				}
				else
				{
					gapItem.hideDownloadingMessages();
				}
				return gapItem;
			}
			case VIEW_TYPE_PING:
			{
				PingItem pingItem = convertView instanceof PingItem ? (PingItem) convertView : new PingItem(m_context);
				// pings are stored messages, so they are rows of the loaded cursor
				Cursor cursor = getCursor();
				if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position))
				{
					pingItem.setPingData(cursor);
				}
				return pingItem;
			}
			default:
			{
				RecyclingChatItemView chatItem = getViewItem(convertView, m_context, getObserver());
				String metadata = m_rows.getString(COL_METADATA);
				if (m_activityBase.getSettings().getPreviewChatMessageAttachments() && !m_rows.isNull(COL_PREVIEW))
				{
					configureItemViewAttachmentPreview(chatItem, m_imageFetcher, m_rows.getString(COL_PREVIEW), metadata);
				}
				else
				{
					showOrHideViewContentText(chatItem, metadata);
				}
				CharSequence text = GetTextOnCursor(chatItem, m_rows, m_rows.getString(COL_UNIQUE_ID),
						m_rows.getInt(COL_ATTACH_NUM), m_rows.getString(3));
				String statusText = position == m_unreadItemPosition ? m_context.getString(R.string.unread_messages) : "";
				chatItem.setChatData(m_rows, m_activityBase, text, m_chatType, position, !isSameDay(previousDate, date), statusText);
				return chatItem;
			}
		}
	}

	private boolean isSameDay(long date1, long date2)
	{
		if (date1 == 0)
		{
			return false;
		}
		m_previousCalendar.setTimeInMillis(date1);
		m_calendar.setTimeInMillis(date2);
		return m_previousCalendar.get(Calendar.YEAR) == m_calendar.get(Calendar.YEAR)
				&& m_previousCalendar.get(Calendar.DAY_OF_YEAR) == m_calendar.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// rows are built by getView
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// rows are bound by getView
	}

	// ------------------------------------------------------------------ row helpers

	/**
	 * @return the recycled message row, or a new one
	 */
	public static RecyclingChatItemView getViewItem(View convertView, Context context, ChatItemObserver observer)
	{
		if (convertView instanceof RecyclingChatItemView)
		{
			return (RecyclingChatItemView) convertView;
		}
		return new RecyclingChatItemView(context, observer);
	}

	/**
	 * @return the text of a message with its links and emojis (empty for an attachment message
	 *  without text: the row then shows the attachment's description)
	 */
	public static CharSequence GetTextOnCursor(RecyclingChatItemView chatItem, CustomArrayCursor cursor, String uniqueId, int attachmentNum, String text)
	{
		if (text == null && cursor != null)
		{
			text = cursor.getString(3);
		}
		if (text == null || (attachmentNum > 0 && text.trim().length() == 0))
		{
			return "";
		}
		CharSequence rendered = uniqueId != null ? s_renderedTexts.get(uniqueId) : null;
		if (rendered == null)
		{
			String plainText = EmojiManager.replaceIOS6FlagCharacters(text);
			rendered = EmojiManager.getSmiledText(StringUtils.toLinkedText(plainText), chatItem.m_messageTextView.getTextSize());
			if (uniqueId != null)
			{
				s_renderedTexts.put(uniqueId, rendered);
			}
		}
		return rendered;
	}

	/**
	 * Shows the "view content" text for a message with attachments that have no preview,
	 * and hides the attachment area otherwise
	 */
	public static void showOrHideViewContentText(RecyclingChatItemView chatItem, String metadata)
	{
		SBMMetadata sbmMetadata = TextUtils.isEmpty(metadata) ? null : SBMMetadata.getSBMMetadataFromString(metadata);
		if (sbmMetadata != null && sbmMetadata.getAttachmentCount() > 0)
		{
			chatItem.showAttachmentAreaViewContentText();
		}
		else
		{
			chatItem.showAttachmentArea(false);
		}
		chatItem.showMoreContentIcon(false);
	}

	/**
	 * Shows the preview of the message's main attachment: the thumbnail of a picture or a video,
	 * the map of a location, the frame of a YouTube video; other attachments show the "view
	 * content" text.
	 */
	public static RecyclingChatItemView configureItemViewAttachmentPreview(RecyclingChatItemView chatItem, ImageFetcher imageFetcher,
			String attachmentPreviewData, String metadata)
	{
		AttachmentPreviewData previewData = AttachmentPreviewData.createFromJson(attachmentPreviewData);
		String url = null;
		if (previewData instanceof ImageAttachmentPreviewData)
		{
			url = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(((ImageAttachmentPreviewData) previewData).getPreviewImageId());
		}
		else if (previewData instanceof VideoAttachmentPreviewData)
		{
			url = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(((VideoAttachmentPreviewData) previewData).getPreviewImageId());
		}
		else if (previewData instanceof LocationAttachmentPreviewData)
		{
			String coordinates = ((LocationAttachmentPreviewData) previewData).getCoordinates();
			url = RenlenixConstants.MAPS_API_BASE_URI + "center=" + Uri.encode(coordinates) + "&size=" + RenlenixConstants.MAP_SIZE
					+ "&sensor=false&zoom=16&markers=" + Uri.encode(coordinates);
		}
		else if (previewData instanceof YoutubeLinkAttachmentPreviewData)
		{
			url = YouTubeUtils.getVideoThubmnailUrlByUrl(((YoutubeLinkAttachmentPreviewData) previewData).getVideoUri());
		}

		if (url == null || imageFetcher == null)
		{
			showOrHideViewContentText(chatItem, metadata);
			return chatItem;
		}
		chatItem.showAttachmentAreaPreview();
		chatItem.showAttachmentAreaPlayIcon(previewData instanceof VideoAttachmentPreviewData || previewData instanceof YoutubeLinkAttachmentPreviewData);
		SBMMetadata sbmMetadata = TextUtils.isEmpty(metadata) ? null : SBMMetadata.getSBMMetadataFromString(metadata);
		chatItem.showMoreContentIcon(sbmMetadata != null && sbmMetadata.getAttachmentCount() > 1);
		imageFetcher.loadImage(url, chatItem, 0);
		return chatItem;
	}
}
