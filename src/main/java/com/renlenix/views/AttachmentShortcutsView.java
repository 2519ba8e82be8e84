/*
 * A vertical strip of attachment shortcut buttons that turns each tap into a call on one
 * registered listener. The constructor inflates the layout into this view, finds the six shortcut
 * children and gives each a click handler. The sbmail and file shortcuts call the listener
 * directly. The image, video and cloud shortcuts open a menu through ContextMenuHelper and map the
 * chosen item id to one listener method. The "more" menu leads on to two further menus, built by
 * showAudioMenu and showLocationMenu. The listener field is the only shared state, and each
 * callback checks it for null before using it.
 */
package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.menu.ContextMenuHelper.IMenuItemListener;
import com.renlenix.spotbroslib.R;

public class AttachmentShortcutsView extends LinearLayout
{
	/**
	 * Callbacks fired for each shortcut or menu choice; the view itself only reports which choice
	 * was made.
	 */
	public interface IAttachmentShortcutsListener
	{
		void sbmailClicked();
		void insertPictureFromGalleryClicked();
		void insertPictureFromCameraClicked();
		void insertVideoFromGalleryClicked();
		void insertVideoFromCameraClicked();
		void insertFileClicked();
		void insertMyLocationClicked();
		void insertLocationFromMapClicked();
		void insertYouTubeLinkClicked();
		void insertAudioFromGalleryClicked();
		void insertMyCloudClicked();
                void insertFromDropboxClicked();
		void recordAudioClicked();
                void searchMusicClicked();
	}
	
	/**
	 * Null until setAttachmentShortcutsListener is called. While it is null, the image, video and
	 * cloud shortcuts open no menu and the direct shortcuts do nothing.
	 */
	private IAttachmentShortcutsListener			m_listener;
	
	private View									m_sbmailShortcutView;
	private View									m_imageShortcutView;
	private View									m_videoShortcutView;
	private View 									m_fileShortcutView;
	private View									m_myCloudShortcutView;
	
	/**
	 * Opens the only menu shown whether or not a listener is set; its items lead on to the audio
	 * and location menus.
	 */
	private View									m_moreShortcutView;
	
	public AttachmentShortcutsView(Context context)
	{
		this(context, null);
	}
	
	public AttachmentShortcutsView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public AttachmentShortcutsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		
		// Inflating with this view as root and attach set to true puts the layout's children
		// directly under this LinearLayout, so the findViewById calls below find them. If any of
		// these ids is missing from that layout, the matching setOnClickListener call throws a
		// NullPointerException.
		LayoutInflater.from(context).inflate(R.layout.attachment_shortcuts_layout, this, true);
		
		m_sbmailShortcutView = findViewById(R.id.sbmailShortcutView);
		m_imageShortcutView = findViewById(R.id.imageShortcutView);
		m_videoShortcutView = findViewById(R.id.videoShortcutView);
		m_fileShortcutView = findViewById(R.id.fileShortcutView);
		m_myCloudShortcutView = findViewById(R.id.myCloudShortcutView);		
		m_moreShortcutView = findViewById(R.id.moreShortcutView);
		
