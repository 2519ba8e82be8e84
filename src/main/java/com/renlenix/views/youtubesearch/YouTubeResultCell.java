/*
 * A horizontal list cell showing one video search result: a thumbnail, title, user, view count and
 * duration. The constructor inflates the layout into the cell itself, caches the child views and
 * loads the fade-in animation once. Each setter writes straight into its cached view. The
 * thumbnail setter also hides the image when it is null and can fade it in.
 */
package com.renlenix.views.youtubesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

public class YouTubeResultCell extends LinearLayout
{
    private ImageView m_thumbnailImageView;
    private TextView m_titleTextView;
    private TextView m_userTextView;
    private TextView m_numViewsTextView;
    private TextView m_durationTextView;
    private Animation m_fadeInAnimation;

    public YouTubeResultCell(Context context)
    {
        this(context, null);
    }

    public YouTubeResultCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attaching to this layout makes the inflated views children of the cell, which the
        // findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.youtube_result_cell, this, true);

        m_thumbnailImageView = (ImageView) findViewById(R.id.thumbnailImageView);
        m_titleTextView = (TextView) findViewById(R.id.titleTextView);
        m_userTextView = (TextView) findViewById(R.id.userTextView);
        m_numViewsTextView = (TextView) findViewById(R.id.numViewsTextView);
        m_durationTextView = (TextView) findViewById(R.id.durationTextView);

        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.sb_item_selector_with_shadow);

        // Loaded once here and reused by every animated setThumbnail call.
        m_fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    public void setThumbnail(Bitmap thumbnail)
    {
        setThumbnail(thumbnail, false);
    }

    public void setThumbnail(Bitmap thumbnail, boolean animate)
    {
        m_thumbnailImageView.setImageBitmap(thumbnail);

        if (null == thumbnail)
        {
            // INVISIBLE rather than GONE keeps the thumbnail's space, so the text beside it does
            // not shift.
            m_thumbnailImageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_thumbnailImageView.setVisibility(View.VISIBLE);
        }
        if (animate && null != thumbnail)
        {
            m_thumbnailImageView.startAnimation(m_fadeInAnimation);
        }
        else
        {
            // Clearing stops a fade started by an earlier call.
            m_thumbnailImageView.clearAnimation();
        }
    }

    public void setTitle(String title)
    {
        m_titleTextView.setText(title);
    }

    public void setUser(String user)
    {
        m_userTextView.setText(user);
    }

    public void setNumViews(long numViews)
    {
        // The long count is narrowed to int both to choose the plural form and as the format
        // argument, so counts beyond int range wrap.
        m_numViewsTextView.setText(getContext().getResources().getQuantityString(R.plurals.num_views, (int) numViews, (int)numViews));
    }

    public void setDuration(long duration)
    {
        m_durationTextView.setText(UIUtils.timeToHourMinSecChrono(duration, false));
    }
}
