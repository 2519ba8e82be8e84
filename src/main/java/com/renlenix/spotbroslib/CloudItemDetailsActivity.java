/*
 * Shows the details of one cloud item (image, audio, video, YouTube link or file) passed in
 * through the launching intent, and lets the item's owner rename it or change its description.
 * onCreateInternal binds the views, reads the item code and type, and then runs three steps in
 * order. readItemData picks the type-specific data and metadata, displayDetailFields shows the
 * fields that fit that type, and updateViews fills them in. Thumbnails come from the ImagesManager
 * cache or are downloaded through a retained headless fragment, which routes each bitmap back to
 * onImageDownloaded for display and caching. An edit made in EditDetailFieldDialogFragment goes to
 * onDetailFieldChanged, which sends it to the API with the retained fragment as observer and
 * records it in the activity result.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.mycloud.AudioCloudItemDataSt;
import com.renlenix.api.events.mycloud.AudioCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.CApiUpdateAttachmentMetadata_R;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.CloudItemEditableMetadata;
import com.renlenix.api.events.mycloud.FileCloudItemDataSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemDataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemDataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemDataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemMetadata;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.asynctasks.SimpleDownloadImageTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.CloudItemDetailField;

import java.util.List;

import org.json.JSONException;

/**
 * Listens for clicks on the owner, filename and description fields. The int m_itemType decides
 * which data class is cast to, which fields are shown and which updateViewsFor method fills them.
 */
public class CloudItemDetailsActivity extends RenlenixFragmentActivity implements View.OnClickListener {
	/**
	 * Intent extra keys. The INPUT keys are read while the activity is created, and the OUTPUT
	 * keys are written into m_resultData by onDetailFieldChanged.
	 */
	public static final String INPUT_CLOUD_SBCODE = "com.renlenix.spotbroslib.InputSBCode";
	public static final String INPUT_ITEM_TYPE = "com.renlenix.spotbroslib.ItemType";
	public static final String INPUT_ITEM_DATA = "com.renlenix.spotbroslib.ItemData";
	public static final String OUTPUT_CLOUD_SBCODE = "com.renlenix.spotbroslib.OutputSBCode";
	public static final String OUTPUT_ATTACHMENT_MD5 = "com.renlenix.spotbroslib.AttachmentMd5";
	public static final String OUTPUT_ITEM_TYPE = "com.renlenix.spotbroslib.AttachmentType";
	public static final String OUTPUT_NEW_FILENAME = "com.renlenix.spotbroslib.NewFilename";
	public static final String OUTPUT_NEW_DESCRIPTION = "com.renlenix.spotbroslib.NewDescription";

	/**
	 * Expected values of the INPUT_ITEM_TYPE extra. Any other value, including the default 0 when
	 * the extra is absent, makes readItemData return false, and the activity then finishes.
	 */
	public static final int ITEM_TYPE_IMAGE = 1;
	public static final int ITEM_TYPE_AUDIO = 2;
	public static final int ITEM_TYPE_VIDEO = 3;
	public static final int ITEM_TYPE_YOUTUBE_VIDEO = 4;
	public static final int ITEM_TYPE_FILE = 5;
	
	/**
	 * Request codes stored in the dialog arguments and handed back to onDetailFieldChanged, so it
	 * knows which field was edited.
	 */
	private static final int EDIT_FILENAME_REQUEST = 1;
	private static final int EDIT_DESCRIPTION_REQUEST = 2;

	/**
	 * Fragment manager tags. The retained fragment is looked up by its tag on every creation of
	 * the activity.
	 */
	private static final String TAG_EDIT_FILENAME = "editFilename";
	private static final String TAG_EDIT_DESCRIPTION = "description";
	private static final String TAG_RETAINED_FRAGMENT = "retainedFragment";
	
	/**
	 * Request IDs sent with UpdateAttachmentMetadata and compared, ignoring case, in
	 * RetainedFragment.ProcessResponseEvent to choose which toast to show.
	 */
	private static final String EDIT_FILENAME_EVENT_REQUEST_ID = "EditFilename";
	private static final String EDIT_DESCRIPTION_EVENT_REQUEST_ID = "EditDescription";

