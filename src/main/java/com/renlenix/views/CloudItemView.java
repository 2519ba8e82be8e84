/*
 * Renders one cloud item as a tile with a thumbnail, description, loading spinner, optional check
 * box and play icon, and implements IRecyclableViewItem by exposing the thumbnail view and
 * spinner. The constructor inflates the layout and starts with spinner, check box and play icon
 * hidden. setItemData parses the item's type string and dispatches to a typed overload; these set
 * m_thumbnailImageId, which callers read through getThumbnailImageId, and the video one also shows
 * the play icon. The image itself, the spinner and selection are driven through separate setters.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.renlenix.api.events.mycloud.FileCloudItemDataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemDataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemDataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemDataSt;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.thumbnails.IRecyclableViewItem;
import com.renlenix.utils.youtube.YouTubeUtils;

public class CloudItemView extends RelativeLayout implements IRecyclableViewItem {

	public CloudItemView(Context context) {
		this(context, (AttributeSet) null);
	}

	public CloudItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CloudItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// Inflate and get references to ui elements
		inflate(context, R.layout.cloud_item, this);
		m_thumbnailImage = (ImageView) findViewById(R.id.thumbnail_image);
		m_descriptionText = (TextView) findViewById(R.id.description_text);
		m_spinner = (IcsProgressBar) findViewById(R.id.progress_bar);
		m_checkbox = (CheckBox) findViewById(R.id.checkbox);
		m_playIcon = (ImageView) findViewById(R.id.playButton);

		// Hide spinner
		m_spinner.setVisibility(View.INVISIBLE);

		// Hide checkbox
		m_checkbox.setVisibility(View.GONE);
		// The check box only shows selection; with clicks and focus off, touches go to the tile
		// itself.
		m_checkbox.setClickable(false);
		m_checkbox.setFocusable(false);
		m_checkbox.setFocusableInTouchMode(false);
		
		// Hide play icon
		m_playIcon.setVisibility(View.INVISIBLE);
		
		// Spinner state
		m_loadingSpinnerShowing = false;
	}

	/**
	 * The data constructors build an empty tile and then call setItemData; the overload is chosen
	 * at compile time, so this one runs the runtime dispatch on the type string.
	 */
	public CloudItemView(Context context, CloudItemDataSt itemData) {
		this(context);
		setItemData(itemData);
	}
	
	public CloudItemView(Context context, ImageCloudItemDataSt imageData) {
		this(context);
		setItemData(imageData);
	}

	public CloudItemView(Context context, AudioCloudItemDataSt audioData) {
		this(context);
		setItemData(audioData);
	}

	public CloudItemView(Context context, VideoCloudItemDataSt videoData) {
		this(context);
		setItemData(videoData);
	}

	public CloudItemView(Context context, YoutubeLinkCloudItemDataSt videoData) {
		this(context);
		setItemData(videoData);
	}

	
	/**
	 * Maps type 1 to image, 2 audio, 3 video, 10 file and 100 YouTube link; other numbers do
	 * nothing and a non-numeric string throws NumberFormatException. The cast must match the
	 * object's class: "3" casts to VideoCloudItemDataSt and shows the play icon, while a
	 * mismatched class throws ClassCastException.
	 */
	public void setItemData(CloudItemDataSt itemData) {
		switch(Integer.parseInt(itemData.getItemType())) {
		case 1:
			setItemData((ImageCloudItemDataSt)itemData);
			break;
			
		case 2:
			setItemData((AudioCloudItemDataSt)itemData);
			break;
			
		case 3:
			setItemData((VideoCloudItemDataSt)itemData);
			break;
			
		case 10:
			setItemData((FileCloudItemDataSt)itemData);
			break;
			
		case 100: // youtube
			setItemData((YoutubeLinkCloudItemDataSt)itemData);
			break;
		}
	}
		
	
	public void setItemData(ImageCloudItemDataSt imageData) {
		
		// Prefers the metadata's cloud thumbnail digest, else the item's own. Any exception, such
		// as a NullPointerException from missing metadata, is swallowed and the id keeps its
		// earlier value.
		try {
			if (imageData.getMetadata().getcloudThumbnailMd5() != null) {
				m_thumbnailImageId = imageData.getMetadata().getcloudThumbnailMd5();
			} else {
				m_thumbnailImageId = imageData.getItemThumbnailMd5();
			}
		} catch(Exception e) {
			// do nothing
		}
	}
	
	/**
	 * The id comes from the album-art URL through Md5DigestUtils; with no metadata or no URL it is
	 * cleared to null.
	 */
	public void setItemData(AudioCloudItemDataSt audioData) {
		
		if(audioData.getAudioMetadata() != null && audioData.getAudioMetadata().getAlbumArtUrl() != null) {
			m_thumbnailImageId = Md5DigestUtils.getMd5DigestFromString(audioData.getAudioMetadata().getAlbumArtUrl());
		} else {
		    m_thumbnailImageId = null;
		}
	}

	public void setItemData(VideoCloudItemDataSt videoData) {
		
		// Same lookup and swallowed exceptions as the image overload; the play icon is shown
		// whether or not an id was found.
		try {
			if (videoData.getMetadata().getcloudThumbnailMd5() != null) {
				m_thumbnailImageId = videoData.getMetadata().getcloudThumbnailMd5();
			} else {
				m_thumbnailImageId = videoData.getItemThumbnailMd5();
			}
		} catch(Exception e) {
			// do nothing
		}

		m_playIcon.setVisibility(View.VISIBLE);
	}
	
	public void setItemData(FileCloudItemDataSt fileData) {
		
	}

	/**
	 * Null metadata or URL clears the id.
	 */
	public void setItemData(YoutubeLinkCloudItemDataSt videoData) {
		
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

	/**
	 * Replaces only the cached reference; later thumbnail setters draw into the new view.
	 */
	public void setThumbnailImage(ImageView thumbnailImage) {
		this.m_thumbnailImage = thumbnailImage;
	}

	@Override
	public void setThumbnailImageDrawable(Drawable drawable) {
		m_thumbnailImage.setImageDrawable(drawable);
	}


	@Override
	public IcsProgressBar getThumbnailProgressBar() {
		return m_spinner;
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

	public void setThumbnailBitmap(Bitmap bm) {
		m_thumbnailImage.setImageBitmap(bm);
	}

	public void setThumbnailResource(int resId) {
		m_thumbnailImage.setImageResource(resId);
	}

	public void setThumbnailBackgroundColor(int color) {
		m_thumbnailImage.setBackgroundColor(color);
	}

	public CharSequence getDescriptionText() {
		return m_descriptionText.getText();
	}

	public void setDescriptionText(int resId) {
		m_descriptionText.setText(resId);
	}

	public void setDescriptionText(CharSequence text) {
		m_descriptionText.setText(text);
	}

	/**
	 * Reflects the value last given to setIsLoadingSpinnerShowing.
	 */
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
	
	public void setSelectable(boolean selectable) {
		m_checkbox.setVisibility(selectable ? View.VISIBLE : View.GONE);
	}

	/**
	 * No separate flag: selectability is read from whether the check box is VISIBLE.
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
	
	/**
	 * Only stored and returned; no method here uses it.
	 */
	public void setPosition(int position) {
		m_position = position;
	}

	public int getPosition() {
		return m_position;
	}
	
	/**
	 * The video overload of setItemData is the only other place that changes the icon.
	 */
	public void setPlayIcon(boolean flag) {
	    m_playIcon.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}
	
	// IRecyclableViewItem
	@Override
	public void setThumbnailLoaderState(int state) {
		// Every state reaches the empty default branch, so this has no effect.
		switch (state) {
		default:
			break;
		}
	}

	private ImageView m_thumbnailImage;
	private TextView m_descriptionText;
	private IcsProgressBar m_spinner;
	/**
	 * Thumbnail key set by setItemData or setThumbnailImageId; may be null.
	 */
	private String m_thumbnailImageId;
	private boolean m_loadingSpinnerShowing;
	private int m_position;
	private CheckBox m_checkbox;
	private ImageView m_playIcon;
}
