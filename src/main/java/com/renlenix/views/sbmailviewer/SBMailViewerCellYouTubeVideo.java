/*
 * Shows a video preview image in a frame with a play button, top and bottom bars and an option
 * bar, switching between a loading spinner and the image. The constructor inflates the layout,
 * caches the child views, loads the platform fade-in and fade-out animations, and routes both the
 * play button and the option bar to one IYouTubeCellListener, which may be set later or never.
 * showSpinner and showImage flip which of spinner, image and play button is visible. The
 * IRecyclableViewItem overrides expose the image view and spinner and take a numeric loader state
 * that also toggles the bars and the option bar.
 */
package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class SBMailViewerCellYouTubeVideo extends FrameLayout implements IRecyclableViewItem {
    
    public static interface IPictureCellListener {
        public void pictureClicked();            
    }
    
    public static interface IYouTubeCellListener {
        public void onPlayButtonClick();
        public void onAddToCloudOptionClick();
    }
    
    /**
     * Kept only so getImage can return it; drawables set through setThumbnailImageDrawable do not
     * update it.
     */
    private Bitmap m_previewBitmap;
    private IYouTubeCellListener m_listener;
    private IcsProgressBar m_spinner;
    private ImageView m_imageView;
    private TextView m_informationTextView;

    private View m_bottomBar;
    private View m_topBar;
    private SBMailViewerCellOptionBar m_optionBar;
    private View m_playBtn;
    
    private Animation m_fadeInAnimation;
    private Animation m_fadeOutAnimation;

    
    public SBMailViewerCellYouTubeVideo(Context context) {
        this(context, null);
    }
    
    public SBMailViewerCellYouTubeVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SBMailViewerCellYouTubeVideo(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
        inflate(context, R.layout.sbmail_viewer_cell_youtubevideo, this);
        
        m_spinner = (IcsProgressBar) findViewById(R.id.progressBar);
        m_imageView = (ImageView) findViewById(R.id.pictureImageView);
        m_informationTextView = (TextView) findViewById(R.id.informationTextView);
        m_bottomBar = findViewById(R.id.bottomBar);
        m_topBar  = findViewById(R.id.topBar);
        m_playBtn = findViewById(R.id.playButton);
        m_playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after construction still takes
                // effect; with none set the click is ignored.
                if (m_listener != null) {
                    m_listener.onPlayButtonClick();
                }                
            }
        });

        m_optionBar = (SBMailViewerCellOptionBar) findViewById(R.id.optionBar);
        m_optionBar.setOnCellOptionClickListener(new SBMailViewerCellOptionBar.IOnCellOptionClickListener() {
            
            @Override
            public void onCellOptionClick(SBMailViewerCellOptionBar.Option option) {
                // Any option from the bar, play or add-to-cloud, is reported as
                // onAddToCloudOptionClick; the option argument is not checked.
                if (m_listener != null) {
                    m_listener.onAddToCloudOptionClick();
                }            
            }
        });
        
        // Loaded once and reused by every transition in showSpinner and showImage.
        m_fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        m_fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }
    
    /**
     * Sets the image to be displayed on the picture cell.
     * @param bm
     */
    public void setPreviewBitmap(Bitmap bm) {
        m_previewBitmap = bm;
        m_imageView.setImageBitmap(bm);
    }
    
    /**
     * Gets the image displayed.
     * @return bm.
     */
    public Bitmap getImage() {
        return m_previewBitmap;
    }

    /**
     * Displays a progress spinner, optionally with a fade transition. 
     */
    public void showSpinner(boolean transition) {
        m_spinner.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE lets the spinner take the image's place in the layout; the
        // play button is hidden too, so it cannot be pressed while loading.
        m_imageView.setVisibility(View.GONE);
        m_playBtn.setVisibility(View.GONE);
        
        // Without a transition the change is immediate; with one, the newly shown spinner fades in
        // while the image fades out.
        if (transition) {
            m_spinner.startAnimation(m_fadeInAnimation);
            m_imageView.startAnimation(m_fadeOutAnimation);
        }
    }
    
    /**
     * Displays the image, optionally with a fade transition.
     */
    public void showImage(boolean transition) {
        m_spinner.setVisibility(View.GONE);
        m_imageView.setVisibility(View.VISIBLE);
        m_playBtn.setVisibility(View.VISIBLE);
        if (transition) {
            m_spinner.startAnimation(m_fadeOutAnimation);
            m_imageView.startAnimation(m_fadeInAnimation);
        }        
    }
    
    /**
     * Displays a progress spinner with no transition. 
     */
    public void showSpinner() {
        showSpinner(false);
    }
    
    /**
     * Displays the image with no transition.
     */
    public void showImage() {
        showImage(false);
    }
    
    /*
     * Sets the YouTube cell listener.
     * 
     */
    public void setYouTubeCellListener(IYouTubeCellListener l) {
        m_listener = l;
    }
    
    public void setInformation(String information) {
        // A null or empty string leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(information)) {
            m_informationTextView.setText(information);
        }        
    }
    
    public void showBars(boolean show) {
        // INVISIBLE keeps the bars' space reserved in the layout while they are hidden.
        m_bottomBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        m_topBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setThumbnailImageDrawable(Drawable drawable) {
        m_imageView.setImageDrawable(drawable);
    }
    
    @Override
    public ImageView getThumbnailImage() {
        return m_imageView;
    }
    
    @Override
    public IcsProgressBar getThumbnailProgressBar() {
        return m_spinner;
    }

    @Override
    public void setThumbnailLoaderState(int loaderState) {
        // Only 0 and 1 are handled; any other value changes nothing. State 0 hides the option bar
        // and both bars while the spinner shows, state 1 reverses that, and the image view's
        // visibility is left as it is.
        switch (loaderState) {
            case 0: // image not loaded yet
                m_spinner.setVisibility(View.VISIBLE);
                m_optionBar.setVisibility(View.INVISIBLE);
                showBars(false);
                break;
            case 1: // image loaded
                m_spinner.setVisibility(View.GONE);
                m_optionBar.setVisibility(View.VISIBLE);
                showBars(true);
                break;
        }        
    }
}
