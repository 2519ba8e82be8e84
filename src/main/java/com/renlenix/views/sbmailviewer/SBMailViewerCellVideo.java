package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.thumbnails.IRecyclableViewItem;
import com.renlenix.views.sbmailviewer.option.SBMailViewerCellOptionBar;

/**
 * The video cell of a mail.
 * 
 */
public class SBMailViewerCellVideo extends FrameLayout implements IRecyclableViewItem {

    /**
     * Every callback is skipped while no listener is set.
     */
    public interface IVideoCellListener {
        void playClicked();

        void addToCloudClicked();
        
        void downloadClicked();

        void cancelDownloadClicked();
    };

    /**
     * Updated only by setVideoThumbnail. setThumbnailImageDrawable changes the view without
     * touching it.
     */
    private Bitmap                 m_thumbnail;
    private IVideoCellListener     m_listener;
    private ImageView              m_thumbnailImageView;
    private IcsProgressBar               m_progressBar;
    private View                   m_playButton;
    private View                   m_downloadButton;
    private View                   m_bottomBar;
    private TextView               m_informationTextView;
    private SBMailViewerCellOptionBar  m_optionBar;
    private View                   m_topBar;
    private View                   m_cancelButton;
    private View                   m_downloadingProgressBar;
    private TextView               m_percentTextView;

    private Animation              m_fadeInAnimation;
    private Animation              m_fadeOutAnimation;

    /**
     * Instantiates a new SB mail viewer cell video.
     * 
     * @param context
     *            the context
     */
    public SBMailViewerCellVideo(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new SB mail viewer cell video.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SBMailViewerCellVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new SB mail viewer cell video.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SBMailViewerCellVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sbmail_viewer_cell_video, this, true);

        m_thumbnailImageView = (ImageView) findViewById(R.id.thumbnailImageView);
        m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
        m_playButton = findViewById(R.id.playButton);
        m_downloadButton = findViewById(R.id.downloadButton);
        m_bottomBar = findViewById(R.id.bottomBar);
        m_topBar = findViewById(R.id.topBar);
        m_cancelButton = findViewById(R.id.cancelDownloadButton);
        m_informationTextView = (TextView) findViewById(R.id.informationTextView);
        m_downloadingProgressBar = findViewById(R.id.downloadingProgressBar);
        m_percentTextView = (TextView) findViewById(R.id.percent);
        m_optionBar = (SBMailViewerCellOptionBar) findViewById(R.id.optionBar);

