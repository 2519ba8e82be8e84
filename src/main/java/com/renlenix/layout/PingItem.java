/*
 * Shows one "ping" entry of a chat as a row whose text is chosen by the ping's status code.
 * setPingData reads the status, date and sender names from a cursor, and it advances a date mark
 * shared by all instances. GetPingTextByStatus maps the same codes to text without a cursor or a
 * view. setGapType only stores an observer and a date and sets whether the inner layout takes
 * clicks. Strings are fetched through the application context, not the view's own context.
 */
package com.renlenix.layout;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ChatItemObserver;

public class PingItem extends RelativeLayout {

	public Context mContext;

	// layout containers
	public LinearLayout layout_2 = null;


	// Chat item views
	public TextView txtUser = null;
	public TextView m_txtPing = null;
	public TextView txtDate = null;

	public boolean m_ownMsg;
	public String m_text;
	public String m_sbcode;
	public long m_date;
	public long rowId;
	public String m_currentMsgId = null;
	
	public int m_attachmentNum;

	public IcsProgressBar m_progress;
	public FrameLayout m_frImg;
	public ImageView m_pingIcon;
	public String m_chatMeStr;

	public ChatItemObserver m_observer = null;
	
	// one past the newest ping date read from the cursor
	public static volatile long m_lastDate = 0;

	/**
	 * Each constructor ends up here, so inflation and view lookup always happen once per instance.
	 */
	public PingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		inflate(context, R.layout.ping_item, this);
		
		findViews();
	}
	
	public PingItem(Context context) {
		this(context, null);
		this.mContext = context;

	}
	
	private void findViews() {
		layout_2 = (LinearLayout) findViewById(R.id.linearLayout1);
		m_txtPing = (TextView) findViewById(R.id.txtPing);
		m_progress = (IcsProgressBar) findViewById(R.id.progressBar1);
		m_frImg = (FrameLayout) findViewById(R.id.frImg);
		m_pingIcon = (ImageView) findViewById(R.id.pingIcon);
	}
	
	/**
	 * Only stores the observer and date; nothing in this class calls the observer.
	 */
	public void setGapType(boolean bClickable, ChatItemObserver observer, long date) {
		m_observer = observer;
		m_date = date;
		layout_2.setClickable(bClickable);
	}
	

	/**
	 * Cursor columns read: 4 date, 5 status, and for status 3 only, 17 first name and 18 last
	 * name.
	 */
	public void setPingData(Cursor cursor) {
		int status  = cursor.getInt(5);
		long date  = cursor.getLong(4);
		
		// The mark is raised only when a date passes it. For example, starting from 0, a date of
		// 500 sets it to 501; a later 500 or 501 leaves it unchanged, and 502 raises it to 503.
		if (date > PingItem.m_lastDate) {
			PingItem.m_lastDate = date + 1;
		}
		
		switch (status) {
		case 3: {
			// get user name
			String  m_fName = cursor.getString(17);
			String  m_lName = cursor.getString(18);
			// First and last name are joined with no separator.
			m_txtPing.setText(RenlenixApplication.getAppContext().getString(R.string.x_sent_ping, m_fName+m_lName));
		}
		break;
		case 0: {
			m_txtPing.setText(RenlenixApplication.getAppContext().getString(R.string.text_ping_sending));
		}
		break;
		case 2:{
			m_txtPing.setText(RenlenixApplication.getAppContext().getString(R.string.text_ping_sent));
		}
		break;
		case -1:{
			m_txtPing.setText(RenlenixApplication.getAppContext().getString(R.string.text_ping_not_sent));
		}
		break;
		case 5:{
			m_txtPing.setText(RenlenixApplication.getAppContext().getString(R.string.text_ping_cancel));
		}
		break;
		case 4:{
			m_txtPing.setText(RenlenixApplication.getAppContext().getString(R.string.text_ping_not_online));
		}
		break;
		// Unknown codes change nothing, so a reused row keeps its previous text.
		default:
			break;
		} // end switch
		

	}
	
	/**
	 * this method creates an descprition of the ping based on a passed status and the name of the user
	 * @param status ping status
	 * @param fullName name of the user who sent the ping
	 * @return the ping text, or an empty string for an unknown status
	 */
	public static String GetPingTextByStatus(int status, String fullName) {
		// Starts empty so that unknown codes return "", unlike setPingData, which leaves the old
		// text in place.
		String str = "";
		switch (status) {
		case 3: {
			str = RenlenixApplication.getAppContext().getString(R.string.x_sent_ping, fullName);
		}
		break;
		case 0: {
			str = RenlenixApplication.getAppContext().getString(R.string.text_ping_sending);
		}
		break;
		case 2:{
			str = RenlenixApplication.getAppContext().getString(R.string.text_ping_sent);
		}
		break;
		case -1:{
			str = RenlenixApplication.getAppContext().getString(R.string.text_ping_not_sent);
		}
		break;
		case 5:{
			str = RenlenixApplication.getAppContext().getString(R.string.text_ping_cancel);
		}
		break;
		case 4:{
			str = RenlenixApplication.getAppContext().getString(R.string.text_ping_not_online);
		}
		break;
		default:
			break;
		} // end switch
		
		
		return str;
	}
	
}
