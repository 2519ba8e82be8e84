/*
 * Shows one scrollable, indexed list of either contacts or apps, chosen by the type passed to
 * initialize, and fetches profile pictures for whichever rows are on screen. The type becomes the
 * loader id, so onCreateLoader picks the matching database query and onLoadFinished swaps the
 * resulting cursor into a ContactsAdapter wrapped in a section-header adapter. Picture requests go
 * through InternalHandler, fired when loading finishes, when scrolling stops or when the fragment
 * becomes visible. The ProfilePicManager observer registered in onCreateViewInternal reports
 * finished pictures back through profilePicUpdated, and onDestroy unregisters it.
 */
package com.renlenix.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.renlenix.adapters.ContactsAdapter;
import com.renlenix.adapters.ContactsSectionHeaderAdapter;
import com.renlenix.adapters.SectionHeaderAdapter;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.common.Flurry;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.OnInviteFriendsClickListener;
import com.renlenix.layout.ContactItem;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.views.IndexableListView;
import com.renlenix.views.SimpleSearchView;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

public class ContactListContactsFragment extends RenlenixFragment implements LoaderManager.LoaderCallbacks<Cursor>, SimpleSearchView.ISearchListener,ProfilePicObserver {
    public static final int LIST_TYPE_CONTACTS = 0;
    public static final int LIST_TYPE_APPS = 1;
    private IndexableListView m_contactsListView;
    private ContactsAdapter m_contactsAdapter;
    private ProfilePicManager m_profilePictureManager;
    private static final int REQUEST_PROFILE_PICTURES_ID = 0;

    private int m_type = LIST_TYPE_CONTACTS;

    private InternalHandler m_handler;

    /**
     * Handles the delayed picture request; the fragment is reached through a weak reference and
     * the message is dropped if that reference has been cleared.
     */
    private class InternalHandler extends Handler {

        WeakReference<ContactListContactsFragment> m_fragment;

        public InternalHandler(ContactListContactsFragment fragmentReference) {
            super();
            m_fragment = new WeakReference<ContactListContactsFragment>(fragmentReference);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case REQUEST_PROFILE_PICTURES_ID:
                    ContactListContactsFragment fragment = m_fragment.get();
                    if (fragment != null) {
                        fragment.requestVisibleItemProfilePictures();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Must run before the view is created, because onCreateViewInternal reads m_type as the loader
     * id; ContactListFragment calls it before executing its pending child transactions.
     */
    public void initialize(int type) {
        m_type = type;
    }

    @Override
    protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.contacts_list_contacts_fragment, container, false);

        // Created here, on the thread that builds the view, so runnables posted from loader and
        // observer callbacks run on that thread.
        m_handler = new InternalHandler(this);

        m_contactsAdapter = new ContactsAdapter(getActivity());

        findViews(mainView);

        ContactsSectionHeaderAdapter contactsListAdapter = new ContactsSectionHeaderAdapter(m_contactsAdapter, R.layout.contacts_list_section_separator_holo_dark)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result = super.getView(position, convertView, parent);

                // Hides the row's bottom separator when the next item is a section header and
                // shows it otherwise, so no line is drawn just above a header. For [Header A,
                // Alice, Bob, Header B, Carol], Alice shows it, Bob hides it, and Carol, the last
                // row, falls to the final branch and shows it.
                if (position + 1 < getCount()) {
                    if (getItem(position+1) instanceof SectionHeaderAdapter.IHeader) {
                        ContactItem contactItem = ((ContactItem) result);
                        contactItem.hideSeparator();
                    } else if (! (getItem(position) instanceof SectionHeaderAdapter.IHeader)){
                        ContactItem contactItem = ((ContactItem) result);
                        contactItem.showSeparator();
                    }
                } else if (position == getCount()){
                    ContactItem contactItem = ((ContactItem) result);
                    contactItem.hideSeparator();
                } else if (! (getItem(position) instanceof SectionHeaderAdapter.IHeader)){
                    ContactItem contactItem = ((ContactItem) result);
                    contactItem.showSeparator();
                }

                return result;
            }
        };
        m_contactsListView.setAdapter(contactsListAdapter);

        m_contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pictures are requested only after the list has rested for 300 ms: each idle
                // state queues the request, and any other scroll state cancels one that is still
                // pending, so a fling never triggers a fetch.
                if (scrollState == SCROLL_STATE_IDLE) {
                    m_handler.sendEmptyMessageDelayed(REQUEST_PROFILE_PICTURES_ID, 300);
                } else {
                    m_handler.removeMessages(REQUEST_PROFILE_PICTURES_ID);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The loader id doubles as the list type, which onCreateLoader switches on.
        getLoaderManager().initLoader(m_type, null, this);

        // The observer registered here is removed again in onDestroy.
        m_profilePictureManager = ProfilePicManager.GetInstance(getActivityBase().getDataBase());
        m_profilePictureManager.AddObserver(this);

        return mainView;
    }

