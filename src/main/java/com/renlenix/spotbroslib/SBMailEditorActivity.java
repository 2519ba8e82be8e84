/*
 * Runs an editor screen where the user composes a multi-part message for one chat code: a subject
 * cell followed by reorderable attachment cells, returned as the activity result or kept as a
 * draft. An AttachmentsManager holds the list and reports changes to the activity. The activity
 * keeps the drag-and-drop layout in step with that list, one position ahead, since layout child 0
 * is the subject. A retained AsyncTasksFragment prepares media on a single background thread and
 * keeps per-path metadata maps that the view factory reads when it binds cells. Audio is recorded
 * and previewed in place with MediaRecorder and MediaPlayer.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuPopupHelper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.renlenix.api.events.mycloud.AudioCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemMetadataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.PrepareAudioForMessageTask;
import com.renlenix.asynctasks.PrepareFileForMessageTask;
import com.renlenix.asynctasks.PreparePictureForMessageTask;
import com.renlenix.asynctasks.PrepareVideoForMessageTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.chatpreviews.ImageAttachmentPreviewData;
import com.renlenix.chatpreviews.VideoAttachmentPreviewData;
import com.renlenix.chatpreviews.YoutubeLinkAttachmentPreviewData;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.ContactData;
import com.renlenix.database.GroupSpotData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Metadata;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.cache.ICache;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.emojis.EmojiPopupWindowHelper;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.DragAndDropLinearLayout;
import com.renlenix.views.sbmaileditor.SBMailEditorCellAttachment;
import com.renlenix.views.sbmaileditor.SBMailEditorCellAudio;
import com.renlenix.views.sbmaileditor.SBMailEditorCellFile;
import com.renlenix.views.sbmaileditor.SBMailEditorCellLink;
import com.renlenix.views.sbmaileditor.SBMailEditorCellMap;
import com.renlenix.views.sbmaileditor.SBMailEditorCellParagraph;
import com.renlenix.views.sbmaileditor.SBMailEditorCellPicture;
import com.renlenix.views.sbmaileditor.SBMailEditorCellQuote;
import com.renlenix.views.sbmaileditor.SBMailEditorCellSubject;
import com.renlenix.views.sbmaileditor.SBMailEditorCellTextBase;
import com.renlenix.views.sbmaileditor.SBMailEditorCellTitle;
import com.renlenix.views.sbmaileditor.SBMailEditorCellVideo;
import com.renlenix.views.sbmaileditor.SBMailEditorCellYouTubeLink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/**
 * Receives callbacks from several sources: the in-place audio recorder and its preview player, the
 * subject and text cells, the emoji picker, the attachments manager (added, removed, updated,
 * moved) and the layout when a child comes into view. The manager callbacks and childDisplayed are
 * what keep the cells in sync with the attachment list.
 */
