/*
 * Shows pending requests in a popup panel built from the same list layout as the notifications
 * popup, under its own title. The caller sets the list adapter, and getAdapter casts the list's
 * adapter back to RequestsAdapter. The loading bar starts hidden, and no method here shows it
 * again.
 */
package com.renlenix.utils.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.fragments.ChatsFragment;
import com.renlenix.spotbroslib.R;

public class RequestPopupLayout extends PopupLayoutBase {
    public interface IRequestPopupLayoutListener {
        public void onRequestItemClicked(int activityType, String eventId);
    }

    private IRequestPopupLayoutListener m_listener;

    private IcsProgressBar m_loadingBar;
    private ListView m_resultListView;

    /**
     * Package-private, so only classes in this package can register a listener.
     */
    void setListener(IRequestPopupLayoutListener listener) {
        m_listener = listener;
    }

    public void setAdapter(ChatsFragment.RequestsAdapter adapter) {
        m_resultListView.setAdapter(adapter);
    }

    public ChatsFragment.RequestsAdapter getAdapter() {
        return (ChatsFragment.RequestsAdapter)m_resultListView.getAdapter();
    }

	public RequestPopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the shared list layout; the ids looked up below come from it.
        inflate(context, R.layout.popup_list_layout, this);
        
        ((TextView)findViewById(R.id.titleTextView)).setText(
        		context.getResources().getString(R.string.requests_popup_pending_title));
        
        m_loadingBar = (IcsProgressBar) findViewById(R.id.progressBarLoading);
        m_loadingBar.setVisibility(View.GONE);
        
        m_resultListView = (ListView)findViewById(R.id.resultListView);
        
        // Single choice mode lets the list keep one row checked.
        m_resultListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
        });
    }

    public RequestPopupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestPopupLayout(Context context) {
        this(context, null);
    }

    @Override
    public void onPopUpDimsiss() {
    }
}
