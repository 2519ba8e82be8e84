/*
 * Shows a file attachment in the mail viewer with a type icon, file name, type label and info
 * line. Taps go to one IFileCellListener: add-to-cloud from the option bar, the more-options
 * button, and a tap anywhere else on the cell for preview. setFileData fills the name and info
 * from cloud metadata, and the file name is also kept in a field for getFileName. An optional
 * MenuPopupHelper is anchored to the more-options button and shown on request.
 */
package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuPopupHelper;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.spotbroslib.R;
import com.renlenix.views.sbmailviewer.option.SBMailViewerCellOptionBar;

public class SBMailViewerCellFile extends FrameLayout {
	public interface IFileCellListener {
		public void addToMyCloudClicked();
		public void moreOptionsClicked();
		public void previewFileClicked();
	}

	private SBMailViewerCellOptionBar m_optionBar;
	private View m_moreOptionsButton;
	private ImageView m_imageView;
	private TextView m_fileNameView;
	private TextView m_infoView;
	private TextView m_fileTypeView;

	private IFileCellListener m_listener;
	private MenuPopupHelper m_popupMenu;

	private String m_FileName;

	public SBMailViewerCellFile(Context context) {
		// The cast picks this constructor over the one taking FileCloudItemMetadataSt, since a
		// bare null would match both.
		this(context, (AttributeSet) null);
	}

	public SBMailViewerCellFile(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public SBMailViewerCellFile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.sbmail_viewer_cell_file, this);

        m_optionBar = (SBMailViewerCellOptionBar) findViewById(R.id.optionBar);
        m_moreOptionsButton = findViewById(R.id.moreOptionsButton);
        m_imageView = (ImageView) findViewById(R.id.fileTypeImageView);
        m_fileNameView = (TextView) findViewById(R.id.fileNameView);
        m_infoView = (TextView) findViewById(R.id.infoView);
        m_fileTypeView = (TextView) findViewById(R.id.fileTypeView);

        m_optionBar.setOnCellOptionClickListener(new SBMailViewerCellOptionBar.IOnCellOptionClickListener() {
			@Override
			public void onCellOptionClick(SBMailViewerCellOptionBar.Option option) {
				// Only add-to-cloud is forwarded, and any other option from the bar is ignored.
				switch (option){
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
        
        // Setting a click listener on the frame makes the whole cell clickable. The more-options
        // button has its own listener, so it handles its own taps.
        this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_listener != null)
					m_listener.previewFileClicked();
			}
		});
    }

    public SBMailViewerCellFile(Context context, FileCloudItemMetadataSt songData) {
    	this(context);
    	setFileData(songData);
    }

	public void setFileCellListener(IFileCellListener listener) {
		m_listener = listener;
	}

	public void setInformation(String text) {
		m_infoView.setText(text);
	}

	public void setFileType(String text) {
		m_fileTypeView.setText(text);
	}

	public SBMailViewerCellFile setFileTypeImage(Bitmap bm) {
		m_imageView.setImageBitmap(bm);
		return this;
	}

	public SBMailViewerCellFile setFileTypeImage(int resId) {
		m_imageView.setImageResource(resId);
		return this;
	}

	public SBMailViewerCellFile setFileData(FileCloudItemMetadataSt fileData) {
		// A null fileData leaves the name and info as they were.
		if(fileData != null) {
			setFileName(fileData.getOrigName());
			// The info line shows the raw size from String.valueOf with no unit, so a size of 2048
			// shows as "2048".
			setInformation(String.valueOf(fileData.getSize()));
		}
		return this;
	}
	
	public SBMailViewerCellFile setFileName(String fileName) {
		m_FileName = fileName;
		m_fileNameView.setText(fileName);
		return this;
	}
	
	public String getFileName() {
		return m_FileName;
	}

	public SBMailViewerCellFile setDisplayOptionBar(boolean display) {
		m_optionBar.setVisibility(display ? View.VISIBLE : View.GONE);
		return this;
	}

	public SBMailViewerCellFile setDisplayExtraOptions(boolean display) {
		m_moreOptionsButton.setVisibility(display ? View.VISIBLE : View.GONE);
		return this;
	}

	public MenuPopupHelper getExtraOptionsMenu() {
		return m_popupMenu;
	}

	public SBMailViewerCellFile setExtraOptionsMenu(MenuPopupHelper popupMenu) {
		m_popupMenu = popupMenu;
		// popupMenu must not be null, since it is dereferenced here. Anchoring makes the popup
		// open against the more-options button.
		popupMenu.setAnchorView(m_moreOptionsButton);
		return this;
	}

	public void showExtraOptionsMenu() {
		// Does nothing until a menu has been set.
		if (m_popupMenu != null)
			m_popupMenu.show();
	}
}
