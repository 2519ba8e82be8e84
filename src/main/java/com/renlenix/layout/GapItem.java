/*
 * Shows a gap marker in a chat list, with a row for recent messages and a row shown while messages
 * download. The caller sets the gap date, the previous item date and an observer. Tapping the
 * recent row calls the observer with the gap date and the previous item date plus one. Dates are
 * formatted with a shared calendar into localized row texts.
 */
package com.renlenix.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.UIUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GapItem extends RelativeLayout {
	
	private View m_layoutLoadPrevious;
	private View m_downloadingRow;
	
	private View m_recentRow;
	private TextView m_recentMessagesText;
	
	private long m_date;
	private long m_previousItemDate;
	private ChatItemObserver m_observer;
	
	public Calendar m_calendar;
	
	public GapItem(Context context) {
		this(context, null);
	}
	
	/**
	 * This constructor also serves inflation from XML, and the one-argument form delegates here
	 * with no attributes.
	 */
	public GapItem(Context context, AttributeSet attr) {
		super(context, attr);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.gap_item,this,true);
		findViews();
	}

    
    
    private void findViews() {
    	m_calendar = new GregorianCalendar();
    	m_recentMessagesText = (TextView)findViewById( R.id.txtRecentMessages );
    	
    	m_downloadingRow= findViewById( R.id.downloadingMessagesRow );

    	m_recentRow= findViewById( R.id.recentMessagesRow );
    	
		m_layoutLoadPrevious = findViewById(R.id.linearLayout1);
		
		View bottomDecorator = findViewById(R.id.bottomDecoratorGap);
	    // The triangle pattern drawable is repeated horizontally to form the bottom edge of the
	    // gap row.
	    bottomDecorator.setBackgroundDrawable(UIUtils.decodeAndRepeatHorizontally(getContext(), R.drawable.sb_pattern_inverted_triangle));
		
    	m_recentRow.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// m_observer must be set through setObserver before a tap. The value passed is
				// just past the previous item's time, so 5000 becomes 5001.
				m_observer.onGapClicked(m_date, m_previousItemDate + 1, false);
			}

    	});
    	
    }
    
    public void setPreviousMessagesRowText(String text) {
    	//No particular use here
    }
    
    public void setRecentMessagesRowText(String text) {
    	m_recentMessagesText.setText(text);
    }
    
    /**
     * Swaps the load-previous layout for the downloading row, and hideDownloadingMessages swaps
     * them back.
     */
    public void showDownloadingMessages(){
    	m_layoutLoadPrevious.setVisibility(View.GONE);
    	m_downloadingRow.setVisibility(View.VISIBLE);
    }
    
    public void hideDownloadingMessages() {
    	m_layoutLoadPrevious.setVisibility(View.VISIBLE);
    	m_downloadingRow.setVisibility(View.GONE);
    }
    
    public void setDownloadPreviousClickListener(View.OnClickListener clickListener) {
    }
    
    /**
     * Replaces the default listener from findViews, so taps on the recent row no longer notify the
     * observer.
     */
    public void setDownloadRecentClickListener(View.OnClickListener clickListener) {
    	m_recentRow.setOnClickListener(clickListener);
    }
    
    public void setGapDate(long date) {
    	m_date = date;
    }
    
    public long getGapDate() {
    	return m_date;
    }
    
    public void setNextItemDate(long date) {
    	m_calendar.setTimeInMillis(date);
    	String strDate= UIUtils.MESSAGE_DATE_FORMAT.format(m_calendar.getTime());
        strDate= String.format(RenlenixApplication.getAppContext().getString(R.string.gap_previous_messages), strDate);
    	setPreviousMessagesRowText(strDate);
    }
    
    public void setObserver(ChatItemObserver observer) {
    	m_observer = observer;
    }
    
    /**
     * Stores the date that the recent-row tap later uses. It also writes the date, formatted with
     * the message date format, into the recent messages text.
     */
    public void setPreviousItemDate(long date) {
    	m_previousItemDate = date;
    	m_calendar.setTimeInMillis(date);
    	String strDate= UIUtils.MESSAGE_DATE_FORMAT.format(m_calendar.getTime());
    	
        strDate= String.format(RenlenixApplication.getAppContext().getString(R.string.gap_recent_messages), strDate);
    	setRecentMessagesRowText(strDate);
    }
}
