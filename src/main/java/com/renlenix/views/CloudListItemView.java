/*
 * Renders one cloud item as a list row with thumbnail, title, duration, description, a check box
 * hidden by default and a loading spinner, and implements IRecyclableViewItem by exposing the
 * thumbnail view and spinner. The constructor inflates the row and caches its views. setItemData
 * parses the item's type string and routes audio, video and YouTube items to overloads that only
 * set m_thumbnailImageId. Titles, texts, selection, spinner and position are set separately
 * through plain setters.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.api.events.mycloud.AudioCloudItemDataSt;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemDataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemDataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemDataSt;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.thumbnails.IRecyclableViewItem;
import com.renlenix.utils.youtube.YouTubeUtils;

public class CloudListItemView extends RelativeLayout implements IRecyclableViewItem {

	public CloudListItemView(Context context) {
		this(context, (AttributeSet)null);
	}

	public CloudListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CloudListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
    	// Inflate and get references to ui elements
    	inflate(context, R.layout.cloud_item_list, this);
    	m_thumbnailImage = (ImageView)findViewById(R.id.cloud_list_item_thumbnail_image);
    	m_titleText = (TextView)findViewById(R.id.cloud_list_item_title);
    	m_durationText = (TextView)findViewById(R.id.cloud_list_item_duration);
    	m_descriptionText = (TextView)findViewById(R.id.cloud_list_item_description);
    	m_checkbox = (CheckBox)findViewById(R.id.cloud_list_item_checkbox);
    	
    	// Hide checkbox
    	m_checkbox.setVisibility(View.GONE);
    	// The check box only shows selection; with clicks and focus off, touches go to the row.
    	m_checkbox.setClickable(false);
    	m_checkbox.setFocusable(false);
    	m_checkbox.setFocusableInTouchMode(false);
    	
    	m_spinner = (IcsProgressBar)findViewById(R.id.cloud_list_item_progressBar);

		// Hide spinner
		m_spinner.setVisibility(View.INVISIBLE);
		
		// Spinner state
		m_loadingSpinnerShowing = false;
	}

	/**
	 * Builds the empty row, then runs the runtime dispatch on the type string.
	 */
	public CloudListItemView(Context context, CloudItemDataSt itemData) {
		this(context);
		setItemData(itemData);
	}
	
	/**
	 * No overload takes ImageCloudItemDataSt, so this call binds to an overload that accepts one
	 * of its supertypes.
	 */
	public CloudListItemView(Context context, ImageCloudItemDataSt imageData) {
		this(context);
		setItemData(imageData);
	}

	public CloudListItemView(Context context, AudioCloudItemDataSt audioData) {
		this(context);
		setItemData(audioData);
	}

	public CloudListItemView(Context context, VideoCloudItemDataSt videoData) {
		this(context);
		setItemData(videoData);
	}

	public CloudListItemView(Context context, YoutubeLinkCloudItemDataSt videoData) {
		this(context);
		setItemData(videoData);
	}

	
	/**
	 * Handles only 2 audio, 3 video and 100 YouTube; other numbers leave the row unchanged and a
	 * non-numeric string throws NumberFormatException. For example "2" casts to
	 * AudioCloudItemDataSt and derives the id from its album-art URL.
	 */
	public void setItemData(CloudItemDataSt itemData) {
		switch(Integer.parseInt(itemData.getItemType())) {
			
		case 2:
			setItemData((AudioCloudItemDataSt)itemData);
			break;
			
		case 3:
			setItemData((VideoCloudItemDataSt)itemData);
			break;
			
			
		case 100: // youtube
			setItemData((YoutubeLinkCloudItemDataSt)itemData);
			break;
		}
	}
		
	
	
	public void setItemData(AudioCloudItemDataSt audioData) {
		
		// The id comes from the album-art URL through Md5DigestUtils; with no metadata or URL it
		// is cleared.
		if(audioData.getAudioMetadata() != null && audioData.getAudioMetadata().getAlbumArtUrl() != null) {
			m_thumbnailImageId = Md5DigestUtils.getMd5DigestFromString(audioData.getAudioMetadata().getAlbumArtUrl());
		} else {
		    m_thumbnailImageId = null;
		}
	}

	/**
	 * Uses only the item's own thumbnail digest, with no metadata lookup.
	 */
	public void setItemData(VideoCloudItemDataSt videoData) {
		
		m_thumbnailImageId = videoData.getItemThumbnailMd5();
	}

	public void setItemData(YoutubeLinkCloudItemDataSt videoData) {
		
		// Null metadata or URL clears the id.
		if(videoData.getYoutubeVideoMetadata() != null && videoData.getYoutubeVideoMetadata().getUrl() != null) {
			// extract an id only for displaying thumbnail.
			m_thumbnailImageId = YouTubeUtils.getVideoIdByUrl(videoData.getYoutubeVideoMetadata().getUrl());
		} else {
			m_thumbnailImageId = null;
		}
	}

	
	// IRecyclableViewItem
	@Override
	public ImageView getThumbnailImage() {
		return m_thumbnailImage;
	}

	@Override
	public void setThumbnailImageDrawable(Drawable drawable) {
		m_thumbnailImage.setImageDrawable(drawable);
	}

	
	/**
	 * Replaces only the cached reference; later thumbnail setters draw into the new view.
	 */
	public void setThumbnailImage(ImageView thumbnailImage) {
		this.m_thumbnailImage = thumbnailImage;
	}

	public String getThumbnailImageId() {
		return m_thumbnailImageId;
	}

	/**
	 * Overrides whatever setItemData derived.
	 */
	public void setThumbnailImageId(String thumbnailImage) {
		this.m_thumbnailImageId = thumbnailImage;
	}

	public CharSequence getTitleText() {
		return m_titleText.getText();
	}

	public void setTitleText(CharSequence text) {
		m_titleText.setText(text);
	}

	public CharSequence getDescriptionText() {
		return m_descriptionText.getText();
	}

	public void setDescriptionText(CharSequence text) {
		m_descriptionText.setText(text);
	}

	public CharSequence getDurationText() {
		return m_durationText.getText();
	}

	public void setDurationText(CharSequence text) {
		m_durationText.setText(text);
	}

	
	public void setSelectable(boolean selectable) {
		m_checkbox.setVisibility(selectable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Selectability is read from whether the check box is VISIBLE.
	 */
	public boolean getSelectable() {
		return m_checkbox.getVisibility() == View.VISIBLE;
	}

	public void setChecked(boolean selected) {
		m_checkbox.setChecked(selected);
	}

	public boolean getChecked(){
		return m_checkbox.isChecked();
	}
	

	public boolean getIsLoadingSpinnerShowing() {
		return m_loadingSpinnerShowing;
	}

	/**
	 * INVISIBLE rather than GONE keeps the spinner's space in the layout.
	 */
	public void setIsLoadingSpinnerShowing(boolean isLoadingSpinnerShowing) {
		this.m_loadingSpinnerShowing = isLoadingSpinnerShowing;
		m_spinner.setVisibility(m_loadingSpinnerShowing ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Only stored and returned; no method here uses it.
	 */
	public void setPosition(int position) {
		m_position = position;
	}

	public int getPosition() {
		return m_position;
	}
	
	// IRecyclableViewItem
	@Override
	public IcsProgressBar getThumbnailProgressBar() {
		return m_spinner;
	}

	@Override
	public void setThumbnailLoaderState(int state) {
		// Every state reaches the empty default branch, so this has no effect.
		switch(state) {
		default:
			break;
		}
	}
	
	private ImageView m_thumbnailImage;
	private TextView m_titleText;
	private TextView m_durationText;
	private TextView m_descriptionText;
	private CheckBox m_checkbox;
	private IcsProgressBar m_spinner;
	/**
	 * Thumbnail key set by setItemData or setThumbnailImageId; may be null.
	 */
	private String m_thumbnailImageId;
	private boolean m_loadingSpinnerShowing;
	private int m_position;
}
