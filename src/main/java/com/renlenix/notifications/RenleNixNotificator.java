/*
 * Builds and posts Android status-bar notifications for single chats, a grouped activity summary,
 * pings, friend, contact and spot requests, and plain push texts. It reads names, profile pictures
 * and user settings through the database and settings objects bound by initialize. Most show
 * methods build an Intent and the texts, then hand off to showNotification, which applies the mute
 * flag, large and small icons, and sound and vibration limited to once per five seconds. A
 * single-chat notification uses the chat code's hash as its id and records that code in a field
 * and in preferences, so a later grouped notification can cancel it and take its place. The
 * single-chat paths in turn cancel the grouped one. ConversationsData carries the unread counts
 * and a short list of recent messages used for the grouped text.
 */
package com.renlenix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.common.CommonUtils;
import com.renlenix.database.GroupSpotData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one NotificationManager bound to the context given to initialize. The deprecation
 * suppression covers the old Notification constructor and setLatestEventInfo used by
 * newPushNotification.
 */
@SuppressWarnings("deprecation")
public class RenleNixNotificator {

	/**
	 * Fixed notification ids; posting again under the same id replaces the notification already
	 * shown. showNotification gives both this id and FRIEND_REQ_NOT_ID the friend-request small
	 * icon.
	 */
	public static final int 			NEW_CONTACT_NOT_ID = 651651652;

	/**
	 * Shared by showFriendRequest and showSpotRequest, so a spot request replaces a shown friend
	 * request and the reverse.
	 */
	public static final int 			FRIEND_REQ_NOT_ID = 651651651;
	/**
	 * Used by the grouped summary and by pings; both single-chat methods cancel it before posting
	 * their own notification.
	 */
	public static final int 			GROUPED_ACTIVITY_REQ_NOT_ID = 651651654;

	private NotificationManager m_notificationManager;
	/**
	 * Code of the chat whose single-chat notification is currently posted under the code's hash
	 * id. showGroupedNotifications sets it back to null after cancelling that notification.
	 */
	private String						m_currentChatNotificationSBCode;
	private Context						m_context;
	private RenleNixDataBaseApi			m_dataBase;
	private ProcessSettings				m_processSettings;

	/**
	 * Target box for scaling contact pictures into the large icon, computed once in the static
	 * block.
	 */
	private static int 					NOTIFICATION_ICON_WIDTH;
	private static int 					NOTIFICATION_ICON_HEIGHT;

	/**
	 * In-memory copy of the last time a notification was allowed to make sound. 0 means it has not
	 * yet been loaded from preferences.
	 */
	private long m_lastNotificationTime = 0;
	/**
	 * Fallback large icon. It stays null if decoding throws in the constructor; if only the
	 * scaling throws, it keeps the unscaled bitmap.
	 */
	private Bitmap m_activityLargeIcon;

	/**
	 * Android vibrate pattern: a 0 ms delay, then alternating on and off times in ms (20 on, 50
	 * off, 50 on, 50 off, 70 on, 50 off, 100 on), 390 ms in all.
	 */
	private long[] m_vibratePattern = { 0, 20, 50, 50, 50, 70, 50, 100 };

	/**
	 * Key under the "NotificationsMetadata" preferences that keeps the current single-chat code
	 * across instances.
	 */
	private static final String LAST_CHAT_SBCODE_KEY		= "LastChatSBCode";

	private static final int	REQUEST_CODE_OTHER_CHATS	= 0;


	static{
		// Runs when the class is first used, so the application context must already be available
		// at that point.
		Resources res =  RenlenixApplication.getAppContext().getResources();
		// The system large-icon dimensions are read only on API 11 and later. Older devices use a
		// 32 dp square converted to pixels.
		if(Build.VERSION.SDK_INT>=11){
			NOTIFICATION_ICON_WIDTH = (int)res.getDimension(android.R.dimen.notification_large_icon_width);
			NOTIFICATION_ICON_HEIGHT = (int)res.getDimension(android.R.dimen.notification_large_icon_height);
		}
		else{
			NOTIFICATION_ICON_WIDTH = (int) UIUtils.convertDpToPixel(32, RenlenixApplication.getAppContext());
			NOTIFICATION_ICON_HEIGHT = (int) UIUtils.convertDpToPixel(32, RenlenixApplication.getAppContext());
		}
	}

