/*
 * Shows one comment in the mail viewer: sender name, comment text, formatted date and profile
 * picture, along with its delivery state. setState drives three widgets together: a spinner while
 * pending, none of them once sent, and a failure icon with a resend button on failure. Taps on the
 * picture and on the resend button go to one ICommentCellListener. Two toggles swap the bottom
 * separator for a margin and show or hide a top shadow, whose layout and the content layout are
 * public so callers can adjust them directly.
 */
package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.UIUtils;

import java.util.Date;

public class SBMailViewerCellComment extends FrameLayout {
	public interface ICommentCellListener {
		public void profileImageClicked();
		public void resendClicked();
	}

	public enum State {
		PENDING,
		SENT,
		FAILED,
	}

	public FrameLayout m_topShadowLayout;

	private View m_progressBar;
	private View m_resendButton;
	private View m_commentFailedImageView;
	private TextView m_nameTextView;
	private TextView m_commentTextView;
	private TextView m_dateTextView;
	private ImageView m_profilePictureImageView;
	private View m_separatorView;
	private View m_commentsBottomMargin;
	public RelativeLayout m_contentLayout;

	private ICommentCellListener m_listener;

	public SBMailViewerCellComment(Context context) {
		this(context, null);
	}

	public SBMailViewerCellComment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SBMailViewerCellComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sbmail_viewer_cell_comment, this, true);

		m_progressBar = findViewById(R.id.progressBar);
		m_resendButton = findViewById(R.id.resendButton);
		m_commentFailedImageView = findViewById(R.id.commentFailedImageView);
		m_nameTextView = (TextView) findViewById(R.id.nameTextView);
		m_commentTextView = (TextView) findViewById(R.id.commentTextView);
		m_dateTextView = (TextView) findViewById(R.id.dateTextView);
		m_profilePictureImageView = (ImageView) findViewById(R.id.profilePictureImageView);
		m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
		m_separatorView = findViewById(R.id.commentsSeparatorLine);
		m_commentsBottomMargin = findViewById(R.id.commentsBottonMargin);
		m_resendButton = findViewById(R.id.resendButton);
		m_contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
		m_topShadowLayout = (FrameLayout) findViewById(R.id.commentTopSeparator);

		m_profilePictureImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null)
					m_listener.profileImageClicked();
			}
		});

		m_resendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null)
					m_listener.resendClicked();
			}
		});

		// New cells start in the sent state, with the spinner, failure icon and resend button all
		// hidden.
		setState(State.SENT);

		// The whole view tree gets its fonts first, and the comment text is set to Roboto Regular
		// afterwards, so that choice is the one left on it.
		UIUtils.modifyFont(this);
		FontUtils.setRobotoFont(m_commentTextView, FontUtils.FontTypes.Types.Regular);
		
	}

	public void setCommentListener(ICommentCellListener listener) {
		m_listener = listener;
	}

	public void setName(CharSequence name) {
		m_nameTextView.setText(name);
	}

	public void setComment(CharSequence comment) {
		// The SPANNABLE buffer type lets the stored text be read back as a Spannable so its spans
		// can be changed later.
		m_commentTextView.setText(comment, TextView.BufferType.SPANNABLE);
	}

	public void setDate(Date date) {
		// A null date clears the text instead of formatting it.
		if (date == null) {
			m_dateTextView.setText(null);
		} else {
			m_dateTextView.setText(UIUtils.MESSAGE_DATE_FORMAT.format(date));
		}
	}

	public void setProfilePicture(Drawable profilePicture) {
		m_profilePictureImageView.setImageDrawable(profilePicture);
	}

	/**
	 * Both sizes come from TextView.getTextSize, so they are in pixels, not scaled points.
	 */
	public float getCommentTextSize() {
		return m_commentTextView.getTextSize();
	}

	public float getNameTextSize() {
		return m_nameTextView.getTextSize();
	}

	public void setState(State state) {
		// state must not be null, since a switch on a null enum throws. Each case sets all three
		// widgets, so the result does not depend on the previous state.
		switch (state){
		case PENDING:
			m_progressBar.setVisibility(View.VISIBLE);
			m_commentFailedImageView.setVisibility(View.GONE);
			m_resendButton.setVisibility(View.GONE);
			break;
		case SENT:
			m_progressBar.setVisibility(View.GONE);
			m_commentFailedImageView.setVisibility(View.GONE);
			m_resendButton.setVisibility(View.GONE);
			break;
		case FAILED:
			m_progressBar.setVisibility(View.GONE);
			m_commentFailedImageView.setVisibility(View.VISIBLE);
			m_resendButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setHiddenSeparatorLine(boolean value) {
		// Exactly one of the separator line and the bottom margin view is visible after each call.
		if(value){
			m_separatorView.setVisibility(View.GONE);
			m_commentsBottomMargin.setVisibility(View.VISIBLE);
		}else{
			m_separatorView.setVisibility(View.VISIBLE);
			m_commentsBottomMargin.setVisibility(View.GONE);
		}
	}

	public void setHiddenTopSeparatorLinea(boolean value) {
		// Hiding the shadow leaves the content padding untouched, so a top padding applied by an
		// earlier false call remains.
		if(value){
			m_topShadowLayout.setVisibility(View.GONE);
		}else{
			m_topShadowLayout.setVisibility(View.VISIBLE);
			// Showing the shadow sets the content's top padding to 6 dp converted to pixels, with
			// any fraction dropped by the int cast. The other three paddings are kept.
			m_contentLayout.setPadding(m_contentLayout.getPaddingLeft(),
					(int)UIUtils.convertDpToPixel(6, getContext()), m_contentLayout.getPaddingRight(), m_contentLayout.getPaddingBottom());
		}
	}
}
