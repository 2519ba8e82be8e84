/*
 * Shows notifications as a list in a popup panel, with a progress bar that takes the list's place
 * while loading. Row clicks are routed by the row's type to a listener. Profile types pass the key
 * and code. Message types first turn the row's cursor payload into an NFItem. Long clicks pass
 * only the key. Visible rows are found by walking the list's on-screen children, so callers can
 * update or check them without the adapter. Each draw of this view fires an optional draw-finished
 * callback.
 */
package com.renlenix.utils.popups;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.fragments.ChatsFragment;
import com.renlenix.layout.NotificationsItemLayout;
import com.renlenix.newsfeed.NFItem;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.NFItemWorker;

import java.util.ArrayList;

public class NotificationsPopupLayout extends PopupLayoutBase {
	public static final int LOAD_INIT_ENTRIES_NUM = 50;
	
    /**
     * Receives the row actions from the list's click and long-click handlers, which run on the UI
     * thread.
     */
    public interface INotificationsPopupLayoutListener {
    	void onProfileItemClicked(String key, String sbCode);
    	void onMessageItemClicked(String key, String messageId, NFItem nfItem);
        void onNotificationLongClicked(String key);
    }

    /**
     * Called at the end of every onDraw of this layout, so it fires on each redraw, not once.
     */
    public interface OnDrawFinishedListener {
    	void onDrawFinished();
    }

    private INotificationsPopupLayoutListener m_listener;
    private OnDrawFinishedListener m_onDrawFinishedListener;

    private IcsProgressBar m_loadingBar;
    private ListView m_resultListView;

    public void setListener(INotificationsPopupLayoutListener listener) {
        m_listener = listener;
    }
    
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
    	if (m_resultListView != null) {
    		m_resultListView.setOnScrollListener(l);
    	}
    }

    /**
     * getAdapter casts back to this type, and the click handler expects the adapter's rows to be
     * NotificationsItemLayout views and its items to be Cursors.
     */
    public void setAdapter(ChatsFragment.NotificationsAdapter adapter) {
        m_resultListView.setAdapter(adapter);
    }

    public ChatsFragment.NotificationsAdapter getAdapter() {
        return (ChatsFragment.NotificationsAdapter) m_resultListView.getAdapter();
    }

	/**
	 * Only the first on-screen row whose key matches, ignoring case, gets the item; rows scrolled
	 * out of view are skipped.
	 */
	public void setValues(NFItem nfItem, String key) {
		ArrayList<NotificationsItemLayout> items = getVisibleNotificationItems();
		for (NotificationsItemLayout v : items) {
			if (v.getKey().equalsIgnoreCase(key)) {
				v.setNFItem(nfItem);
				break;
			}
		}
	}

	/**
	 * Returns false when no rows are visible.
	 */
	public boolean isLoadingVisibleItems() {
		ArrayList<NotificationsItemLayout> items = getVisibleNotificationItems();
		for (NotificationsItemLayout v : items) {
			if (v.isLoading()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Runs only because the constructor clears the will-not-draw flag.
		super.onDraw(canvas);
		if (m_onDrawFinishedListener != null) {
			m_onDrawFinishedListener.onDrawFinished();
		}
	}

	public NotificationsPopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; clearing this flag lets the draw-finished callback
        // fire.
        setWillNotDraw(false);
        // Inflates the shared list layout into this view; the ids looked up below come from it.
        inflate(context, R.layout.popup_list_layout, this);
        
        m_loadingBar = (IcsProgressBar) findViewById(R.id.progressBarLoading);
        // Stays hidden until setLoading(true).
        m_loadingBar.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.titleTextView)).setText(
        		context.getResources().getString(R.string.notifications_popup_title));
        
        m_resultListView = (ListView)findViewById(R.id.resultListView);
        m_resultListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Returning true consumes the long press, so a normal click does not also fire for it.
        m_resultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	if (m_listener != null) {
            		m_listener.onNotificationLongClicked(
            				((NotificationsItemLayout)view).getKey());
            	}
				return true;
			}
        });
        m_resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NotificationsItemLayout notifView = (NotificationsItemLayout)view;
				
				// Types other than the six listed fall through to default and do nothing.
				switch (notifView.getType()) {
				// profile related notifications
				case 1:
				case 4:
				case 11:
					if (m_listener != null) {
	            		m_listener.onProfileItemClicked(
	            				notifView.getKey(), notifView.getSBCode());
	            	}
					break;
				// message related notifications
				case 6:
				case 8:
				case 10:
					if (m_listener != null) {
						// The cast assumes the adapter's items are Cursors already on this row;
						// its payload column holds the item's JSON.
						Cursor nfItemCursor = (Cursor)((Adapter)parent.getAdapter()).getItem(position);
						String nfItemJson = nfItemCursor.getString(nfItemCursor
								.getColumnIndex("tbRenleNixNewsfeedItemsTablePayload"));
						// The NFItem is built from that payload together with the row's key and
						// timestamp, then passed on with the message id.
						NFItem nfItem = NFItemWorker.getInstance().getOrParseNFItem(notifView.getKey(), 
								nfItemJson, notifView.getTimestamp());
						m_listener.onMessageItemClicked(notifView.getKey(), notifView.getMessageId(), nfItem);
					}
					break;
				default:
					break;
				}
			}
        });
    }

    public NotificationsPopupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationsPopupLayout(Context context) {
        this(context, null);
    }

    @Override
    public void onPopUpDimsiss() {
    }

    /**
     * Maps each visible adapter position to a child index by subtracting the first visible
     * position, e.g. positions 10 to 14 become children 0 to 4. A child that fails the cast
     * throws, is logged, and is left out, as are null children.
     */
    private ArrayList<NotificationsItemLayout> getVisibleNotificationItems() {
    	ArrayList<NotificationsItemLayout> views = new ArrayList<NotificationsItemLayout>();
        for (int i = m_resultListView.getFirstVisiblePosition(); i <= m_resultListView.getLastVisiblePosition(); i++) {
            try {
                NotificationsItemLayout view = (NotificationsItemLayout) m_resultListView.getChildAt(
                		i - m_resultListView.getFirstVisiblePosition());
                if (view != null) {
                	views.add(view);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return views;
	}

	public void setOnDrawFinishedListener(OnDrawFinishedListener onDrawFinishedListener) {
		m_onDrawFinishedListener = onDrawFinishedListener;
	}

	/**
	 * Posting defers the swap to the view's message queue, so the change lands after pending UI
	 * work rather than at once; the bar and list always get opposite visibility.
	 */
	public void setLoading(final boolean loading) {
		post(new Runnable() {

			@Override
			public void run() {
				m_loadingBar.setVisibility(loading ? 
						View.VISIBLE : View.GONE);
				m_resultListView.setVisibility(!loading ? 
						View.VISIBLE : View.GONE);
			}
			
		});
	}
}
