/*
 * A value-less preference row that acts as a clickable section entry: getPreferenceView inflates
 * the section layout and sends taps on it to the ISectionListener given to setSectionListener. The
 * listener field is read when a tap happens, so it may be set before or after the row is built,
 * and while it is null taps do nothing.
 */
package com.renlenix.views.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.spotbroslib.R;

public class SectionPreference extends Preference<Void>
{
    public interface ISectionListener
    {
        void sectionClicked();
    }

    private View m_sectionPreferenceView;
    private ISectionListener m_sectionListener;

    public SectionPreference(Context context)
    {
        this(context, null);
    }

    public SectionPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SectionPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The value type is Void, so there is no value change to react to.
     */
    @Override
    protected void valueChanged(Void value)
    {
    }

    public void setSectionListener(final ISectionListener listener)
    {
        m_sectionListener = listener;
    }

    @Override
    protected View getPreferenceView(ViewGroup viewGroup)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, viewGroup only supplies layout parameters; adding the row is
        // left to whoever receives the returned view.
        m_sectionPreferenceView = inflater.inflate(R.layout.section_preference_layout, viewGroup, false);
        m_sectionPreferenceView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_sectionListener != null)
                {
                    m_sectionListener.sectionClicked();
                }
            }
        });
        return m_sectionPreferenceView;
    }
}