	public RenleNixNotificator(Context context,RenleNixDataBaseApi dataBase, ProcessSettings processSettings){
		// Decodes the app logo and scales it to a 32 dp square for use when no contact picture
		// applies. Any failure is ignored, so construction still reaches initialize.
		try{
			m_activityLargeIcon =  BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo_notif_large);
			m_activityLargeIcon = Bitmap.createScaledBitmap(m_activityLargeIcon,
					(int)UIUtils.convertDpToPixel(32, context),
					(int) UIUtils.convertDpToPixel(32, context), true);
		}
		catch(Throwable e){

		}
		// Binds the context, database and settings. Every show method depends on these fields.
		initialize(context, dataBase, processSettings);
	}

	private void logPush(String s) {
		Log.d("LogPush", s);
	}
	/**
	 * Writes the current time with commit, which is synchronous, and also refreshes the in-memory
	 * copy, so both sources agree for getLastPushNotificationDate.
	 */
	public void setLastPushNotificationDate() {
		Context mContext = RenlenixApplication.getAppContext();
		logPush("Notif [SetLastPushNotificationDate] context: " + mContext);
		SharedPreferences settings = mContext.getSharedPreferences("PushNotificationsPreferences", 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong("lastPushNotifDateForNotif", System.currentTimeMillis());
		edit.commit();
		m_lastNotificationTime = System.currentTimeMillis();
	}

	/**
	 * Returns the cached time when it is set. Otherwise it loads the time from preferences and
	 * seeds them with now if the key is missing. On the very first notification this returns the
	 * current time, so the five-second check in showNotification treats it as recent and adds no
	 * sound or vibration.
	 */
	public long getLastPushNotificationDate() {
		Context mContext = RenlenixApplication.getAppContext();
		logPush("Notif [GetLastPushNotificationDate] context: " + mContext);

		if(m_lastNotificationTime != 0){
			return m_lastNotificationTime;
		}

		SharedPreferences settings = mContext.getSharedPreferences("PushNotificationsPreferences", 0);
		if(!settings.contains("lastPushNotifDateForNotif")){
			setLastPushNotificationDate();
		}
		m_lastNotificationTime =  settings.getLong("lastPushNotifDateForNotif", System.currentTimeMillis());
		return m_lastNotificationTime;			
	}



	/**
	 * Shared builder for the notification methods below. When muted it posts nothing and leaves
	 * the last-notification time unchanged. contactSBCode selects a profile picture as the large
	 * icon, and null selects the app logo.
	 */
	private void showNotification(int id,CharSequence tickerText, String contentTitle, String contentText, CharSequence largeText, 
			String contentInfo, String ringtoneUri, Intent notificationIntent, boolean bVibration, String contactSBCode){

		boolean bMuted = m_processSettings.getRenlenixMuted();
		logDebug("[ShowNotification] SBMuted: " + bMuted);
			
		if(!bMuted){

			NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
			// A ticker longer than 75 characters is cut to its first 75 plus "...", so a
			// 100-character ticker becomes 78 characters.
			if(tickerText.length() > 75){
				builder.setTicker(tickerText.subSequence(0, 75) + "...");

			}
			else{
				builder.setTicker(tickerText);
			}
			builder.setContentTitle(contentTitle);
			builder.setContentText(contentText);
			builder.setContentInfo(contentInfo);

			// Only the grouped summary passes largeText. The expanded view then shows the message
			// lines and keeps contentText as the summary line.
			if(largeText != null){
				builder.setStyle(new NotificationCompat.BigTextStyle()
				.setBigContentTitle(contentTitle)
				.bigText(largeText) 
				.setSummaryText(contentText));
			}
			//Priority implemented in API level >= 16
			try{
				builder.setPriority(Notification.PRIORITY_HIGH);
			}catch(Exception e){};

			// Any exception while loading the picture, such as a missing row, a null blob or a
			// blob that decodes to null, falls through to the app logo below.
			if(contactSBCode != null){
				//Implement this using an async task and using later builder.setLargeIcon(bitmap)


				Bitmap userProfilePicture;


				Cursor c = null;
				try {
					c = m_dataBase.GetProfilePic(contactSBCode);
					c.moveToFirst();
					byte[] imageData = c.getBlob(c.getColumnIndex("tbRenleNixProfilePicsImageData"));
					userProfilePicture = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

					// Dividing both sides by the same factor keeps the aspect ratio. For example,
					// a factor of 2.5 turns a 320x240 picture into 128x96.
					float scaleFactor = ImageUtils.calculateInSampleSizeFullAccuracy(userProfilePicture.getWidth(),
							userProfilePicture.getHeight(), NOTIFICATION_ICON_WIDTH, NOTIFICATION_ICON_HEIGHT);

					Bitmap contactPic = Bitmap.createScaledBitmap(userProfilePicture,  
							(int) (userProfilePicture.getWidth() / scaleFactor),
							(int) (userProfilePicture.getHeight() / scaleFactor), true);      

					builder.setLargeIcon(contactPic);


				}catch(Throwable e){
					builder.setLargeIcon(m_activityLargeIcon);
				} finally {
					// The cursor is closed whether the picture loaded or not.
					if (c != null) {
						c.close();
					}		
				}	
			}
			else{
				builder.setLargeIcon(m_activityLargeIcon);
			}
	
			builder.setWhen(System.currentTimeMillis());
			
			// The id doubles as the PendingIntent request code further down.
			int notificationTypeIntent = id;
			
			// Friend requests, spot requests (which share that id) and new contacts get the
			// friend-request icon. Chats, grouped activity and pings get the activity icon.
			switch(id){
			case FRIEND_REQ_NOT_ID:
			case NEW_CONTACT_NOT_ID:
				builder.setSmallIcon(R.drawable.friend_req_notification);
				break;
			default:
				builder.setSmallIcon(R.drawable.ic_stat_activity_notification);
				break;
			}

			logDebug("[ShowNotification] builder populated");

			boolean bVibrationMusic;
			//if the last notification occurred less than 5 seconds ago, skip sound and vibration for this one
			bVibrationMusic = (getLastPushNotificationDate() + 5000 > System.currentTimeMillis());

			if(!bVibrationMusic){

				// When music is playing, both sound and vibration are suppressed, yet the time is
				// still recorded, which starts a new quiet window.
				boolean isMusicOn = CommonUtils.isMusicPlaying(m_context);
				setLastPushNotificationDate();

				// A null ringtone means no sound; pings and all request notifications pass null.
				if(ringtoneUri != null && !isMusicOn){
					builder.setSound(Uri.parse(ringtoneUri));
				}

				if(bVibration && !isMusicOn){
					builder.setVibrate(m_vibratePattern);
				}
			}

			builder.setAutoCancel(true);
			// The LED blinks 300 ms on and 700 ms off.
			builder.setLights(0xff005680, 300, 700); 

			logDebug("[ShowNotification] doing intent");
			// The request code is the notification id, so each notification keeps its own pending
			// intent, and FLAG_UPDATE_CURRENT only replaces the extras of a notification posted
			// again under the same id.
			PendingIntent pendingIntent = PendingIntent.getActivity(m_context, notificationTypeIntent, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			logDebug("[ShowNotification] notifyiii");
			// Replaces any notification already posted under the same id.
			m_notificationManager.notify(id, builder.build());
			logDebug("[ShowNotification] done");	
		}
	}

	/**
	 * Can be called again to rebind to a new context, database or settings. The
	 * NotificationManager is looked up again from the new context.
	 */
	public void initialize(Context context,RenleNixDataBaseApi dataBase, ProcessSettings processSettings)
	{
		m_context = context;
		m_dataBase = dataBase;
		m_processSettings = processSettings;
		m_notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
	}



	/**
	 * Unread counts and recent messages passed in by callers. The grouped text uses the two counts
	 * summed, the number of conversations and lastMessages.
	 */
	public static class ConversationsData{
		public int numConversationWithUnreadMessages;

		public int numPublicConversationWithUnreadMessages;
		public int numPrivateConversationWithUnreadMessages;
		public int publicConvUnreadMsgsNumber;
		public int privateConvUnreadMsgNumber;

		/**
		 * Newest first. addNewMessage keeps it at no more than three entries.
		 */
		public List<ReceivedMessageInfo> lastMessages = new ArrayList<ConversationsData.ReceivedMessageInfo>();

		public static class ReceivedMessageInfo{
			public String chatSBCode;
			public String userName;
			public String messageText;
			public String chatName;

			private ReceivedMessageInfo(String chatSBCode, String userName, String messageText, String chatName){
				this.chatSBCode = chatSBCode;
				this.userName = userName;
				this.messageText = messageText;
				this.chatName = chatName;
			}
		}
		/**
		 * Trims first, then removes any entry for the same chat, then inserts at the front. For
		 * example, [A,B,C] plus B becomes [A,B], then [A], then [B,A].
		 */
		public void addNewMessage(String chatSBCode, String userName, String messageText, String chatName){

			if(lastMessages.size() > 2){
				lastMessages.remove(lastMessages.size() - 1);
			}
			this.sanityCheck(chatSBCode);
			lastMessages.add(0, new ReceivedMessageInfo(chatSBCode, userName, messageText, chatName));
		}
		/**
		 * Removes only the first entry with a matching chat code; the break stops the loop from
		 * indexing past the shortened list. An exception, such as an entry with a null chat code,
		 * ends the scan silently.
		 */
		private void sanityCheck(String chatSBCode) {
			try{
				int numMsgs = this.lastMessages.size();
				for(int i = 0; i < numMsgs; i++){
					ReceivedMessageInfo info = lastMessages.get(i);
					if(info.chatSBCode.equals(chatSBCode)){
						lastMessages.remove(i);
						break;
					}
				}
			}
			catch(Exception e){}
		}

		/**
		 * Same scan as sanityCheck, public, so callers can drop a chat's line from the grouped
		 * text.
		 */
		public void removeChatNotificationMessage(String chatSBCode){
			try{
				int numMsgs = this.lastMessages.size();
				for(int i = 0; i < numMsgs; i++){
					ReceivedMessageInfo info = lastMessages.get(i);
					if(info.chatSBCode.equals(chatSBCode)){
						lastMessages.remove(i);
						break;
					}
				}
			}
			catch(Exception e){}

		}
	}

	private void logDebug(String message){
		Log.d(RenleNixNotificator.class.getSimpleName(), message);
	}

	private void logWarning(String message){
		Log.w(RenleNixNotificator.class.getSimpleName(), message);
	}

	/**
	 * Does nothing when contact notifications are disabled or the code has no contact name.
	 * Otherwise it records the chat as current, in the field and in preferences, cancels the
	 * grouped summary, and posts under the chat's hash id. Later messages from the same chat
	 * replace this notification.
	 */
	public void showActivityContactChatNotification(String messageText, String sbCode, ConversationsData unreadData){
		logDebug("[showActivityContactChatNotification] START -------------- ");
		if(m_processSettings.getContactNotificationEnabled()){
			logDebug("[showActivityContactChatNotification] 2");
			String fullName = m_dataBase.getContactFullName(sbCode);
			if(fullName == null){
				logWarning("[ShowActivityContactChatNotification] SBCode: " + sbCode + " seems to not be a conctact anymore!. fullName is null!");
			}
			else{
				m_currentChatNotificationSBCode = sbCode;
				saveLastChatSBCodeIntoPreferences(sbCode);
				m_notificationManager.cancel(GROUPED_ACTIVITY_REQ_NOT_ID);
				logDebug("[showActivityContactChatNotification] 3");
				Intent mainIntent =  new Intent(m_context, ChatActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtra("sbcode", sbCode);
				mainIntent.putExtra("chatType", "C");
				String gender = m_dataBase.getContactGender(sbCode);
				mainIntent.putExtra("gender", gender);
				logDebug("[showActivityContactChatNotification] 4");
				String vibrationMode = m_processSettings.getVibrateGeneral();
				boolean bVibrate;
				// Vibration is on for every mode except never. The other methods below repeat this
				// test.
				if(vibrationMode.equals(ProcessSettings.VIBRATE_VALUE_NEVER))
					bVibrate = false;
				else
					bVibrate = true;

				String tickerText = fullName + ": " + messageText;
				String notificationText = fullName;

				// With 3 unread private messages the text is the formatted count string; with 0 or
				// 1 it is the message itself.
				if(unreadData.privateConvUnreadMsgNumber > 1){
					notificationText = String.format(m_context.getString(R.string.text_notification_single_multi_msgs), unreadData.privateConvUnreadMsgNumber);
				}
				else
					notificationText = messageText;

				logDebug("[showActivityContactChatNotification] 5");
				// Shown as content info; for example, 2 public plus 3 private gives "5".
				int unreadMsgCount = unreadData.publicConvUnreadMsgsNumber + unreadData.privateConvUnreadMsgNumber;
				logDebug("[showActivityContactChatNotification] 7");
				this.showNotification(RenleNixNotificator.getChatNotificationIDFromSBCode(m_currentChatNotificationSBCode), tickerText, fullName, notificationText, null, 
						String.valueOf(unreadMsgCount), 
						m_processSettings.getContactNotificationSound(), 
						mainIntent,
						bVibrate,sbCode);

				logDebug("[showActivityContactChatNotification] FIN -------------");

			}
		}
	}

	/**
	 * A chatType of "G" uses the group settings, and any other value uses the spot settings. The
	 * method returns early when the matching notifications are disabled. A reply opens
	 * MainActivity instead of the chat.
	 */
	public void showActivityGroupSpotNotification(String messageText, String sbCode, String chatType, ConversationsData unreadData, boolean isReply, String replySbCode){



		String ringtoneUrl;	

		if(chatType.equals("G")){
			if(m_processSettings.getGroupNotificationEnabled())	{
				ringtoneUrl = m_processSettings.getGroupNotificationSound();
			}
			else{
				return;
			}
		}
		else{
			if(m_processSettings.getSpotNotificationEnabled())	{
				ringtoneUrl = m_processSettings.getSpotNotificationSound();
			}
			else{
				return;
			}
		}	 		

		String notificationText, tickerText;
		GroupSpotData gsData;
		gsData = m_dataBase.getGroupSpotData(sbCode);

		// An unknown group or spot only logs a warning; nothing is recorded or cancelled.
		if(gsData == null){
			logWarning("[ShowChatNotification] SBCode: " + sbCode + " seems to not be a conctact anymore!. gsData is null!");
		}
		else{

			m_currentChatNotificationSBCode = sbCode;
			saveLastChatSBCodeIntoPreferences(sbCode);
			m_notificationManager.cancel(GROUPED_ACTIVITY_REQ_NOT_ID);
			
			Intent mainIntent;
			
			if(!isReply){
				mainIntent = new Intent(m_context, ChatActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.putExtra("sbcode", sbCode);
				mainIntent.putExtra("chatType",chatType);
				mainIntent.putExtra("gender",chatType );
			}
			else{
				mainIntent = new Intent(m_context, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			String vibrationMode = m_processSettings.getVibrateGeneral();
			boolean bVibrate;
			if(vibrationMode.equals(ProcessSettings.VIBRATE_VALUE_NEVER))
				bVibrate = false;
			else
				bVibrate = true;

			tickerText = gsData.getName() + "- " + messageText;

			notificationText = gsData.getName();

			// As in the contact path, more than one private unread message switches the text to
			// the formatted count.
			if(unreadData.privateConvUnreadMsgNumber > 1){
				notificationText = String.format(m_context.getString(R.string.text_notification_single_multi_msgs), unreadData.privateConvUnreadMsgNumber);
			}
			else
				notificationText = messageText;

			int unreadMsgCount = unreadData.publicConvUnreadMsgsNumber + unreadData.privateConvUnreadMsgNumber;
			this.showNotification(RenleNixNotificator.getChatNotificationIDFromSBCode(m_currentChatNotificationSBCode), tickerText, gsData.getName(), notificationText,
					null, String.valueOf(unreadMsgCount), ringtoneUrl, mainIntent, bVibrate,sbCode);
		}
	}

	/**
	 * Shout and StatusFeed match no case, so for them the ticker is just the message and the
	 * ringtone stays null, yet the summary is still posted.
	 */
	public void showGroupedNotifications(String latestSenderSBCode, String latestMessageText, ConversationsData conversationsData, NotificationChatType chatType){

		String tickerText = "";
		String ringtoneUrl = null;

		switch(chatType){
		case Contact:
			if(m_processSettings.getContactNotificationEnabled()){
				String fullName = m_dataBase.getContactFullName(latestSenderSBCode);
				tickerText = fullName + ": ";
				ringtoneUrl = m_processSettings.getContactNotificationSound();
			}
			else{
				return;
			}
			break;
		case Groups:
			if(m_processSettings.getGroupNotificationEnabled())	
			{
				GroupSpotData gsData = m_dataBase.getGroupSpotData(latestSenderSBCode);
				if(gsData != null){
					tickerText = gsData.getName() + "- ";
				}	
				ringtoneUrl = m_processSettings.getGroupNotificationSound();
			}
			else{
				return;
			}
			break;
		case Spot:
			if(m_processSettings.getSpotNotificationEnabled())
			{
				GroupSpotData gsData = m_dataBase.getGroupSpotData(latestSenderSBCode);
				if(gsData != null){
					tickerText = gsData.getName() + "- ";
				}
				ringtoneUrl = m_processSettings.getSpotNotificationSound();
			}
			else{
				return;
			}
			break;
		}

		// Falls back to the preference when this instance never recorded a chat. The restore has
		// to come before the removal on the next line.
		if(this.m_currentChatNotificationSBCode == null){
			m_currentChatNotificationSBCode = this.restoreLastChatSBCodeFromPreferences();
		}
		this.removeLastChatSBCodeFromPreferences();
		if(m_currentChatNotificationSBCode != null){
			// Cancels the single-chat notification so the grouped summary replaces it, then clears
			// the field so the next grouped call does not cancel it again.
			m_notificationManager.cancel(RenleNixNotificator.getChatNotificationIDFromSBCode(m_currentChatNotificationSBCode));
			m_currentChatNotificationSBCode = null;
		}
		tickerText += latestMessageText;
		String contentTitle = m_context.getString(R.string.text_new_activity);

		// Filled with the total unread count and the number of conversations, for example 5
		// messages across 2 conversations.
		String contentText = String.format(m_context.getString(R.string.text_notification_grouped),
				conversationsData.privateConvUnreadMsgNumber + conversationsData.publicConvUnreadMsgsNumber,
				conversationsData.numConversationWithUnreadMessages
				);	

		String largeText = "";

		String separator;
		ConversationsData.ReceivedMessageInfo info;

		// One line per recent message in the form "- [chat] user: text". A line of 70 or more
		// characters becomes its first 70 plus "...", and a newline goes between lines but not
		// after the last.
		for(int i = 0; i < conversationsData.lastMessages.size(); i++){

			info = conversationsData.lastMessages.get(i);		
			// A null or empty chat name drops the bracketed prefix.
			separator = TextUtils.isEmpty(info.chatName)? "" : "[" + info.chatName + "] ";
			String messageKey = "- " + separator + info.userName + ": " + info.messageText;


			if(messageKey.length() >= 70){
				messageKey = messageKey.substring(0, 70) + "...";
			}

			largeText += messageKey + (i != (conversationsData.lastMessages.size() - 1)? "\n" : "");
		}
		String contentInfo = String.valueOf(conversationsData.publicConvUnreadMsgsNumber + conversationsData.privateConvUnreadMsgNumber);

		String vibrationMode = m_processSettings.getVibrateGeneral();
		boolean bVibrate;
		if(vibrationMode.equals(ProcessSettings.VIBRATE_VALUE_NEVER))
			bVibrate = false;
		else
			bVibrate = true;

		Intent mainIntent = new Intent(m_context, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Passes no contact code, so the large icon is the app logo.
		this.showNotification(GROUPED_ACTIVITY_REQ_NOT_ID, tickerText, contentTitle, contentText, largeText, contentInfo, ringtoneUrl, mainIntent, bVibrate, null);
	}

	/**
	 * Checks no enabled flag and plays no ringtone. It posts under the grouped id, so a ping and
	 * the grouped summary replace each other, and the sender's picture serves as the large icon.
	 */
	public void showPingNotification(String sbCode){
		String vibrateValue = m_processSettings.getVibrateGeneral();
		boolean bVibrate;

		if(vibrateValue.equals(ProcessSettings.VIBRATE_VALUE_NEVER))
			bVibrate = false;
		else
			bVibrate = true;

		String fullName =  m_dataBase.getContactFullName(sbCode);
		if(fullName == null){
			logWarning("[ShowChatNotification] SBCode: " + sbCode + " seems to not be a conctact anymore!. fullName is null!");
		}
		else{
			Intent mainIntent =  new Intent(m_context, ChatActivity.class);
			mainIntent.putExtra("sbcode", sbCode);
			mainIntent.putExtra("chatType","C");
			mainIntent.putExtra("gender","M");
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			String contentTitle = m_context.getString(R.string.x_sent_ping, fullName); 		

			showNotification(GROUPED_ACTIVITY_REQ_NOT_ID, m_context.getString(R.string.text_new_ping), contentTitle,
					m_context.getString(R.string.text_new_ping), null,"",null, mainIntent, bVibrate,sbCode);
		}
	}

	/**
	 * The title joins first and last name with a space. The notification can only vibrate, since
	 * no ringtone is passed.
	 */
	public void showFriendRequest(String name, String lastName, String sbCode){
		logDebug("[ShowFriendRequestNotification] sbcode: " + sbCode + ", name: " + name + ", lastName: " + lastName);
		Intent notificationIntent = new Intent(m_context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String vibrationMode = m_processSettings.getVibrateGeneral();
		boolean bVibrate;
		if(vibrationMode.equals(ProcessSettings.VIBRATE_VALUE_NEVER))
			bVibrate = false;
		else
			bVibrate = true;

		this.showNotification(FRIEND_REQ_NOT_ID, m_context.getString(R.string.new_friend_request), 
				name + " " + lastName, m_context.getString(R.string.new_friend_request), null, "", null, notificationIntent, bVibrate, null);
	}


	/**
	 * Uses its own id, so a new-contact notification does not replace a friend or spot request.
	 */
	public void showNewContact(String fullName){
		logDebug("[ShowFriendRequestNotification] fullName: " + fullName);
		Intent notificationIntent = new Intent(m_context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String vibrationMode = m_processSettings.getVibrateGeneral();
		boolean bVibrate;
		if(vibrationMode.equals(ProcessSettings.VIBRATE_VALUE_NEVER))
			bVibrate = false;
		else
			bVibrate = true;

		this.showNotification(NEW_CONTACT_NOT_ID, 
				m_context.getString(R.string.notif_new_contact), 
				fullName, 
				m_context.getString(R.string.notif_new_contact), 
				null, "", null, notificationIntent, bVibrate, null);
	}


	/**
	 * The group chat name fills the placeholder in the spot-request string, used for both ticker
	 * and text.
	 */
	public void showSpotRequest(String spotName, String sbCode){

		logDebug("[ShowSpotRequest] sbcode: " + sbCode + ", name: " + spotName + ", sbcode: " + sbCode);

		Intent notificationIntent = new Intent(m_context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String vibrationMode = m_processSettings.getVibrateGeneral();
		boolean bVibrate;
		if(vibrationMode.equals(ProcessSettings.VIBRATE_VALUE_NEVER))
			bVibrate = false;
		else
			bVibrate = true;

		this.showNotification(FRIEND_REQ_NOT_ID, m_context.getString(R.string.new_spot_request, m_context.getString(R.string.group_chat_name)), 
				spotName, 
				m_context.getString(R.string.new_spot_request, m_context.getString(R.string.group_chat_name)), 
				null, "", null, notificationIntent, bVibrate, null);

	}

	/**
	 * Vibrates directly, outside showNotification, so neither the mute flag nor the five-second
	 * window applies. It runs only in the always mode. The pattern is 50 ms on, 50 ms off and 50
	 * ms on, and -1 means no repeat.
	 */
	public void vibrateForNewChatMsg(){
		String mode = m_processSettings.getVibrateGeneral();
		if(mode.equals(ProcessSettings.VIBRATE_VALUE_ALWAYS)){
			Vibrator vibr = (Vibrator)m_context.getSystemService(Context.VIBRATOR_SERVICE);
			vibr.vibrate(new long[] {0, 50, 50, 50}, -1);
		}
	}


	/**
	 * showGroupedNotifications handles only the first three values.
	 */
	public enum NotificationChatType
	{
		Contact,
		Groups,
		Spot,
		Shout,
		StatusFeed
	}

	/**
	 * Builds the Intent with m_context but gets the manager and PendingIntent from the given
	 * context. Notification id 0 and request code 0 are fixed, so each push replaces the previous
	 * one. Mute and the sound window are not checked.
	 */
	public void newPushNotification(Context context, String pushText) {
		Intent intent = new Intent(m_context, MainActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int icon = R.drawable.logo_bueno;
		CharSequence tickerText = pushText;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = tickerText;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, notification);

	}

	/**
	 * apply is used from API 9 onward and runs asynchronously; older APIs use commit, which is
	 * synchronous.
	 */
	private void saveLastChatSBCodeIntoPreferences(String lastChatSBCode){
		SharedPreferences prefs =  m_context.getSharedPreferences("NotificationsMetadata", Context.MODE_PRIVATE);
		if(Build.VERSION.SDK_INT <= 8){
			prefs.edit().putString(LAST_CHAT_SBCODE_KEY, lastChatSBCode).commit();
		}
		else{
			prefs.edit().putString(LAST_CHAT_SBCODE_KEY, lastChatSBCode).apply();
		}
	}

	/**
	 * Returns null when the key is absent or reading it throws, for example when the key holds a
	 * non-string value.
	 */
	private String restoreLastChatSBCodeFromPreferences(){
		SharedPreferences sharedPreferences =  m_context.getSharedPreferences("NotificationsMetadata", Context.MODE_PRIVATE);
		String lastChatSBCode= null;
		try {
			lastChatSBCode = sharedPreferences.getString(LAST_CHAT_SBCODE_KEY, null);
		} catch (Exception e) {	}

		return lastChatSBCode;
	}

	/**
	 * Uses the same API split as the save method.
	 */
	private void removeLastChatSBCodeFromPreferences(){
		SharedPreferences prefs =  m_context.getSharedPreferences("NotificationsMetadata", Context.MODE_PRIVATE);
		if(Build.VERSION.SDK_INT <= 8){
			prefs.edit().remove(LAST_CHAT_SBCODE_KEY).commit();
		}
		else{
			prefs.edit().remove(LAST_CHAT_SBCODE_KEY).apply();
		}
	}

	/**
	 * String.hashCode is defined by the Java spec, so a code restored from preferences maps to the
	 * same id across runs. The id may be negative, and a null code throws.
	 */
	public static int getChatNotificationIDFromSBCode(String sbCode){
		return sbCode.hashCode();
	}


}
