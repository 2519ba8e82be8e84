/*
 * Shows a video cell for the mail editor that switches between a progress spinner and a preview
 * image stacked in one frame. The constructor inflates the layout, finds both child views, loads
 * the platform fade-in and fade-out animations once, and starts in preview mode. Each show method
 * then sets the two views' visibilities as opposites. When asked, it also plays the shared
 * animations so that one view fades out as the other fades in.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;

public class SBMailEditorCellVideo extends FrameLayout {
    private IcsProgressBar m_progressBar;
    private ImageView m_imageView;
    private Bitmap m_image;

    private Animation m_fadeInAnimation;
    private Animation m_fadeOutAnimation;

    public SBMailEditorCellVideo(Context context) {
        this(context, null);
    }

    public SBMailEditorCellVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBMailEditorCellVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this frame and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.sbmail_editor_cell_video, this, true);

        m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
        m_imageView = (ImageView) findViewById(R.id.imageView);

        m_fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        m_fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        // Starts with the image visible and the spinner invisible, without animating.
        showPreview();
    }

    public void showSpinner(boolean transition) {
        // The final visibilities are set before any animation starts, so the end state is the same
        // whether transition is true or false.
        m_progressBar.setVisibility(VISIBLE);
        m_imageView.setVisibility(INVISIBLE);
        if (transition) {
            m_progressBar.startAnimation(m_fadeInAnimation);
            m_imageView.startAnimation(m_fadeOutAnimation);
        }
    }

    public void showPreview(boolean transition) {
        m_progressBar.setVisibility(INVISIBLE);
        m_imageView.setVisibility(VISIBLE);
        if (transition) {
            m_progressBar.startAnimation(m_fadeOutAnimation);
            m_imageView.startAnimation(m_fadeInAnimation);
        }
    }

    /**
     * Shows a spinner instead of the preview
     */
    public void showSpinner() {
        showSpinner(false);
    }

    /**
     * Shows the preview bitmap
     */
    public void showPreview() {
        showPreview(false);
    }

    /**
     * Sets the preview bitmap and also displays it
     *
     * @param image Preview bitmap
     */
    public void setPreview(Bitmap image) {
        // Keeps the bitmap for getPreview. Visibility is left as it is, so a cell that is showing
        // the spinner needs showPreview to reveal the image.
        m_image = image;
        m_imageView.setImageBitmap(image);
    }

    /**
     * Gets the current bitmap
     *
     * @return Current preview bitmap
     */
    public Bitmap getPreview() {
        return m_image;
    }
}
