package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

import java.util.Date;

/**
 * First cell of the SBMail viewer: the sender's picture and name, the date, the subject, and an
 * option bar to like (or dislike), forward, share and watch the SBMail.
 */
public class SBMailViewerCellSubject extends LinearLayout {
    public interface ISubjectCellListener {
        public void profilePictureClicked();
        public void like();
        public void dislike();
        public void forward();
        public void share();
        public void watch(boolean watch);
    }

    private final ImageView m_profilePictureView;
    private final TextView m_nameTextView;
    private final TextView m_dateTextView;
    private final TextView m_subjectTextView;
    private final LinearLayout m_optionBar;
    private final Button m_likeButton;
    private final TextView m_numLikesTextView;
    private final Button m_forwardButton;
    private final Button m_shareButton;
    private final CheckBox m_watchCheckBox;

    private ISubjectCellListener m_listener;
    /** Whether the last like click was a like (the next click dislikes) */
    private boolean m_bLiked;

    public SBMailViewerCellSubject(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) UIUtils.convertDpToPixel(8, context);
        setPadding(padding, padding, padding, 0);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        m_profilePictureView = new ImageView(context);
        int pictureSize = (int) UIUtils.convertDpToPixel(48, context);
        header.addView(m_profilePictureView, new LayoutParams(pictureSize, pictureSize));
        LinearLayout nameAndDate = new LinearLayout(context);
        nameAndDate.setOrientation(VERTICAL);
        nameAndDate.setPadding(padding, 0, 0, 0);
        m_nameTextView = new TextView(context);
        m_nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        m_dateTextView = new TextView(context);
        m_dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameAndDate.addView(m_nameTextView);
        nameAndDate.addView(m_dateTextView);
        header.addView(nameAndDate, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);

        m_subjectTextView = new TextView(context);
        m_subjectTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        m_subjectTextView.setPadding(0, padding, 0, padding);
        addView(m_subjectTextView);

        m_optionBar = new LinearLayout(context);
        m_optionBar.setGravity(Gravity.CENTER_VERTICAL);
        m_likeButton = new Button(context);
        m_numLikesTextView = new TextView(context);
        m_numLikesTextView.setPadding(padding, 0, padding, 0);
        m_forwardButton = new Button(context);
        m_forwardButton.setText(R.string.forward);
        m_shareButton = new Button(context);
        m_shareButton.setText(R.string.text_share);
        m_watchCheckBox = new CheckBox(context);
        m_watchCheckBox.setText(R.string.sbmail_watch);
        m_optionBar.addView(m_likeButton);
        m_optionBar.addView(m_numLikesTextView);
        m_optionBar.addView(m_forwardButton);
        m_optionBar.addView(m_shareButton);
        m_optionBar.addView(m_watchCheckBox);
        addView(m_optionBar);
        updateLikeButton();

        m_profilePictureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null)
                    m_listener.profilePictureClicked();
            }
        });
        m_likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener == null)
                    return;
                if (m_bLiked)
                    m_listener.dislike();
                else
                    m_listener.like();
                m_bLiked = !m_bLiked;
                updateLikeButton();
            }
        });
        m_forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null)
                    m_listener.forward();
            }
        });
        m_shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null)
                    m_listener.share();
            }
        });
        m_watchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only the user's clicks are reported, not setWatchStatus
                if (m_listener != null && buttonView.isPressed())
                    m_listener.watch(isChecked);
            }
        });
    }

    private void updateLikeButton() {
        m_likeButton.setText(m_bLiked ? R.string.sbmail_dislike : R.string.sbmail_like);
    }

    public void setSubjectCellListener(ISubjectCellListener listener) {
        m_listener = listener;
    }

    public void setName(CharSequence name) {
        m_nameTextView.setText(name);
    }

    public float getNameTextSize() {
        return m_nameTextView.getTextSize();
    }

    public void setSubject(CharSequence subject) {
        m_subjectTextView.setText(subject);
    }

    public float getSubjectTextSize() {
        return m_subjectTextView.getTextSize();
    }

    public void setDate(Date date) {
        m_dateTextView.setText(UIUtils.MESSAGE_DATE_FORMAT.format(date));
    }

    public void setProfilePicture(Drawable picture) {
        m_profilePictureView.setImageDrawable(picture);
    }

    public void setNumLikes(int numLikes) {
        m_numLikesTextView.setText(String.valueOf(numLikes));
    }

    public void setWatchStatus(boolean watching) {
        m_watchCheckBox.setChecked(watching);
    }

    public void setLikeEnabled(boolean enabled) {
        m_likeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        m_numLikesTextView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setForwardEnabled(boolean enabled) {
        m_forwardButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * @param bOnlyCell true when the subject is the only cell (the bar closes the list)
     */
    public void setOptionBarBackground(boolean bOnlyCell) {
        int padding = (int) UIUtils.convertDpToPixel(8, getContext());
        m_optionBar.setPadding(0, 0, 0, bOnlyCell ? padding : 0);
    }
}
