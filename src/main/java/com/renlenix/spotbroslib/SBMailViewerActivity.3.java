package com.renlenix.spotbroslib;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.Connectivity;
import com.renlenix.utils.MessageUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.recycling.RecyclingSBMailViewerCellPicture;
import com.renlenix.views.sbmailviewer.SBMailViewerCellAudio;
import com.renlenix.views.sbmailviewer.SBMailViewerCellComment;
import com.renlenix.views.sbmailviewer.SBMailViewerCellFile;
import com.renlenix.views.sbmailviewer.SBMailViewerCellLink;
import com.renlenix.views.sbmailviewer.SBMailViewerCellMap;
import com.renlenix.views.sbmailviewer.SBMailViewerCellParagraph;
import com.renlenix.views.sbmailviewer.SBMailViewerCellQuote;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import com.renlenix.views.sbmailviewer.SBMailViewerCellTitle;
import com.renlenix.views.sbmailviewer.SBMailViewerCellUnknownAttachment;
import com.renlenix.views.sbmailviewer.SBMailViewerCellVideo;
import com.renlenix.views.sbmailviewer.SBMailViewerCellWrapper;
import com.renlenix.views.sbmailviewer.SBMailViewerCellYouTubeVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one mail as a list of cells, with attachments first and then comments, and handles
 * forwarding, pending comments and the large-download dialog.
 */
