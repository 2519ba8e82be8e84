package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * The Class SBMailViewerCellMap.
 */
public class SBMailViewerCellMap extends FrameLayout {

    /**
     * Listener notified when the map cell is clicked.
     */
    public interface IMapCellListener {

        /**
         * Map clicked.
         */
        void mapClicked();
    };

    /**
     * Mirrors only what setMapImage received; null until it is called.
     */
    private Bitmap       m_image;
    private IMapCellListener m_listener;
    private IcsProgressBar     m_progressBar;
    private ImageView    m_imageView;
    private TextView     m_addressTextView;

    /**
     * Loaded once per cell and shared by every show method and every child view.
     */
    private Animation    m_fadeInAnimation;
    private Animation    m_fadeOutAnimation;

    /**
     * Instantiates a new SB mail viewer cell map.
     * 
     * @param context
     *            the context
     */
    public SBMailViewerCellMap(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new SB mail viewer cell map.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SBMailViewerCellMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new SB mail viewer cell map.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SBMailViewerCellMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sbmail_viewer_cell_map, this, true);

        m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
        m_imageView = (ImageView) findViewById(R.id.mapImageView);
        m_addressTextView = (TextView) findViewById(R.id.addressTextView);

        m_fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        m_fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        // One listener is shared by the image, the address and the spinner, so a tap on any of
        // them reports mapClicked. With no listener set, taps are ignored.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.mapClicked();
                }
            }
        };

        m_addressTextView.setOnClickListener(onClickListener);
        m_imageView.setOnClickListener(onClickListener);
        m_progressBar.setOnClickListener(onClickListener);

        // Sets all three views explicitly, so the cell starts in the image state whatever
        // visibilities the layout declares.
        showMapImage();
    }

    /**
     * Shows the address instead of the map's image.
     */
    public void showAddress(boolean animate) {
        // Each show method leaves exactly one of the three views visible. Visibility changes
        // first, and the optional fades only decorate the switch.
        m_progressBar.setVisibility(View.INVISIBLE);
        m_imageView.setVisibility(View.INVISIBLE);
        m_addressTextView.setVisibility(View.VISIBLE);

        if (animate) {
            // The same Animation instances are started on several views at once.
            m_progressBar.startAnimation(m_fadeOutAnimation);
            m_imageView.startAnimation(m_fadeOutAnimation);
            m_addressTextView.startAnimation(m_fadeInAnimation);
        }
    }

    /**
     * Shows the address instead of the map's image.
     */
    public void showAddress() {
      // The no-argument variants never animate.
      showAddress(false);
    }

    /**
     * Shows the loading spinner.
     */
    public void showSpinner(boolean animate) {
        m_progressBar.setVisibility(View.VISIBLE);
        m_imageView.setVisibility(View.INVISIBLE);
        m_addressTextView.setVisibility(View.INVISIBLE);

        if (animate) {
            m_progressBar.startAnimation(m_fadeInAnimation);
            m_imageView.startAnimation(m_fadeOutAnimation);
            m_addressTextView.startAnimation(m_fadeOutAnimation);
        }
    }

    /**
     * Shows the picture.
     */
    public void showImage(boolean animate) {
        m_progressBar.setVisibility(View.INVISIBLE);
        m_imageView.setVisibility(View.VISIBLE);
        m_addressTextView.setVisibility(View.INVISIBLE);

        if (animate) {
            m_progressBar.startAnimation(m_fadeOutAnimation);
            m_imageView.startAnimation(m_fadeInAnimation);
            m_addressTextView.startAnimation(m_fadeOutAnimation);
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
    public void showMapImage() {
       showImage(false);
    }

    /**
     * Sets the picture.
     * 
     * @param image
     *            the new image
     */
    public void setMapImage(Bitmap image) {
        m_image = image;
        m_imageView.setImageBitmap(image);
    }

    /**
     * Gets the image.
     * 
     * @return the image
     */
    public Bitmap getMapImage() {
        return m_image;
    }

    /**
     * Sets the address text.
     * 
     * @param address
     *            the new address
     */
    public void setAddress(String address) {
        // Changes only the text. Call showAddress to make it visible.
        m_addressTextView.setText(address);
    }

    /**
     * Sets the map cell listener.
     * 
     * @param listener
     *            the new map cell listener
     */
    public void setMapCellListener(IMapCellListener listener) {
        // May be null, in which case clicks do nothing.
        m_listener = listener;
    }
}