		m_sbmailShortcutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_listener!=null)
					m_listener.sbmailClicked();
			}
		});
		
		// Images
		m_imageShortcutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a listener nobody would receive the choice, so the tap is ignored and no
				// menu opens.
				if (m_listener!=null)
				{
					ContextMenuHelper.showContextMenu(getContext(), R.menu.attachment_shortcut_image, new IMenuItemListener()
					{
						@Override
						public boolean onMenuItemClicked(MenuItem item, View source, ContextMenuInfo menuInfo)
						{
							boolean bHandled = true;
							
							final int itemId = item.getItemId();
							if (itemId == R.id.insertPictureFromGalleryMenu)
							{
								// Checked again because the listener may be replaced or cleared
								// while the menu is open.
								if (m_listener!=null)
									m_listener.insertPictureFromGalleryClicked();
							}
							else if (itemId == R.id.insertPictureFromCameraMenu)
							{
								if (m_listener!=null)
									m_listener.insertPictureFromCameraClicked();
							}
							else
								bHandled = false;
							
							// True only for the two picture ids; any other item reports false.
							return (bHandled);
						}
					});
				}
			}
		});
		
		// Videos
		m_videoShortcutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_listener!=null)
				{
					ContextMenuHelper.showContextMenu(getContext(), R.menu.attachment_shortcut_video, new IMenuItemListener()
					{
						@Override
						public boolean onMenuItemClicked(MenuItem item, View source, ContextMenuInfo menuInfo)
						{
							boolean bHandled = true;
							
							final int itemId = item.getItemId();
							if (itemId == R.id.insertVideoFromYouTubeMenu)
							{
								if (m_listener!=null)
									m_listener.insertYouTubeLinkClicked();
							}
							else if (itemId == R.id.insertVideoFromGalleryMenu)
							{
								if (m_listener!=null)
									m_listener.insertVideoFromGalleryClicked();
							}
							else if (itemId == R.id.insertVideoFromCameraMenu)
							{
								if (m_listener!=null)
									m_listener.insertVideoFromCameraClicked();
							}
							else
								bHandled = false;

							// True for the three video ids, false for any other item.
							return (bHandled);
						}
					});
				}
			}
		});
		
		// Files
		m_fileShortcutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_listener!=null)
					m_listener.insertFileClicked();
			}
		});
		
		m_myCloudShortcutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{                
				if (m_listener!=null)
				{
                                    IMenuItemListener itemListener = new IMenuItemListener()
                                                {
                                                        @Override
                                                        public boolean onMenuItemClicked(MenuItem item, View source, ContextMenuInfo menuInfo)
                                                        {
                                                                final int itemId = item.getItemId();
                                                                // Each branch checks the listener again, since it
                                                                // can change between opening the menu and picking an
                                                                // item.
                                                                if (itemId == R.id.insertFromFiles && m_listener!=null)
                                                                        m_listener.insertMyCloudClicked();
                                                                else if (itemId == R.id.insertFromDropbox && m_listener!=null)
                                                                        m_listener.insertFromDropboxClicked();

                                                                // Unlike the image and video handlers, this one
                                                                // reports false even after dispatching a choice.
                                                                return (false);
                                                        }
                                                };
                                        ContextMenuHelper.showContextMenu(getContext(), R.menu.attachment_shortcut_cloud, itemListener);
				}
			}
		});
		
		m_moreShortcutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// There is no listener check here, because showAudioMenu and showLocationMenu each
				// check it themselves; without a listener, picking an item opens nothing further.
				ContextMenuHelper.showContextMenu(getContext(), R.menu.attachment_shortcut_more, new IMenuItemListener()
				{
					@Override
					public boolean onMenuItemClicked(MenuItem item, View source, ContextMenuInfo menuInfo)
					{
						final int itemId = item.getItemId();
						if (itemId == R.id.insertAudioMenu)
							showAudioMenu();
						else if (itemId == R.id.insertLocationMenu)
							showLocationMenu();
						
						// Returns false for every item, including the two that open a follow-up
						// menu.
						return (false);
					}
				});
			}
		});
		
		// Applied after the children are inflated, so the shortcuts stack top to bottom and are
		// centred vertically in the height this view is given.
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * May be called at any time, including with null. Handlers read the field when they run, so
	 * the new listener takes effect on the next tap or menu choice.
	 */
	public void setAttachmentShortcutsListener(IAttachmentShortcutsListener listener)
	{
		m_listener = listener;
	}
	
	/**
	 * Opened from the "more" menu and does nothing without a listener. Its handler returns true
	 * for the gallery, record and search items and false for anything else.
	 */
	private void showAudioMenu()
	{
		if (m_listener!=null)
		{
			ContextMenuHelper.showContextMenu(getContext(), R.menu.attachment_shortcut_audio, new IMenuItemListener()
			{
				@Override
				public boolean onMenuItemClicked(MenuItem item, View source, ContextMenuInfo menuInfo)
				{
					boolean bHandled = true;
					
					final int itemId = item.getItemId();
					if (itemId == R.id.insertAudioFromGalleryMenu)
					{
						if (m_listener!=null)
							m_listener.insertAudioFromGalleryClicked();
					}
					else if (itemId == R.id.recordAudioMenu)
					{
						if (m_listener!=null)
							m_listener.recordAudioClicked();
					}
                                        else if (itemId == R.id.searchMusic)
                                        {
                                                if (m_listener!=null)
							m_listener.searchMusicClicked();
                                        }
					else
						bHandled = false;

					return (bHandled);
				}
			});
		}
	}
	
	/**
	 * Opened from the "more" menu and does nothing without a listener. Its handler returns true
	 * for the map and my-location items and false for anything else.
	 */
	private void showLocationMenu()
	{
		if (m_listener!=null)
		{
			ContextMenuHelper.showContextMenu(getContext(), R.menu.attachment_shortcut_location, new IMenuItemListener()
			{
				@Override
				public boolean onMenuItemClicked(MenuItem item, View source, ContextMenuInfo menuInfo)
				{
					boolean bHandled = true;
					
					final int itemId = item.getItemId();
					if (itemId == R.id.insertLocationFromMapMenu)
					{
						if (m_listener!=null)
							m_listener.insertLocationFromMapClicked();
					}
					else if (itemId == R.id.insertMyLocationMenu)
					{
						if (m_listener!=null)
							m_listener.insertMyLocationClicked();
					}
					else
						bHandled = false;

					return (bHandled);
				}
			});
		}
	}
}