public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver,
		SBMailViewerCellSubject.ISubjectCellListener, EmojiLayout.EmojiClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, FileTooHeavyDialogFragment.HeavyAttachmentDialogListener,
        PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener
{
	private static int[] $SWITCH_TABLE$com$renlenix$fragments$dialog$FileTooHeavyDialogFragment$DialogButton;
	
	public static String INPUT_LIKE_ENABLED = "likeEnabled";
	public static String INPUT_FORWARD_ENABLED = "forwardEnabled";
	
	private SBMailAdapter m_adapter;
	/**
	 * Static, so every instance of this activity shares one fetcher, and any instance's pause or
	 * resume changes it for all.
	 */
	private static ImageFetcher m_imageFetcher = null;
	private AsyncTasksFragment m_asyncTaskFragment;
	private EditText m_commentEditText;
    private ProfilePicManager m_profilePicManager;
	
	
	/**
	 * Builds the cell class for an adapter position, then binds it through attachView.
	 */
	private class AdapterViewFactory {
		public SBMailViewerCellWrapper createView (Context context, int position) {
			Object object = m_adapter.getItem(position);
			SBMailViewerCellWrapper resultView = new SBMailViewerCellWrapper(context);
			
			if (object instanceof SBMessageAttachmentObjectSt) {
				SBMessageAttachmentObjectSt attachment = (SBMessageAttachmentObjectSt)object;
				
				// The type string must be numeric, or parseInt throws. Unlisted numbers fall
				// through to the unknown-attachment cell.
				switch (Integer.parseInt(attachment.GetType())) {
                /* Picture: RecyclingSBMailViewerCellPicture */
                case 1:
                    RecyclingSBMailViewerCellPicture recyclingContentView = new RecyclingSBMailViewerCellPicture(context);
                    resultView.setWrappedView(recyclingContentView);

                    break;
                /* Audio: SBMailViewerCellAudio */
				case 2:
					SBMailViewerCellAudio audioContentView = new SBMailViewerCellAudio (context);
					resultView.setWrappedView(audioContentView);
					break;
                /* Video: SBMailViewerCellVideo */
				case 3:
					SBMailViewerCellVideo videoContentView = new SBMailViewerCellVideo(context);
					resultView.setWrappedView(videoContentView);
					break;
                /* Map: SBMailViewerCellMap */
				case 4:
					SBMailViewerCellMap mapContentView = new SBMailViewerCellMap(context);
					resultView.setWrappedView(mapContentView);
					break;
                /* Paragraph: SBMailViewerCellParagraph */
				case 5:
					SBMailViewerCellParagraph paragraphContentView = new SBMailViewerCellParagraph(context);
					resultView.setWrappedView(paragraphContentView);
					break;
                /* Quote: SBMailViewerCellQuote */
				case 6:
					SBMailViewerCellQuote quoteContentView = new SBMailViewerCellQuote(context);
					resultView.setWrappedView(quoteContentView);
					break;
                /* Title: SBMailViewerCellTitle */
				case 7:
					SBMailViewerCellTitle titleContentView = new SBMailViewerCellTitle(context);
					resultView.setWrappedView(titleContentView);
					break;
                /* Link and YouTube link:: SBMailViewerCellLink or SBMailViewerCellYouTubeVideo */
				case 8:
					// Type 8 can yield two different cell classes depending on the URL, so the
					// cell class is not fixed by the type number alone.
					String url = m_adapter.getItemText(position).toString();
					if (YouTubeUtils.isYouTubeVideoUrl(url)) {
						resultView.setWrappedView(new SBMailViewerCellYouTubeVideo(context));
					}
					else {
                        resultView.setWrappedView(new SBMailViewerCellLink(context));
                    }
					break;
                /* Subject: SBMailViewerCellSubject */
				case 9:
					SBMailViewerCellSubject subjectContentView = new SBMailViewerCellSubject(context);
					subjectContentView.setSubjectCellListener(SBMailViewerActivity.this);

                    // Both extras default to true, so an intent without them shows like and
                    // forward.
                    boolean likeEnabled = getIntent().getBooleanExtra(INPUT_LIKE_ENABLED, true);
                    subjectContentView.setLikeEnabled(likeEnabled);

                    boolean forwardEnabled = getIntent().getBooleanExtra(INPUT_FORWARD_ENABLED, true);
                    subjectContentView.setForwardEnabled(forwardEnabled);
					resultView.setWrappedView (subjectContentView);
					break;
                /* File: SBMailViewerCellFile */
				case 10:					
					resultView.setWrappedView(new SBMailViewerCellFile(context));
					break;
                /* YouTube link: SBMailViewerCellYouTubeVideo */
				case 100:
                    resultView.setWrappedView(new SBMailViewerCellYouTubeVideo(context));
					break;
                /* Web disclosed link: SBMailViewerCellLink */
				case 200:
				case 201:
				case 202:
				case 203:
					resultView.setWrappedView(new SBMailViewerCellLink(context));
					break;
                default:
                    // An unknown view for those attachment types we don't want to see
                    resultView.setWrappedView(new SBMailViewerCellUnknownAttachment(context));
                    break;
				}
			}
			else if (object instanceof SBMessageCommentObjectSt) {
				SBMailViewerCellComment commentContentView = new SBMailViewerCellComment(context);
				resultView.setWrappedView(commentContentView);
			}
            // Text scaling is applied before binding the content.
            UIUtils.modifyTextSizeBySettingsFactor(resultView);
			attachView (position, resultView);
			
			return resultView;
		}
		
		private void attachYouTubeView (final SBMessageAttachmentObjectSt attachment, final String link,
				SBMailViewerCellYouTubeVideo sbMailViewerCellYouTubeVideo) {
			
			String thumbnailUrl = YouTubeUtils.getVideoThumbnailUrlById(YouTubeUtils.getVideoIdByUrl(link));
			m_imageFetcher.loadImage(thumbnailUrl, sbMailViewerCellYouTubeVideo, 0);
			
			// A title is set only when metadata exists and its title is non-empty.
			if (attachment.getYouTubeMetadata() != null && !TextUtils.isEmpty(attachment.getYouTubeMetadata().getTitle())) {
				sbMailViewerCellYouTubeVideo.setInformation(attachment.getYouTubeMetadata().getTitle());
			}
			
			sbMailViewerCellYouTubeVideo.setYouTubeCellListener(new SBMailViewerCellYouTubeVideo.IYouTubeCellListener() {
				@Override
				public void onPlayButtonClick() {
					// The outer catch covers failures while building the URI. The inner one
					// separates the case where no installed app can open it.
					try {
						Uri finalUri = YouTubeUtils.getYouTubeVideoUri(link);
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						i.setData(finalUri);
						
						try {
							startActivity(i);
						}
						catch (ActivityNotFoundException e) {
							showToast(R.string.could_not_find_application_to_open_link);
						}
					}
					catch (Exception e) {
						showToast(R.string.error_opening_link);
					}
				}
				
				@Override
				public void onAddToCloudOptionClick() {
					// Adds this attachment to the cloud by its md5 with type 3.
					m_activityBase.getApi().AddItemToCloud(
							attachment.getMd5(), 3, m_asyncTaskFragment);
				}
			});
		}
		
		/**
		 * Decorators stay 0 for items that are neither attachments nor comments.
		 */
		public void attachView(int position, SBMailViewerCellWrapper sbMailViewerCell){
			Object object = m_adapter.getItem(position);
			int decorators = 0;
			
			if (object instanceof SBMessageAttachmentObjectSt) {
				decorators = insertAttachmentView (
						position, sbMailViewerCell, (SBMessageAttachmentObjectSt) object);
			}
			else if (object instanceof SBMessageCommentObjectSt) {
				decorators = insertCommentView (
						position, sbMailViewerCell, (SBMessageCommentObjectSt) object);
			}
			sbMailViewerCell.setDecorators(decorators);
		}
		
		/**
		 * Positions below numAttachments hold attachments and the rest hold comments. With 3
		 * attachments and 2 comments, position 3 is the first comment and gets the top separator
		 * and flag 8. Position 4 is last (count 5 minus 1), so it gets the closing shadow
		 * background and no bottom separator.
		 */
		private int insertCommentView (int position, SBMailViewerCellWrapper sbMailViewerCell, SBMessageCommentObjectSt object) {
			int decorators = 0;
			int numAttachments = m_adapter.getNumAttachments();
			UserSimpleProfileDataSt comment_from_user_data = object.GetFromUserData();

			SBMailViewerCellComment commentContentView = (SBMailViewerCellComment) sbMailViewerCell.getWrappedView();
			commentContentView.setComment(StringUtils.toFullySpannableText(object.GetCommentText(), commentContentView.getCommentTextSize()));
			// The comment date must be a numeric string, and Date reads it as milliseconds since
			// the epoch.
			commentContentView.setDate (new Date (Long.parseLong (object.GetCommentDate())));
			
			// First and last name are joined with one space. If the last name is empty, the name
			// keeps a trailing space.
			commentContentView.setName(
					StringUtils.toFullySpannableText(comment_from_user_data.GetUserName() + " " + comment_from_user_data.GetUserLastName(),
                            commentContentView.getNameTextSize()));
			commentContentView.setProfilePicture (m_profilePicManager.GetProfilePic(comment_from_user_data.GetUserSBCode(),
                    comment_from_user_data.GetUserProfilePicMD5(),
                    ProfilePicManager.genderToProfilePicType(comment_from_user_data.GetUserGender())));
			// Comments shown here are always marked SENT.
			commentContentView.setState(SBMailViewerCellComment.State.SENT);
			
			// Only the final list item gets the closing shadow background.
			if (position == m_adapter.getCount() - 1) { 
				commentContentView.m_contentLayout.setBackgroundDrawable(
						RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_shadow));
			} else {
				commentContentView.m_contentLayout.setBackgroundDrawable(
						RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_left_shadow));
			}

            // The code is captured once here so the click listener opens this comment author's
            // profile.
            final String userSBCode = object.GetFromUserData().GetUserSBCode();
            commentContentView.setCommentListener (new SBMailViewerCellComment.ICommentCellListener() {
				@Override
				public void resendClicked() {						
				}

                @Override
                public void profileImageClicked() {
                    m_activityBase.startUserProfileActivity(SBMailViewerActivity.this, userSBCode, false);
                }
			});
			
			if (position == numAttachments) {
			 	decorators |= 8;
			}
			if (position < m_adapter.getCount() - 1) {
				commentContentView.setHiddenSeparatorLine(false);
			}
			else {
				commentContentView.setHiddenSeparatorLine(true);
			}
			
			if (position == numAttachments) {
				commentContentView.setHiddenTopSeparatorLinea(false);
			}
			else {
				commentContentView.setHiddenTopSeparatorLinea(true);
			}
			
			return decorators;
		}		
	}
	
	public void performForward() {
        ArrayList<AttachmentSt> attachments_id_arraylist = new ArrayList<AttachmentSt>();

        // The placeholder attachment is added only when the mail has attachments, so the inserted
        // row carries at most one entry in its attachment list whatever the real count.
        if ( m_asyncTaskFragment.sbmail.GetAttachments().size() > 0 ) {
            attachments_id_arraylist.add(new AttachmentSt("dummy", "dummy", 0));
        }
        Cursor cursor = getActivityBase().getDataBase().GetMessageDataByMessageId(m_asyncTaskFragment.sbmail.GetMessageId());
        // The local row is inserted only when none exists for this message id. Forwarding twice
        // therefore reuses the first row instead of adding a second copy.
        if (cursor.getCount() == 0) {
            List<AttachmentSt> attachments = AttachmentsManager.getAttachmentStArray2(m_asyncTaskFragment.sbmail.GetAttachments());
            String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
            String mPreviewData = AttachmentPreviewData.getAttachmentPreviewData2(m_asyncTaskFragment.sbmail.GetAttachments());

            // Insert fake message with dummy attachment.
            getActivityBase().getDataBase().InsertConversationMessage(m_asyncTaskFragment.creatorSBCode, RenleNixDataBaseApi.NewsfeedChatSBCode ,m_asyncTaskFragment.sbmail.GetMessageText(), metadata, -1L , 3, 0, 1 , m_asyncTaskFragment.sbmail.GetMessageId(), Utils.GetMsgUniqueId(), ((m_asyncTaskFragment.creatorSBCode.equals(RenleNixDataBaseApi.OwnSBCode)) ? 1 : 0),  attachments_id_arraylist, false, false, mPreviewData, false);
        }
        // The count is read before closing, and the cursor is closed on both branches.
        cursor.close();

        Intent intent = new Intent(this, ShareAndForwardActivity.class);
        intent.setAction("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
        intent.putExtra("FW_MESSAGE_ID", m_asyncTaskFragment.sbmail.GetMessageId());
        startActivity(intent);
	}

    public void performShare(String sbmCode, String messageSubject) {
        String shareSubject = messageSubject;
        String link = MessageUtils.buildSBMailUrl(sbmCode);

        MessageUtils.shareMessage(this, shareSubject, link);
    }
	
	@Override
	public void watch(boolean watchOption) {
		this.m_asyncTaskFragment.watch(watchOption);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		switch (id) {
		case 100:
			// Until the mail is loaded this returns a null loader for id 100, and unknown ids also
			// get null.
			if (this.m_asyncTaskFragment.sbmail == null) {
				break;
			}				
			Uri baseUri = RenleNixDataBaseUtils.SBMailPendingCommentsTableDefinition.CONTENT_URI;
			String messageId = this.m_asyncTaskFragment.sbmail.GetMessageId();
			// The pending-comments URI is the table URI with the message id appended as a last
			// path segment.
			Uri uri = Uri.withAppendedPath(baseUri, messageId);
			loader = new CursorLoader(this, uri, null, null, null, null);
			break;
		default:
			break;
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d ("pending comments", "onLoadFinished; cursor size: " + cursor.getCount());
		if (this.m_adapter != null) {
			// The adapter may not exist yet, so the cursor is only handed over when it does.
			m_adapter.swapPendingCommentsCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d ("pending comments", "onLoaderReset");
		// The reset passes null so the adapter lets go of the cursor the loader is about to close.
		if (this.m_adapter != null) {
			m_adapter.swapPendingCommentsCursor(null);
		}
	}

	
	private static void playVideo(Context context, String path, boolean isFile, long fileBytes,
			long limitBytes, String fileIdOnCloud, FragmentManager transactionManager) {
		
		Connectivity connectivity = new Connectivity(context);
		connectivity.updateConnectivityStatus();
		
		boolean showAsCloudVideo = ! isFile; 
		// The size dialog appears only for non-file content over the limit while connected but not
		// on Wi-Fi. For example, 30 MB against a 10 MB limit on mobile data shows the dialog,
		// while the same video on Wi-Fi or offline goes straight to the player.
		boolean showDialog = showAsCloudVideo && fileBytes > limitBytes &&
			connectivity.isConnected() && ! connectivity.isConnectedToWifi();
		
		if (showDialog) {
			FileTooHeavyDialogFragment dialog = FileTooHeavyDialogFragment.newInstance(
					fileBytes, 2, path, isFile,
					3, fileIdOnCloud);
			dialog.show(transactionManager, "FileTooHeavyDialog");
		}
		else {
			playVideoIgnoreSize(context, path, isFile);
		}
	}
	
	private static void playVideoIgnoreSize (Context context, String path, boolean isFile) {
		Uri finalUri = isFile == true ? Uri.fromFile(new File(path)) : YouTubeUtils.getYouTubeVideoUri(path);
		try {
			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.setDataAndType (finalUri, "video/*");
			// A chooser is always shown, even if only one app can play the content.
			context.startActivity (Intent.createChooser (intent, null));
		}
		catch (ActivityNotFoundException anfe) {
			RenlenixToast toast = new RenlenixToast(context);
			toast.show (context.getString (R.string.video_application_not_found));
		}
	}
	
	private static void playAudio(SBMessageAttachmentObjectSt attachment, Context context, String path,
			boolean isFile, long fileBytes, long limitBytes, FragmentManager transactionManager) {
		Connectivity connectivity = new Connectivity(context);
		connectivity.updateConnectivityStatus();
		
		boolean showAsCloudAudio = ! isFile; 
		// Same rule as for video: remote audio over the limit on a non-Wi-Fi connection asks
		// first, and everything else plays at once.
		boolean showDialog = showAsCloudAudio && fileBytes > limitBytes &&
			connectivity.isConnected() && ! connectivity.isConnectedToWifi();
		
		if (showDialog) {
			FileTooHeavyDialogFragment dialog = FileTooHeavyDialogFragment.newInstance(attachment,
					2, path);
			dialog.show(transactionManager, "FileTooHeavyDialog");
		}
		else {
			playAudioIgnoreSize(context, path, isFile);
		}
	}
	
	private static void playAudioIgnoreSize (
			Context context, String path, boolean isFile) {
		
		// Same URI rule as for video: a file path becomes a file URI, otherwise YouTubeUtils
		// converts it.
		Uri finalUri =  isFile == true ? Uri.fromFile(new File(path)) : YouTubeUtils.getYouTubeVideoUri(path);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.setDataAndType(finalUri, "audio/*");					
			context.startActivity (Intent.createChooser (intent, null));
		}
		catch (ActivityNotFoundException anfe) {
			RenlenixToast toast = new RenlenixToast(context);
			toast.show (context.getString (R.string.audio_application_not_found));
		} 
	}

	@Override
	public void emojiSelected(String emoji) {
		int start = m_commentEditText.getSelectionStart();
		// The emoji is inserted at the selection start and does not replace any selected text.
		m_commentEditText.getText().insert(start, emoji);		
	}

	private static void LogError (String msg)
	{
		Log.e ("SBMailViewer", msg);
	}

    public ImageFetcher getImageFetcher() {
        return m_imageFetcher;
    }

	@Override
	public void onResume() {
		super.onResume();
		m_imageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending image work stops while paused and the cache is flushed. onResume clears the flag
		// again.
		m_imageFetcher.setExitTasksEarly(true);
		m_imageFetcher.flushCache();
	}

	@Override
	public void onHeavyAttachmentDialogButtonClick(FileTooHeavyDialogFragment.DialogButton button,
			SBMessageAttachmentObjectSt attachment, Uri path, int connectionType, boolean isFile, int attachmentType, String idOnCloud) {
		
		// A non-null attachment overrides the type and cloud id passed in with its own values.
		if (attachment != null) {
			attachmentType = attachment.GetTypeInt();
			idOnCloud = attachment.getMd5();
		}
		
		// Cases match the value the table returns for the button's ordinal, not the ordinal
		// itself, so reordering the DialogButton constants changes nothing here as long as the
		// table is kept in step.
		switch ($SWITCH_TABLE$com$renlenix$fragments$dialog$FileTooHeavyDialogFragment$DialogButton()[button.ordinal()]) {
		case 1:
			// With no async fragment nothing happens, and the dialog button is silently ignored.
			if (this.m_asyncTaskFragment == null) {
				break;
			}
			
			switch (attachmentType) {
			case 2:
				playAudioIgnoreSize(this, path.toString(), isFile);
				break;
			case 3:
				playVideoIgnoreSize(this, path.toString(), isFile);
				break;
            case 10:
                this.m_asyncTaskFragment.downloadFileIgnoreSize(attachment, toAttachmentAction(connectionType));
                break;
			}
			break;
		case 2:
			if (this.m_asyncTaskFragment == null) {
				break;
			}
			
			switch (attachmentType) {
			case 2:
				m_asyncTaskFragment.downloadAudioIgnoreSize(attachment, toAttachmentAction(connectionType));
				break;
			case 3:
				m_asyncTaskFragment.downloadVideoIgnoreSize(attachment, connectionType == 2);
				break;
            case 10:
                this.m_asyncTaskFragment.downloadFileIgnoreSize(attachment, toAttachmentAction(connectionType));
                break;
			}
			break;
		case 3:
            if (this.m_asyncTaskFragment == null) {
                break;
            }

            switch (attachmentType) {
                case 2:
                    m_asyncTaskFragment.downloadAndShareAudioIgnoreSize(attachment);
                    break;
                case 10:
                    // Sharing a file passes 2 as the action regardless of connectionType.
                    this.m_asyncTaskFragment.downloadFileIgnoreSize(attachment, 2);
                    break;
            }
			break;
		case 4:
			// Type stays 0 for any attachment type other than 2, 3 or 10, and then no cloud
			// request is sent.
			int type = 0;
			switch (attachmentType) {
			case 2:
				type = 2;
				break;
			case 3:
				type = 3;
				break;
            case 10:
                type = 10;
                break;
			}
			
			if (type != 0) {
				m_activityBase.getApi().AddItemToCloud(idOnCloud, type, this.m_asyncTaskFragment);
			}
			break;
		}		
	}
}
