package com.renlenix.spotbroslib;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.GenericResultRsp;
import com.renlenix.api.events.GenericResultSt;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.SBMessageDataAttachmentSt;
import com.renlenix.api.events.SBMessageObjectSt;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Metadata;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.Utils;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver, SBMailViewerCellSubject.ISubjectCellListener, EmojiLayout.EmojiClickListener, LoaderManager.LoaderCallbacks<Cursor>, FileTooHeavyDialogFragment.HeavyAttachmentDialogListener, PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener{

	private SBMailAdapter m_adapter;
	private AsyncTasksFragment m_asyncTaskFragment;
	private EditText m_commentEditText;
	private Handler m_handler;
	
	private static class ImageMetadata extends Metadata
	{
		public static final String KEY_STATE="State";
		public static final int STATE_LOADING=0;
		public static final int STATE_NOT_LOADING=1;
		
		ImageMetadata()
		{
			// Every new entry starts as not loading until a task switches it to STATE_LOADING.
			put(KEY_STATE, STATE_NOT_LOADING);
		}
	}
	
	private static class PendingComment
	{
		/**
		 * Null until setState is first called; the constructor does not set a state.
		 */
		private State m_state;
		private long m_commentRowId;
		private SBMessageCommentObjectSt m_data;
		private String m_commentUniqueId;
		
		public PendingComment(long commentRowId, SBMessageCommentObjectSt commentData, String commentUniqueId)
		{
			m_commentRowId=commentRowId;
			m_data=commentData;
			m_commentUniqueId=commentUniqueId;
		}
		
		public long getCommentId() {
			return m_commentRowId;
		}
		
		public SBMessageCommentObjectSt getCommentData() {
			return m_data;
		}
		
		public void setState(State state) {
			m_state=state;
		}
		
		public State getState() {
			return m_state;
		}
		
		public String getCommentUniqueId() {
			return m_commentUniqueId;
		}
		
		public enum State
		{
			PENDING,
			FAILED,
			SENT
		}
	}
	
	/**
	 * Fragment holding the state and the tasks used to display the SBMail.
	 */
	public static class AsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver, SMNotificationsObserver, ImagesManager.IImagesCacheListener {
		
		public SBMessageObjectSt sbmail;
		public String creatorSBCode;//SBCode of the creator of the SBMail
		public boolean bWatchingSBMail;		
		private PrepareSBMailTask m_prepareSBMailTask;
		private String m_spinnerText;//Text that appears in media spinner
		private ThreadPoolExecutor m_tasksExecutor;
		
		/**
		 * Volatile because the flag is written and read on different threads.
		 */
		volatile boolean m_bSBMailLoadFailed=false;
		//This variable holds the metadata of the attachment cache entries (namely images, videos etc)
		public Map<String,ImageMetadata> imageMetadata= new Hashtable<String,ImageMetadata>();
		
		private List<PrepareLocationTask> m_prepareLocationTasks= new ArrayList<SBMailViewerActivity.PrepareLocationTask>();
		private List<LoadImageTask> m_loadImageTasks= new ArrayList<SBMailViewerActivity.LoadImageTask>();
		
		private List<PrepareVideoTask> m_prepareVideoTasks= new ArrayList<SBMailViewerActivity.PrepareVideoTask>();
		private List<DownloadVideoTask> m_downloadVideoTasks= new ArrayList<SBMailViewerActivity.DownloadVideoTask>();		
		
		private List<PrepareAudioTask> m_prepareAudioTasks= new ArrayList<SBMailViewerActivity.PrepareAudioTask>();
		private List<DownloadAudioTask> m_downloadAudioTasks= new ArrayList<SBMailViewerActivity.DownloadAudioTask>();		
		
		private List<PrepareFileTask> m_prepareFileTasks= new ArrayList<SBMailViewerActivity.PrepareFileTask>();
		private List<DownloadGenericFileTask> m_downloadFileTasks= new ArrayList<SBMailViewerActivity.DownloadGenericFileTask>();
		
		private List<ReloadVideoThumbnailTask> m_reloadVideoThumbnailTasks= new ArrayList<SBMailViewerActivity.ReloadVideoThumbnailTask>();
		
		private List<ReloadAudioThumbnailTask> m_reloadAudioThumbnailTasks= new ArrayList<SBMailViewerActivity.ReloadAudioThumbnailTask>();
				
		private ArrayList<PendingComment> m_pendingComments= new ArrayList<PendingComment>();	
		
		private Handler m_handler= new Handler();
		
		private class UpdateMessageCommentInfoTask extends AsyncTask<Void,Void,Void>
		{

			private String m_sbmailMessageID;
			
			public UpdateMessageCommentInfoTask(String sbmailMessageID)
			{
				m_sbmailMessageID=sbmailMessageID;
			}		
			
			@Override
			protected Void doInBackground(Void... params) {
				
				//update all the messages in the conversation
				RenleNixDataBaseApi dataBase=m_activityBase.getDataBase();
				
				// Runs in doInBackground so the database write stays off the UI thread; the
				// updated row count is only logged.
				final int rowsUpdated=dataBase.setConversationMsgHasUnreadComments(m_sbmailMessageID, 0);
		
				Log.d("UpdateMessageCommentInfoTask", "Comments updated in " +rowsUpdated + " messages");
				
				return null;
			}
			
		}
		
		public boolean sbmailLoadFailed() {
			return m_bSBMailLoadFailed;
		}	
		
		public void shutDownTasks()
		{			
			// Only download tasks are cancelled; the prepare, load and reload task lists are left
			// running.
			cancelAllDownloadTasks();
			
			//Cancel instance tasks, albeit mayInterruptIfRunning is false
			if (m_prepareSBMailTask!=null) m_prepareSBMailTask.cancel(false);
			
		}
		
		private void cancelAllDownloadTasks() {
			for (DownloadVideoTask task : m_downloadVideoTasks)
			{
				task.cancelDownload();
			}
			
			for (DownloadAudioTask task : m_downloadAudioTasks)
			{
				task.cancelDownload();
			}
			
			for (DownloadGenericFileTask task : m_downloadFileTasks)
			{
				task.cancelDownload();
			}
		}
		
		/**
		 * Each is* helper scans its task list linearly and matches the id with equals, so ids must
		 * match exactly.
		 */
		private boolean isReloadingVideoThumbnail(String videoId) {
			boolean bReloading=false;
			
			for (ReloadVideoThumbnailTask task : m_reloadVideoThumbnailTasks)
			{
				if (task.m_videoId.equals(videoId))
				{
					bReloading=true;
					break;
				}
			}
			return bReloading;
		}
		private boolean isReloadingAudioThumbnail(String strAlbumArtUrl) {
			boolean bReloading=false;
			
			for (ReloadAudioThumbnailTask task : m_reloadAudioThumbnailTasks)
			{
				if (task.m_strAlbumArtUrl.equals(strAlbumArtUrl))
				{
					bReloading=true;
					break;
				}
			}
			return bReloading;
		}		
		
		
		private boolean isDownloadingAudio(String audioId) {
			boolean bDownloading=false;
			
			for (DownloadAudioTask task : m_downloadAudioTasks)
			{
				if (task.m_audioId.equals(audioId))
				{
					bDownloading=true;
					break;
				}
			}
			return bDownloading;
		}	
		
		
		private boolean isDownloadingFile(String fileId) {
			boolean bDownloading=false;
			
			for (DownloadGenericFileTask task : m_downloadFileTasks)
			{
				if (task.m_fileId.equals(fileId))
				{
					bDownloading=true;
					break;
				}
			}
			return bDownloading;
		}			
		
		
		private boolean isPreparingAudio(String audioId) {
			boolean bPreparing=false;
			
			for (PrepareAudioTask task : m_prepareAudioTasks)
			{
				if (task.m_audioId.equals(audioId))
				{
					bPreparing=true;
					break;
				}
			}
			return bPreparing;
		}			
		
		private boolean isPreparingVideo(String videoId) {
			boolean bPreparing=false;
			
			for (PrepareVideoTask task : m_prepareVideoTasks)
			{
				if (task.m_videoId.equals(videoId))
				{
					bPreparing=true;
					break;
				}
			}
			return bPreparing;
		}			
		
		
		private boolean isPreparingFile(String fileId) {
			boolean bPreparing=false;
			
			for (PrepareFileTask task : m_prepareFileTasks)
			{
				if (task.m_fileId.equals(fileId))
				{
					bPreparing=true;
					break;
				}
			}
			return bPreparing;
		}			
		
		private boolean isDownloadingVideo(String videoId) {
			boolean bDownloading=false;
			
			for (DownloadVideoTask task : m_downloadVideoTasks)
			{
				if (task.m_videoId.equals(videoId))
				{
					bDownloading=true;
					break;
				}
			}			
			return bDownloading;			
		}
		
		private boolean isLoadingImage(String imageId) {
			boolean bLoading=false;
			
			for (LoadImageTask task : m_loadImageTasks)
			{
				if (task.m_imageId.equals(imageId))
				{
					bLoading=true;
					break;
				}
			}			
			return bLoading;
		}
		
		private boolean isPreparingLocation(String location) {
			boolean bPreparing=false;
			
			for (PrepareLocationTask task : m_prepareLocationTasks)
			{
				if (task.m_location.equals(location))
				{
					bPreparing=true;
					break;
				}
			}			
			return bPreparing;
		}		
		

		
		public void sendComment() {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			// Newlines are removed and the text trimmed before the empty check, so a comment of
			// only spaces or line breaks is rejected.
			String messageText= StringUtils.removeNewLinesAndTrim(activity.m_commentEditText.getText().toString());
			// Flag characters are replaced before the length check and before sending, so the sent
			// text is the replaced one.
			messageText=EmojiManager.replaceIOS6FlagCharacters(messageText);
			
			if (messageText.length()==0)
			{
				activity.showToast(getString(R.string.comment_cannot_be_empty));
				
			}
			else
			{
				
				activity.showToast(getString(R.string.sending_comment));					
				activity.getActivityBase().getApi().CommentMessage(activity.m_asyncTaskFragment.sbmail.GetMessageId(), messageText,Utils.GetMsgUniqueId());
				
				// GetLastRequestId is read right after CommentMessage so it returns that request's
				// id; any API call placed between them would register the wrong request.
				activity.addTask(activity.getActivityBase().getApi().GetLastRequestId());
				
				// The field is cleared only after the request is queued, so the text is not lost
				// if building the request throws.
				activity.m_commentEditText.setText("");
				
				// Check if no view has focus:
			    View cf = activity.getCurrentFocus();
			    
			    // The keyboard is hidden only when some view holds focus, since
			    // hideSoftInputFromWindow needs that view's window token.
			    if (cf != null) {
			        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(cf.getWindowToken(), 0);
			    }		
			    
			    //Make the list watch the sbmail
			    if ((!activity.m_asyncTaskFragment.bWatchingSBMail) && (!activity.m_asyncTaskFragment.creatorSBCode.equals(RenleNixDataBaseApi.OwnSBCode)))
			    {
			    	activity.m_asyncTaskFragment.bWatchingSBMail=true;
			    	activity.m_adapter.notifyDataSetChanged();
			    }

			}		
			
		}
		
		public boolean updateMessageCommentInfo() {
			String sbmailMessageID=((SBMailViewerActivity)getActivity()).getMessageId();			
			
			UpdateMessageCommentInfoTask task=new UpdateMessageCommentInfoTask(sbmailMessageID);
			
			// Runs on the fragment's own executor rather than the default one.
			task.executeOnExecutor(m_tasksExecutor, new Void[]{null});
			
			// Always returns true, even though the update has only been queued, not finished.
			return true;
		}

		
		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent) {			
			
			Log.d("SBMailViewerActivity", "ProcessResponseEvent - eventType: "+ apiEvent.GetEventType());
			
			// The Handler was created when the fragment was constructed, so this runnable runs on
			// that thread's looper, not on the API callback thread.
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
				
					int eventType=apiEvent.GetEventType();
					SBMailViewerActivity activity=((SBMailViewerActivity)getActivity());
										
					
					if (eventType==CApiEvent.COMMENT_MESSAGE) {
						
						activity.showToast(getString(R.string.comment_sent));					
						
					}
					else if ((eventType==CApiEvent.SB_WATCH_MSG) || (eventType==CApiEvent.SB_UNWATCH_MSG))
					{
						// Watch and unwatch responses are assumed to be GenericResultRsp; any
						// other response type for these events would throw ClassCastException.
						GenericResultSt result= ((GenericResultRsp)apiEvent).GetResult();
						
						//The watch state only changes when the server accepted the request
						if (result.GetResult().equals("OK"))
						{
							if (eventType==CApiEvent.SB_WATCH_MSG)
							{
								bWatchingSBMail=true;								
							}
							else
							{
								bWatchingSBMail=false;
							}							
						}
						
						// The menu is rebuilt whether or not the server answered OK, so it always
						// shows the current bWatchingSBMail.
						activity.m_adapter.invalidateMenu();						
					}
					
				}

			
			});
			

		}

		@Override
		public void ProcessErrorNotification(NotificationsDefinitions.NotificationType notificationType, final int eventType) {
			Log.d("SBMailViewerActivity", "ProcessErrorNotification - notificationType: "+ notificationType.ordinal()+ ", eventType: "+eventType);
			
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
			
					final SBMailViewerActivity activity=((SBMailViewerActivity)getActivity());
					
					//We must invalidate here the options menu
					if ((eventType==CApiEvent.SB_WATCH_MSG) || (eventType==CApiEvent.SB_UNWATCH_MSG))
					{
						// On failure bWatchingSBMail is left unchanged; rebuilding the menu
						// restores the option the user tapped.
						activity.m_adapter.invalidateMenu();
						activity.showToast(getString(R.string.like_watch_failure));
					}			
					else if (eventType==CApiEvent.COMMENT_MESSAGE)
					{
						activity.showToast(getString(R.string.comment_not_sent),Toast.LENGTH_LONG);
					}			
				}
			});
			

		}

		@Override
		public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
		}

		@Override
		public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType) {
			
		}
		@Override
		public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType,
				List<String> params) {				
		}
	
		public void like() {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			
			activity.showToast(activity.getString(R.string.message_liked));
			
			activity.getActivityBase().getApi().SBLike(activity.m_asyncTaskFragment.sbmail.GetMessageId(), 1, this);
			
			//Make absolutely sure we are watching the message
			if ((!activity.m_asyncTaskFragment.bWatchingSBMail) && (!activity.m_asyncTaskFragment.creatorSBCode.equals(RenleNixDataBaseApi.OwnSBCode)))
			{
				activity.m_asyncTaskFragment.bWatchingSBMail=true;								
				activity.m_adapter.notifyDataSetChanged();
			}
			
		}
		public void dislike() {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			
			activity.showToast(activity.getString(R.string.message_disliked));
			
			activity.getActivityBase().getApi().SBLike(activity.m_asyncTaskFragment.sbmail.GetMessageId(), 2, this);
			
		}
		public void watch(boolean bWatch) {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			
			if (bWatch)
			{
				activity.showToast(activity.getString(R.string.watching_message));
				
			   	activity.getActivityBase().getApi().WatchMessage(activity.m_asyncTaskFragment.sbmail.GetMessageId(), this);
			}
			else
			{
				activity.showToast(activity.getString(R.string.unwatching_message));

				activity.getActivityBase().getApi().UnwatchMessage(activity.m_asyncTaskFragment.sbmail.GetMessageId(), this);
			}
			
		}

		public void saveSpinnerText(String text)
		{
			m_spinnerText=text;
		}
		public String getSavedSpinnerText() {
			return m_spinnerText;
		}

		public void savePendingCommentsList(
				ArrayList<PendingComment> pendingComments) {
			// Stores the given list itself, so later changes by the caller show up here.
			m_pendingComments=pendingComments;			
		}
		public ArrayList<PendingComment> getPendingCommentsList() {
			return m_pendingComments;
		}
		
		
		public int currentDownloadingTaskCount()
		{			
			
			// Counts only video, audio and generic file downloads; prepare and thumbnail tasks are
			// not included.
			return m_downloadVideoTasks.size()+ m_downloadAudioTasks.size()+ m_downloadFileTasks.size();			
		}		
		
		public boolean isActiveDownloadingTasks() {
			
			
			// True when at least one download task is listed.
			return ( (currentDownloadingTaskCount()>0) ? true : false);
		}

		@Override
		public void cacheCleared() {
			// The cache listener can fire while the fragment has no activity, in which case there
			// is nothing to refresh.
			if (this.getActivity()!=null)
			{
				SBMailViewerActivity activity= (SBMailViewerActivity)this.getActivity();
				activity.m_adapter.notifyDataSetChanged();
			}
		}
		
		
		//Try to retrieve the cache metadata entry for key. If it doesn't exist then it is created and stored in the cache metadata Map.
		private ImageMetadata getImageMetadata(String key) {
			
			ImageMetadata metadata=imageMetadata.get(key);
			if (metadata==null)
			{
				metadata= new ImageMetadata();
				imageMetadata.put(key, metadata);
			}
			return metadata;
		}			
		
		//This is just a helper to quickly find out if file is in local directory
		public boolean isImageInTempDir(String imageLocation) {
			// Returns false when there is no temp directory.
			boolean bIsInTempDir=false;
			
			final String tempDir=FileSystemManager.getTmpDirectory();
			if (tempDir!=null)
			{
				final String filename= FileSystemManager.getFileSystemFileName(imageLocation);
				
				bIsInTempDir=FileUtils.existsFile(tempDir, filename, true);
			}
			
			return bIsInTempDir;
		}
		
		//Based on the attachment type and data, return the image cache key of the attachment, or null if the type has none
		public String getImageCacheEntryKey(int attachType, String attachData){

			String itemId=null;
			
			switch(attachType)
			{
				case 1:
				case 4:
					itemId=attachData;
					break;
				case 3:
					itemId=attachData;
					break;
				case 8:
				case 100:
					itemId=YouTubeUtils.getVideoIdByUrl(attachData);
					break;
			}
			
			// The item id is mapped to a cache key through its file system file name.
			return ((itemId!=null) ? getImageCacheEntryKey(itemId) : null);
		
		}
		
		public String getImageCacheEntryKey(final SBMessageDataAttachmentSt attach){
			// The type string must be numeric; Integer.parseInt throws NumberFormatException
			// otherwise, and it is not caught here.
			int type=Integer.parseInt(attach.GetType());
			
			return getImageCacheEntryKey(type, attach.GetData());
		}
		
		/**
		 * @param imageId Source of the image to be loaded. File Id or url (depending on the source)
		 * @return the cache manager key for that image
		 */
		public String getImageCacheEntryKey(String imageId)
		{
			return FileSystemManager.getFileSystemFileName(imageId);
		}
				
		public long addItemToCloud(String attachData, int attachType)
		{
			// The fragment itself is passed as the observer, so the response comes back through
			// ProcessResponseEvent.
			return m_activityBase.getApi().AddItemToCloud(attachData, attachType, this);
		}	
		
		long getAttachmentSize (SBMessageAttachmentObjectSt attach)
		{
			long size=0;
			try{
				// A null or non-numeric size gives 0, since Long.parseLong throws
				// NumberFormatException for both.
				size=Long.parseLong(attach.GetSize());
			}catch(NumberFormatException nfe){	}
			
			return size;			
		}			
	}
	
}
