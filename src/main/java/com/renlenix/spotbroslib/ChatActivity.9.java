package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.adapters.chatadapter.ITaskRequester;
import com.renlenix.adapters.chatadapter.ITaskResponseListener;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IDialogConfirmationListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver, ChatItemObserver, IMenuActionListener, IContactListListener, EmojiLayout.EmojiClickListener  , ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener , MediaRecorder.OnInfoListener , MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AttachmentShortcutsView.IAttachmentShortcutsListener
{
	private static ImageFetcher m_imageFetcher;
	private AdvancedEditText m_txtMessage;
	private Handler m_handler = new Handler();

	public static class ChatAsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver, LoaderManager.LoaderCallbacks<Cursor>, ITaskRequester, ImagesManager.IImagesCacheListener
	{				
		
		public ChatAsyncTasksFragment()
		{
			super();
			// The fragment is retained across configuration changes, so the adapter, executor,
			// chat data and task lists outlive the activity. That is why initialize creates the
			// adapter only once.
			setRetainInstance(true);			
			m_prepareAndSendAudioTasks = new ArrayList<PrepareAndSendAudioTask>();
			
			m_prepareAndSendPictureTasks = new ArrayList<PrepareAndSendPictureTask>();		
			m_prepareAndSendVideoTasks = new ArrayList<ChatActivity.PrepareAndSendVideoTask>();
			m_prepareAndSendFileTasks = new ArrayList<ChatActivity.PrepareAndSendFileTask>();
			m_chatScrollManager = new ChatListViewScrollManager();
			m_chatData = new ChatDataSt();
			m_bPreQuery = true;
			m_bHasFinishedLoading = false;
			m_bRestoring = false;	
			m_loadImageTasks = new ArrayList<LoadImageTask>();
			// A single worker thread with an unbounded queue runs image loads and sends one at a
			// time, in submission order, and the idle thread ends after 5 seconds. Because the
			// queue never fills, rejection only happens after onDestroy has shut the executor
			// down.
			m_tasksExecutor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
		            new ThreadPoolExecutor.AbortPolicy()
		            {	
						@Override
						public void rejectedExecution(final Runnable r, ThreadPoolExecutor executor) 
						{					
							super.rejectedExecution(r, executor);
							if(r instanceof LoadImageTask)
							{
								ActivityBase.getInstance().runOnUiThread(new Runnable() 
								{								
									@Override
									public void run()
									{
										LoadImageTask task = (LoadImageTask) r;
										if(task.m_listener != null)
											task.m_listener.onTaskRejectedFromExecutor();							
									}
								});	
							}						
						}		
					});			            
		}
		
		private Handler m_handler = new Handler();
		public ChatAdapter m_chatAdapter;
		PullToRefreshListView m_currPullToRefrehsListView;
		int m_imagesDimensionLimit;
	   			
		
		private ThreadPoolExecutor m_tasksExecutor;
		private ArrayList<LoadImageTask> m_loadImageTasks;
		private boolean m_bRestoring;
		private boolean m_bHasFinishedLoading;
		private boolean m_bPreQuery;
		public ChatDataSt m_chatData;
		public ChatListViewScrollManager m_chatScrollManager;
		private List<PrepareAndSendAudioTask> m_prepareAndSendAudioTasks;
		private List<PrepareAndSendPictureTask> m_prepareAndSendPictureTasks;
		private List<PrepareAndSendVideoTask> m_prepareAndSendVideoTasks;	
		private List<PrepareAndSendFileTask> m_prepareAndSendFileTasks;	
			
		
		
		public void setPullToRefreshListView(PullToRefreshListView listView)
		{
			m_currPullToRefrehsListView = listView;
		}
		
		
		public void initialize(Context context,
				ListViewReportingSizeChange listView, ChatItemObserver observer,
				ImageFetcher imageFetcher) 
		{			
			if (m_chatAdapter == null)
				m_chatAdapter = new ChatAdapter(context, ActivityBase.getInstance(), this, imageFetcher);
			else 
			{
				// An existing adapter means this fragment was retained across activity recreation.
				// isChatRestoring reads this flag and clears it on its first call.
				m_bRestoring = true; 								
			}
			
			m_bHasFinishedLoading = false;					
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			m_imagesDimensionLimit = UIUtils.getScreenMinDimension();
			// Sets the outer class's static fetcher, which is shared by every ChatActivity
			// instance.
			m_imageFetcher  = ThubnailImageFetcher.getInstance(getActivity().getSupportFragmentManager()).getImageFetcher();
			ImagesManager.getInstance().addImagesCacheListener(this);
			
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			ImagesManager.getInstance().removeImagesCacheListener(this);
			// shutdownNow interrupts the running task and drops queued ones, so unfinished sends
			// and image loads are abandoned.
			m_tasksExecutor.shutdownNow();
		}
		
		/**
		 * Returns false only when the requested chat differs from the adapter's chat, and
		 * m_bRestoring is cleared on the first call either way. Requires the adapter and
		 * m_chatData.m_currentChatSBCode to be non-null.
		 */
		public boolean isChatRestoring()
		{
			boolean bRet = true;
			if(m_bRestoring)
			{											
				m_bRestoring = false;			
				if (m_chatData.m_currentChatSBCode.equals(m_chatAdapter.getChatSBCode()))
				{					
					bRet = true;
				}			
			}	
			
			if (!m_chatData.m_currentChatSBCode.equals(m_chatAdapter.getChatSBCode()))
			{		
				// Switching away from a chat that was already loaded ignores the unread marker.
				// The first chat opened, with a null or empty code, does not.
				if(m_chatAdapter.getChatSBCode() != null && m_chatAdapter.getChatSBCode().length() != 0)
				{	
					this.m_chatScrollManager.m_bIgnoreUnreadItem = true;
				}
				bRet = false;
			}
			
			return bRet;
		}
		
		public boolean isSameChat()
		{
			return (m_chatAdapter == null ? false : m_chatData.m_currentChatSBCode.equals(m_chatAdapter.getChatSBCode()));
		}
		
		
		@Override
		public void onDetach()
		{
			super.onDetach();
			// This assumes initialize has already created the adapter.
			m_chatAdapter.unregisterObservers();
		}
		
		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent)
		{
			m_handler.post(new Runnable()
			{
				@Override
				public void run()				
				{
					// Refresh the chat list once the server response has been processed
					if(apiEvent.m_eventProcessedSuccessfully && m_chatAdapter != null)
					{
						m_chatAdapter.notifyDataSetChangedFromOutside();
					}
				}
			});
		}
		
		@Override
		public void ProcessErrorNotification(
				final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
			m_handler.post(new Runnable() {					
				@Override
				public void run() 
				{
				}
			});
			
		}
		
		@Override
		public void ProcessEventTaskProgress(TaskProgressData taskProgressData)
		{
			
		}
		
		public void restartLoader(boolean bPreQuery)
		{
			// This must be set before the restart, because onCreateLoader reads it when building
			// the loader.
			m_bPreQuery = bPreQuery;
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}
		
		public void initLoader()
		{
			// Every path uses loader id 0, which reuses a loader that already exists. Only a
			// change of chat forces the pre-query phase first.
			if(isChatRestoring())
			{
				getActivity().getSupportLoaderManager().initLoader(0, null, this);
			}
			else 
			{
				if (isSameChat())
				{
					getActivity().getSupportLoaderManager().initLoader(0, null, this);
				}
				else
				{
					m_bPreQuery = true;
					getActivity().getSupportLoaderManager().initLoader(0, null, this);
				}
			}				
		}
		
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// While m_bMsgsTill is set, the loader is bounded by m_msgTillDate instead of
			// following the pre-query flag.
			Loader<Cursor> ret = (!m_bMsgsTill ? m_chatAdapter.getChatCursorLoader(m_bPreQuery) : m_chatAdapter.getChatCursorLoaderFromDate(m_msgTillDate));
			
			
			return ret;					
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
			ChatActivity activity = (ChatActivity)getActivity();
			if (activity != null)
				activity.setLoading(false);
			
			m_bHasFinishedLoading = true;
			
			// Scroll state is gathered before the cursor swap and applied after it. Moving either
			// call to the other side of swapCursor would measure the list with the wrong rows.
			if (!m_chatScrollManager.isRestoring())
				m_chatScrollManager.gatherDataForScroll(m_currPullToRefrehsListView.getRefreshableView(), m_chatAdapter.isUnreadMsgsHeaderShown());
			
			// A date-bounded or load-more pass ends the pull-to-refresh indicator here. Clearing
			// the flag makes later loads use the regular loader.
			if(m_bMsgsTill)
			{
				m_currPullToRefrehsListView.onRefreshComplete();	
				m_bMsgsTill = false;
			}
			
			m_chatAdapter.swapCursor(newCursor);
			
			m_chatScrollManager.scrollIfNeeded(
					m_currPullToRefrehsListView.getRefreshableView(), 
					m_chatAdapter.isUnreadMsgsHeaderShown(), 
					m_chatAdapter.getUnreadItemPosition()); //Scroll to the unread messages position
			
			// Loading runs in two phases. A pre-query result is followed at once by a full load
			// with m_bPreQuery false, and that second result does not restart the loader again.
			if(m_bPreQuery)
			{
				restartLoader(false);				
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			m_chatAdapter.swapCursor(null);				
		}		
		
		boolean m_bMsgsTill = false;
		long m_msgTillDate;
		
		public void requestMoreMessages(long requestDate, long gapDbDate, boolean bFromGap, boolean bBackwards)
		{
			// Server fetches of 20 messages happen only for enterprise behaviour or for chats that
			// are not user-to-user. Otherwise this method does nothing.
			if( Properties.isEnterpriseBehaviour() || m_chatData.m_currChatType != ChatAdapter.ChatType.USER_TO_USER_CHAT)
			{
				// The upper bound is one below the oldest shown date, so that message is not
				// fetched again: 1000 becomes "999", with "-1" as the lower bound. A gap fetch
				// instead spans gapDbDate to requestDate in the given direction.
				if(!bFromGap)
					ActivityBase.getInstance().getApi().GetMessagesTill(m_chatAdapter.getChatSBCode(), 20, "-1", String.valueOf(requestDate - 1), "BACK", bFromGap, this);
				else
					ActivityBase.getInstance().getApi().GetMessagesTill(m_chatAdapter.getChatSBCode(), 20, String.valueOf(gapDbDate), String.valueOf(requestDate), bBackwards ? "BACK" : "FWD", bFromGap, this);
			}
		}
		
		public void prepareDataPreviousToLoadMore()
		{
			m_chatAdapter.prepareToLoadMore();	
			m_chatScrollManager.setLoadingMore();
			// A load-more starts with the pre-query phase, and onLoadFinished then runs the full
			// load.
			m_bPreQuery = true;
		}
		
		public boolean onPullToRefresh(ListView listView)
		{
			boolean bRet = false;

			// Ignored while a database load or pre-query is still pending, so overlapping pulls
			// never start a second load.
			if(m_bMsgsTill || m_bPreQuery)
				return bRet;
			
			// doLoadMoreFromDB restarts the loader as a side effect. m_bMsgsTill is set
			// afterwards, and onLoadFinished clears it and ends the refresh indicator.
			if (!m_chatAdapter.areAllMessagesLoaded() && doLoadMoreFromDB(listView))
			{
				// older messages stored in db that are not on screen yet
				m_chatScrollManager.setLoadingGap(
						m_currPullToRefrehsListView
								.getRefreshableView(), 0, true);
				m_bMsgsTill = true;
				bRet = true;
			}
			else 
			{					
				// Nothing older is in the database, so the server is asked for messages before the
				// oldest loaded date.
				long date = m_chatAdapter.getChatFirstDate();
				requestMoreMessages(date, 0, false, false);
				bRet = true;
			}
			
			return bRet;
		}
		
		public boolean doLoadMoreFromDB(ListView listView)
		{				
			boolean doLoad = false;
			if(!m_chatAdapter.areAllMessagesLoaded() && m_chatAdapter.areMoreMessagesAvailable())
			{	
				prepareDataPreviousToLoadMore();
				restartLoader(true);															
				doLoad = true;								
			}
			
			return doLoad;
		}
		
		public boolean shouldMarkAsNotInUse()
		{
			// True only after a load has finished with no rows. Before the first load finishes it
			// is always false.
			return (m_chatAdapter != null && m_bHasFinishedLoading && m_chatAdapter.getCount() == 0);
		}
		
		@Override
		public void loadImage(String uri, String item, ITaskResponseListener listener)
		{
			boolean alreadyExists = false;
			// A duplicate needs an equal uri and the very same listener instance, so one uri may
			// load for several listeners.
			for(LoadImageTask task : m_loadImageTasks)
			{
				if (task.m_uri.equals(uri) && task.m_listener == listener)
				{
					alreadyExists = true;
					break;					
				}
			}
			
			if (!alreadyExists)
			{
				LoadImageTask task = new LoadImageTask(uri, item, 819200L, listener);  
				task.executeOnExecutor(m_tasksExecutor);
			}			
			
		}				
		
		
		private void prepareAndSendAttachment(Uri uri, CharSequence textMessage)
		{
			String attachment = uri.toString();
			String mimeType = AttachmentsManager.getAttachmentMimeType(uri.toString());
			
			// Dispatch is by MIME type substring. An empty or unrecognised type is sent as a
			// generic file, capped at RenlenixConstants.getMaxFileSize() and shown with the
			// prepare toast.
			if (!TextUtils.isEmpty(mimeType))
			{
				if (mimeType.contains("image/"))
				{
					prepareAndSendPicture(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, false);
				}
				else if (mimeType.contains("video/"))
				{							
					prepareAndSendVideo(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, false);
				}
				else if (mimeType.contains("audio/"))
				{
					prepareAndSendAudio(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, false); 
				}
				else
				{
					prepareAndSendFile(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, RenlenixConstants.getMaxFileSize(), true);
				}
			}
			else
			{													
				prepareAndSendFile(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, RenlenixConstants.getMaxFileSize(), true);
			}
		}
			
		
		private void prepareAndSendPicture(String chatSBCode, String message, String imagePath, boolean autoDeleteFile)
		{
			// An empty caption is sent as a single space, never as an empty string; every send
			// helper below follows the same rule.
			String captionMessage = message.length() == 0 ? " " : message;
			PrepareAndSendPictureTask currentTask = new PrepareAndSendPictureTask(chatSBCode, captionMessage, imagePath, autoDeleteFile, ((ChatActivity)getActivity()).GetMessageDate()); 
			// Picture, video, audio and file tasks are kept in per-type lists, while location and
			// YouTube sends are not tracked. All helpers need an attached ChatActivity for
			// GetMessageDate.
			m_prepareAndSendPictureTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);
		}
		
		private void prepareAndSendVideo(String chatSBCode, String message, String videoPath, boolean autoDeleteFile)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			PrepareAndSendVideoTask currentTask = new ChatActivity.PrepareAndSendVideoTask(chatSBCode, captionMessage, videoPath, autoDeleteFile, ((ChatActivity)getActivity()).GetMessageDate());
			m_prepareAndSendVideoTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void sendLocation(String chatSBCode, String message, LatLng latitude)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			// The location is formatted as "lat,lng", so 40.5 and -3.7 give "40.5,-3.7".
			String location = String.valueOf(latitude.latitude) + "," + String.valueOf(latitude.longitude);  
			
			SendLocationTask currentTask = new SendLocationTask(chatSBCode, captionMessage, ((ChatActivity)getActivity()).GetMessageDate(), location);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void sendYouTubeLink(String chatSBCode, String message, String videoID, String videoMetadata)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			SendYouTubeLinkTask currentTask = new SendYouTubeLinkTask(chatSBCode, captionMessage, ((ChatActivity)getActivity()).GetMessageDate(), videoID, videoMetadata);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void prepareAndSendAudio(String chatSBCode, String message, String audioPath, boolean autoDeleteFile)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			PrepareAndSendAudioTask currentTask = new PrepareAndSendAudioTask(chatSBCode, captionMessage, audioPath, autoDeleteFile, ((ChatActivity)getActivity()).GetMessageDate());
			m_prepareAndSendAudioTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void prepareAndSendFile(String chatSBCode, String message, String filepath, long maxAllowedFileSize, boolean showPrepareToast)
		{
			String captionMessage = message.length() == 0 ? " " : message;			
			PrepareAndSendFileTask currentTask = new PrepareAndSendFileTask(chatSBCode, captionMessage, filepath, maxAllowedFileSize, ((ChatActivity)getActivity()).GetMessageDate(), showPrepareToast);
			m_prepareAndSendFileTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor);			
		}
		
		private boolean askForConfirmationDialog(String filePath, final IDialogConfirmationListener listener)
		{
			// Returns false, with no dialog shown and the listener never called, when the path is
			// null, the activity is gone or finishing, or the image cannot be decoded.
			boolean bRet = true;
			if (filePath == null)
				bRet = false;
			else if(getActivity() == null || getActivity().isFinishing())
			{
				bRet = false;	
			}
			else
			{		
				
				final ChatActivity activity = (ChatActivity)getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.msg_confirm_send));
								
				LayoutInflater factory = LayoutInflater.from(activity);			            
				View view = factory.inflate(R.layout.dialog_with_image, null);
				
				TextView msgView = (TextView) view.findViewById(R.id.msg);	
				String msgStr = activity.m_txtMessage.getText().toString();
				msgView.setText(msgStr);
				msgView.setVisibility(TextUtils.isEmpty(msgStr) ? View.GONE : View.VISIBLE);
				FontUtils.setRobotoFontRecursive(view, FontUtils.FontTypes.Types.Light);
	    		
				ImageView imgView = (ImageView) view.findViewById(R.id.imgImageView);
				Bitmap selectedImgBitmap = null;
		        if (filePath != null && FileUtils.existsFile(filePath))
		        {	        
		        	selectedImgBitmap = ImagesManager.getInstance().decodeToSizeInRange(filePath, 307200L, 2097152L);       		  	
		        }
		        
		        if (selectedImgBitmap == null)
		        {
		        	bRet = false;
		        }
		        else
		        {
		        	imgView.setImageBitmap(selectedImgBitmap);
		          	
		          	builder.setView(view);
		            builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() 
		            {
		                @Override
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                	listener.onOkPressed();		                	
		                }
		            });
		            
		            // "No" has no listener, so only a cancel clears m_confirmSendDialog.
		            builder.setNegativeButton(R.string.text_no, null); 
		            builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		            {
						@Override
						public void onCancel(DialogInterface dialog) 
						{
		                	m_confirmSendDialog = null;		                	
		                }
					});
		            
		            m_confirmSendDialog = builder.create();
		            // Touches outside the dialog do not cancel it, so the user must answer or
		            // press back.
		            m_confirmSendDialog.setCanceledOnTouchOutside(false);
		            m_confirmSendDialog.show();
		        }   	
			}
			
			return bRet;
		}
		
		
		AlertDialog m_confirmSendDialog = null;

		@Override
		public void cacheCleared()
		{
			// The cleanup runs on the thread that owns m_handler. It is skipped when no activity
			// is attached at the time of the call.
			if (getActivity() != null)
				m_handler.post(new Runnable() { @Override public void run() { m_chatAdapter.cleanRenderingStructures(); } } );
		}
		
	}
	
	public static class CancelPendingAttachmentDialogFragment extends DialogFragment implements DialogInterface.OnClickListener 
	{
		public static final int ACTION_CLOSE_ACTIVITY = 0;
		public static final int ACTION_CHANGE_INTENT = 1;
		private static final String INPUT_ACTION = "action";
		private static final String INPUT_NEW_INTENT = "newIntent";
		
		/**
		 * The arguments go in a Bundle so the action and intent survive the dialog being
		 * recreated.
		 */
		public static CancelPendingAttachmentDialogFragment newInstance(int action, Intent newIntent)
		{
			CancelPendingAttachmentDialogFragment frag = new CancelPendingAttachmentDialogFragment();			
			Bundle args = new Bundle();
			args.putInt(INPUT_ACTION, action);
			args.putParcelable(INPUT_NEW_INTENT, newIntent);			
			frag.setArguments(args);
			
			return frag;
		}

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	    	AlertDialog dialog = ((AlertDialog) new AlertDialog.Builder(getActivity())	                    
                    .setTitle(R.string.dlg_interrupt_preparing_att_title)
		            .setMessage(R.string.dlg_interrupt_preparing_att_msg)
		            .setPositiveButton(R.string.dlg_interrupt_preparing_att_leave, this)
		            .setNegativeButton(R.string.dlg_interrupt_preparing_att_cancel, this)
		            .create());
	    	
	    	return dialog;
	    }

	    @Override
	    public void onClick(DialogInterface dialogInterface, int i)
	    {
	    	Bundle args = getArguments();
	    	// A missing action defaults to closing the activity. Only the positive button acts;
	    	// the negative one just dismisses the dialog.
	    	int action = args.getInt(INPUT_ACTION, ACTION_CLOSE_ACTIVITY);
	    	Intent newIntent = args.getParcelable(INPUT_NEW_INTENT);	    	

	    	// The host activity must be a ChatActivity.
	    	ChatActivity callback = (ChatActivity) getActivity();
	    	
	        switch (i) 
	        {
	            case DialogInterface.BUTTON_POSITIVE:	            	
	            	callback.onCancelPendingAttPossitiveButtonClick(action, newIntent);
	                break;
	        }
	    }
	}

}