	/**
	 * Outlives activity recreation because it sets retain-instance. It owns image downloads and
	 * observes metadata update responses.
	 */
	private RetainedFragment m_retainedFrag;
	private CloudItemDataSt m_itemData;
	/**
	 * The concrete class depends on m_itemType: image, audio, video, YouTube or file metadata.
	 * Each updateViewsFor method casts it back to that class.
	 */
	private Parcelable m_itemMetadata;
	private String m_strCloudSbcode;
	/**
	 * True when the item's user code matches the local user's code, ignoring case. Only then are
	 * the filename and description fields enabled.
	 */
	private boolean m_bOwnItem;
	/**
	 * A single intent is reused for every edit, so renaming and then editing the description
	 * leaves both new values in the result.
	 */
	private Intent m_resultData = new Intent();
	private int m_itemType;

	private TextView m_titleView;
	private ImageView m_imageView;

	private CloudItemDetailField m_ownerField;
	private CloudItemDetailField m_filenameField;
	private CloudItemDetailField m_durationField;
	private CloudItemDetailField m_resolutionField;
	private CloudItemDetailField m_descriptionField;
	private CloudItemDetailField m_sizeField;
	private CloudItemDetailField m_formatField;
	private CloudItemDetailField m_bitrateField;
	private CloudItemDetailField m_creatorField;
	private CloudItemDetailField m_viewsField;
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.cloud_item_details_activity);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Looking the fragment up before creating one means only one instance exists after a
		// rotation. Downloads started earlier keep reporting through it, because onAttach rebinds
		// it to the new activity.
		m_retainedFrag = (RetainedFragment) getSupportFragmentManager().findFragmentByTag(TAG_RETAINED_FRAGMENT);
		if (m_retainedFrag == null) {
			m_retainedFrag = new RetainedFragment();
			getSupportFragmentManager().beginTransaction().add(m_retainedFrag, TAG_RETAINED_FRAGMENT).commit();
		}

		// Find views
		m_imageView = (ImageView) findViewById(R.id.image);
		m_titleView = (TextView) findViewById(R.id.title);
		m_ownerField = (CloudItemDetailField) findViewById(R.id.owner);
		// Set the owner field to be clickable - start activity to see profile of the user
		m_ownerField.setOnClickListener(this);

		m_filenameField = (CloudItemDetailField) findViewById(R.id.filename);
		// If storageaccess data then not allowed to edit the filename
		if ((Properties.isEnterpriseBehaviour()) && 
				(getActivityBase().getApi().getStorageAccessData() != null)) {
		}
		else {
			// Reached unless enterprise behaviour is on and storage access data exists. Only here
			// does a tap on the filename open the edit dialog.
			m_filenameField.setOnClickListener(this);
		}
		
		m_descriptionField = (CloudItemDetailField) findViewById(R.id.description);
		// If storageaccess data then not allowed to edit the description
		if ((Properties.isEnterpriseBehaviour()) && 
				(getActivityBase().getApi().getStorageAccessData() != null)) {
		}
		else {
			// Same condition as the filename field: in enterprise mode with storage access data,
			// the description gets no click listener.
			m_descriptionField.setOnClickListener(this);
		}
		
		m_durationField = (CloudItemDetailField) findViewById(R.id.duration);
		m_resolutionField = (CloudItemDetailField) findViewById(R.id.resolution);
		m_sizeField = (CloudItemDetailField) findViewById(R.id.size);
		m_formatField = (CloudItemDetailField) findViewById(R.id.format);
		m_bitrateField = (CloudItemDetailField) findViewById(R.id.bitrate);
		m_creatorField = (CloudItemDetailField) findViewById(R.id.creator);
		m_viewsField = (CloudItemDetailField) findViewById(R.id.views);

		// Read data from intent
		Intent intent = getIntent();
		// Must be read before readItemData, which switches on m_itemType.
		m_strCloudSbcode = intent.getStringExtra(INPUT_CLOUD_SBCODE);
		m_itemType = intent.getIntExtra(INPUT_ITEM_TYPE, 0);

		// Display data
		if (readItemData()) {
			// The order matters. displayDetailFields reads m_bOwnItem, and updateViews casts
			// m_itemMetadata; readItemData sets both.
			displayDetailFields();
			updateViews();
		}
		else {
			// Missing item data or an unknown type closes the screen without setting a result.
			finish();
			setSupportProgressBarIndeterminateVisibility(false);
		}

		// Runs on both paths, so the progress indicator is always hidden once creation ends.
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * The action bar Up button finishes the activity like Back, returning whatever result the
	 * edits have set so far.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean isHandled;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isHandled = true;
			break;
		default:
			isHandled = super.onMenuItemSelected(featureId, item);
			break;
		}
		return isHandled;
	}

	@Override
	public void onClick(View v) {
		// Branches on the clicked view's id. Both edit dialogs are prefilled with the field's
		// current text, title and hint, and pass their request code back through the dialog
		// arguments.
		int viewId = v.getId();
		if (viewId == R.id.owner) {
			m_activityBase.startUserProfileActivity(this, m_itemData.getUserSBCode(), true);
		}
		else if (viewId == R.id.filename) {
			new EditDetailFieldDialogFragment.Builder().
				setRequestCode(EDIT_FILENAME_REQUEST).
				setTitle(m_filenameField.getTitle()).
				setText(m_filenameField.getText()).
				setHint(m_filenameField.getEditHint()).
				setShowKeyboardAutomatically(true).
				show(getSupportFragmentManager(), TAG_EDIT_FILENAME);
		}
		else if (viewId == R.id.description) {
			new EditDetailFieldDialogFragment.Builder().
				setRequestCode(EDIT_DESCRIPTION_REQUEST).
				setTitle(m_descriptionField.getTitle()).
				setText(m_descriptionField.getText()).
				setHint(m_descriptionField.getEditHint()).
				setShowKeyboardAutomatically(true).
				show(getSupportFragmentManager(), TAG_EDIT_DESCRIPTION);
		}
	}

	/**
	 * Maps a local item type to the web server's numeric type. Example: ITEM_TYPE_YOUTUBE_VIDEO
	 * gives 3 when joinVideoTypes is true (the same as plain video) and 100 when it is false. Any
	 * unknown type gives -1.
	 */
	public static int getWebServerTypeByItemType(int itemType, boolean joinVideoTypes) {
		// Map item type to webserver type
		int webServerType;
		switch (itemType) {
		case ITEM_TYPE_IMAGE:
			webServerType = 1;
			break;

		case ITEM_TYPE_AUDIO:
			webServerType = 2;
			break;

		case ITEM_TYPE_VIDEO:
			webServerType = 3;
			break;

		case ITEM_TYPE_YOUTUBE_VIDEO:
			if (joinVideoTypes) {
				webServerType = 3; // Same type as regular videos
			} else {
				webServerType = 100;
			}
			break;

		case ITEM_TYPE_FILE:
			webServerType = 10;
			break;

		default:
			webServerType = -1;
			break;
		}

		return webServerType;
	}

	/**
	 * Returns false when the INPUT_ITEM_DATA extra is missing or the type is not one of the five
	 * constants. The parcelable must be the class that matches m_itemType, or the cast throws
	 * ClassCastException.
	 */
	private boolean readItemData() {
		boolean isValidData;

		// Get the item data
		m_itemData = getIntent().getParcelableExtra(INPUT_ITEM_DATA);
		if (m_itemData == null) {
			isValidData = false;
		}
		else {
			// Sets ownership before the switch, so even an unknown type leaves m_bOwnItem
			// computed, although the method then returns false.
			m_bOwnItem = RenleNixDataBaseApi.OwnSBCode.equalsIgnoreCase(m_itemData.getUserSBCode());
			isValidData = true;

			switch (m_itemType) {
			case ITEM_TYPE_IMAGE:
				ImageCloudItemDataSt imageData = (ImageCloudItemDataSt) m_itemData;
				m_itemMetadata = imageData.getImageMetadata();
				break;

			case ITEM_TYPE_AUDIO:
				AudioCloudItemDataSt audioData = (AudioCloudItemDataSt) m_itemData;
				m_itemMetadata = audioData.getAudioMetadata();
				break;

			case ITEM_TYPE_VIDEO:
				VideoCloudItemDataSt videoData = (VideoCloudItemDataSt) m_itemData;
				m_itemMetadata = videoData.getVideoMetadata();
				break;

			case ITEM_TYPE_YOUTUBE_VIDEO:
				YoutubeLinkCloudItemDataSt youtubeVideoData = (YoutubeLinkCloudItemDataSt) m_itemData;
				m_itemMetadata = youtubeVideoData.getYoutubeVideoMetadata();
				break;

			case ITEM_TYPE_FILE:
				FileCloudItemDataSt fileDataSt = (FileCloudItemDataSt) m_itemData;
				m_itemMetadata = fileDataSt.getMetadata();
				break;

			default:
				isValidData = false;
				break;
			}
		}

		return isValidData;
	}

	/**
	 * Hides every field first, so whatever the layout declares, only the subset for this type
	 * shows. For example, audio shows owner, filename, description, duration, size and bitrate.
	 * YouTube items show no filename or description, so they cannot be edited here.
	 */
	private void displayDetailFields() {
		// Hide all fields and display only valid ones according to item type
		m_ownerField.setVisibility(View.GONE);
		m_filenameField.setVisibility(View.GONE);
		m_descriptionField.setVisibility(View.GONE);
		m_durationField.setVisibility(View.GONE);
		m_resolutionField.setVisibility(View.GONE);
		m_sizeField.setVisibility(View.GONE);
		m_formatField.setVisibility(View.GONE);
		m_bitrateField.setVisibility(View.GONE);
		m_creatorField.setVisibility(View.GONE);
		m_viewsField.setVisibility(View.GONE);
		
		// Set the filename and description as read-only for items created by others
		m_filenameField.setEnabled(m_bOwnItem);
		m_descriptionField.setEnabled(m_bOwnItem);
		
		switch (m_itemType) {
		case ITEM_TYPE_IMAGE:
			addDetailFields(m_ownerField, m_filenameField, m_descriptionField, m_resolutionField, m_sizeField, m_formatField);
			break;

		case ITEM_TYPE_AUDIO:
			addDetailFields(m_ownerField, m_filenameField, m_descriptionField, m_durationField, m_sizeField, m_bitrateField);
			break;

		case ITEM_TYPE_VIDEO:
			addDetailFields(m_ownerField, m_filenameField, m_descriptionField, m_durationField, m_resolutionField, m_sizeField, m_formatField);
			break;

		case ITEM_TYPE_YOUTUBE_VIDEO:
			addDetailFields(m_ownerField, m_durationField, m_creatorField, m_viewsField);
			break;

		case ITEM_TYPE_FILE:
			addDetailFields(m_ownerField, m_filenameField, m_descriptionField, m_sizeField, m_formatField);
			break;

		default:
			break;
		}
	}

	/**
	 * The owner field shows the user passport when one exists, otherwise the raw user code. The
	 * type-specific method then fills the remaining fields.
	 */
	private void updateViews() {
		if (m_itemData.getUserPassport() != null) {
			m_ownerField.setText(m_itemData.getUserPassport());
		}
		else {
			m_ownerField.setText(m_itemData.getUserSBCode());
		}
		
		switch (m_itemType) {
		case ITEM_TYPE_IMAGE:
			updateViewsForImage();
			break;

		case ITEM_TYPE_AUDIO:
			updateViewsForAudio();
			break;

		case ITEM_TYPE_VIDEO:
			updateViewsForVideo();
			break;

		case ITEM_TYPE_YOUTUBE_VIDEO:
			updateViewsForYouTubeVideo();
			break;

		case ITEM_TYPE_FILE:
			updateViewsForFile();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fills the image view in this order: first the cache, then a download whose tag is the same
	 * cache key, so onImageDownloaded stores the result under the key that was looked up.
	 */
	private void updateViewsForImage() {
		ImageCloudItemDataSt data = (ImageCloudItemDataSt) m_itemData;
		ImageCloudItemMetadataSt metadata = (ImageCloudItemMetadataSt) m_itemMetadata;
		m_titleView.setText(R.string.cloud_item_type_image);
		
		if (data != null) {
			// Use the bigger thumbnail if exists
			if (data.hasThumbnail()) {
				// The item's thumbnail MD5 is the default key, replaced by the metadata's cloud
				// thumbnail MD5 when that is non-null.
				String cacheEntryKey = data.getItemThumbnailMd5();
				if (data.getImageMetadata().getcloudThumbnailMd5() != null) {
					// Use the bigger thumbnail
					cacheEntryKey = data.getImageMetadata().getcloudThumbnailMd5();
				}

				// Download and set bitmap image if not in cache or set
				Bitmap bm = ImagesManager.getInstance().get(cacheEntryKey);
				if (bm != null) {
					m_imageView.setImageBitmap(bm);
				}
				else {
					m_retainedFrag.downloadImageByMd5(cacheEntryKey, cacheEntryKey);
				}
			}
			else {
				// Use attachment image as thumbnail
				String cacheEntryKey = data.getItemMd5();
				// Without a thumbnail, the attachment MD5 itself is downloaded, and that MD5 also
				// serves as the cache key. The cache is not checked on this path.
				m_retainedFrag.downloadImageByMd5(data.getItemMd5(), cacheEntryKey);
			}
			
			m_sizeField.setText(FileUtils.getFileSizeAsString(data.getSize(), 2, null));
		}

		if (metadata != null) {
			m_filenameField.setText(metadata.getOrig_name());
			// A null description is shown as an empty string, so the edit dialog opens with empty
			// text.
			m_descriptionField.setText(metadata.getDescription() != null ? metadata.getDescription() : "");
			m_resolutionField.setText(metadata.getResolution());
			// With no format, the field text is set to null; otherwise the format is inserted into
			// a string resource.
			m_formatField.setText(metadata.hasFormat() ? getString(R.string.cloud_item_detail_format_value, metadata.getFormat()) : null);
		}
	}
	
	/**
	 * The title defaults to voice note and switches to song only when metadata exists and says so.
	 * The image starts as the music icon and is refined once metadata is known.
	 */
	private void updateViewsForAudio() {
		AudioCloudItemDataSt data = (AudioCloudItemDataSt) m_itemData;
		AudioCloudItemMetadataSt metadata = (AudioCloudItemMetadataSt) m_itemMetadata;
		
		m_imageView.setImageResource(R.drawable.sb_music_file);
		m_titleView.setText(metadata != null && metadata.isSong() ? R.string.cloud_item_type_song : R.string.cloud_item_type_voice_note);
		
		if (data != null) {
			m_sizeField.setText(FileUtils.getFileSizeAsString(data.getSize(), 2, null));
		}
		
		if (metadata != null) {
			m_imageView.setImageResource(metadata.isSong() ? R.drawable.sb_music_file : R.drawable.sb_sound_file);
			if (metadata.hasAlbumArt()) {
				// Download and set bitmap album art if not in cache or set
				String cacheEntryKey = ImagesManager.getEntryKeyForAudioThumbnail(metadata.getAlbumArtUrl());
				Bitmap bm = ImagesManager.getInstance().get(cacheEntryKey);
				if (bm != null) {
					m_imageView.setImageBitmap(bm);
				}
				else {
					m_retainedFrag.downloadImageByUrl(metadata.getAlbumArtUrl(), cacheEntryKey);
				}
			}
			if (metadata.hasTitle()) {
				// The artist and title are shown on two lines, replacing the generic song or voice
				// note title.
				m_titleView.setText(metadata.getArtist() + "\n" + metadata.getTitle());
			}
			
			m_filenameField.setText(metadata.getOrigName());
			m_descriptionField.setText(metadata.getDescription() != null ? metadata.getDescription() : "");
			m_durationField.setText(metadata.getPlayTime());
			// The int cast truncates the bitrate, for example 127.9 becomes "127 KB/s".
			m_bitrateField.setText((int) metadata.getBitRate() + " KB/s");
		}
	}
	
	/**
	 * Uses the same thumbnail key choice as images. When there is no thumbnail, nothing is
	 * downloaded and the image view keeps its layout default.
	 */
	private void updateViewsForVideo() {
		VideoCloudItemDataSt data = (VideoCloudItemDataSt) m_itemData;
		VideoCloudItemMetadataSt metadata = (VideoCloudItemMetadataSt) m_itemMetadata;
		m_titleView.setText(R.string.cloud_item_type_video);
		
		if (data != null) {
			// Use the bigger thumbnail if exists
			if (data.hasThumbnail()) {
				String cacheEntryKey = data.getItemThumbnailMd5();
				if (data.getVideoMetadata().getcloudThumbnailMd5() != null) {
					// Use the bigger thumbnail 
					cacheEntryKey = data.getVideoMetadata().getcloudThumbnailMd5();
				}

				// Download and set bitmap image if not in cache or set
				Bitmap bm = ImagesManager.getInstance().get(cacheEntryKey);
				if (bm != null) {
					m_imageView.setImageBitmap(bm);
				}
				else {
					m_retainedFrag.downloadImageByMd5(cacheEntryKey, cacheEntryKey);
				}
			}
			
			m_sizeField.setText(FileUtils.getFileSizeAsString(data.getSize(), 2, null));
		}
		
		if (metadata != null) {
			m_filenameField.setText(metadata.getOrig_name());
			m_descriptionField.setText(metadata.getDescription() != null ? metadata.getDescription() : "");
			m_durationField.setText(metadata.getPlaytime());
			m_resolutionField.setText(metadata.getResolution());
			m_formatField.setText(metadata.hasFormat() ? getString(R.string.cloud_item_detail_format_value, metadata.getFormat()) : null);
		}
	}

	private void updateViewsForYouTubeVideo() {
		YoutubeLinkCloudItemMetadata metadata = (YoutubeLinkCloudItemMetadata) m_itemMetadata;
		m_titleView.setText(R.string.cloud_item_type_youtube_video);
		
		// Nothing beyond the generic title is set when the metadata is null.
		if (metadata != null) {
			// Download and set bitmap image if not in cache or set
			String cacheEntryKey = ImagesManager.getEntryKeyForYTVideoThumbnail(metadata.getUrl());
			Bitmap bm = ImagesManager.getInstance().get(cacheEntryKey);
			if (bm != null) {
				// Use it
				m_imageView.setImageBitmap(bm);
			}
			else {
				// Download it
				String url = YouTubeUtils.getVideoThubmnailUrlByUrl(metadata.getUrl());
				m_retainedFrag.downloadImageByUrl(url, cacheEntryKey);
			}
			
			if (metadata.hasTitle()) {
				m_titleView.setText(metadata.getTitle());
			}
			
			m_durationField.setText(metadata.getPlaytime());
			m_creatorField.setText(metadata.getCreator());
			// Appending an empty string turns the view count into text.
			m_viewsField.setText(metadata.getViews()+"");
		}
	}

	/**
	 * The preview icon comes from the format string, and the file's original name replaces the
	 * generic title when it is non-empty.
	 */
	private void updateViewsForFile() {
		FileCloudItemDataSt data = (FileCloudItemDataSt) m_itemData;
		FileCloudItemMetadataSt metadata = (FileCloudItemMetadataSt) m_itemMetadata;
		m_titleView.setText(R.string.cloud_item_type_file); // Default title

		if (metadata != null) {
			// Set the preview image according to file type
			String strFormat = metadata.getFormat();
			int iResicon = RenlenixConstants.getIcon(strFormat);
			m_imageView.setImageResource(iResicon);
			
			String strFilename = metadata.getOrigName();
			if (!TextUtils.isEmpty(strFilename)) {
				m_titleView.setText(strFilename); // Displays the name of the file instead
			}
			
			m_creatorField.setText(metadata.getOwnerSbcode());
			m_filenameField.setText(metadata.getOrigName());
			m_descriptionField.setText(metadata.getDescription() != null ? metadata.getDescription() : "");
			
			// The size is read from the item data but only inside the metadata check, so it stays
			// blank when the metadata is null.
			m_sizeField.setText(FileUtils.getFileSizeAsString(data.getSize(), 2, null));
			m_formatField.setText(metadata.getFormat());
		}
	}


	/**
	 * Only makes fields visible. Hiding is done beforehand by displayDetailFields.
	 */
	private void addDetailFields(CloudItemDetailField... detailFields) {
		for (CloudItemDetailField f : detailFields) {
			f.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called through RetainedFragment once a download finishes. A null bitmap is ignored and the
	 * current image stays. A null or empty key shows the bitmap without caching it.
	 */
	public void onImageDownloaded(Bitmap bm, String cacheEntryKey) {
		// Verify valid image
		if (bm != null) {
			m_imageView.setImageBitmap(bm);

			// Add it to cache if has key
			if (!TextUtils.isEmpty(cacheEntryKey)) {
				ImagesManager.getInstance().put(cacheEntryKey, bm);
			}
		}
	}

	/**
	 * Updates the field on screen right away, before the server answers. It builds editable
	 * metadata that carries only the changed attribute, and records the new value in the result
	 * intent. Request codes other than the two edit codes leave the request ID null.
	 */
	private void onDetailFieldChanged(int requestCode, CharSequence newValue) {
		// Add metadata param to parameters
		CloudItemEditableMetadata itemMetadata = new CloudItemEditableMetadata();

		String strAttachmentRequestId = null;
		switch (requestCode) {
		case EDIT_FILENAME_REQUEST:
			m_filenameField.setText(newValue);
			itemMetadata.setOrigName(newValue.toString());
			strAttachmentRequestId = EDIT_FILENAME_EVENT_REQUEST_ID;
			m_resultData.putExtra(OUTPUT_NEW_FILENAME, newValue);
			break;
		case EDIT_DESCRIPTION_REQUEST:
			m_descriptionField.setText(newValue);
			itemMetadata.setDescription(newValue.toString());
			strAttachmentRequestId = EDIT_DESCRIPTION_EVENT_REQUEST_ID;
			m_resultData.putExtra(OUTPUT_NEW_DESCRIPTION, newValue);
			break;
		}
		
		try {
			Log.d("TcpManager", "Updating attachment with metadata: " + itemMetadata.toJSON().toString());
			// The response is delivered to the retained fragment, so the confirmation toast still
			// appears if the activity is recreated meanwhile.
			m_activityBase.getApi().UpdateAttachmentMetadata(m_itemData.getItemMd5(), itemMetadata.toJSON().toString(),
					strAttachmentRequestId, m_retainedFrag);

			// Set the result data
			m_resultData.putExtra(OUTPUT_CLOUD_SBCODE, m_strCloudSbcode);
			m_resultData.putExtra(OUTPUT_ATTACHMENT_MD5, this.m_itemData.getItemMd5());
			m_resultData.putExtra(OUTPUT_ITEM_TYPE, m_itemType);
			setResult(RESULT_OK, m_resultData);
		} 
		catch (JSONException e) { }
	}

	/**
	 * Notifications are received but not acted on here.
	 */
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int actionType, List<String> nf) { }


	/**
	 * Fragment that retains the async tasks in activity orientation change,
	 * updates UI with images that were downloaded etc...
	 */
	public static class RetainedFragment extends RenlenixFragment implements 
		SimpleDownloadImageTask.OnImageDownloadedListener, CApiEventResponseObserver {

		/**
		 * Reassigned in each onAttach. Because the instance is retained, it always points at the
		 * current activity instead of the destroyed one.
		 */
		private CloudItemDetailsActivity m_callback;

		public RetainedFragment() {
			setRetainInstance(true);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			m_callback = (CloudItemDetailsActivity) activity;
		};

		@Override
		public void onImageDownloaded(Bitmap bm, String tag) {
			if (m_callback != null) {
				m_callback.onImageDownloaded(bm, tag);
			}
		}

		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (apiEvent.GetEventType()) {
						case CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA_R: // Update attachment metadata response
							CApiUpdateAttachmentMetadata_R updateREvent = (CApiUpdateAttachmentMetadata_R) apiEvent;
							if (EDIT_FILENAME_EVENT_REQUEST_ID.equalsIgnoreCase(updateREvent.getAttachmentRequestId())) { 
								new RenlenixToast(getActivity()).show(getString(R.string.cloud_item_filename_updated), true);
							}
							else if (EDIT_DESCRIPTION_EVENT_REQUEST_ID.equalsIgnoreCase(updateREvent.getAttachmentRequestId())) {
								new RenlenixToast(getActivity()).show(getString(R.string.cloud_item_description_updated), true);
							}
							break;
						}
					}
				});
			}
		}

		@Override
		public void ProcessErrorNotification(NotificationsDefinitions.NotificationType notificationType, int actionType) { }

		@Override
		public void ProcessEventTaskProgress(TaskProgressData taskProgressData) { }

		/**
		 * Downloads image by attachment MD5. This can be used to get image thumbnail of a video/image item.
		 * 
		 * @param imageCacheEntryKey If != null the result bitmap will be set in cache with this key
		 * @param md5 MD5 of attachment to download
		 */
		public void downloadImageByMd5(String md5, String imageCacheEntryKey) {
			String url;
			if ((Properties.isEnterpriseBehaviour()) && 
					(getActivityBase().getApi().getStorageAccessData() != null)) {
				url = RenlenixURLs.getCloudMMFilesUrl(getActivityBase().getApi().GetSessionId(), md5);
			}
			else {
				String serverLocation = FileSystemManager.getServerLocationFromMd5(md5);
				url = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(serverLocation);
			}
			downloadImageByUrl(url, imageCacheEntryKey);
		}

		/**
		 * Downloads image by URL. This can be used to get the image thumbnail of a YouTube video
		 * 
		 * @param imageCacheEntryKey If != null the result bitmap will be set in cache with this key
		 */
		public void downloadImageByUrl(String url, String imageCacheEntryKey) {
			new SimpleDownloadImageTask(imageCacheEntryKey).setOnImageDownloadedListener(this).execute(url);
		}
	}

	/**
	 * Displays an EditText in a dialogfrag to modify the value in CloudItemDetailField.
	 */
	public static class EditDetailFieldDialogFragment extends DialogFragment implements DialogInterface.OnClickListener  {
		/**
		 * Argument keys. Keeping the values in the fragment arguments lets the dialog rebuild them
		 * after recreation.
		 */
		public static final String ARG_REQUEST_CODE = "requestCode";
		public static final String ARG_TITLE = "title";
		public static final String ARG_TEXT = "text";
		public static final String ARG_HINT = "msg";
		public static final String ARG_SHOW_KEYBOARD_AUTOMATICALLY = "showKeyboardAutomatically";

		private int m_requestCode;
		private CharSequence m_strTitle;
		private CharSequence m_strText;
		private CharSequence m_strHint;
		private boolean m_bShowKeyboardAutomatically;
		private EditText m_editText;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			m_requestCode = args.getInt(ARG_REQUEST_CODE);
			m_strTitle = args.getCharSequence(ARG_TITLE);
			m_strText = args.getCharSequence(ARG_TEXT);
			m_strHint = args.getCharSequence(ARG_HINT);
			m_bShowKeyboardAutomatically = args.getBoolean(ARG_SHOW_KEYBOARD_AUTOMATICALLY);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			m_editText = new EditText(getActivity());
			m_editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			m_editText.setText(m_strText);
			m_editText.setHint(m_strHint);
			m_editText.setSingleLine();
			FontUtils.setRobotoFont(m_editText);
			
			AlertDialog result = new AlertDialog.Builder(getActivity()).
					setTitle(m_strTitle).
					setView(m_editText).
					setPositiveButton(android.R.string.ok, this).
					setNegativeButton(android.R.string.cancel, this).
					create();
			
			// Selecting all the text when the keyboard opens lets typing replace the old value at
			// once.
			if (m_bShowKeyboardAutomatically) {
				// Show keyboard on dialog show
				result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				m_editText.selectAll();
			}

			return result;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);

			// Notify changes to parent
			CloudItemDetailsActivity callback = (CloudItemDetailsActivity) getActivity();
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				callback.onDetailFieldChanged(m_requestCode, m_editText.getText());
				break;

			case Dialog.BUTTON_NEGATIVE:
				// Do nothing
				break;
			}
		}

		/**
		 * Builder for {@link EditDetailFieldDialogFragment}
		 */
		public static class Builder {
			/**
			 * Collects the dialog arguments. Each setter returns the builder, so calls can be
			 * chained.
			 */
			private Bundle m_args = new Bundle();

			public Builder setRequestCode(int requestCode) {
				m_args.putInt(ARG_REQUEST_CODE, requestCode);
				return this;
			}

			public Builder setTitle(CharSequence title) {
				m_args.putCharSequence(ARG_TITLE, title);
				return this;
			}

			public Builder setText(CharSequence text) {
				m_args.putCharSequence(ARG_TEXT, text);
				return this;
			}

			public Builder setHint(CharSequence hint) {
				m_args.putCharSequence(ARG_HINT, hint);
				return this;
			}

			public Builder setShowKeyboardAutomatically(boolean show) {
				m_args.putBoolean(ARG_SHOW_KEYBOARD_AUTOMATICALLY, show);
				return this;
			}

			public EditDetailFieldDialogFragment create() {
				EditDetailFieldDialogFragment frag = new EditDetailFieldDialogFragment();
				frag.setArguments(m_args);
				return frag;
			}

			/**
			 * Each show call creates a new fragment that carries this builder's bundle.
			 */
			public void show(FragmentManager fragmentManager, String tag) {
				create().show(fragmentManager, tag);
			}
		}
	}
}