    private void findViews(View mainView) {
        m_contactsListView = (IndexableListView) mainView.findViewById(R.id.contactsListView);

        m_contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Only contact rows react to a click, not headers or the footer; the host activity
                // is cast to IContactListListener, so it must implement that interface.
                if (view instanceof ContactItem) {
                    ContactItem item = (ContactItem) view;
                    ((IContactListListener) getActivity()).onContactListItemSelected(item.getSBCode(), "C", item.m_gender);
                }
            }
        });

        View emptyView = mainView.findViewById(R.id.empty);
        // With enterprise behaviour the empty view is hidden, and none of the invite wiring below
        // is set up, so the list gets neither the empty view nor the footer.
        emptyView.setVisibility((Properties.isEnterpriseBehaviour() == true) ? View.GONE : View.VISIBLE);

        // Both invite buttons, in the empty view and in the list footer, lead to the same handler.
        if (!Properties.isEnterpriseBehaviour()) {
            Button emptyViewInviteButton = (Button) emptyView.findViewById(R.id.btn_invite_friends);
            emptyViewInviteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onInviteFriendsButtonClick();
                }
            });

            // add footer to listview
            View inviteView = getLayoutInflater(null).inflate(R.layout.invite_friends_button_layout, null);
            inviteView.setVisibility((Properties.isEnterpriseBehaviour() == true) ? View.GONE : View.VISIBLE);
            Button inviteViewButton = (Button) inviteView.findViewById(R.id.btn_invite_friends);
            inviteViewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onInviteFriendsButtonClick();
                }
            });
            m_contactsListView.setEmptyView(emptyView);
            m_contactsListView.addFooterView(inviteView);
        }

        m_contactsListView.setFastScrollEnabled(true);
    }

    /**
     * Logs an analytics event tagged with its origin, then tells the host activity, but only if it
     * implements OnInviteFriendsClickListener.
     */
    private void onInviteFriendsButtonClick() {
        // Flurry
        TreeMap<String,String> params = new TreeMap<String, String>();
        params.put("Origin", "Agenda");
        Flurry.logEvent("InteractionInviteUsers", params);

        if (getActivity() instanceof OnInviteFriendsClickListener) {
            ((OnInviteFriendsClickListener) getActivity()).onInviteFriendsClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_profilePictureManager.RemoveObserver(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int cursorType, Bundle args) {
        CursorLoader loader = null;

        switch (cursorType) {
        case LIST_TYPE_CONTACTS:
            loader = m_activityBase.getDataBase().getMyContactsByTextLoader("");
            break;
        case LIST_TYPE_APPS:
        default:
            loader = m_activityBase.getDataBase().getMyAppsByTextLoader("");
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // After the swap, the picture request is posted instead of being run inline, so it runs in
        // a later message on the handler's thread.
        m_contactsAdapter.swapCursor(cursor);
        m_handler.post(new Runnable() {

            @Override
            public void run() {
                requestVisibleItemProfilePictures();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Does nothing until a fragment manager is present, then requests pictures if the fragment
        // becomes visible while resumed; ContactListFragment calls this after each tab switch.
        if (getFragmentManager() != null) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && isResumed()) {
                requestVisibleItemProfilePictures();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Lets go of the old cursor when the loader is reset.
        m_contactsAdapter.swapCursor(null);
    }

    @Override
    public void searchOnTextChanged(String searchText) {
        if (isAdded()) {
            // Always restarts loader id 0, whatever this list's type, and the search text is not
            // passed on.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void searchOnEnter(String searchText) {
    }

    @Override
    public void profilePicUpdated(final String sbcode) {
        m_handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    for (int i = m_contactsListView.getFirstVisiblePosition(); i <= m_contactsListView.getLastVisiblePosition(); i++) {
                        Object item = m_contactsListView.getAdapter().getItem(i);
                        if (item instanceof Cursor) {
                            // List positions are converted to child indexes by subtracting the
                            // first visible position: with rows 10 to 14 on screen, position 12 is
                            // child 2.
                            int listViewChildIndex = i - m_contactsListView.getFirstVisiblePosition();
                            ContactItem contactItem = (ContactItem) m_contactsListView.getChildAt(listViewChildIndex);
                            contactItem.updateProfilePicture();
                        }
                    }
                } catch (Exception e) {
                    logError("[profilePicUpdate] Exception e: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Walks the positions currently on screen and asks the shared picture manager for each row
     * whose adapter item is a cursor, passing the sbcode, picture hash and gender-derived picture
     * type read from cursor columns 3, 6 and 4.
     */
    private void requestVisibleItemProfilePictures() {
        try {
            for (int i = m_contactsListView.getFirstVisiblePosition(); i <= m_contactsListView.getLastVisiblePosition(); i++) {
                // Stops the whole walk, rather than skipping the row, once a visible position
                // reaches the adapter count.
                if (m_contactsListView.getAdapter().getCount() <= i) {
                    logError("[requestVisibleItemProfilePictures] IndexOutOfBoundsException avoided! :S :S review this!");
                    return;
                }
                Object item = m_contactsListView.getAdapter().getItem(i);
                if (item instanceof Cursor) {
                    String sbcode = ((Cursor) item).getString(3);
                    String picMd5 = ((Cursor) item).getString(6);
                    String gender = ((Cursor) item).getString(4);
                    int picType = ProfilePicManager.genderToProfilePicType(gender);
                    ActivityBase.getInstance().getProfilePicMngr().GetProfilePic(sbcode, picMd5, picType);
                }
            }
        } catch (Exception e) {
            logError("[requestVisibleItemProfilePictures] IndexOutOfBoundsException avoided! :S :S review this! msg: " + e.getMessage());
        }
    }

    private static void log(String s) {
        Log.d(ContactListContactsFragment.class.getCanonicalName(), s);
    }

    private static void logError(String s) {
        Log.e(ContactListContactsFragment.class.getCanonicalName(), s);
    }
}