        m_fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        m_fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        // Binding the listeners
        m_playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (m_listener != null) {
                    m_listener.playClicked();
                }
            }
        });
        m_downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (m_listener != null) {
                    m_listener.downloadClicked();
                }
            }
        });
        m_cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.cancelDownloadClicked();
                }
            }
        });
        // Every option item is reported as addToCloudClicked, whichever item was chosen.
        m_optionBar.setOnCellOptionClickListener(new SBMailViewerCellOptionBar.IOnCellOptionClickListener() {
            @Override
            public void onCellOptionClick(SBMailViewerCellOptionBar.Option item) {
                if (m_listener != null) {
                    m_listener.addToCloudClicked();
                }
            }
        });

        // Showing only the thumbnail.
        showVideoThubmanil();
        // A new cell shows the thumbnail with both bars hidden and the download button offered,
        // not the cancel button. If the layout already makes the thumbnail visible, the call above
        // returns early and leaves the spinner and play button as the layout declares them.
        showBars(false);
        showDownloadButton();
    }

    /**
     * Sets the video thumbnail.
     * 
     * @param thumbnail
     *            the new thumbnail
     */
    public void setVideoThumbnail(Bitmap thumbnail) {
        m_thumbnail = thumbnail;
        m_thumbnailImageView.setImageBitmap(thumbnail);
    }

    /**
     * Gets the video thumbnail.
     * 
     * @return the video thumbnail
     */
    public Bitmap getVideoThumbnail() {
        return m_thumbnail;
    }

    /**
     * Shows the loading spinner.
     * 
     * @param animate
     *            Animate the change.
     */
    public void showSpinner(boolean animate) {
        // The guard checks only the spinner. A second call does nothing and does not restart the
        // fade, even if other code has changed the thumbnail or play button since.
        if (m_progressBar.getVisibility() != View.VISIBLE) {
            m_progressBar.setVisibility(View.VISIBLE);
            m_thumbnailImageView.setVisibility(View.INVISIBLE);
            m_playButton.setVisibility(View.INVISIBLE);

            if (animate) {
                m_progressBar.startAnimation(m_fadeInAnimation);
                m_thumbnailImageView.startAnimation(m_fadeOutAnimation);
                m_playButton.startAnimation(m_fadeOutAnimation);
            }
        }
    }

    /**
     * Shows the video thumbnail.
     * 
     * @param animate
     *            if it should be displayed with animation.
     */
    public void showVideoThumbnail(boolean animate) {
        // Guarded on the thumbnail alone. If it is already visible, the spinner and play button
        // are left as they are.
        if (m_thumbnailImageView.getVisibility() != View.VISIBLE) {
            m_progressBar.setVisibility(View.INVISIBLE);
            m_thumbnailImageView.setVisibility(View.VISIBLE);
            m_playButton.setVisibility(View.VISIBLE);

            if (animate) {
                m_progressBar.startAnimation(m_fadeOutAnimation);
                m_thumbnailImageView.startAnimation(m_fadeInAnimation);
                m_playButton.startAnimation(m_fadeInAnimation);
            }
        }
    }

    /**
     * Shows the loading spinner.
     */
    public void showSpinner() {
        showSpinner(false);
    }

    /**
     * Shows the video thumbnail.
     */
    public void showVideoThubmanil() {
        showVideoThumbnail(false);
    }

    /**
     * Sets the video cell listener.
     * 
     * @param listener
     *            the new video cell listener
     */
    public void setVideoCellListener(IVideoCellListener listener) {
        m_listener = listener;
    }

    /**
     * Shows the bottom bar.
     */
    public void showBottomBar(boolean show) {
        // INVISIBLE keeps the bar's space, so toggling never moves the rest of the cell.
        m_bottomBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the top bar.
     */
    public void showTopBar(boolean show) {
        m_topBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows both the top and bottom bar.
     * 
     * @param show
     *            true to show them, false to hide them.
     */
    public void showBars(boolean show) {
        m_bottomBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        m_topBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the download button.
     */
    public void showDownloadButton() {
        // Guarded on the download button alone, so the cancel button is only hidden when the
        // download button was not already visible.
        if (m_downloadButton.getVisibility() != View.VISIBLE) {
            m_downloadButton.setVisibility(View.VISIBLE);
            m_cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the cancel download button.
     */
    public void showCancelDownloadButton() {
        // Guarded on the cancel button alone, mirroring showDownloadButton.
        if (m_cancelButton.getVisibility() != View.VISIBLE) {
            m_downloadButton.setVisibility(View.INVISIBLE);
            m_cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the information text of the cell.
     * 
     * @param information
     *            the information.
     */
    public void setInformation(String information) {
        m_informationTextView.setText(information);
    }

    /**
     * Sets the download spinner visible and the play button invisible
     * 
     * @param visibility
     *            If true, the spinner will be visible and the play button
     *            invisible. Else, the spinner will be invisible and the play
     *            button visible
     */
    public void setDownloadingSpinnerVisibility(boolean visibility) {
        // Uses GONE, unlike the show methods. Passing false makes the play button visible even
        // when showSpinner had hidden it.
        m_downloadingProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
        m_percentTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        m_playButton.setVisibility(visibility ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the percentage of the download progress
     * 
     * @param percentage
     *            The percentage
     */
    public void setPercentage(int percentage) {
        // Not clamped or formatted: 42 shows as "42 %", and 130 shows as "130 %".
        m_percentTextView.setText(percentage + " %");
    }
    
    //
    // IRecyclableViewItem IMPLEMENTATION
    //
    @Override
    public void setThumbnailImageDrawable(Drawable drawable) {
      m_thumbnailImageView.setImageDrawable(drawable);
    }

    @Override
    public ImageView getThumbnailImage() {
      // Handing out the view lets the caller change it outside the show methods and their
      // visibility guards.
      return m_thumbnailImageView;
    }

    @Override
    public IcsProgressBar getThumbnailProgressBar() {
      return m_progressBar;
    }

    @Override
    public void setThumbnailLoaderState(int state) {
      // Both handled states show the bars; any other value changes nothing. The thumbnail and play
      // button are never touched here.
      switch (state) {
      case 1:
        // After GONE, showSpinner's guard sees a non-visible spinner and will show it again.
        m_progressBar.setVisibility(View.GONE);
        showBars(true);
        break;
      case 0:
        // Still loading: keep the spinner visible
        m_progressBar.setVisibility(View.VISIBLE);
        showBars(true);
        break;
      default:
        break;
      }
    }
}
