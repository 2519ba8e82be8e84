/*
 * Displays an audio attachment in the mail viewer as a cover icon, author, title, play time and
 * info line, with an option bar and a more-options button whose taps go to one IAudioCellListener.
 * Author and title are kept as raw strings, while their views show default resource text when they
 * are empty. Every change to either one calls updateCover, which picks a music or sound icon from
 * them, so a cover set with setCover is replaced by the next author or title change. An optional
 * MenuPopupHelper is anchored to the more-options button and shown on request.
 */
package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuPopupHelper;
import com.renlenix.api.events.mycloud.AudioCloudItemMetadataSt;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FileUtils;
import com.renlenix.views.sbmailviewer.option.SBMailViewerCellOptionBar;

public class SBMailViewerCellAudio extends FrameLayout {
	public interface IAudioCellListener {
		public void playClicked();
		public void addToMyCloudClicked();
		public void moreOptionsClicked();
	}

	private SBMailViewerCellOptionBar m_optionBar;
	private View m_moreOptionsButton;
	private ImageView m_imageView;
	private TextView m_authorNameView;
	private TextView m_titleView;
	private TextView m_playtimeView;
	private TextView m_infoView;

	private IAudioCellListener m_listener;
	private MenuPopupHelper m_popupMenu;

	private String m_strAuthorName;
	private String m_strTitle;

	public SBMailViewerCellAudio(Context context) {
		// The cast picks this constructor over the one taking AudioCloudItemMetadataSt, since a
		// bare null would match both.
		this(context, (AttributeSet) null);
	}

	public SBMailViewerCellAudio(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public SBMailViewerCellAudio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.sbmail_viewer_cell_audio, this);

        m_optionBar = (SBMailViewerCellOptionBar) findViewById(R.id.optionBar);
        m_moreOptionsButton = findViewById(R.id.moreOptionsButton);
        m_imageView = (ImageView) findViewById(R.id.coverImageView);
        m_authorNameView = (TextView) findViewById(R.id.authorNameView);
        m_titleView = (TextView) findViewById(R.id.titleView);
        m_playtimeView = (TextView) findViewById(R.id.playtimeView);
        m_infoView = (TextView) findViewById(R.id.infoView);

        m_optionBar.setOnCellOptionClickListener(new SBMailViewerCellOptionBar.IOnCellOptionClickListener() {
			@Override
			public void onCellOptionClick(SBMailViewerCellOptionBar.Option option) {
				// Only play and add-to-cloud are forwarded. Other options are ignored, and nothing
				// happens while no listener is set.
				switch (option){
				case OPTION_PLAY:
					if (m_listener != null)
						m_listener.playClicked();
					break;
				case OPTION_ADD_TO_CLOUD:
					if (m_listener != null)
						m_listener.addToMyCloudClicked();
					break;
				default:
					break;
				}
			}
		});

        m_moreOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null)
					m_listener.moreOptionsClicked();
			}
		});
    }

    public SBMailViewerCellAudio(Context context, AudioCloudItemMetadataSt songData) {
    	this(context);
    	setSongData(songData);
    }

	public void setAudioCellListener(IAudioCellListener listener) {
		m_listener = listener;
	}

	public void setInformation(String text) {
		m_infoView.setText(text);
	}

	public SBMailViewerCellAudio setCover(Bitmap bm) {
		m_imageView.setImageBitmap(bm);
		return this;
	}

	public SBMailViewerCellAudio setCover(int resId) {
		m_imageView.setImageResource(resId);
		return this;
	}

	public SBMailViewerCellAudio setSongData(AudioCloudItemMetadataSt songData) {
		// A null songData leaves author, title and play time as they were.
		if (songData != null) {
			setAuthorName(songData.getArtist());
			setTitle(songData.getTitle());
			setPlayTime(songData.getPlayTime());
		}
		return this;
	}

	public SBMailViewerCellAudio setSongData(AudioCloudItemMetadataSt songData, String attachmentMd5) {
		// Clearing the title first means a title from earlier data never survives, even when
		// songData is null. The author is not cleared in that case.
		setTitle(null);
		if (songData != null) {
			setAuthorName(songData.getArtist());
			if (songData.hasTitle()) {
				setTitle(songData.getTitle());
			} else if (songData.hasOrigName()) {
				String origName = songData.getOrigName();
				origName = FileUtils.removeExtension(origName);
				if (!origName.equalsIgnoreCase(attachmentMd5)) {
					setTitle(origName);
				}
			}
			setPlayTime(songData.getPlayTime());
		}
		return this;
	}

	public String getAuthorName() {
		return m_strAuthorName;
	}

	public SBMailViewerCellAudio setAuthorName(String authorName) {
		m_strAuthorName = authorName;
		// The field keeps the raw value, so getAuthorName returns null or empty while the view
		// shows the default author string.
		m_authorNameView.setText(TextUtils.isEmpty(authorName) ? getResources().getString(R.string.voice_attachment_default_author) : authorName);
		updateCover();
		return this;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public SBMailViewerCellAudio setTitle(String title) {
		m_strTitle = title;
		m_titleView.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.voice_attachment_default_title) : title);
		updateCover();
		return this;
	}

	public String getPlayTime() {
		// Reads back from the view rather than from a field, so it returns whatever text the view
		// currently holds.
		return m_playtimeView.getText().toString();
	}

	public SBMailViewerCellAudio setPlayTime(String playTime) {
		m_playtimeView.setText(playTime);
		return this;
	}

	public SBMailViewerCellAudio setDisplayOptionBar(boolean display) {
		m_optionBar.setVisibility(display ? View.VISIBLE : View.GONE);
		return this;
	}

	public SBMailViewerCellAudio setDisplayExtraOptions(boolean display) {
		m_moreOptionsButton.setVisibility(display ? View.VISIBLE : View.GONE);
		return this;
	}

	public MenuPopupHelper getExtraOptionsMenu() {
		return m_popupMenu;
	}

	public SBMailViewerCellAudio setExtraOptionsMenu(MenuPopupHelper popupMenu) {
		m_popupMenu = popupMenu;
		// popupMenu must not be null, since it is dereferenced here. Anchoring makes the popup
		// open against the more-options button.
		popupMenu.setAnchorView(m_moreOptionsButton);
		return this;
	}

	public void showExtraOptionsMenu() {
		if (m_popupMenu != null)
			m_popupMenu.show();
	}

	private void updateCover() {
		m_imageView.setImageResource(isSong() ? R.drawable.sb_music_file : R.drawable.sb_sound_file);
	}

	/**
	 * A cell counts as a song when the author or the title is non-empty: an author of null with a
	 * title of "Intro" gives the music icon, and both empty give the sound icon.
	 */
	private boolean isSong() {
		return !TextUtils.isEmpty(m_strAuthorName) || !TextUtils.isEmpty(m_strTitle);
	}
}
