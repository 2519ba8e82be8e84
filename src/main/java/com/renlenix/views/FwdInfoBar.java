/*
 * Shows how many contacts, groups and spots are chosen as receivers, and offers a send button once
 * the total is positive. Each count setter stores its number, shows its icon and count only when
 * that number is positive, and then switches between the send button and a hint based on the
 * total. Counts are saved in a Bundle that also wraps the superclass state, and restoring replays
 * the setters so the views match the counts again. A tap on the send button goes to the
 * IOnClickListener, if one is set.
 */
package com.renlenix.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

public class FwdInfoBar extends LinearLayout implements OnClickListener {
	
	/**
	 * Single callback for the send button, separate from the View.OnClickListener that the bar
	 * implements for itself.
	 */
	public static interface IOnClickListener {
		public void onSendButtonClick();
	}
	
	//State
	private static final String STATE_SUPER_STATE = "superState";
	/**
	 * Bundle keys: one for each count, alongside the key for the superclass state.
	 */
	private static final String STATE_CONTACT_COUNT = "contactCount";
	private static final String STATE_GROUP_COUNT = "groupCount";
	private static final String STATE_SPOT_COUNT = "spotCount";
	
    private TextView m_contactCountView;
    private TextView m_groupCountView;
    private TextView m_spotCountView;
    private View m_contactIcon;
    private View m_groupIcon;
    private View m_spotIcon;
    private View m_sendBtn;
    private View m_hintView;
    
    /**
     * The counts start at 0, but the icons, button and hint keep their layout visibility until a
     * setter runs.
     */
    private int m_contactCount;
    private int m_groupCount;
    private int m_spotCount;
    private IOnClickListener m_onClickListener;
    
    public FwdInfoBar(Context context) {
        this(context, null);
    }

    public FwdInfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FwdInfoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.forward_info_bar, this, true);

        UIUtils.modifyFont(this);
        UIUtils.modifyTextSizeBySettingsFactor(this);

        m_hintView = findViewById(R.id.hint);
        m_contactIcon = findViewById(R.id.contactIcon);
        m_groupIcon   = findViewById(R.id.groupIcon);
        m_spotIcon    = findViewById(R.id.spotIcon);
        
        m_contactCountView = (TextView) findViewById(R.id.contactCount);
        m_groupCountView   = (TextView) findViewById(R.id.groupCount);
        m_spotCountView    = (TextView) findViewById(R.id.spotCount);
        
        m_sendBtn = findViewById(R.id.sendBtn);
        m_sendBtn.setOnClickListener(this);
    }

    public int getContactCount() {
        return m_contactCount;
    }

    public void setContactCount(int contactCount) {
    	m_contactCount = contactCount;
    	// Only a positive count shows the icon, and the count text then copies the icon's
    	// visibility.
    	m_contactIcon.setVisibility(contactCount > 0? VISIBLE : GONE);
    	// Concatenating with "" turns the int into its decimal text, so 3 becomes "3".
    	m_contactCountView.setText("" + m_contactCount);
    	m_contactCountView.setVisibility(m_contactIcon.getVisibility());
    	// The button and the hint always show opposite states: 2 contacts with no groups or spots
    	// shows the button, and all three counts at 0 shows the hint.
    	m_sendBtn.setVisibility(hasReceivers()? VISIBLE : GONE);
        m_hintView.setVisibility(!hasReceivers()? VISIBLE : GONE);
    }
    
    public int getGroupCount() {
        return m_groupCount;
    }

    public void setGroupCount(int groupCount) {
    	m_groupCount = groupCount;
    	m_groupIcon.setVisibility(groupCount > 0? VISIBLE : GONE);
    	m_groupCountView.setText("" + m_groupCount);
    	m_groupCountView.setVisibility(m_groupIcon.getVisibility());
    	m_sendBtn.setVisibility(hasReceivers()? VISIBLE : GONE);
        m_hintView.setVisibility(!hasReceivers()? VISIBLE : GONE);
    }
    
    public int getSpotCount() {
        return m_spotCount;
    }

    public void setSpotCount(int spotCount) {
    	m_spotCount = spotCount;
    	m_spotIcon.setVisibility(spotCount > 0? VISIBLE : GONE);
    	m_spotCountView.setText("" + m_spotCount);
    	m_spotCountView.setVisibility(m_spotIcon.getVisibility());
    	m_sendBtn.setVisibility(hasReceivers()? VISIBLE : GONE);
        m_hintView.setVisibility(!hasReceivers()? VISIBLE : GONE);
    }

    /**
     * The sum of the three counts; for example, 2 contacts, 1 group and 0 spots give 3.
     */
    public int receiverCount() {
        return getContactCount() + getGroupCount() + getSpotCount();
    }
    
    public boolean hasReceivers() {
        return receiverCount() > 0;
    }
    
    /**
     * This overloads View.setOnClickListener with a different parameter type, so the bar's own
     * View click listener is left alone.
     */
    public void setOnClickListener(IOnClickListener listener) {
    	m_onClickListener = listener;
    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	
    	// The bar listens only to the send button, and the id check stops any other view from
    	// triggering the callback.
    	if (id == R.id.sendBtn && m_onClickListener != null) {
    		m_onClickListener.onSendButtonClick();
    	}
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
    	// The superclass state is nested under its own key so that onRestoreInstanceState can hand
    	// it back.
    	Parcelable superState = super.onSaveInstanceState();
    	Bundle bundle = new Bundle();
    	
    	bundle.putParcelable(STATE_SUPER_STATE, superState);
    	bundle.putInt(STATE_CONTACT_COUNT, getContactCount());
    	bundle.putInt(STATE_GROUP_COUNT, getGroupCount());
    	bundle.putInt(STATE_SPOT_COUNT, getSpotCount());
    	
    	return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
    	// Expects the Bundle built by onSaveInstanceState above.
    	Bundle bundle = (Bundle)state;
    	Parcelable superState = bundle.getParcelable(STATE_SUPER_STATE);
    	super.onRestoreInstanceState(superState);

    	// Going through the setters rather than the fields updates the icons, count text, button
    	// and hint; a missing key gives 0 and hides that part.
    	this.setContactCount(bundle.getInt(STATE_CONTACT_COUNT, 0));
    	this.setGroupCount(bundle.getInt(STATE_GROUP_COUNT, 0));
    	this.setSpotCount(bundle.getInt(STATE_SPOT_COUNT, 0));
    }
}