public class SBMailEditorActivity extends RenlenixFragmentActivity implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SBMailEditorCellTextBase.ITextListener, SBMailEditorCellSubject.ISubjectCellListener,
		EmojiLayout.EmojiClickListener, AttachmentsManager.IAttachmentsManagerListener, DragAndDropLinearLayout.IVisibilityListener {

	/**
	 * Intent extras read in onCreateInternal. The chat code is required and the others are
	 * optional. An initial subject or initial attachments stop a draft from being restored. The
	 * mere presence of INPUT_DONT_RESTORE does the same, whatever its value.
	 */
	public static final String INPUT_CHAT_SBCODE = "sbcode";
	public static final String INPUT_DONT_RESTORE = "dontRestore";
	public static final String INPUT_INITIAL_SUBJECT = "initialSubject";
	public static final String INPUT_INITIAL_ATTACHMENTS = "initialAttachments";

	/**
	 * Extras of the RESULT_OK intent built by sendSBMail: the subject, at most 500 characters, and
	 * the list of remaining attachments.
	 */
	public static final String OUTPUT_SUBJECT = "sbmailSubject";
	public static final String OUTPUT_ATTACHMENTS = "sbmailAttachments";

	/**
	 * Custom result codes. RESULT_SAVED_DRAFT is set after the back dialog saved a draft.
	 * RESULT_ERROR_EDITING is set when LoadPictureTask hits an exception while refreshing the
	 * cells.
	 */
	public static final int RESULT_SAVED_DRAFT = Activity.RESULT_FIRST_USER;
	public static final int RESULT_ERROR_EDITING = RESULT_FIRST_USER + 1;

	/**
	 * Request codes dispatched by onActivityResult. Both location menu items share
	 * REQUEST_CODE_PICK_LOCATION, since either way the result is a LatLng extra.
	 */
	private static final int REQUEST_CODE_PICK_PICTURE = 0;
	private static final int REQUEST_CODE_PICK_VIDEO = 1;
	private static final int REQUEST_CODE_TAKE_PICTURE = 3;
	private static final int REQUEST_CODE_RECORD_VIDEO = 4;
	private static final int REQUEST_CODE_PICK_LOCATION = 5;
	private static final int REQUEST_CODE_PICK_AUDIO = 6;
	private static final int REQUEST_CODE_INSERT_YOUTUBE_LINK = 7;
	private static final int REQUEST_CODE_PICK_FROM_CLOUD = 8;
	private static final int REQUEST_CODE_PICK_FILE = 9;
	/**
	 * Layout index of the first attachment cell. Index 0 holds the subject cell, so the manager
	 * index is the layout index minus 1; for example, layout child 3 shows getAttachment(2).
	 */
	private static final int FIRST_ATTACHMENT_POSITION = 1;

	private String m_sbcode;

	/**
	 * Owns the ordered attachment list, with the subject at index 0 of getAttachments(). It is put
	 * into the instance-state bundle so edits survive recreation.
	 */
	private AttachmentsManager m_attachmentsManager;
	/**
	 * Retained fragment found under the tag "asyncTaskFragment". It outlives the activity across
	 * recreation, so running tasks and metadata maps carry over.
	 */
	private AsyncTasksFragment m_asyncTasksFragment;
	private AttachmentsViewFactory m_viewFactory;

	/**
	 * Same object as the manager's subject attachment. textChanged writes into it, and the back
	 * and send paths read it.
	 */
	private AttachmentSt m_subjectAttachment;

	private SBMailEditorCellSubject m_subjectCell;

	/**
	 * Output Uri handed to the camera. It is saved in onSaveInstanceState so the camera result can
	 * still be matched to a path if the activity is recreated meanwhile.
	 */
	private Uri m_pictureTmpFile;
	/**
	 * Path of the current recording. It is set in startRecord and cleared by confirm, cancel, a
	 * recorder error or a pause during recording. onResume uses it to rebuild the preview player.
	 */
	private String m_audioTmpFile;

	private DragAndDropLinearLayout m_dragAndDropLinearLayout;

	private MediaRecorder m_audioRecorder;
	private MediaPlayer m_mediaPlayer;

	private Animation m_fadeInAnimation;
	private Animation m_fadeOutAnimation;

	private View m_playAudioButton;
	private View m_stopPlayAudioButton;
	private View m_stopRecordAudioButton;
	private View m_confirmAudioButton;
	private View m_cancelAudioButton;
	private View m_recordAudioButton;
	private View m_standardButtonBar;
	private View m_recordButtonBar;

	private EmojiPopupWindowHelper m_emojiWindow;

	/**
	 * Reassigned on every onCreateInternal from the thumbnail fetcher singleton. onPause and
	 * onResume switch its early exit, and the fragment's tasks reach it through getImageFetcher.
	 */
	public static ImageFetcher m_imageFetcher;

	/**
	 * Starts locked. The menu toggle flips it, and attachToView passes it to lockCell for every
	 * cell it binds.
	 */
	private boolean m_bAttachmentsLocked = true;

	/**
	 * Set only under enterprise behaviour. Either flag makes sendSBMail ask before it sends file
	 * attachments.
	 */
	private boolean m_isCrossCompanyGroup = false;
	private boolean m_isContactFromOtherCompany = false;

	/**
	 * Builds state in a fixed order. First the title and the company flags come from the database,
	 * then the views. Next comes the attachments manager, built fresh, from intent extras, from a
	 * draft or from the saved bundle, followed by the retained fragment and the subject cell.
	 * rebuildInterface needs both the manager and the subject cell, and metadata preparation needs
	 * the fragment.
	 */
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {

		setContentView(R.layout.sbmail_editor_activity);

		m_sbcode = getIntent().getStringExtra(INPUT_CHAT_SBCODE);
		GroupSpotData gsData = getActivityBase().getDataBase().getGroupSpotData(m_sbcode);
		if (gsData != null) {
			setTitle(getString(R.string.sbmail_editor_title) + " " + gsData.getName());

			if (Properties.isEnterpriseBehaviour()) {
				// A group counts as cross-company only when its type is "G" and its scope is "0";
				// every other group leaves the flag false.
				if ("G".equals(gsData.getType()) && "0".equals(gsData.getGsScope())) {
					m_isCrossCompanyGroup = true;
				}
			}
		}
		else {
			ContactData contactData = getActivityBase().getDataBase().getContactData(m_sbcode);
			if (contactData != null) {
				setTitle(getString(R.string.sbmail_editor_title) + " " + contactData.getName());
			}

			if (Properties.isEnterpriseBehaviour()) {
				// A contact counts as external when its company id differs from the user's own
				// company id. A missing contact leaves the flag false.
				if (contactData != null && !m_activityBase.getDataBase().GetOwnCompanyId().equals(contactData.getCompanyId())) {
					m_isContactFromOtherCompany = true;
				}
			}
		}

		// Without a code there is no key for the draft and no target chat, so creation stops with
		// an exception.
		if (m_sbcode == null) {
			throw new RuntimeException("You must provide a chat SB code");
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		actionBar.setDisplayHomeAsUpEnabled(true);

		m_dragAndDropLinearLayout = (DragAndDropLinearLayout) findViewById(R.id.dragAndDropLinearLayout);

		m_playAudioButton = findViewById(R.id.playAudioButton);
		m_stopPlayAudioButton = findViewById(R.id.stopPlayAudioButton);
		m_stopRecordAudioButton = findViewById(R.id.stopRecordAudioButton);
		m_confirmAudioButton = findViewById(R.id.confirmAudioButton);
		m_cancelAudioButton = findViewById(R.id.cancelAudioButton);
		m_recordAudioButton = findViewById(R.id.recordAudioButton);
		m_standardButtonBar = findViewById(R.id.standardButtonBar);
		m_recordButtonBar = findViewById(R.id.recordButtonBar);

		m_emojiWindow = new EmojiPopupWindowHelper(this);
		m_emojiWindow.setEmojiClickListener(this);

		m_fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		m_fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		m_viewFactory = new AttachmentsViewFactory();

		boolean prepareMetadata = false;

		if (savedInstanceState == null) {
			// A fresh subject attachment with empty text and type code 9. The manager is built
			// around it, so it sits at index 0 of getAttachments().
			m_subjectAttachment = new AttachmentSt("", Utils.getTextAttachmentMd5("", 9), 9);
			m_attachmentsManager = new AttachmentsManager(m_subjectAttachment);
			m_attachmentsManager.setContext(this);

			// Stays true only when the intent carries neither an initial subject nor initial
			// attachments.
			boolean useDraft = true;

			if (getIntent().hasExtra(INPUT_INITIAL_SUBJECT)) {
				m_subjectAttachment.SetAttachData(getIntent().getStringExtra(INPUT_INITIAL_SUBJECT));
				prepareMetadata = true;
				useDraft = false;
			}

			if (getIntent().hasExtra(INPUT_INITIAL_ATTACHMENTS)) {

				ArrayList<AttachmentSt> attachments = getIntent().getParcelableArrayListExtra(INPUT_INITIAL_ATTACHMENTS);

				// Types 3, 2 and 10 carry a Uri that is first resolved to a real path; if the Uri
				// cannot be resolved, that item is dropped. Pictures are added unresolved, text
				// types are added as their text, and unknown type codes are skipped.
				for (AttachmentSt attachment: attachments) {
					switch (attachment.GetAttachType()) {
						case 1:
							m_attachmentsManager.addPicture(attachment.GetAttachData());
							break;
						case 3:
							String videoPath = FileUtils.getRealPathFromUri(attachment.GetAttachData());
							if (videoPath != null) {
								m_attachmentsManager.addVideo(videoPath);
							}
							break;
						case 2:
							String audioPath = FileUtils.getRealPathFromUri(attachment.GetAttachData());
							if (audioPath != null) {
								m_attachmentsManager.addAudio(audioPath);
							}
							break;
						case 5:
							m_attachmentsManager.addParagraph(attachment.GetAttachData());
							break;
						case 7:
							m_attachmentsManager.addTitle(attachment.GetAttachData());
							break;
						case 6:
							m_attachmentsManager.addQuote(attachment.GetAttachData());
							break;
						case 8:
							m_attachmentsManager.addLink(attachment.GetAttachData());
							break;
						case 10:
							String filePath = FileUtils.getRealPathFromUri(attachment.GetAttachData());
							if (filePath != null) {
								m_attachmentsManager.addFile(filePath);
							}
							break;
						default:
							break;
					}
				}

				prepareMetadata = true;
				useDraft = false;
			}

			// Restoring a draft needs all three: no INPUT_DONT_RESTORE extra, a stored draft for
			// this code, and no initial content. The subject field is read again from the manager
			// after restoreDraft, so it refers to the manager's current subject attachment.
			if (!getIntent().hasExtra(INPUT_DONT_RESTORE) && hasDraft(m_sbcode) && useDraft) {
				m_attachmentsManager.restoreDraft(m_sbcode);
				m_subjectAttachment = m_attachmentsManager.getSubjectAttachment();
				prepareMetadata = true;
			}
		}
		else {
			// Recreation path: the manager comes back from the bundle and needs its context set
			// again. The subject field is read from it so that both refer to the same object.
			m_attachmentsManager = savedInstanceState.getParcelable("attachmentsManager");
			m_attachmentsManager.setContext(this);
			m_subjectAttachment = m_attachmentsManager.getSubjectAttachment();
			m_pictureTmpFile = savedInstanceState.getParcelable("pictureTmpFile");
			prepareMetadata = true;
		}

		FragmentManager fm = getSupportFragmentManager();
		// Because the fragment retains its instance, after a configuration change it is found here
		// with its maps and tasks intact. A new one is added only when none exists.
		m_asyncTasksFragment = (AsyncTasksFragment) fm.findFragmentByTag("asyncTaskFragment");

		if (m_asyncTasksFragment == null) {
			m_asyncTasksFragment = new AsyncTasksFragment();
			fm.beginTransaction().add(m_asyncTasksFragment, "asyncTaskFragment").commit();
		}

		// The subject cell is built in code with a 10dp top margin and an emoji watcher scaled to
		// its text size. The cursor is placed at the end of its restored text, and the cell takes
		// focus.
		m_subjectCell = new SBMailEditorCellSubject(this);
		DragAndDropLinearLayout.LayoutParams params = new DragAndDropLinearLayout.LayoutParams(DragAndDropLinearLayout.LayoutParams.MATCH_PARENT, DragAndDropLinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) UIUtils.convertDpToPixel(10, this);
		m_subjectCell.setLayoutParams(params);
		m_subjectCell.addTextChangedListener(new EmojiManager.EmojiTextWatcher(m_subjectCell.getTextSize()));
		m_subjectCell.setText(m_subjectAttachment.GetAttachData());

		m_subjectCell.setSubjectCellListener(this);
		m_subjectCell.setTextListener(this);

		m_subjectCell.setCursorPosition(m_subjectCell.getText().length());
		m_subjectCell.requestFocus();

		m_attachmentsManager.setAttachmentListener(this);
		m_dragAndDropLinearLayout.setDropListener(new DragAndDropLinearLayout.IDropListener() {

			@Override
			public void dropPerformed(int from, int to) {

				/* Layout positions count the subject view, which is not part of the manager's list,
				 * so 1 is subtracted from both "from" and "to". */
				if (from != to) {
					m_attachmentsManager.moveAttachment(from - 1, to - 1);
				}
			}
		});

		m_dragAndDropLinearLayout.setVisibilityListener(this);
		m_dragAndDropLinearLayout.setDragTopLimit(0);

		// The thumbnail fetcher is taken from the shared ThubnailImageFetcher instance, and the
		// indeterminate progress indicator starts hidden.
		m_imageFetcher = ThubnailImageFetcher.getInstance(getSupportFragmentManager()).getImageFetcher();
		setSupportProgressBarIndeterminateVisibility(false);

		// Cells are built before metadata preparation starts. Preparation paths that bind a cell
		// at once, such as file and audio cloud items, find it already in the layout.
		rebuildInterface();

		// Runs only for content not added by the user in this session: initial extras, a draft or
		// a recreated state. prepareMetadataIfNecessary skips the work when the retained fragment
		// already holds metadata or pending tasks.
		if (prepareMetadata) {
			m_asyncTasksFragment.prepareMetadataIfNecessary(m_attachmentsManager);
		}

		prepareMenus();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Lets the fetcher resume the work that onPause stopped early.
		m_imageFetcher.setExitTasksEarly(false);

		// A recording was stopped but not confirmed or cancelled before the pause, and the pause
		// released the player. The player is rebuilt on the same file so playback works again. If
		// the file cannot be opened it is deleted, and either way the record button is shown
		// again.
		if (m_audioTmpFile != null && m_audioRecorder == null) {
			try {
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setOnCompletionListener(this);
				m_mediaPlayer.setDataSource(m_audioTmpFile);
				m_mediaPlayer.prepare();
			}
			catch (IOException e) {
				m_mediaPlayer.release();
				m_mediaPlayer = null;
				new File(m_audioTmpFile).delete();
				showToast(getString(R.string.could_not_create_audio_file));
			}
			finally {
				setRecordControlsNotRecording();
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		m_imageFetcher.setExitTasksEarly(true);
		m_imageFetcher.flushCache();

		// A recording still running when the activity pauses is discarded: the recorder is stopped
		// and the partial file is deleted.
		if (m_audioRecorder != null) {
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
			setRecordControlsNotRecording();
		}

		// The preview player is released here and rebuilt in onResume while m_audioTmpFile is
		// still set.
		if (m_mediaPlayer != null) {
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			setRecordControlsNotPlaying();
		}

		// Keeps the soft keyboard hidden when the window regains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Offers save, cancel and discard when there is something to lose. Save stores a draft under
	 * the chat code and finishes with RESULT_SAVED_DRAFT. Discard deletes any draft and finishes
	 * with the default result. Cancel just closes the dialog and editing goes on.
	 */
	@Override
	public void onBackPressed() {

		// We ask if the user want to save the SBMail for later
		AlertDialog confirmationDialog = new AlertDialog.Builder(this).setMessage(R.string.save_sbmail_question).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_attachmentsManager.saveDraft(m_sbcode);
				setResult(RESULT_SAVED_DRAFT);
				finish();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing
			}
		}).setNeutralButton(R.string.discard, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeDraft(m_sbcode);
				finish();
			}
		}).create();

		String subject = StringUtils.removeNewLinesAndTrim(m_subjectAttachment.GetAttachData());
		boolean hasDraft = hasDraft(m_sbcode);
		// With no draft, the dialog appears only if there is content: a count above 1 (more than
		// the subject), or a subject that is not empty after newline removal and trimming. For
		// example, an untouched editor whose subject holds only spaces and newlines finishes at
		// once. An existing draft shows the dialog whatever the content.
		boolean mailChanged = !hasDraft && (m_attachmentsManager.getNumAttachments() > 1 || subject.length() > 0);

		if (mailChanged) {
			confirmationDialog.show();
		}
		else if (hasDraft) {
			confirmationDialog.show();
		}
		else {
			finish();
		}
	}

	/**
	 * Wires the bottom bar on each creation. Three menus are inflated into MenuBuilder instances
	 * and shown as popups anchored to their buttons on each click; a cloud button and the record
	 * bar buttons act directly. Long clicks only show the button's label as a toast.
	 */
	private void prepareMenus() {

		View insertTextButton = findViewById(R.id.insertTextButton);
		final MenuBuilder insertTextMenu = new MenuBuilder(this);
		this.getSupportMenuInflater().inflate(R.menu.sbmail_editor_activity_insert_text, insertTextMenu);
		insertTextMenu.findItem(R.id.insertTitleMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertTitleClicked();
				return true;
			}

		});

		insertTextMenu.findItem(R.id.insertParagraphMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertParagraphClicked();
				return true;
			}
		});

		insertTextMenu.findItem(R.id.insertQuoteMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertQuoteClicked();
				return true;
			}
		});

		insertTextMenu.findItem(R.id.insertLinkMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertLinkClicked();
				return true;
			}
		});

		insertTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuPopupHelper popupMenu = new MenuPopupHelper(SBMailEditorActivity.this, insertTextMenu);
				popupMenu.setAnchorView(insertTextButton);
				popupMenu.show();
			}
		});
		insertTextButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(SBMailEditorActivity.this, getString(R.string.insert_text), Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		View insertAttachmentButton = findViewById(R.id.insertAttachment);
		final MenuBuilder insertAttachmentMenu = new MenuBuilder(this);
		this.getSupportMenuInflater().inflate(R.menu.sbmail_editor_activity_insert_attachment, insertAttachmentMenu);
		insertAttachmentMenu.findItem(R.id.insertFile).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertFileClicked();
				return true;
			}
		});
		insertAttachmentMenu.findItem(R.id.insertVideo).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertVideoClicked();
				return true;
			}
		});

		insertAttachmentMenu.findItem(R.id.insertPicture).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertPictureClicked();
				return true;
			}
		});

		insertAttachmentMenu.findItem(R.id.insertAudio).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertAudioClicked();
				return true;
			}
		});

		insertAttachmentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuPopupHelper popupMenu = new MenuPopupHelper(SBMailEditorActivity.this, insertAttachmentMenu);
				popupMenu.setAnchorView(insertAttachmentButton);
				popupMenu.show();
			}
		});

		insertAttachmentButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(SBMailEditorActivity.this, getString(R.string.insert_attachment), Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		View insertLocationButton = findViewById(R.id.insertLocationButton);
		final MenuBuilder insertLocationMenu = new MenuBuilder(this);
		this.getSupportMenuInflater().inflate(R.menu.sbmail_editor_activity_insert_location, insertLocationMenu);
		insertLocationMenu.findItem(R.id.insertMyLocationMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertMyLocationClicked();
				return true;
			}
		});

		insertLocationMenu.findItem(R.id.insertLocationFromMapMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				insertLocationFromMapClicked();
				return true;
			}

		});

		insertLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuPopupHelper popupMenu = new MenuPopupHelper(SBMailEditorActivity.this, insertLocationMenu);
				popupMenu.setAnchorView(insertLocationButton);
				popupMenu.show();
			}
		});

		insertLocationButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(SBMailEditorActivity.this, getString(R.string.insert_location), Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		View insertFromCloudButton = findViewById(R.id.insertFromCloudButton);
		insertFromCloudButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				insertFromCloudClicked();
			}
		});

		m_cancelAudioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelRecord();
			}
		});

		// Play only starts a player that exists and is idle. Stop pauses and rewinds to 0 instead
		// of stopping, so the player stays prepared and can replay without another prepare.
		m_playAudioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_mediaPlayer != null && !m_mediaPlayer.isPlaying()) {
					m_mediaPlayer.start();
					setRecordControlsPlaying();
				}
			}
		});

		m_stopPlayAudioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_mediaPlayer != null && m_mediaPlayer.isPlaying()) {
					m_mediaPlayer.pause();
					m_mediaPlayer.seekTo(0);
					setRecordControlsNotPlaying();
				}
			}
		});

		m_recordAudioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startRecord();
			}
		});

		m_stopRecordAudioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				recordStopped();
			}
		});

		m_confirmAudioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmRecord();
			}
		});

	}

	/**
	 * Text inserts pass null content. attachmentAdded later gives text cells focus and opens the
	 * keyboard.
	 */
	private void insertTitleClicked() {
		m_attachmentsManager.addTitle(null);
	}

	private void insertParagraphClicked() {
		m_attachmentsManager.addParagraph(null);
	}

	private void insertQuoteClicked() {
		m_attachmentsManager.addQuote(null);
	}

	private void insertLinkClicked() {
		m_attachmentsManager.addLink(null);
	}

	/**
	 * Builds a chooser over apps that return openable content of any type, with the in-app file
	 * picker added as an extra labeled entry. The result may come back as the picker's parcel
	 * object or as a plain data Uri, and onActivityResult handles both.
	 */
	private void insertFileClicked() {

		Intent uploadFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		uploadFileIntent.setType("*/*");
		uploadFileIntent.addCategory(Intent.CATEGORY_OPENABLE);

		Intent exploreFSIntent = new Intent(Intent.ACTION_GET_CONTENT, null, this, ExFilePickerActivity.class);
		exploreFSIntent.setType("*/*").putExtra("ViewType", 1).putExtra("OnlyOneItem", true);
		LabeledIntent labeledExploreFSIntent = new LabeledIntent(exploreFSIntent, this.getPackageName(), R.string.filesystem, R.drawable.icon);

		Intent chooserIntent = Intent.createChooser(uploadFileIntent, null);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { labeledExploreFSIntent });

		startActivityForResult(chooserIntent, REQUEST_CODE_PICK_FILE);
	}

	/**
	 * Offers gallery, camera and YouTube search. An unmatched item id does nothing but is still
	 * reported as handled.
	 */
	private void insertVideoClicked() {

		ContextMenuHelper.showContextMenu(SBMailEditorActivity.this, R.menu.pick_video_menu, new ContextMenuHelper.IMenuItemListener() {

			@Override
			public boolean onMenuItemClicked(MenuItem item, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int id = item.getItemId();
				if (id == R.id.pickVideoFromGallery) {
					insertVideoFromGalleryClicked();
				}
				else if (id == R.id.captureVideo) {
					insertVideoFromCameraClicked();
				}
				else if (id == R.id.pickYoutubeVideo) {
					insertYouTubeLinkClicked();
				}

				return true;
			}
		});
	}

	private void insertVideoFromGalleryClicked() {
		Intent chooseVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		chooseVideoIntent.setType("video/*");
		startActivityForResult(chooseVideoIntent, REQUEST_CODE_PICK_VIDEO);
	}

	private void insertVideoFromCameraClicked() {

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Caps the recording at the app's maximum file size. With the "low" setting it also asks
		// for quality 0, the low-quality value of MediaStore.EXTRA_VIDEO_QUALITY.
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, RenlenixConstants.getMaxFileSize());

		if (getActivityBase().getSettings().getRecordingVideoQuality().equals("low")) {
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		}

		try {

			// On API 16 and later the video is written to a fixed temp file, which
			// onActivityResult reads back by the same name. On older versions the Uri the camera
			// returns is used.
			if (Build.VERSION.SDK_INT >= 16) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileSystemManager.getTmpDirectory(), "VideoFileName.mp4")));
			}

			startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
		}
		catch (ActivityNotFoundException e) {
			showToast(getString(R.string.camera_application_not_found));
		}
	}

	private void insertYouTubeLinkClicked() {

		Intent searchIntent = new Intent(this, YouTubeSearchActivity.class);
		startActivityForResult(searchIntent, REQUEST_CODE_INSERT_YOUTUBE_LINK);
	}

	private void insertPictureClicked() {

		ContextMenuHelper.showContextMenu(SBMailEditorActivity.this, R.menu.pick_picture_menu, new ContextMenuHelper.IMenuItemListener() {

			@Override
			public boolean onMenuItemClicked(MenuItem item, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int id = item.getItemId();
				if (id == R.id.pickPictureFromGallery) {
					insertPictureFromGalleryClicked();
				}
				else if (id == R.id.capturePicture) {
					insertPictureFromCameraClicked();
				}
				return true;
			}
		});
	}

	private void insertPictureFromGalleryClicked() {

		Intent chooseImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
		chooseImageIntent.setType("image/*");

		startActivityForResult(chooseImageIntent, REQUEST_CODE_PICK_PICTURE);
	}

	private void insertPictureFromCameraClicked() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output Uri is kept in a field because the result handler reads the path from it, not
		// from the returned intent. If no image file can be created, the camera is never launched.
		String fileName = FileSystemManager.getNewImageFile();
		if (fileName != null) {
			m_pictureTmpFile = Uri.fromFile(new File(fileName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_pictureTmpFile);
			try {
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			}
			catch (ActivityNotFoundException e) {
				showToast(getString(R.string.camera_application_not_found));
			}
		}
		else {
			showToast(getString(R.string.could_not_create_picture_file));
		}
	}

	private void insertAudioClicked() {

		ContextMenuHelper.showContextMenu(SBMailEditorActivity.this, R.menu.pick_audio_menu, new ContextMenuHelper.IMenuItemListener() {

			@Override
			public boolean onMenuItemClicked(MenuItem item, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int id = item.getItemId();
				if (id == R.id.pickAudioFromGallery) {
					insertAudioFromGalleryClicked();
				}
				else if (id == R.id.captureAudio) {
					// Recording happens inside this activity: the record bar replaces the standard
					// bar until the user confirms or cancels.
					showRecordControls();
				}
				return true;
			}
		});
	}

	private void insertAudioFromGalleryClicked() {
		Intent chooseAudioIntent = new Intent();
		chooseAudioIntent.setType("audio/*");
		chooseAudioIntent.setAction(Intent.ACTION_GET_CONTENT);
		// A chooser with an empty title, over apps that return audio content.
		startActivityForResult(Intent.createChooser(chooseAudioIntent, ""), REQUEST_CODE_PICK_AUDIO);
	}

	private void insertMyLocationClicked() {
		Intent pickMyLocationIntent = new Intent(this, LocationPickerActivity.class);
		// Both location items open the same picker and differ only in this locationType value.
		// Both results arrive under REQUEST_CODE_PICK_LOCATION.
		pickMyLocationIntent.putExtra("locationType", 0);
		startActivityForResult(pickMyLocationIntent, REQUEST_CODE_PICK_LOCATION);
	}

	private void insertLocationFromMapClicked() {
		Intent pickFromMapIntent = new Intent(this, LocationPickerActivity.class);
		pickFromMapIntent.putExtra("locationType", 1);
		startActivityForResult(pickFromMapIntent, REQUEST_CODE_PICK_LOCATION);
	}

	private void insertFromCloudClicked() {
		Intent cloudIntent = new Intent(this, CloudActivity.class);
		// Opens the cloud browser on the user's own code in mode 1, with an attach action label.
		// The chosen items come back as an AttachmentSt list under the items key.
		cloudIntent.putExtra("com.renlenix.spotbroslib2.sbcde", RenleNixDataBaseApi.OwnSBCode);
		cloudIntent.putExtra("com.renlenix.spotbroslib2.mode", 1);
		cloudIntent.putExtra("ACTION", getString(R.string.attach));
		startActivityForResult(cloudIntent, REQUEST_CODE_PICK_FROM_CLOUD);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.sbmail_editor_activity, menu);
		return true;
	}

	/**
	 * Runs again after supportInvalidateOptionsMenu. The icon shows the current lock state and the
	 * title names the action the next tap will take.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem lockUnlockMenuItem = menu.findItem(R.id.lockUnlockMenu);

		if (m_bAttachmentsLocked) {
			lockUnlockMenuItem.setIcon(R.drawable.sb_ic_action_lock);
			lockUnlockMenuItem.setTitle(R.string.unlock);
		}
		else {
			lockUnlockMenuItem.setIcon(R.drawable.sb_ic_action_unlock);
			lockUnlockMenuItem.setTitle(R.string.lock);
		}

		return true;
	}

	/**
	 * Home acts like Back, so the save prompt appears. Toggling the lock refreshes the menu and
	 * rebinds the visible cells so lockCell gets the new value. The emoji item opens the picker
	 * and is still passed to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean processed = true;
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}
		else if (id == R.id.lockUnlockMenu) {
			m_bAttachmentsLocked = !m_bAttachmentsLocked;
			supportInvalidateOptionsMenu();
			refreshVisibleViews();
		}
		else {
			if (id == R.id.insertEmojiMenu) {
				m_emojiWindow.showAtTopOfActivity(this);
			}
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType, List<String> params) {
		// NO - OP
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every cell from the layout when the activity goes. The retained fragment may
		// outlive it, which is why its callbacks look up getActivity() before touching views.
		m_dragAndDropLinearLayout.removeAllViews();
	}

	/**
	 * Turns each picker result into an attachment. Gallery pictures, videos and audio, and picked
	 * files, go through newAttachment, which chooses the kind from the MIME type. Camera results
	 * use known paths. Location, YouTube and cloud results are added directly, and results other
	 * than RESULT_OK add nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String fileName;

		switch (requestCode) {
			case REQUEST_CODE_PICK_PICTURE:
				if (resultCode == Activity.RESULT_OK) {
					newAttachment(data.getData());
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				if (resultCode == Activity.RESULT_OK) {
					// The camera wrote to m_pictureTmpFile. The true flag marks the picture as a
					// camera shot and becomes preparePicture's deleteOriginal argument.
					newPictureAttachment(m_pictureTmpFile.getPath(), true);
				}
				break;
			case REQUEST_CODE_PICK_VIDEO:

				if (resultCode == Activity.RESULT_OK) {

					newAttachment(data.getData());
				}

				break;
			case REQUEST_CODE_RECORD_VIDEO:

				if (resultCode == Activity.RESULT_OK) {

					if (Build.VERSION.SDK_INT >= 16) {
						File f = new File(FileSystemManager.getTmpDirectory(), "VideoFileName.mp4");
						fileName = f.getAbsolutePath();
					}
					else {
						fileName = FileUtils.getRealPathFromUri(data.getData());
					}

					if (fileName != null) {
						newVideoAttachment(fileName, true);
					}
				}

				break;
			case REQUEST_CODE_PICK_LOCATION:
				if (resultCode == Activity.RESULT_OK) {
					newLocationAttachment((LatLng) data.getParcelableExtra("location"));
				}
				break;
			case REQUEST_CODE_PICK_AUDIO:
				if (resultCode == Activity.RESULT_OK) {
					newAttachment(data.getData());
				}
				break;
			case REQUEST_CODE_INSERT_YOUTUBE_LINK:
				if (resultCode == RESULT_OK) {
					String videoUri = data.getStringExtra("SelectedURL");
					String videoMetadata = data.getStringExtra("VideoMetadata");
					m_attachmentsManager.addYouTubeLink(videoUri, videoMetadata);
				}
				break;
			case REQUEST_CODE_PICK_FROM_CLOUD:
				if (resultCode == RESULT_OK) {
					ArrayList<AttachmentSt> attachments = data.getParcelableArrayListExtra("com.renlenix.spotbroslib2.items");
					for (AttachmentSt attach: attachments) {
						newCloudAttachment(attach);
					}
				}
				break;
			case REQUEST_CODE_PICK_FILE:
				if (resultCode == RESULT_OK) {

					// The in-app picker returns a parcel with a directory and file names, and only
					// the first name is used. For example, a path "/sdcard/Docs/" and the name
					// "a.pdf" give "/sdcard/Docs/a.pdf". A result without that parcel falls back
					// to the intent's data string.
					ExFilePickerParcelObject files = data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());

					if (files != null && files.count > 0) {
						fileName = files.path + files.names.get(0);
					}
					else {
						fileName = data.getDataString();
					}

					if (fileName != null) {
						newAttachment(Uri.parse(fileName));
					}
				}

			default:
				break;
		}

	}

	/**
	 * Chooses the kind from the MIME type of the Uri string, matched by substring. Image, video
	 * and audio types get their own cells; any other type, or no MIME type at all, becomes a file
	 * attachment. The visible cells are rebound afterwards.
	 */
	private void newAttachment(Uri uri) {

		String mimeType = AttachmentsManager.getAttachmentMimeType(uri.toString());

		if (!TextUtils.isEmpty(mimeType)) {

			if (mimeType.contains("image/")) {
				newPictureAttachment(uri.toString(), false);
			}
			else if (mimeType.contains("video/")) {
				newVideoAttachment(uri.toString(), false);
			}
			else if (mimeType.contains("audio/")) {
				newAudioAttachment(uri.toString(), false);
			}
			else {
				newFileAttachment(uri.toString());
			}
		}
		else {
			newFileAttachment(uri.toString());
		}

		refreshVisibleViews();
	}

	/**
	 * Each new* method adds to the manager and then calls the matching prepare method. The prepare
	 * method stores a metadata entry under the same string, which the cell's binding later looks
	 * up.
	 */
	private void newFileAttachment(String fileSource) {
		m_attachmentsManager.addFile(fileSource);
		m_asyncTasksFragment.prepareFile(fileSource);
	}

	/**
	 * Cloud items go in as the cloud browser returned them, with no path resolution.
	 */
	private void newCloudAttachment(AttachmentSt attach) {
		m_attachmentsManager.addAttachment(attach);
		m_asyncTasksFragment.prepareCloudItem(attach);
	}

	/**
	 * fromCamera is passed on as preparePicture's deleteOriginal flag.
	 */
	private void newPictureAttachment(String path, boolean fromCamera) {
		m_attachmentsManager.addPicture(path);
		m_asyncTasksFragment.preparePicture(path, fromCamera);
	}

	private void newVideoAttachment(String path, boolean fromCamera) {
		m_attachmentsManager.addVideo(path);
		m_asyncTasksFragment.prepareVideo(path, fromCamera);
	}

	/**
	 * The location is stored as "latitude,longitude" using the doubles' default strings; for
	 * example, 40.5 and -3.7 give "40.5,-3.7". attachToView and PrepareLocationTask split this
	 * string at the comma, and it is also the metadata key.
	 */
	private void newLocationAttachment(LatLng location) {
		String locationStr = location.latitude + "," + location.longitude;
		m_attachmentsManager.addLocation(locationStr);
		m_asyncTasksFragment.prepareLocation(locationStr);
	}

	/**
	 * deleteOriginal is true only for the in-app recording from confirmRecord; picked audio passes
	 * false.
	 */
	private void newAudioAttachment(String path, boolean deleteOriginal) {
		m_attachmentsManager.addAudio(path);
		m_asyncTasksFragment.prepareAudio(path, deleteOriginal);
	}

	/**
	 * Saves the manager and the camera output Uri, the two things that must survive recreation for
	 * the edits and a pending camera result.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("attachmentsManager", m_attachmentsManager);
		outState.putParcelable("pictureTmpFile", m_pictureTmpFile);
	}

	/**
	 * Releases the player or recorder, whichever exists, deletes the recording and clears its
	 * path. It then restores the standard bar, so nothing from this take is attached.
	 */
	private void cancelRecord() {
		if (m_mediaPlayer != null) {
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}

		if (m_audioRecorder != null) {
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
		}

		if (m_audioTmpFile != null) {
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
		}

		hideRecordControls();
	}

	/**
	 * Works like cancelRecord, except that the recording is handed to newAudioAttachment with
	 * deleteOriginal true before the field is cleared. The file is not deleted here but kept for
	 * preparation.
	 */
	private void confirmRecord() {

		if (m_mediaPlayer != null) {
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}

		if (m_audioRecorder != null) {
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
		}

		if (m_audioTmpFile != null) {
			newAudioAttachment(m_audioTmpFile, true);

			if (m_audioTmpFile != null) {
				m_audioTmpFile = null;
			}
		}

		hideRecordControls();
	}

	/**
	 * Any preview player is released first. ".m4a" is appended to the new file name, and the
	 * recorder writes MPEG-4 with AAC at 44100 Hz, capped at the app's maximum file size. Reaching
	 * that cap later triggers onInfo with MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED. The calls
	 * follow MediaRecorder's required order: source, then format, then encoder and output file,
	 * then prepare.
	 */
	private void startRecord() {
		if (m_mediaPlayer != null) {
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			setRecordControlsNotPlaying();
		}

		m_audioTmpFile = FileSystemManager.getNewAudioFile();

		if (m_audioTmpFile != null) {

			m_audioTmpFile = m_audioTmpFile + ".m4a";
			m_audioRecorder = new MediaRecorder();
			m_audioRecorder.setOnErrorListener(this);
			m_audioRecorder.setOnInfoListener(this);

			m_audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			m_audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			m_audioRecorder.setAudioSamplingRate(44100);
			m_audioRecorder.setMaxFileSize(RenlenixConstants.getMaxFileSize());
			m_audioRecorder.setOutputFile(m_audioTmpFile);

			try {
				m_audioRecorder.prepare();
				m_audioRecorder.start();
				setRecordControlsRecording();
			}
			catch (IOException e) {
				m_audioRecorder = null;
				new File(m_audioTmpFile).delete();
				m_audioTmpFile = null;
				showToast(getString(R.string.could_not_create_audio_file));
			}
		}
		else {
			showToast(getString(R.string.could_not_create_audio_file));
		}
	}

	/**
	 * Stops recording and prepares a player on the file, so the user can listen before confirming.
	 * The record button comes back even if the file cannot be opened; in that case the file is
	 * deleted.
	 */
	private void recordStopped() {
		if (m_audioRecorder != null) {
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
			try {
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setOnCompletionListener(this);
				m_mediaPlayer.setDataSource(m_audioTmpFile);
				m_mediaPlayer.prepare();
			}
			catch (IOException e) {
				m_mediaPlayer.release();
				m_mediaPlayer = null;
				new File(m_audioTmpFile).delete();
				showToast(getString(R.string.could_not_create_audio_file));
			}
			finally {
				setRecordControlsNotRecording();
			}
		}
	}

	// Implements onErrorListener for the Media Recorder
	@Override
	public void onError(MediaRecorder recorder, int what, int extra) {
		// A recorder error discards the take: the partial file is deleted and the path cleared, so
		// confirm has nothing to add.
		showToast(getString(R.string.recording_process_interrupted));
		recorder.stop();
		recorder.release();
		m_audioRecorder = null;
		new File(m_audioTmpFile).delete();
		m_audioTmpFile = null;
	}

	// Implements onInfoListener for the Media Recorder
	@Override
	public void onInfo(MediaRecorder recorder, int what, int extra) {
		// Reaching the size cap keeps what was recorded and switches to preview through
		// recordStopped. Any other info event discards the recording, just as an error does.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			showToast(getString(R.string.recording_max_size_reached));
			recordStopped();
		}
		else {
			showToast(getString(R.string.recording_process_interrupted));
			recorder.stop();
			recorder.release();
			m_audioRecorder = null;
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
		}
	}

	/**
	 * After a playback error, a fresh player is built on the same recording. Returning true marks
	 * the error handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		player.stop();
		player.release();

		try {
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setOnErrorListener(this);
			m_mediaPlayer.setOnCompletionListener(this);
			m_mediaPlayer.setDataSource(m_audioTmpFile);
			m_mediaPlayer.prepare();
			setRecordControlsNotRecording();
		}
		catch (IOException e) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}

		return true;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		setRecordControlsNotPlaying();
	}

	/**
	 * Drafts live in the app-wide "AttachPreferences" preferences under the key "draft_" plus the
	 * chat code. These helpers are static, so they work without an instance of this activity.
	 */
	public static boolean hasDraft(String code) {
		return RenlenixApplication.getAppContext().getSharedPreferences("AttachPreferences", MODE_PRIVATE).contains("draft_" + code);
	}

	public static void removeDraft(String code) {
		// commit() writes synchronously and returns only after the removal is stored.
		RenlenixApplication.getAppContext().getSharedPreferences("AttachPreferences", MODE_PRIVATE).edit().remove("draft_" + code).commit();
	}

	/**
	 * Each of these four methods swaps a visible/invisible button pair with fade animations. The
	 * swap happens only when the target button is not yet visible, so a repeated call does not
	 * replay the animation.
	 */
	private void setRecordControlsPlaying() {
		if (m_stopPlayAudioButton.getVisibility() != View.VISIBLE) {
			m_stopPlayAudioButton.setVisibility(View.VISIBLE);
			m_playAudioButton.setVisibility(View.INVISIBLE);
			m_stopPlayAudioButton.startAnimation(m_fadeInAnimation);
			m_playAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}

	private void setRecordControlsNotPlaying() {
		if (m_playAudioButton.getVisibility() != View.VISIBLE) {
			m_playAudioButton.setVisibility(View.VISIBLE);
			m_stopPlayAudioButton.setVisibility(View.INVISIBLE);
			m_playAudioButton.startAnimation(m_fadeInAnimation);
			m_stopPlayAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}

	private void setRecordControlsRecording() {
		if (m_stopRecordAudioButton.getVisibility() != View.VISIBLE) {
			m_stopRecordAudioButton.setVisibility(View.VISIBLE);
			m_recordAudioButton.setVisibility(View.INVISIBLE);
			m_stopRecordAudioButton.startAnimation(m_fadeInAnimation);
			m_recordAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}

	private void setRecordControlsNotRecording() {

		if (m_recordAudioButton.getVisibility() != View.VISIBLE) {
			m_recordAudioButton.setVisibility(View.VISIBLE);
			m_stopRecordAudioButton.setVisibility(View.INVISIBLE);
			m_recordAudioButton.startAnimation(m_fadeInAnimation);
			m_stopRecordAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}

	/**
	 * Swaps the standard bar for the record bar. hideRecordControls does the reverse and also
	 * shows the play and record buttons again, so the next session starts from the same button
	 * state.
	 */
	private void showRecordControls() {
		m_recordButtonBar.setVisibility(View.VISIBLE);
		m_standardButtonBar.setVisibility(View.INVISIBLE);

		m_recordButtonBar.startAnimation(m_fadeInAnimation);
		m_standardButtonBar.startAnimation(m_fadeOutAnimation);
	}

	private void hideRecordControls() {
		m_recordButtonBar.setVisibility(View.INVISIBLE);
		m_standardButtonBar.setVisibility(View.VISIBLE);

		m_recordButtonBar.startAnimation(m_fadeOutAnimation);
		m_standardButtonBar.startAnimation(m_fadeInAnimation);

		setRecordControlsNotPlaying();
		setRecordControlsNotRecording();
	}

	/**
	 * Subject text goes straight into the subject attachment, which is what the send path and the
	 * back check read.
	 */
	@Override
	public void textChanged(String newText) {
		m_subjectAttachment.SetAttachData(newText);
	}

	@Override
	public void sendSBMailRequested() {

		if (checkSBMailReadyToSend()) {
			sendSBMail(true);
		}

	}

	/**
	 * Under enterprise behaviour, sending files to another company first needs confirmation; the
	 * positive button calls back with false, so the check is skipped the second time. Otherwise
	 * the result intent is built and the activity finishes. The keyboard is then hidden and the
	 * draft for this code is removed.
	 */
	private void sendSBMail(boolean confirmSendFilesToOtherCompanies) {

		boolean sendToOtherCompany = m_isCrossCompanyGroup || m_isContactFromOtherCompany;
		if (Properties.isEnterpriseBehaviour() && confirmSendFilesToOtherCompanies && sendToOtherCompany && hasFileAttachments()) {

			int messageId = m_isCrossCompanyGroup ? R.string.dlg_confirm_send_files_to_cross_company_group : R.string.dlg_confirm_send_files_to_contact_in_other_company;

			// Confirm Send file to other company
			new AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(R.string.dlg_confirm_send_files_to_cross_company_group_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Keep sending but don't ask again
					sendSBMail(false);
				}
			}).setNegativeButton(android.R.string.cancel, null).show();
		}
		else {
			ArrayList<AttachmentSt> sbmailAttachList = m_attachmentsManager.getAttachments();

			Intent result = new Intent();

			// Index 0 of getAttachments() is the subject attachment. A 620-character subject sends
			// its first 500 characters as OUTPUT_SUBJECT and keeps the other 120 in the subject
			// attachment, which stays first in OUTPUT_ATTACHMENTS. With 500 or fewer characters,
			// the whole text becomes the subject and the attachment is dropped from the list.
			AttachmentSt subjectAttach = sbmailAttachList.get(0);
			String subjText = subjectAttach.GetAttachData();

			// The first 500 characters go as subject, the rest stays in the first attachment
			if (subjText.length() > 500) {
				subjectAttach.SetAttachData(subjText.substring(500));
				result.putExtra(OUTPUT_SUBJECT, subjText.subSequence(0, 500));
			}
			else {
				result.putExtra(OUTPUT_SUBJECT, subjText);
				// remove the subject from the array, as its attachment has already been processed
				sbmailAttachList.remove(0);
			}

			result.putParcelableArrayListExtra(OUTPUT_ATTACHMENTS, sbmailAttachList);

			setResult(Activity.RESULT_OK, result);
			finish();

			// finish() only schedules the teardown, so the focused view can still be reached to
			// hide the keyboard.
			View cf = getCurrentFocus();
			if (cf != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(cf.getWindowToken(), 0);
			}

			removeDraft(m_sbcode);
		}
	}

	/**
	 * Type 10 is the code that createView maps to file cells; a single match is enough to return
	 * true.
	 */
	private boolean hasFileAttachments() {
		boolean result = false;

		List<AttachmentSt> attachments = m_attachmentsManager.getAttachments();
		for (AttachmentSt att: attachments) {
			if (att.GetAttachType() == 10) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * The manager returns a message describing why the mail cannot be sent yet, or null when it is
	 * ready; the message is shown as a toast.
	 */
	private boolean checkSBMailReadyToSend() {
		String errorMessage = m_attachmentsManager.getAttachmentsReadyErrorMessage();
		boolean ready;

		if (errorMessage == null) {
			ready = true;
		}
		else {
			showToast(errorMessage);
			ready = false;
		}

		return ready;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Inserts the emoji at the selection start of the EditText that has focus, which can be the
	 * subject or any text cell. With no focused EditText, the emoji is dropped.
	 */
	@Override
	public void emojiSelected(String emojiUnicode) {

		View focusedView = getCurrentFocus();

		if (focusedView instanceof EditText) {
			EditText editText = (EditText) focusedView;
			int cursorPosition = editText.getSelectionStart();
			Editable text = editText.getText();
			text.insert(cursorPosition, emojiUnicode);
		}
	}

	/**
	 * Recreates a cell for every attachment, in manager order, after the subject cell. Cells are
	 * not bound here; they get their content when childDisplayed or refreshVisibleViews binds
	 * them.
	 */
	private void rebuildInterface() {

		m_dragAndDropLinearLayout.removeAllViews();
		m_dragAndDropLinearLayout.addView(m_subjectCell);

		for (int i = 0; i < m_attachmentsManager.getNumAttachmentsButSubject(); ++i) {
			View attachmentCell = m_viewFactory.createView(this, m_attachmentsManager.getAttachment(i));
			m_dragAndDropLinearLayout.addView(attachmentCell);
		}
	}

	/**
	 * Rebinds only the cells on screen and leaves the subject out. With visible positions 0 to 3,
	 * the loop binds layout children 1, 2 and 3 to attachments 0, 1 and 2.
	 */
	private void refreshVisibleViews() {

		int first = m_dragAndDropLinearLayout.getFirstVisiblePosition();
		int last = m_dragAndDropLinearLayout.getLastVisiblePosition();

		for (int i = Math.max(FIRST_ATTACHMENT_POSITION, first); i <= last; ++i) {
			// Layout position 0 is the subject, which isn't indexed in the manager, so 1 is subtracted
			m_viewFactory.attachToView(m_attachmentsManager.getAttachment(i - 1),
					(SBMailEditorCellAttachment) m_dragAndDropLinearLayout.getChildAt(i));
		}
	}

	/**
	 * Runs when the shared image cache is cleared. Picture images and video previews in the
	 * attachment cells are recycled and replaced by a spinner, so no cell keeps a recycled bitmap.
	 * The caller then rebinds the visible cells, which reloads their thumbnails. Child 0, the
	 * subject, is skipped.
	 */
	private synchronized void clearBitmapsInViews() {

		Bitmap image;
		View view;
		View child;

		for (int i = 1; i < m_dragAndDropLinearLayout.getChildCount(); i++) {
			view = m_dragAndDropLinearLayout.getChildAt(i);
			if (view instanceof SBMailEditorCellAttachment) {
				child = ((SBMailEditorCellAttachment) view).getWrappedView();
				if (child instanceof SBMailEditorCellPicture) {
					image = ((SBMailEditorCellPicture) child).getImage();
					if (image != null) {
						image.recycle();
						image = null;
						((SBMailEditorCellPicture) child).showSpinner(true);
						((SBMailEditorCellPicture) child).setImage(image);
					}
				}
				if (child instanceof SBMailEditorCellVideo) {
					image = ((SBMailEditorCellVideo) child).getPreview();
					if (image != null) {
						image.recycle();
						image = null;
						((SBMailEditorCellVideo) child).showSpinner(true);
						((SBMailEditorCellVideo) child).setPreview(image);
					}
				}
			}
		}
		System.gc();

	}

	/**
	 * The manager's position excludes the subject, so the cell is inserted at position + 1. The
	 * scroll is posted so it runs after the new child has been laid out. New text and YouTube link
	 * cells take focus, and 200 ms later the keyboard is requested for whatever view has focus
	 * then.
	 */
	@Override
	public void attachmentAdded(AttachmentSt attachment, final int position) {

		View result = m_viewFactory.createView(this, attachment);
		m_dragAndDropLinearLayout.addView(result, position + 1);
		m_dragAndDropLinearLayout.post(new Runnable() {

			@Override
			public void run() {
				m_dragAndDropLinearLayout.scrollToChild(position + 1);
			}
		});

		if (AttachmentsManager.isTextType(attachment.GetAttachType()) || attachment.GetAttachType() == 100) {
			result.requestFocus();
			m_handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethod.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
				}
			}, 200);
		}
	}

	@Override
	public void attachmentRemoved(AttachmentSt attachment, int position) {
		// Uses the same +1 offset as attachmentAdded, because layout child 0 is the subject.
		m_dragAndDropLinearLayout.removeViewAt(position + 1);
	}

	@Override
	public void attachmentUpdated(AttachmentSt attachment, int position) {

		// Only visible cells are rebound now; the others are bound by childDisplayed when they
		// scroll into view.
		if (isAttachmentVisible(position + 1)) {
			m_viewFactory.attachToView(attachment, (SBMailEditorCellAttachment) m_dragAndDropLinearLayout.getChildAt(position + 1));
		}
	}

	/**
	 * Takes a layout position. The subject row is excluded by raising first to at least 1.
	 */
	private boolean isAttachmentVisible(int position) {

		int first = Math.max(FIRST_ATTACHMENT_POSITION, m_dragAndDropLinearLayout.getFirstVisiblePosition());
		int last = m_dragAndDropLinearLayout.getLastVisiblePosition();

		return position >= first && position <= last;
	}

	/**
	 * A drop starts in the layout and is then forwarded to the manager, so the layout already
	 * shows the new order when this callback runs.
	 */
	@Override
	public void attachmentMoved(AttachmentSt attachment, int currentPosition, int futurePosition) {
		// NO-OP
	}

	/**
	 * Called by the layout when a child comes into view. Position 0 is the subject and is not
	 * bound.
	 */
	@Override
	public void childDisplayed(int position) {

		if (position >= FIRST_ATTACHMENT_POSITION) {
			AttachmentSt attachment = m_attachmentsManager.getAttachment(position - 1);

			m_viewFactory.attachToView(attachment, (SBMailEditorCellAttachment) m_dragAndDropLinearLayout.getChildAt(position));
		}
	}

	public ImageFetcher getImageFetcher() {
		return m_imageFetcher;
	}

	/**
	 * Creates cells and binds them in two separate steps. createView picks the wrapped view by
	 * type code and wires its listeners. attachToView fills that view from the attachment and the
	 * fragment's metadata whenever the cell becomes visible or its data changes.
	 */
	private class AttachmentsViewFactory {

		public SBMailEditorCellAttachment createView(Context context, AttachmentSt attachment) {

			final SBMailEditorCellAttachment result = new SBMailEditorCellAttachment(context);
			// The attachment is kept as the view's tag, so the remove button removes the object
			// shown in this cell, whatever position drag-and-drop has moved it to.
			result.setTag(attachment);
			result.setCellAttachmentListener(new SBMailEditorCellAttachment.ICellAttachmentListener() {

				@Override
				public void removeClicked() {
					m_attachmentsManager.removeAttachment((AttachmentSt) result.getTag());
				}
			});

			// Text type codes 5, 7, 6 and 8 map to paragraph, title, quote and link cells. The
			// listener keeps the attachment's data in step and marks it ready only while the text
			// is not empty.
			if (AttachmentsManager.isTextType(attachment.GetAttachType())) {

				SBMailEditorCellTextBase contentView = null;

				switch (attachment.GetAttachType()) {
					case 5:
						contentView = new SBMailEditorCellParagraph(context);
						break;
					case 7:
						contentView = new SBMailEditorCellTitle(context);
						break;
					case 6:
						contentView = new SBMailEditorCellQuote(context);
						break;
					case 8:
						contentView = new SBMailEditorCellLink(context);
						break;
					default:
						break;
				}

				final AttachmentSt attachmentF = attachment;
				contentView.setTextListener(new SBMailEditorCellTextBase.ITextListener() {

					@Override
					public void textChanged(String newText) {
						attachmentF.SetAttachData(newText);
						attachmentF.SetReady(newText.length() != 0);
					}
				});
				result.setWrappedView(contentView);

			}
			else if (attachment.GetAttachType() == 100) {
				SBMailEditorCellYouTubeLink contentView = new SBMailEditorCellYouTubeLink(context);
				result.setWrappedView(contentView);
				final AttachmentSt attachmentF = attachment;
				// A YouTube cell stores any text, but sets ready and the preview data only when
				// the text is a YouTube video URL. Other text leaves the ready flag as it was.
				contentView.setTextListener(new SBMailEditorCellTextBase.ITextListener() {
					@Override
					public void textChanged(String newText) {
						attachmentF.SetAttachData(newText);
						if (YouTubeUtils.isYouTubeVideoUrl(newText)) {
							attachmentF.SetReady(YouTubeUtils.isYouTubeVideoUrl(newText));
							attachmentF.setAttachmentPreviewData(YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(newText));
						}
					}
				});

			}
			else if (attachment.GetAttachType() == 1) {
				SBMailEditorCellPicture contentView = new SBMailEditorCellPicture(context);
				result.setWrappedView(contentView);
				// Picture and video cells are expanded and have contrast enabled. Map, audio and
				// file cells keep the defaults, and a type code with no branch gets an empty
				// wrapper.
				result.setContentExpanded(true);
				result.enableContrast(true);

			}
			else if (attachment.GetAttachType() == 3) {
				SBMailEditorCellVideo contentView = new SBMailEditorCellVideo(context);
				result.setWrappedView(contentView);
				result.setContentExpanded(true);
				result.enableContrast(true);
			}
			else if (attachment.GetAttachType() == 4) {
				SBMailEditorCellMap contentView = new SBMailEditorCellMap(context);
				result.setWrappedView(contentView);
			}
			else if (attachment.GetAttachType() == 2) {
				SBMailEditorCellAudio contentView = new SBMailEditorCellAudio(context);
				result.setWrappedView(contentView);
			}
			else if (attachment.GetAttachType() == 10) {
				SBMailEditorCellFile contentView = new SBMailEditorCellFile(context);
				result.setWrappedView(contentView);
			}

			// Font and text-size settings from UIUtils are applied to the whole cell. Text cells
			// also get an emoji watcher scaled to their text size; YouTube cells do not.
			UIUtils.modifyFont(result);
			UIUtils.modifyTextSizeBySettingsFactor(result);

			if (AttachmentsManager.isTextType(attachment.GetAttachType())) {
				SBMailEditorCellTextBase textCell = (SBMailEditorCellTextBase) result.getWrappedView();
				textCell.addTextChangedListener(new EmojiManager.EmojiTextWatcher(textCell.getTextSize()));
			}

			return result;
		}

		/**
		 * Each type's binding looks up the fragment's metadata under the attachment's data string
		 * and reads its state without a null check. So the matching prepare method must already
		 * have stored an entry under that string before a cell is bound.
		 */
		public void attachToView(AttachmentSt attachment, SBMailEditorCellAttachment view) {

			view.lockCell(m_bAttachmentsLocked);

			if (AttachmentsManager.isTextType(attachment.GetAttachType())) {
				SBMailEditorCellTextBase result = (SBMailEditorCellTextBase) view.getWrappedView();
				// The cursor position is saved and restored around setText, so rebinding while the
				// user types does not move the caret.
				int cursorPosition = result.getCursorPosition();
				result.setText(attachment.GetAttachData());
				result.setCursorPosition(cursorPosition);
			}
			else if (attachment.GetAttachType() == 100) {

				SBMailEditorCellTextBase result = (SBMailEditorCellTextBase) view.getWrappedView();
				int cursorPosition = result.getCursorPosition();
				result.setText(attachment.GetAttachData());
				result.setCursorPosition(cursorPosition);

			}
			else if (attachment.GetAttachType() == 1) {

				SBMailEditorCellPicture result = (SBMailEditorCellPicture) view.getWrappedView();

				String file = attachment.GetAttachData();
				PictureMetadata metadata = m_asyncTasksFragment.pictureMetadata.get(file);
				// A spinner shows while preparation runs. Once the entry is loaded, the thumbnail
				// path is looked up in the shared image cache. A miss starts a LoadPictureTask,
				// whose completion refreshes the visible views and then takes the cache-hit
				// branch.
				int state = (Integer) metadata.get(AttachmentMetadata.KEY_STATE);

				if (state == AttachmentMetadata.STATE_LOADING) {
					result.showSpinner();
				}
				else {
					String previewFile = (String) metadata.get(PictureMetadata.KEY_THUMBNAIL);
					Bitmap preview = m_asyncTasksFragment.m_imagesCache.get(previewFile);
					if (preview != null) {
						result.setImage(preview);
						result.showImage(true);
					}
					else {
						m_asyncTasksFragment.loadPicture(previewFile);
						result.showSpinner();
					}
				}
			}
			else if (attachment.GetAttachType() == 3) {

				SBMailEditorCellVideo result = (SBMailEditorCellVideo) view.getWrappedView();

				String file = attachment.GetAttachData();
				VideoMetadata metadata = m_asyncTasksFragment.videoMetadata.get(file);
				int state = (Integer) metadata.get(AttachmentMetadata.KEY_STATE);

				if (state == AttachmentMetadata.STATE_LOADING) {
					result.showSpinner();
				}
				else {
					String previewFile = (String) metadata.get(VideoMetadata.KEY_THUMBNAIL);
					// The thumbnail path is copied into the attachment's extra data on every bind
					// after loading.
					attachment.setExtraData(previewFile);
					Bitmap preview = m_asyncTasksFragment.m_imagesCache.get(previewFile);
					if (preview != null) {
						result.setPreview(preview);
						result.showPreview(true);
					}
					else {
						m_asyncTasksFragment.loadPicture(previewFile);
						result.showSpinner();
					}
				}
			}
			else if (attachment.GetAttachType() == 4) {
				SBMailEditorCellMap result = (SBMailEditorCellMap) view.getWrappedView();
				// The "lat,lng" string from newLocationAttachment is split at the comma; for
				// example, "40.5,-3.7" gives 40.5 and -3.7. The address appears once
				// PrepareLocationTask has marked the entry loaded.
				String[] pieces = attachment.GetAttachData().split(",");
				LatLng location = new LatLng(Double.parseDouble(pieces[0]), Double.parseDouble(pieces[1]));
				result.setCoordinates(location);

				LocationMetadata metadata = m_asyncTasksFragment.locationMetadata.get(attachment.GetAttachData());
				int state = (Integer) metadata.get(AttachmentMetadata.KEY_STATE);

				if (state == AttachmentMetadata.STATE_LOADED) {
					String address = (String) metadata.get(LocationMetadata.KEY_ADDRESS);
					result.setAddress(address);
					result.showAddress();
				}
				else {
					result.showAddressSpinner();
				}
			}
			else if (attachment.GetAttachType() == 2) {
				SBMailEditorCellAudio result = (SBMailEditorCellAudio) view.getWrappedView();

				AudioMetadata metadata = m_asyncTasksFragment.audioMetadata.get(attachment.GetAttachData());
				// The duration text comes from PrepareAudioTask or from the cloud item's metadata;
				// a spinner shows until then.
				int state = (Integer) metadata.get(AttachmentMetadata.KEY_STATE);

				if (state == AttachmentMetadata.STATE_LOADING) {
					result.showDurationSpinner();
				}
				else {
					String duration = (String) metadata.get(AudioMetadata.KEY_DURATION);
					result.setDuration(duration);
					result.showDuration();
				}
			}
			else if (attachment.GetAttachType() == 10) {
				SBMailEditorCellFile result = (SBMailEditorCellFile) view.getWrappedView();

				FileMetadata metadata = m_asyncTasksFragment.fileMetadata.get(attachment.GetAttachData());
				// The filename and format come from PrepareFileTask or from the cloud item's
				// metadata. The format picks the icon through RenlenixConstants.getIcon.
				int state = (Integer) metadata.get(AttachmentMetadata.KEY_STATE);

				if (state == AttachmentMetadata.STATE_LOADING) {
					result.showFilenameSpinner();
				}
				else {
					String format = (String) metadata.get(FileMetadata.KEY_FORMAT);
					String filename = (String) metadata.get(FileMetadata.KEY_FILENAME);

					result.setFilename(filename);
					result.setThumnailIcon(RenlenixConstants.getIcon(format));
					result.showFilenameAndIcon();
				}
			}
		}
	}

	/**
	 * Headless retained fragment holding the background work and the per-type metadata maps, keyed
	 * by attachment data strings. The prepare methods store an entry, a LOADING one for those that
	 * queue a task, and then queue it. On completion a task marks the entry LOADED, often
	 * re-keying it to a new path, updates the manager and removes itself from its in-flight list.
	 * Most prepare methods check those lists first, so a path already in progress is not queued
	 * twice.
	 */
	public static class AsyncTasksFragment extends SherlockFragment implements ImagesManager.IImagesCacheListener {

		private ImageFetcher m_imgFetcher;
		private ThreadPoolExecutor m_tasksExecutor;
		private List<PreparePictureTask> m_preparePictureTasks;
		private List<LoadPictureTask> m_loadPictureTasks;
		private List<PrepareVideoTask> m_prepareVideoTasks;
		private List<PrepareLocationTask> m_prepareLocationTasks;
		private List<PrepareAudioTask> m_prepareAudioTasks;
		private List<PrepareCloudItemTask> m_prepareCloudItemTasks;
		private List<PrepareFileTask> m_prepareFileTasks;

		// Metadata
		public Map<String, LocationMetadata> locationMetadata;
		public Map<String, VideoMetadata> videoMetadata;
		public Map<String, AudioMetadata> audioMetadata;
		public Map<String, FileMetadata> fileMetadata;
		public Map<String, PictureMetadata> pictureMetadata;

		/**
		 * Shared singleton cache from ImagesManager. The fragment listens for cache clears in
		 * cacheCleared.
		 */
		private ICache<String, Bitmap> m_imagesCache;

		public AsyncTasksFragment() {

			m_preparePictureTasks = new ArrayList<PreparePictureTask>();
			m_loadPictureTasks = new ArrayList<LoadPictureTask>();
			m_prepareVideoTasks = new ArrayList<PrepareVideoTask>();
			m_prepareLocationTasks = new ArrayList<PrepareLocationTask>();
			m_prepareAudioTasks = new ArrayList<PrepareAudioTask>();
			m_prepareCloudItemTasks = new ArrayList<SBMailEditorActivity.AsyncTasksFragment.PrepareCloudItemTask>();
			m_prepareFileTasks = new ArrayList<AsyncTasksFragment.PrepareFileTask>();

			locationMetadata = new HashMap<String, LocationMetadata>();
			videoMetadata = new HashMap<String, VideoMetadata>();
			audioMetadata = new HashMap<String, AudioMetadata>();
			fileMetadata = new HashMap<String, FileMetadata>();
			pictureMetadata = new HashMap<String, PictureMetadata>();

			// Core size 0, maximum 1 and an unbounded queue: tasks run one at a time on a single
			// worker thread, which ends after 5 idle seconds. Tasks queued after shutdownNow are
			// rejected and silently dropped by this handler.
			m_tasksExecutor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {

				@Override
				public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
					// Tasks rejected once the executor is shut down are dropped
				}
			});

			m_imagesCache = ImagesManager.getInstance();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ImagesManager.getInstance().addImagesCacheListener(this);
			// Retaining the instance keeps the maps, lists and executor across configuration
			// changes. onDestroy runs only when the fragment itself goes, and its shutdownNow
			// interrupts running work and drains the queue.
			setRetainInstance(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			ImagesManager.getInstance().removeImagesCacheListener(this);
			m_tasksExecutor.shutdownNow();
		}

		/**
		 * Rebuilds metadata for attachments that came from intent extras, a draft or a saved
		 * state. The fragment counts as already prepared, and starts nothing, when it holds any
		 * audio, video or location metadata, or any pending picture, audio, location or video
		 * task.
		 */
		public void prepareMetadataIfNecessary(AttachmentsManager attachmentsManager) {

			if (!hasPreviousAsyncTaskInstance()) {

				for (int i = 0; i < attachmentsManager.getNumAttachmentsButSubject(); i++) {
					AttachmentSt attachment = attachmentsManager.getAttachment(i);

					// Data without a "/" is not a local path and is handled as a cloud item,
					// except for locations, whose data is always "lat,lng".
					if (attachment.GetAttachType() != 4 && !attachment.GetAttachData().contains("/")) {
						prepareCloudItem(attachment);
					}
					else {
						switch (attachment.GetAttachType()) {
							case 1:
								preparePicture(attachment.GetAttachData(), false);
								break;
							case 3:
								prepareVideo(attachment.GetAttachData(), false);
								break;
							case 4:
								prepareLocation(attachment.GetAttachData());
								break;
							case 2:
								// Local audio is prepared only when it has no stored metadata
								// text. A file with metadata text gets its entry from that text,
								// without a task.
								if (TextUtils.isEmpty(attachment.getAttachmentMetadata())) {
									prepareAudio(attachment.GetAttachData(), false);
								}
								break;
							case 10:
								if (TextUtils.isEmpty(attachment.getAttachmentMetadata())) {
									prepareFile(attachment.GetAttachData());
								}
								else {
									prepareFile(attachment);
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}

		private boolean hasPreviousAsyncTaskInstance() {

			boolean result = audioMetadata.size() != 0
						|| videoMetadata.size() != 0
						|| locationMetadata.size() != 0
						|| m_loadPictureTasks.size() != 0
						|| m_prepareAudioTasks.size() != 0
						|| m_prepareLocationTasks.size() != 0
						|| m_preparePictureTasks.size() != 0
						|| m_prepareVideoTasks.size() != 0;

			return result;
		}

		/**
		 * Returns false without queuing when the same source path is already in flight; the
		 * existing LOADING entry stays.
		 */
		public boolean prepareFile(String path) {
			boolean taskStarted = false;

			if (!isPreparingFile(path)) {

				FileMetadata metadata;
				PrepareFileTask task;

				task = new PrepareFileTask(path, false);
				m_prepareFileTasks.add(task);
				metadata = new FileMetadata();
				metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADING);
				fileMetadata.put(path, metadata);

				task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

				taskStarted = true;
			}

			return taskStarted;
		}

		/**
		 * Fills the metadata synchronously from the cloud item's metadata and binds the cell at
		 * once. indexOf in getAttachments() counts the subject at 0, so it equals the layout
		 * position of the cell; for example, the third attachment has index 3 and is child 3.
		 */
		public boolean prepareFile(AttachmentSt attachment) {

			final FileCloudItemMetadataSt metadata = new FileCloudItemMetadataSt(attachment.getAttachmentMetadata());
			final String path = attachment.GetAttachData();

			FileMetadata fileDescriptor = new FileMetadata();
			fileDescriptor.put(FileMetadata.KEY_FORMAT, metadata.getFormat());
			fileDescriptor.put(FileMetadata.KEY_FILENAME, metadata.getOrigName());
			fileDescriptor.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
			this.fileMetadata.put(path, fileDescriptor);

			SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

			if (activity != null) {
				activity.m_viewFactory.attachToView(attachment, (SBMailEditorCellAttachment) activity.m_dragAndDropLinearLayout.getChildAt(activity.m_attachmentsManager.getAttachments().indexOf(attachment)));
			}

			return true;
		}

		/**
		 * Pictures and videos need a thumbnail fetched by a task, so their entries start as
		 * LOADING. Files and audio carry their display data in the item's metadata, so they are
		 * marked LOADED and bound at once. Other type codes get nothing.
		 */
		public void prepareCloudItem(AttachmentSt attachment) {

			PrepareCloudItemTask task;
			PictureMetadata pictureMetadata;
			VideoMetadata videoMetadata;
			FileMetadata fileMetadata;
			AudioMetadata audioMetadata;

			AudioCloudItemMetadataSt audioCloudItemMetadataSt;
			FileCloudItemMetadataSt fileCloudItemMetadataSt;

			switch (attachment.GetAttachType()) {

				case 1:

					pictureMetadata = new PictureMetadata();
					pictureMetadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADING);
					this.pictureMetadata.put(attachment.GetAttachData(), pictureMetadata);
					task = new PrepareCloudImageItemTask(attachment);
					m_prepareCloudItemTasks.add(task);

					task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

					break;

				case 3:

					videoMetadata = new VideoMetadata();
					videoMetadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADING);
					this.videoMetadata.put(attachment.GetAttachData(), videoMetadata);
					task = new PrepareCloudVideoItemTask(attachment);
					m_prepareCloudItemTasks.add(task);

					task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

					break;

				case 10:

					fileCloudItemMetadataSt = new FileCloudItemMetadataSt(attachment.getAttachmentMetadata());
					fileMetadata = new FileMetadata();
					fileMetadata.put(FileMetadata.KEY_FORMAT, fileCloudItemMetadataSt.getFormat());
					fileMetadata.put(FileMetadata.KEY_FILENAME, fileCloudItemMetadataSt.getOrigName());
					fileMetadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
					this.fileMetadata.put(attachment.GetAttachData(), fileMetadata);

					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
					if (activity != null) {
						activity.m_viewFactory.attachToView(attachment, (SBMailEditorCellAttachment) activity.m_dragAndDropLinearLayout.getChildAt(activity.m_attachmentsManager.getAttachments().indexOf(attachment)));
					}

					break;

				case 2:

					audioCloudItemMetadataSt = new AudioCloudItemMetadataSt(attachment.getAttachmentMetadata());
					audioMetadata = new AudioMetadata();

					audioMetadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
					audioMetadata.put(AudioMetadata.KEY_DURATION, audioCloudItemMetadataSt.getPlayTime());
					this.audioMetadata.put(attachment.GetAttachData(), audioMetadata);

					activity = (SBMailEditorActivity) getActivity();
					if (activity != null) {
						activity.m_viewFactory.attachToView(attachment, (SBMailEditorCellAttachment) activity.m_dragAndDropLinearLayout.getChildAt(activity.m_attachmentsManager.getAttachments().indexOf(attachment)));
					}

					break;
			}
		}

		/**
		 * A path that is already being prepared, being loaded, or equal to a cloud task's
		 * thumbnail id is skipped, and false is returned.
		 */
		public boolean preparePicture(String path, boolean deleteOriginal) {

			boolean taskStarted = false;

			if (!isLoadingOrPreparingPicture(path)) {

				PictureMetadata metadata = new PictureMetadata();
				metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADING);
				pictureMetadata.put(path, metadata);
				PreparePictureTask task = new PreparePictureTask(path, deleteOriginal);
				m_preparePictureTasks.add(task);

				task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

				taskStarted = true;
			}

			return taskStarted;
		}

		/**
		 * Only loads a thumbnail into the cache. No metadata is written, since the entry is
		 * already LOADED by the time attachToView asks for this.
		 */
		public boolean loadPicture(String path) {

			boolean taskStarted = false;

			if (!isLoadingOrPreparingPicture(path)) {
				LoadPictureTask task = new LoadPictureTask(path);
				m_loadPictureTasks.add(task);

				task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

				taskStarted = true;
			}

			return taskStarted;
		}

		public boolean prepareVideo(String path, boolean deleteOriginal) {

			boolean taskStarted = false;

			if (!isPreparingVideo(path)) {
				VideoMetadata metadata = new VideoMetadata();
				metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADING);
				videoMetadata.put(path, metadata);
				PrepareVideoTask task = new PrepareVideoTask(path, deleteOriginal);
				m_prepareVideoTasks.add(task);

				task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

				taskStarted = true;
			}

			return taskStarted;
		}

		public boolean prepareLocation(String path) {

			boolean taskStarted = false;

			if (!isPreparingLocation(path)) {

				LocationMetadata metadata = new LocationMetadata();
				metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADING);
				locationMetadata.put(path, metadata);
				PrepareLocationTask task = new PrepareLocationTask(path);
				m_prepareLocationTasks.add(task);

				task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

				taskStarted = true;
			}

			return taskStarted;
		}

		public boolean prepareAudio(String path, boolean deleteOriginal) {

			boolean taskStarted = false;

			if (!isPreparingAudio(path)) {
				AudioMetadata metadata = new AudioMetadata();
				metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADING);
				audioMetadata.put(path, metadata);
				PrepareAudioTask task = new PrepareAudioTask(path, deleteOriginal);
				m_prepareAudioTasks.add(task);

				task.executeOnExecutor(m_tasksExecutor, new Void[] { null });

				taskStarted = true;
			}

			return taskStarted;
		}

		/**
		 * These checks scan their in-flight list linearly. Each task removes itself on completion,
		 * so the lists only hold work still in progress.
		 */
		private boolean isPreparingAudio(String path) {

			boolean result = false;

			for (PrepareAudioTask task: m_prepareAudioTasks) {
				if (task.getFile().equals(path)) {
					result = true;
					break;
				}
			}

			return result;
		}

		private boolean isPreparingLocation(String path) {

			boolean result = false;

			for (PrepareLocationTask task: m_prepareLocationTasks) {
				if (task.m_location.equals(path)) {
					result = true;
					break;
				}
			}

			return result;
		}

		private boolean isLoadingOrPreparingPicture(String path) {

			for (PreparePictureTask task: m_preparePictureTasks) {
				if (task.getFile().equals(path)) {
					return true;
				}
			}

			for (LoadPictureTask loadTask: m_loadPictureTasks) {
				if (loadTask.m_strFile.equals(path)) {
					return true;
				}
			}

			for (PrepareCloudItemTask task: m_prepareCloudItemTasks) {
				if (task.thumbnailId.equals(path)) {
					return true;
				}
			}

			return false;
		}

		private boolean isPreparingVideo(String path) {

			boolean result = false;

			for (PrepareVideoTask task: m_prepareVideoTasks) {
				if (task.getFile().equals(path)) {
					result = true;
					break;
				}
			}

			return result;
		}

		private boolean isPreparingFile(String path) {

			boolean result = false;

			for (PrepareFileTask task: m_prepareFileTasks) {
				if (task.getFileSource().equals(path)) {
					result = true;
					break;
				}
			}

			return result;
		}

		/**
		 * On failure, the toast depends on whether a destination file was created, and every
		 * picture attachment for the source is removed. On success, the entry moves from the
		 * source path to the destination path along with the thumbnail path. The manager then gets
		 * the digest, the preview data and the image metadata. In both cases the task removes
		 * itself from the list.
		 */
		private class PreparePictureTask extends PreparePictureForMessageTask {

			public PreparePictureTask(String file, boolean deleteOriginal) {
				super(file, deleteOriginal);
			}

			@Override
			protected void postExecuteCallback() {

				if (!getSuccess()) {
					if (getActivity() != null) {
						SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
						if (getDestinationFile() == null) {
							activity.showToast(getActivity().getString(R.string.could_not_create_picture_file));
						}
						else {
							activity.showToast(getActivity().getString(R.string.could_not_load_image));
						}
						activity.m_attachmentsManager.removePictureAttachmentsByFile(getFile());
					}
				}
				else {
					PictureMetadata metadata = pictureMetadata.remove(getFile());
					metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
					metadata.put(PictureMetadata.KEY_THUMBNAIL, getThumbnailFile());
					pictureMetadata.put(getDestinationFile(), metadata);

					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

					if (activity != null) {
						// The thumbnail goes into the shared cache under the local thumbnail path
						// that attachToView looks up. The full image is also added to the
						// fetcher's cache under the URL built from the thumbnail MD5.
						m_imagesCache.put(getThumbnailFile(), getThumbnail());
						ImageAttachmentPreviewData previewData = ImageAttachmentPreviewData.createAttachmentPreviewData(FileSystemManager.getServerLocationFromMd5(getThumbnailMd5()));
						activity.m_attachmentsManager.updatePictureAttachmentsAfterMd5Digest(getFile(), getDestinationFile(), getMd5(), previewData, getImageMetadata());
						BitmapDrawable bitmap_imagen = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), getImage());

						// Put the new image in the image fetcher's cache of this activity
						if (getActivity() != null && SBMailEditorActivity.class.isInstance(getActivity())) {
							m_imgFetcher = ((SBMailEditorActivity) getActivity()).getImageFetcher();
							m_imgFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getAttachmentThumbnailUrlWithFileMD5(getThumbnailMd5()), bitmap_imagen, 0);
						}
					}
				}

				m_preparePictureTasks.remove(this);
			}
		}

		/**
		 * Reads the shared cache first and decodes only on a miss, with both bounds set to 800 *
		 * 1024. A null result is only logged. Because the finally block always drops the task from
		 * the list, the next bind can start a new load.
		 */
		private class LoadPictureTask extends AsyncTask<Void, Void, Void> {

			private String m_strFile;
			private Bitmap m_image;

			public LoadPictureTask(String file) {
				m_strFile = file;
			}

			@Override
			protected Void doInBackground(Void... params) {

				m_image = m_imagesCache.get(m_strFile);

				if (m_image == null) {
					m_image = ImagesManager.getInstance().decodeToSizeInRange(m_strFile, 800 * 1024, 800 * 1024);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				try {
					if (m_image == null) {

						if (getActivity() != null) {
							Log.w("LoadPictureTask", "Not enough memory. Retrying");
						}
					}
					else {
						SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

						if (activity != null) {

							m_imagesCache.put(m_strFile, m_image);

							try {
								activity.refreshVisibleViews();
							}
							catch (Exception e) {
								// A failure while rebinding ends the editor with
								// RESULT_ERROR_EDITING.
								activity.setResult(RESULT_ERROR_EDITING);
								activity.finish();
							}
						}
					}
				}
				finally {
					m_loadPictureTasks.remove(this);
				}
			}
		}

		/**
		 * origFile keeps the source path under which the LOADING entry was stored. If the video
		 * cannot be prepared, its entry and video attachments are removed and the same source is
		 * added back as a file attachment. On success, the entry moves to the destination path
		 * with the final thumbnail path.
		 */
		private class PrepareVideoTask extends PrepareVideoForMessageTask {

			private String origFile;

			public PrepareVideoTask(String file, boolean deleteOriginal) {
				super(file, deleteOriginal);

				origFile = file;
			}

			@Override
			public void postExecuteCallback() {

				if (!getSuccess()) {
					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

					// The video couldn't be prepared, so it is attached as a plain file instead
					String fileSource = getFile();

					videoMetadata.remove(fileSource);
					activity.m_attachmentsManager.removeVideoAttachmentsByFile(fileSource);
					activity.newFileAttachment(fileSource);

				}
				else {
					VideoMetadata metadata = videoMetadata.remove(origFile);
					metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
					metadata.put(VideoMetadata.KEY_THUMBNAIL, getThumbnailFinalDestinationFile());
					videoMetadata.put(getDestinationFile(), metadata);
					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

					if (activity != null) {
						if (getThumbnail() != null) {
							m_imagesCache.put(getThumbnailFinalDestinationFile(), getThumbnail());
						}
						VideoAttachmentPreviewData videoAttachmentPreviewData = VideoAttachmentPreviewData.createAttachmentPreviewData(FileSystemManager.getServerLocationFromMd5(getThumbnailMd5()));
						// The manager gets the original and destination paths, the MD5, the video
						// metadata and preview data built from the thumbnail's server location.
						activity.m_attachmentsManager.updateVideoAttachmentsAfterMd5Digest(origFile, getDestinationFile(), getMd5(), videoAttachmentPreviewData, getVideoMetadata());
						BitmapDrawable bitmap_imagen = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), getThumbnail());

						// Put the new thumbnail in the image fetcher's cache of this activity
						if (getActivity() != null && SBMailEditorActivity.class.isInstance(getActivity())) {
							m_imgFetcher = ((SBMailEditorActivity) getActivity()).getImageFetcher();
							m_imgFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getAttachmentThumbnailUrlWithFileMD5(getThumbnailMd5()), bitmap_imagen, 0);
						}

					}
				}

				m_prepareVideoTasks.remove(this);
			}
		}

		/**
		 * Mirrors the video task: on failure the audio becomes a file attachment. On success the
		 * entry moves to the destination path, with a duration string made by
		 * timeToHourMinSecChrono from getDuration() divided by 1000.
		 */
		private class PrepareAudioTask extends PrepareAudioForMessageTask {

			public PrepareAudioTask(String file, boolean deleteOriginal) {
				super(file, deleteOriginal);
			}

			@Override
			protected void postExecuteCallback() {

				if (!getSuccess()) {
					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

					// The audio couldn't be prepared, so it is attached as a plain file instead
					String fileSource = getFile();
					audioMetadata.remove(fileSource);
					activity.m_attachmentsManager.removeAudioAttachmentsByFile(fileSource);
					activity.newFileAttachment(fileSource);
				}
				else {
					AudioMetadata metadata = audioMetadata.remove(getFile());
					metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
					metadata.put(AudioMetadata.KEY_DURATION, UIUtils.timeToHourMinSecChrono(getDuration() / 1000));
					audioMetadata.put(getDestinationFile(), metadata);
					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

					if (activity != null) {
						activity.m_attachmentsManager.updateAudioAttachmentsAfterMd5Digest(getFile(), getDestinationFile(), getMd5());
					}
				}

				m_prepareAudioTasks.remove(this);
			}
		}

		/**
		 * On failure, the entry and file attachments for the source are removed, and a toast
		 * states the size limit in megabytes; for example, a limit of 10485760 bytes shows as
		 * 10.0. On success, the entry moves to the final path with the original name and the
		 * extension.
		 */
		private class PrepareFileTask extends PrepareFileForMessageTask {

			public PrepareFileTask(String origPath, boolean deleteOrig) {
				super(origPath, RenlenixConstants.getMaxFileSize());
			}

			@Override
			protected void onPostExecute(Void v) {

				if (failed()) {

					fileMetadata.remove(getFileSource());

					if (getActivity() != null) {
						SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
						activity.showToast(getActivity().getString(R.string.could_not_load_file_check_size, (RenlenixConstants.getMaxFileSize() / (1024 * 1024.0))));
						activity.m_attachmentsManager.removeFileAttachmentsByFile(getFileSource());
					}
				}
				else {
					FileMetadata metadata = fileMetadata.remove(getFileSource());
					metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);

					metadata.put(FileMetadata.KEY_FILENAME, getFileMetadata().getOrigName());
					metadata.put(FileMetadata.KEY_FORMAT, getFileExtension());
					fileMetadata.put(getFinalPath(), metadata);

					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

					if (activity != null) {
						activity.m_attachmentsManager.updateFileAttachmentsAfterMd5Digest(getFileSource(), getFinalPath(), getMd5(), getFileMetadata());
					}
				}

				// The base class's onPostExecute still runs after this handling, and only then is
				// the task dropped from the list.
				super.onPostExecute(v);
				m_prepareFileTasks.remove(this);
			}
		}

		private class PrepareLocationTask extends AsyncTask<Void, Void, Void> {

			private String m_location;
			private Geocoder m_geocoder;
			private String m_address;

			public PrepareLocationTask(String location) {
				m_location = location;
				m_geocoder = new Geocoder(RenlenixApplication.getAppContext());
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {

					String[] pieces = m_location.split(",");
					List<Address> list = m_geocoder.getFromLocation(Double.parseDouble(pieces[0]), Double.parseDouble(pieces[1]), 1);

					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						String address0 = address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : null;
						String localtity = address.getLocality();
						String country = address.getCountryName();

						m_address = StringUtils.concatenate(", ", address0, localtity, country);
					}
				}
				catch (IOException e) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Metadata metadata = locationMetadata.get(m_location);
				metadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
				metadata.put(LocationMetadata.KEY_ADDRESS, m_address);
				SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();

				if (activity != null) {
					activity.refreshVisibleViews();
				}

			}
		}

		/**
		 * Base task for cloud picture and video items; subclasses set thumbnailId and handle the
		 * result. Without preview data it succeeds with no thumbnail. Otherwise it keeps a local
		 * copy in the temp directory under thumbnailId and downloads it only when absent. The copy
		 * is decoded with bounds 300 * 1024 and 2048 * 1024, and a missing temp directory or
		 * failed download leaves m_success false.
		 */
		private class PrepareCloudItemTask extends AsyncTask<Void, Void, Void> {

			protected String thumbnailPath = null;
			protected Bitmap thumbBitmap = null;
			protected AttachmentSt attachment;
			protected String thumbnailId = null;
			protected boolean m_success;

			public PrepareCloudItemTask(AttachmentSt attachment) {
				this.attachment = attachment;
				m_success = false;
			}

			@Override
			protected Void doInBackground(Void... params) {

				if (attachment.getAttachmentPreviewData() == null) {
					// No preview data: there is no thumbnail to fetch
					m_success = true;
				}
				else {

					String thumbnailURL;
					// Enterprise sessions with storage access fetch the thumbnail through the
					// session-based cloud URL; other sessions use the thumbnail URL built from the
					// server location.
					if (Properties.isEnterpriseBehaviour() && m_activityBase.getApi().getStorageAccessData() != null) {
						thumbnailURL = RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), thumbnailId);
					}
					else {
						thumbnailURL = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(thumbnailId);
					}

					thumbnailPath = FileSystemManager.getTmpDirectory();
					if (thumbnailPath != null) {
						thumbnailPath = thumbnailPath + File.separator + thumbnailId;
						// Check if we have the directory on the phone. If not we create it
						File path = new File(FileUtils.getFilePath(thumbnailPath));
						if (path != null) {
							if (!path.exists()) {
								path.mkdir();
							}
						}
						// Check if we have the file locally and if not we download it
						if (!new File(thumbnailPath).exists()) {
							FileUtils.downloadFile(thumbnailURL, thumbnailPath);
							if (!new File(thumbnailPath).exists()) {
								Log.d("PrepareCloudItemTask", "does not exist file " + thumbnailPath);
								m_success = false;
								return null;
							}
						}
						thumbBitmap = ImagesManager.getInstance().decodeToSizeInRange(thumbnailPath, 300 * 1024, 2048 * 1024);
						m_success = true;
					}

				}
				return null;
			}

		}

		/**
		 * thumbnailId starts as the preview image id and is replaced by the cloud thumbnail MD5
		 * when the item metadata parses. If parsing fails, the preview id is kept.
		 */
		private class PrepareCloudImageItemTask extends PrepareCloudItemTask {

			private ImageCloudItemMetadataSt mImageMetadata;

			public PrepareCloudImageItemTask(AttachmentSt attachment) {
				super(attachment);

				AttachmentPreviewData attPreviewMetadata = attachment.getAttachmentPreviewData();
				thumbnailId = ((ImageAttachmentPreviewData) attPreviewMetadata).getPreviewImageId();

				try {
					mImageMetadata = new ImageCloudItemMetadataSt(attachment.getAttachmentMetadata());
					thumbnailId = mImageMetadata.getcloudThumbnailMd5();

				}
				catch (Exception e) {
					e.printStackTrace();
					mImageMetadata = null;
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				// Failure shows a toast and removes the attachment. Success stores the bitmap in
				// the shared cache and marks the entry LOADED again under the same key, with the
				// local thumbnail path. attachmentUpdated takes a manager index, so 1 is
				// subtracted from the getAttachments() index, which counts the subject.
				if (!m_success) {
					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
					activity.showToast(getActivity().getString(R.string.error_retrieving_cloud_items));
					activity.m_attachmentsManager.removeAttachment(attachment);
				}
				else {

					if (thumbBitmap != null) {
						m_imagesCache.put(thumbnailPath, thumbBitmap);
					}

					PictureMetadata pictureMetadata = SBMailEditorActivity.AsyncTasksFragment.this.pictureMetadata.remove(attachment.GetAttachData());
					pictureMetadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
					pictureMetadata.put(PictureMetadata.KEY_THUMBNAIL, thumbnailPath);
					SBMailEditorActivity.AsyncTasksFragment.this.pictureMetadata.put(attachment.GetAttachData(), pictureMetadata);

					if (thumbBitmap != null) {
						m_imagesCache.put(thumbnailPath, thumbBitmap);
					}

					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
					if (activity != null) {
						activity.attachmentUpdated(attachment, activity.m_attachmentsManager.getAttachments().indexOf(attachment) - 1);
					}
				}

				m_prepareCloudItemTasks.remove(this);
			}
		}

		/**
		 * Uses the same thumbnail selection as the image task, but reads the video preview data.
		 */
		private class PrepareCloudVideoItemTask extends PrepareCloudItemTask {

			private VideoCloudItemMetadataSt mVideoMetadata;

			public PrepareCloudVideoItemTask(AttachmentSt attachment) {
				super(attachment);

				AttachmentPreviewData attPreviewMetadata = attachment.getAttachmentPreviewData();
				thumbnailId = ((VideoAttachmentPreviewData) attPreviewMetadata).getPreviewImageId();
				thumbnailId = ((VideoAttachmentPreviewData) attPreviewMetadata).getPreviewImageId();

				try {
					mVideoMetadata = new VideoCloudItemMetadataSt(attachment.getAttachmentMetadata());
					thumbnailId = mVideoMetadata.getcloudThumbnailMd5();

				}
				catch (Exception e) {
					e.printStackTrace();
					mVideoMetadata = null;
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				// Unlike the image task, this also removes the metadata entry on failure, and
				// attachmentUpdated is called on both outcomes.
				if (!m_success) {
					SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
					activity.showToast(getActivity().getString(R.string.error_retrieving_cloud_items));
					activity.m_attachmentsManager.removeAttachment(attachment);
					videoMetadata.remove(attachment.GetAttachData());
				}
				else {

					if (thumbBitmap != null) {
						m_imagesCache.put(thumbnailPath, thumbBitmap);
					}

					VideoMetadata videoMetadata = SBMailEditorActivity.AsyncTasksFragment.this.videoMetadata.remove(attachment.GetAttachData());
					videoMetadata.put(AttachmentMetadata.KEY_STATE, AttachmentMetadata.STATE_LOADED);
					videoMetadata.put(VideoMetadata.KEY_THUMBNAIL, thumbnailPath);
					SBMailEditorActivity.AsyncTasksFragment.this.videoMetadata.put(attachment.GetAttachData(), videoMetadata);

				}
				super.onPostExecute(result);
				SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
				if (activity != null) {
					activity.attachmentUpdated(attachment, activity.m_attachmentsManager.getAttachments().indexOf(attachment) - 1);
				}

				m_prepareCloudItemTasks.remove(this);
			}

		}

		/**
		 * After the shared cache is cleared, the cells are emptied and rebound, which queues
		 * reloads for the visible thumbnails.
		 */
		@Override
		public void cacheCleared() {

			if (getActivity() != null) {
				SBMailEditorActivity activity = (SBMailEditorActivity) getActivity();
				activity.clearBitmapsInViews();
				activity.refreshVisibleViews();
			}

		}
	}

	/**
	 * Key/value records kept in the fragment's maps. Every entry carries KEY_STATE: LOADING while
	 * a task runs, LOADED once the display data is in place.
	 */
	private static abstract class AttachmentMetadata extends Metadata {

		public static final String KEY_STATE = "State";

		public static final int STATE_LOADING = 0;
		public static final int STATE_LOADED = 1;

	}

	/**
	 * The Thumbnail key holds the local path that serves as the shared cache key.
	 */
	private static class PictureMetadata extends AttachmentMetadata {

		public static final String KEY_THUMBNAIL = "Thumbnail";

	}

	private static class VideoMetadata extends AttachmentMetadata {

		public static final String KEY_THUMBNAIL = "Thumbnail";

	}

	/**
	 * The Duration key holds the formatted string shown by the audio cell.
	 */
	private static class AudioMetadata extends AttachmentMetadata {

		public static final String KEY_DURATION = "Duration";

	}

	/**
	 * Format picks the cell's icon; FileName is the name shown.
	 */
	private static class FileMetadata extends AttachmentMetadata {

		public static final String KEY_FORMAT = "Format";
		public static final String KEY_FILENAME = "FileName";

	}

	private static class LocationMetadata extends AttachmentMetadata {

		/**
		 * The address is null when reverse geocoding gave nothing.
		 */
		public static final String KEY_ADDRESS = "Address";

	}

}
