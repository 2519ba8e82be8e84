package com.renlenix.spotbroslib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.SBMessageObjectSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.Metadata;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.sbmailviewer.SBMailViewerCellComment;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import com.renlenix.views.sbmailviewer.SBMailViewerCellWrapper;
import java.util.ArrayList;
import java.util.Date;

public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver, SBMailViewerCellSubject.ISubjectCellListener,
																			  EmojiLayout.EmojiClickListener, 
																			  LoaderManager.LoaderCallbacks<Cursor>,
																			  FileTooHeavyDialogFragment.HeavyAttachmentDialogListener,
																			  PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener
{
	private SBMailAdapter						m_adapter;
	private ProfilePicManager					m_profilePicManager;
	private AdapterViewFactory					m_adapterViewFactory;
	private AsyncTasksFragment					m_asyncTaskFragment;
	
	/* 
	 * Sub class of 'Metadata' that specifies what keys are valid for the meta-data associated with attachments
	 */
	private static abstract class AttachmentMetadata extends Metadata
	{
		public static final String KEY_STATE	= "State";
		
		// Only valid values for 'KEY_STATE' value
		public static final int STATE_LOADING	= 0;
		public static final int STATE_LOADED	= 1;
	}
	
	/*
	 * Helper class to convert the attachment types of an SBMail to the supported adapter types
	 */
	private static class AttachmentTypeConverter
	{
		/**
		 * Maps the numeric attachment type, which arrives as a string, to an adapter view type in
		 * 0..10. A non-numeric type makes Integer.parseInt throw NumberFormatException. Every
		 * value returned here must stay below getViewTypeCount().
		 */
		public static int attachmentTypeToAdapterType(SBMessageAttachmentObjectSt attachmentData)
		{
			int adapterType;
			
			// First convert the string like "attType" to int
			switch(Integer.parseInt(attachmentData.GetType()))
			{
				case 1:
					adapterType = 6;
					break;
				
				case 2:
					adapterType = 4;
					break;
					
				case 3:
					adapterType = 5;
					break;
					
				case 4:
					adapterType = 7;
					break;
					
				case 5:
					adapterType = 3;
					break;
					
				case 6:
					adapterType = 1;
					break;
					
				case 7:
					adapterType = 0;
					break;
					
				// A link attachment gets view type 9, the same as type 100, when it is a YouTube
				// video URL, and 2 otherwise.
				case 8:
					String link = attachmentData.toString();
					if(YouTubeUtils.isYouTubeVideoUrl(link) == false)
						adapterType = 2;
					else
						adapterType = 9;
					break;
					
				case 9:
					adapterType = 8;
					break;
					
				case 100:
					adapterType = 9;
					break;
					
				case 200:
				case 201:
				case 202:
				case 203:
					adapterType = 2;
					break;
					
				// Any unknown type falls back to view type 10 instead of failing.
				default:
					adapterType = 10;
					break;
			}
			
			return adapterType;
		}
		
		/**
		 * Comments share one view type, the highest one; getViewTypeCount() must stay at least
		 * this value plus one.
		 */
		public static int getCommentAdapterType() { return 11; }
	}

	/*
	 * Sub class of 'Metadata' that specifies what keys are valid for the meta-data associated with audio attachments
	 */
	private static class AudioMetadata extends AttachmentMetadata
	{
		public static final String KEY_IN_FILE_SYSTEM				= "inFileSystem";
		public static final String KEY_THUMBNAIL_IN_FILE_SYSTEM		= "thumbnailInFileSystem";
		public static final String KEY_DOWNLOADING_AUDIO			= "downloadingAudio";
		public static final String KEY_RELOADING_THUMBNAIL			= "reloadingThumbnail";
		public static final String KEY_AUDIO_SIZE					= "videoSize";
	}
	
	private static class FileMetadata extends AttachmentMetadata
	{
		public static final String KEY_IN_FILE_SYSTEM				= "inFileSystem";
		public static final String KEY_DOWNLOADING_FILE				= "downloadingFile";
		public static final String KEY_FILE_SIZE					= "fileSize";
	}
	
	/**
	 * Unlike the other metadata classes, this does not extend AttachmentMetadata. Here state value
	 * 1 means "not loading", whereas in AttachmentMetadata it means "loaded".
	 */
	private static class ImageMetadata extends Metadata
	{
		ImageMetadata()
		{
			// New image metadata starts in the not-loading state, so the state key is never
			// absent.
			put(KEY_STATE, STATE_NOT_LOADING);
		}
		
		public static final String KEY_STATE			= "State";
		
		// Only valid values for 'KEY_STATE' value
		public static final int STATE_LOADING			= 0;
		public static final int STATE_NOT_LOADING		= 1;
	}
	
	private static class LocationMetadata extends AttachmentMetadata
	{
		public static final String KEY_ADDRESS		= "address";
		public static final String KEY_IMAGE		= "image";
	}
	
	private static class VideoMetadata extends AttachmentMetadata
	{
		public static final String KEY_IN_FILE_SYSTEM				= "inFileSystem";
		public static final String KEY_THUMBNAIL_IN_FILE_SYSTEM		= "thumbnailInFileSystem";
		public static final String KEY_DOWNLOADING_VIDEO			= "downloadingVideo";
		public static final String KEY_RELOADING_THUMBNAIL			= "reloadingThumbnail";
		public static final String KEY_VIDEO_SIZE					= "videoSize";
		public static final String KEY_VIDEO_DESCRIPTION			= "videoDescription";
	}
	
	/**
	 * An adapter that holds and handles the logic for showing SBMail attachments, comments and pending comments
	 */
	private class SBMailAdapter extends BaseAdapter
	{
		private ArrayList<PendingComment>	m_pendingComments;

		public SBMailAdapter()
		{
			m_pendingComments = new ArrayList<PendingComment>();
		}
		
		@Override
		public int getCount()
		{
			int count;
			
			// With no SBMail loaded the list is empty. This is the only place that checks for
			// null; the other accessors assume sbmail is set.
			if(m_asyncTaskFragment.sbmail == null)
			{
				count = 0;
			}
			else
			{
				int	numAttachments = m_asyncTaskFragment.sbmail.GetAttachments().size();
				int	numComments = m_asyncTaskFragment.sbmail.GetComments().size();
				int numPendingComments = getNumPendingComments();
								
				// Total count: #attachments + #comments + #pendingComments
				count = numAttachments + numComments + numPendingComments;
			}
			
			return count;
		}

		public int getNumAttachments()
		{
			return m_asyncTaskFragment.sbmail.GetAttachments().size();
		}
		
		public int getNumComments()
		{
			return m_asyncTaskFragment.sbmail.GetComments().size();
		}
		
		public int getNumTotalComments()
		{
			return getNumComments() + getNumPendingComments();
		}
		
		public int getNumPendingComments()
		{
			return m_pendingComments.size();
		}
		
		public SBMessageObjectSt getSBMail()
		{
			return m_asyncTaskFragment.sbmail;
		}
		
		@Override
		public Object getItem(int position)
		{
			Object item;
						
			// When there are no attachments the last attachment position is -1, so no position
			// matches this branch.
			if(position <= getLastAttachmentPosition())
			{
				// Position corresponds to an attachment
				item = m_asyncTaskFragment.sbmail.GetAttachments().get(position);
			}
			else if((position >= getFirstCommentPosition()) && (position <= getLastCommentPosition()))
			{
				// Position corresponds to a comment
				item = m_asyncTaskFragment.sbmail.GetComments().get(position - m_asyncTaskFragment.sbmail.GetAttachments().size()); 
			}
			else if((position >= getFirstPendingCommentPosition()) && (position <= getLastPendingCommentPosition()))
			{
				// Pending comment
				int pendingCommentPosition = position - getFirstPendingCommentPosition();
				item = m_pendingComments.get(pendingCommentPosition);
			}
			else
			{
				// Out-of-range positions give null, which isEnabled treats as disabled.
				item = null;
			}
			
			return item;
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are positions, so an id refers to a different row after pending comments are
			// added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			
			if((position >= getFirstPendingCommentPosition()) && (position <= getLastPendingCommentPosition()))
			{
				// Is a pending comment
				SBMailViewerCellWrapper		wrapper;
				
				if(convertView == null)
				{
					wrapper = new SBMailViewerCellWrapper(SBMailViewerActivity.this);
					
					SBMailViewerCellComment commentView = new SBMailViewerCellComment(SBMailViewerActivity.this);
					
					wrapper.setWrappedView(commentView);
					
					// Handle Accessibility
                    UIUtils.modifyTextSizeBySettingsFactor(wrapper);
				}
				else
				{
					wrapper = (SBMailViewerCellWrapper)convertView;
				}
				
				view = wrapper;
				
				int decoratorFlags = 0;
				
				final PendingComment pc = (PendingComment)getItem(position);
				
				final SBMessageCommentObjectSt	comment = pc.getCommentData();
				final UserSimpleProfileDataSt	userData = comment.GetFromUserData();
				
				SBMailViewerCellComment contentView = (SBMailViewerCellComment)wrapper.getWrappedView();
				
				// comment content
				contentView.setComment(StringUtils.toFullySpannableText(comment.GetCommentText(), contentView.getCommentTextSize()));
								
				// date
				contentView.setDate(new Date(Long.parseLong(comment.GetCommentDate())));
				
				// user name
				contentView.setName(StringUtils.toFullySpannableText(userData.GetUserName() + " " + userData.GetUserLastName(), contentView.getNameTextSize()));
				
				// user profile pic
				contentView.setProfilePicture(m_profilePicManager.GetProfilePic(userData.GetUserSBCode(),
																				userData.GetUserProfilePicMD5(),
																				ProfilePicManager.genderToProfilePicType(userData.GetUserGender())));
				final String userSBCode = comment.GetFromUserData().GetUserSBCode();
				contentView.setCommentListener(new SBMailViewerCellComment.ICommentCellListener()
				{
					@Override
					public void profileImageClicked()
					{
						m_activityBase.startUserProfileActivity(SBMailViewerActivity.this, userSBCode, false);
					}

					@Override
					public void resendClicked()
					{
						// The state is set and the list refreshed before the task runs, so the
						// cell shows "pending" right away instead of the failed state.
						pc.setState(PendingComment.State.PENDING);
						m_adapter.notifyDataSetChanged();
						new ResendCommentTask(pc, m_asyncTaskFragment.sbmail.GetMessageId()).executeOnExecutor(m_asyncTaskFragment.m_tasksExecutor, (Void)null);
					}
				});
				
				// Manage what rounded corners this comment has
				if(position == (m_adapter.getCount() - 1))
				{
					// Is the last comment => Rounded bottom corners
					contentView.m_contentLayout.setBackgroundDrawable(RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_shadow));
				}
				else
				{
					// Is not the last comment => Straight corners
					contentView.m_contentLayout.setBackgroundDrawable(RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_left_shadow));
				}
				
				// Manage the hidden vertical separator line and top separator line.
				if(position < (m_adapter.getCount() - 1))	
				{
					// Is not the last comment => non hidden separator line
					contentView.setHiddenSeparatorLine(false);
				}
				else
				{
					// Is the last comment => hidden separator line.
					contentView.setHiddenSeparatorLine(true);
				}
				
				// Pending comments come after loaded comments, so this is true only when there are
				// no loaded comments and this pending comment is the first row after the
				// attachments.
				if(position == (m_adapter.getNumAttachments()))
				{
					// The top separator line is only shown for the first comment
					contentView.setHiddenTopSeparatorLinea(false);
				}
				else
				{
					contentView.setHiddenTopSeparatorLinea(true);
				}
				
				wrapper.setDecorators(decoratorFlags);
				
				switch(pc.getState())
				{
					case PENDING:
						contentView.setState(SBMailViewerCellComment.State.PENDING);
						break;
						
					case FAILED:
						contentView.setState(SBMailViewerCellComment.State.FAILED);
						break;
						
					case SENT:
						contentView.setState(SBMailViewerCellComment.State.SENT);
						break;
				}
			}
			else
			{
				// is an attachment
				if(convertView == null)
				{
					// Can't reuse any views
					view = m_adapterViewFactory.createView(parent.getContext(), position);
				}
				else
				{
					// Reuse the existing one
					view = convertView;
					m_adapterViewFactory.attachView(position, (SBMailViewerCellWrapper)view);
				}
			}
			
			return view;
		}

		@Override
		public int getViewTypeCount()
		{
			// Must be greater than every value getItemViewType can return (0..11); Android
			// requires view types in 0..getViewTypeCount()-1.
			return 12;
		}

		@Override
		public int getItemViewType(int position)
		{
			int viewType;
			
			// Everything after the attachments, including pending comments, uses the single
			// comment view type.
			if(position < m_asyncTaskFragment.sbmail.GetAttachments().size())
				viewType = AttachmentTypeConverter.attachmentTypeToAdapterType((SBMessageAttachmentObjectSt)getItem(position));
			else
				viewType = AttachmentTypeConverter.getCommentAdapterType();
			
			return viewType;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Must be false because isEnabled differs per row.
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			boolean enabled;
			Object	object = getItem(position);
			
			if(object instanceof SBMessageAttachmentObjectSt)
			{
				switch(Integer.parseInt(((SBMessageAttachmentObjectSt)object).GetType()))
				{
					// Only attachment types 5 to 9 are clickable; all other attachment types are
					// shown but not selectable.
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						enabled = true;
						break;
						
					default:
						enabled = false;
						break;
				}
			}
			else if(object instanceof PendingComment)
			{
				enabled = true;
			}
			else if(object instanceof SBMessageCommentObjectSt)
			{
				enabled = true;
			}
			else
			{
				enabled = false;
			}
			
			return enabled;
		}

		public CharSequence getItemText(int position)
		{
			return m_asyncTaskFragment.messagesCache.get(position);
		}
		
		private int getFirstAttachmentPosition()
		{
			return 0;
		}
		
		private int getLastAttachmentPosition()
		{
			return getNumAttachments() - 1;
		}
		
		private int getFirstCommentPosition()
		{
			return getLastAttachmentPosition() + 1;
		}
		
		private int getLastCommentPosition()
		{
			return getFirstCommentPosition() + getNumComments() - 1;
		}
		
		private int getFirstPendingCommentPosition()
		{
			return getLastCommentPosition() + 1;
		}

		private int getLastPendingCommentPosition()
		{
			return getFirstPendingCommentPosition() + getNumPendingComments() - 1;
		}
		
		/*
		 * Update the adapter data with values from 'data'
		 */
		public void swapPendingCommentsCursor(Cursor data)
		{
			// The list is always cleared first, so a null cursor leaves no pending comments;
			// observers are notified in both cases.
			m_pendingComments.clear();
			
			if(data != null)
			{
				fillPendingCommentsFromCursor(data);
			}
			
			notifyDataSetChanged();
			Log.d("pending comments", "Changes notified");
		}
		
		/*
		 * Parses comments in 'data' and adds them to this adapter data
		 */
		private void fillPendingCommentsFromCursor(Cursor data)
		{
			if(data != null)
			{
				// Rewinds to before the first row, so the loop reads every row even if the cursor
				// was already read.
				data.moveToPosition(-1);
				
				while(data.moveToNext())
				{
					long	commentId = data.getLong(data.getColumnIndex("_id"));
					
					try
					{
						// Pending comments are always shown as written by the current user.
						UserSimpleProfileDataSt	userData = new UserSimpleProfileDataSt(RenleNixDataBaseApi.OwnSBCode,
																						"",
																						RenleNixDataBaseApi.OwnName,
																						RenleNixDataBaseApi.OwnLastName,
																						RenleNixDataBaseApi.OwnGender,
																						"5",
																						"",
																						null,
																						null,
																						null);
						// The displayed date is when the cursor was read, not when the comment was
						// written, so it changes on every reload.
						String commentDate = Long.toString(System.currentTimeMillis());
						String commentText = data.getString(data.getColumnIndex("tbSBMailPendingCommentsCommentText"));
						String commentUniqueId = data.getString(data.getColumnIndex("tbSBMailPendingCommentsCommentUniqueId"));
						
						SBMessageCommentObjectSt comment = new SBMessageCommentObjectSt(commentDate, commentText, userData);
						PendingComment pendingComment = new PendingComment(commentId, comment, commentUniqueId);
						
						// Sending state column
						switch(data.getInt(3))
						{
							case 1:
								pendingComment.setState(PendingComment.State.PENDING);
								break;
								
							case 2:
								pendingComment.setState(PendingComment.State.FAILED);
								break;
								
							case 3:
								pendingComment.setState(PendingComment.State.SENT);
								break;
						}
						
						// Skip it if the SBMail already holds a comment whose id is the pending comment's unique id
						int		i = 0;
						boolean	already_exists = false;
						// A pending comment whose unique id matches a loaded comment id is not
						// added, so a comment that has reached the SBMail is not shown twice. The
						// check costs one pass over the loaded comments per pending row.
						while((i < m_asyncTaskFragment.sbmail.GetComments().size()) && (already_exists == false))
						{
							if(pendingComment.getCommentUniqueId().equals(m_asyncTaskFragment.sbmail.GetComments().get(i).getCommentId()))
								already_exists = true;
							
							i++;
						}
						
						if(already_exists == false)
							m_pendingComments.add(pendingComment);
						
						Log.d("pending comments", "Comment fetched: " + commentId);
					}
					catch(RenleNixException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Returns the live list; changes made by the caller change what the adapter shows.
		 */
		public ArrayList<PendingComment> getPendingComments()
		{
			return m_pendingComments;
		}
		
		/**
		 * Replaces the list reference without notifying; call notifyDataSetChanged() afterwards
		 * for the view to update.
		 */
		public void setPendingComments(ArrayList<PendingComment> pendingComments)
		{
			m_pendingComments = pendingComments;
		}
	}
	
	private static class PendingComment
	{
		public static enum State
		{
			PENDING, FAILED, SENT
		}
		
		private State						m_state;
		private SBMessageCommentObjectSt	m_data;
		private long						m_commentRowId;
		private String						m_commentUniqueId;
		
		public PendingComment(long commentRowId, SBMessageCommentObjectSt commentData, String commentUniqueId)
		{
			m_commentRowId = commentRowId;
			m_data = commentData;
			m_commentUniqueId = commentUniqueId;
		}
		
		/**
		 * This is the database row id used to delete the row, not the unique id used to match
		 * loaded comments.
		 */
		public long getCommentId()
		{
			return m_commentRowId;
		}
		
		public SBMessageCommentObjectSt getCommentData()
		{
			return m_data;
		}
		
		public void setState(State state)
		{
			m_state = state;
		}
		
		public State getState()
		{
			return m_state;
		}
		
		public String getCommentUniqueId()
		{
			return m_commentUniqueId;
		}
	}
	
	/*
	 * Task used by a pending comment to resend it after a retry.
	 */
	private static class ResendCommentTask extends AsyncTask<Void, Void, Void>
	{
		private PendingComment	m_pendingComment;
		private String			m_sbmailMessageID;
		
		public ResendCommentTask(PendingComment pendingComment, String sbmailMessageID)
		{
			super();
			m_pendingComment = pendingComment;
			m_sbmailMessageID = sbmailMessageID;
		}
		
		/*
		 * Deletes the comment from database and sends it again
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			// Remove the comment from the database and attempt to send it again
			m_activityBase.getDataBase().deleteComment(m_pendingComment.getCommentId());
			m_activityBase.getApi().CommentMessage(m_sbmailMessageID, m_pendingComment.getCommentData().GetCommentText(), m_pendingComment.getCommentUniqueId());
			
			return null;
		}
		
	}

	public static class ConfirmExitDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// The cast requires this dialog to be hosted only by SBMailViewerActivity.
			final SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
			
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
			
			dlgBuilder.setTitle(R.string.sb_exit_sbmail_dlg_title).
					   setMessage(R.string.sb_exit_sbmail_dlg_msg).
					   setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					   {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Pending tasks are cancelled before the activity finishes. A null
								// cancel listener just closes the dialog.
								activity.cancelAllPendingAsyncTasks();
								activity.finish();
							}
						}).
						setNegativeButton(android.R.string.cancel, null);
			
			
			return dlgBuilder.create();
		}
	}
}
