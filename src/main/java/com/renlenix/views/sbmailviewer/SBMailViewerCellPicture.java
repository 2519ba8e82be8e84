/*
 * A FrameLayout cell that inflates the picture layout and switches between three exclusive views:
 * a loading spinner, the picture, or a no-preview message, with optional cross-fades. Clicks on
 * the image and the add-to-cloud entry of the embedded option bar go to one listener; while none
 * is set, they do nothing. Through the IRecyclableViewItem methods, other code can reach the image
 * view and progress bar directly and set a loader state, which also shows or hides the option bar.
 */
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
 * The SBMailViewerCell for pictures.
 * 
 */
public class SBMailViewerCellPicture extends FrameLayout implements IRecyclableViewItem {
    /**
     * Callbacks for this cell; which one fires depends on whether the image itself or the option
     * bar's add-to-cloud entry was clicked.
     */
    public interface IPictureCellListener {
      void pictureClicked();
      void addToCloudClicked();
    };
    
    /**
     * Holds only what setImage was given; setThumbnailImageDrawable changes the ImageView without
     * touching this, so getImage can differ from what is on screen.
     */
    private Bitmap       m_image;
    private IPictureCellListener m_listener;
    private ImageView    m_imageView;
    private IcsProgressBar     m_progressBar;
    private SBMailViewerCellOptionBar m_optionBar;
    private TextView m_noPreviewAvailableTextView;

    /**
     * Each animation is loaded once and the same instance is started on several views at the same
     * time.
     */
    private Animation    m_fadeInAnimation;
    private Animation    m_fadeOutAnimation;

    /**
     * Instantiates a new SB mail viewer cell picture.
     * 
     * @param context
     *            the context
     */
    public SBMailViewerCellPicture(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new SB mail viewer cell picture.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SBMailViewerCellPicture(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new SB mail viewer cell picture.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SBMailViewerCellPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the layout's children children of this
        // FrameLayout, so the findViewById lookups below must come after this call.
        inflater.inflate(R.layout.sbmail_viewer_cell_picture, this, true);

        m_imageView = (ImageView) findViewById(R.id.pictureImageView);
        m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
        m_noPreviewAvailableTextView = (TextView) findViewById(R.id.noPreviewAvailableTextView);
        m_optionBar = (SBMailViewerCellOptionBar) findViewById(R.id.optionBar);

        m_fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        m_fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        m_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after
                // construction; null just drops the click.
                if (m_listener != null) {
                    m_listener.pictureClicked();
                }
            }
        });
        
        m_optionBar.setOnCellOptionClickListener(new SBMailViewerCellOptionBar.IOnCellOptionClickListener() {
          @Override
          public void onCellOptionClick(SBMailViewerCellOptionBar.Option item) {
              // Only OPTION_ADD_TO_CLOUD is forwarded; any other option from the bar is ignored.
              switch (item) {
                case OPTION_ADD_TO_CLOUD:
                  if (m_listener != null) {
                      m_listener.addToCloudClicked();
                  }
                  break;
                default:
                  break;
              }
          }
        });
    }

    /**
     * Sets the picture.
     * 
     * @param image
     *            the new image
     */
    public void setImage(Bitmap image) {
        // Stored so getImage can return it; passing null clears the ImageView.
        m_image = image;
        m_imageView.setImageBitmap(image);
    }

    /**
     * Gets the image.
     * 
     * @return the image
     */
    public Bitmap getImage() {
        return m_image;
    }

    /**
     * Shows the loading spinner.
     */
    public void showSpinner(boolean animate) {
        m_progressBar.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so hidden views take no space in the layout.
        m_imageView.setVisibility(View.GONE);
        m_noPreviewAvailableTextView.setVisibility(View.GONE);

        // With animate false the switch is instant, as in the no-argument overloads.
        if (animate) {
            m_progressBar.startAnimation(m_fadeInAnimation);
            m_imageView.startAnimation(m_fadeOutAnimation);
            m_noPreviewAvailableTextView.startAnimation(m_fadeOutAnimation);
        }
    }

    /**
     * Shows the picture.
     */
    public void showImage(boolean animate) {
        m_progressBar.setVisibility(View.GONE);
        m_noPreviewAvailableTextView.setVisibility(View.GONE);
        m_imageView.setVisibility(View.VISIBLE);

        if (animate) {
            m_progressBar.startAnimation(m_fadeOutAnimation);
            m_imageView.startAnimation(m_fadeInAnimation);
            m_noPreviewAvailableTextView.startAnimation(m_fadeOutAnimation);
        }
    }

    /**
     * Shows the loading spinner.
     */
    public void showSpinner() {
       showSpinner(false);
    }

    /**
     * Shows the picture.
     */
    public void showImage() {
       showImage(false);
    }
    
    /**
     * Returns this so it can be chained, for example new
     * SBMailViewerCellPicture(context).setDisplayOptionBar(false).
     */
    public SBMailViewerCellPicture setDisplayOptionBar(boolean set) {
        m_optionBar.setVisibility(set ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Sets the SB mail viewer picture cell listener.
     * 
     * @param listener
     *            the new picture cell listener
     */
    public void setPictureCellListener(IPictureCellListener listener) {
        m_listener = listener;
    }

    /**
     * Shows "No Preview Available" message.
     */
    public void showNoPreviewAvailable() {
        // Never animates; it only sets visibility and leaves the option bar as it is.
        m_progressBar.setVisibility(View.GONE);
        m_imageView.setVisibility(View.GONE);
        m_noPreviewAvailableTextView.setVisibility(View.VISIBLE);
    }

    //
    // IRecyclableViewItem IMPLEMENTATION
    //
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
      return m_progressBar;
    }

    @Override
    public void setThumbnailLoaderState(int state) {
      // State 1 hides the spinner and shows the option bar; state 0 does the reverse, hiding the
      // bar with INVISIBLE so it keeps its space. Any other value changes nothing. The image and
      // no-preview views are never touched here.
      switch (state) {
      case 1:
        m_progressBar.setVisibility(View.GONE);
        m_optionBar.setVisibility(View.VISIBLE);
        break;
      case 0:
        // Still loading: show the spinner and hide the option bar
        m_progressBar.setVisibility(View.VISIBLE);
        m_optionBar.setVisibility(View.INVISIBLE);
        break;
      default:
        break;
      }
    }
}
