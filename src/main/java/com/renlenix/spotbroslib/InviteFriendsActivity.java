/*
 * Shows the device's address-book email addresses as a checkable list and sends an invitation to
 * the checked ones. The activity reads its launch extras (send route, contact mode, domain filter,
 * filter mode, minimum recipients, message and title) and hosts a retained list fragment. The
 * fragment loads the emails on a background task, using the host's domains and filter mode, and
 * fills its adapter with one row per email, sorted by name. On OK it either opens a mail app with
 * the addresses as BCC, or uploads them to the server and waits for the API response callback. The
 * menu items and the OK button's enabled state follow the fragment's checked rows.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.utils.ContactsContractUtils;
import com.renlenix.utils.LanguageCodesHelper;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.Utils;
import com.renlenix.views.TwoLineWithPicCheckableListItemView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;

public class InviteFriendsActivity extends RenlenixFragmentActivity
{
    /**
     * Request code passed to startActivityForResult when the mail app is opened for a
     * promo-activation invite.
     */
    private static final int ACTIVATE_PROMO_REQUEST = 1;

    /**
     * Result extra holding the filter domains joined by ", " with no brackets, for example "a.com,
     * b.org". It is set only together with RESULT_CODE_NO_CONTACTS_FOUND.
     */
    public static final String RESULT_EXTRA_USED_DOMAINS = "com.renlenix.spotbroslib.InviteFriendsActivity.RESULT_EXTRA_USED_DOMAINS";

    /**
     * Read only after the contacts finish loading, and it defaults to SELECT_NONE. SELECT_ALL
     * checks every loaded row; any other value leaves the checks as they are.
     */
    public static final String INPUT_SELECT = "com.renlenix.spotbroslib.SELECT_TYPE";
    public static final int SELECT_NONE = 0;
    public static final int SELECT_ALL = 1;
    /**
     * Compared with the number of checked rows, not distinct addresses, when OK is pressed. The
     * default of 0 lets any count through.
     */
    public static final String INPUT_MIN_RECIPIENTS = "com.renlenix.spotbroslib.INVITE_MIN_RECIPIENTS";
    public static final String INPUT_SENDER = "com.renlenix.spotbroslib.INVITE_BY_EMAIL_TARGET";
    public static final int SENDER_CLIENT = 0;//Sent through the device's email app
    public static final int SENDER_SERVER = 1;//Sent by the server
    public static final String INPUT_MODE = "com.renlenix.spotbroslib.INPUT_MODE";
    public static final int MODE_ALL = 0;//All contacts from AddressBook
    public static final int MODE_FILTER = 1;//Contacts from AddressBook filtered by specific domains
    /**
     * Expected in the form of a List.toString() value, such as "[a.com, b.org]". The first and
     * last characters are stripped and the rest is split on commas.
     */
    public static final String INPUT_DOMAIN_LIST_FILTER = "com.renlenix.spotbroslib.DOMAIN_LIST_FILTER";
    /**
     * Passed to the contact query as a strict flag only when it equals FILTER_MODE_STRICT; every
     * other value counts as loose.
     */
    public static final String INPUT_FILTER_MODE = "com.renlenix.spotbroslib.INPUT_FILTER_MODE";
    public static final int FILTER_MODE_LOOSE = 0;
    public static final int FILTER_MODE_STRICT = 1;
    public static final String INPUT_MESSAGE_ON_APPEAR = "com.renlenix.spotbroslib.INPUT_MESSAGE_ON_APPEAR";
    public static final String INPUT_TITLE = "com.renlenix.spotbroslib.TITLE";

    /**
     * Result code set when the filtered contact query returns an empty map. The activity finishes
     * right after it is set.
     */
    public static final int RESULT_CODE_NO_CONTACTS_FOUND = 1234;

    private static final String TAG_EMAIL_LIST_FRAGMENT = "emails";
    /**
     * Found again by its tag after recreation, so a retained instance is reused rather than a
     * second one being added.
     */
    private ContactEmailListFragment m_listFragment;

    /**
     * Stays empty unless the mode is MODE_FILTER and the domain extra parses; the loading task
     * passes it on unchanged in every case.
     */
    private ArrayList<String> m_domainList;

    private String m_strAction;
    private int m_sender;
    private int m_mode;
    private int m_filterMode;
    private String m_message;
    private int m_minRecipients;

    @Override protected void onCreateInternal(Bundle savedInstanceState)
    {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        final FragmentManager fragMngr = getSupportFragmentManager();
        m_listFragment = (ContactEmailListFragment)fragMngr.findFragmentByTag(TAG_EMAIL_LIST_FRAGMENT);
        if(m_listFragment == null)
        {
            m_listFragment = new ContactEmailListFragment();
            fragMngr.beginTransaction().add(android.R.id.content, m_listFragment, TAG_EMAIL_LIST_FRAGMENT).commit();
        }

        final Intent intent = this.getIntent();

        m_strAction = intent.getAction();
        // Missing extras fall back to sending through the device mail app, all contacts, loose
        // filtering and no minimum.
        m_sender = intent.getIntExtra(INPUT_SENDER, SENDER_CLIENT);
        m_mode = intent.getIntExtra(INPUT_MODE, MODE_ALL);
        m_filterMode = intent.getIntExtra(INPUT_FILTER_MODE, FILTER_MODE_LOOSE);
        m_minRecipients = intent.getIntExtra(INPUT_MIN_RECIPIENTS, 0);

        m_domainList = new ArrayList<String>();
        if(m_mode == MODE_FILTER)
        {
            String domainList = intent.getStringExtra(INPUT_DOMAIN_LIST_FILTER);
            if(domainList != null)
            {
                try
                {
                    // Turns "[a.com, b.org]" into "a.com, b.org", which gives the tokens "a.com"
                    // and " b.org", trimmed to "b.org". An input shorter than two characters makes
                    // substring throw.
                    domainList = domainList.substring(1, domainList.length() - 1);
                    StringTokenizer strTok = new StringTokenizer(domainList, ",");
                    while(strTok.hasMoreTokens())
                    {
                        final String nextDomain = strTok.nextToken();
                        m_domainList.add(nextDomain.trim());
                    }
                }
                catch(Exception ex)
                {
                    // Any parse failure is only logged, and domains added before the failure stay
                    // in the list.
                    ex.printStackTrace();
                }
            }
        }
        m_message = intent.getStringExtra(INPUT_MESSAGE_ON_APPEAR);

        // The title is shown only when the extra is present at all; without it the action bar
        // title is hidden.
        boolean isTitleSet = intent.hasExtra(INPUT_TITLE);
        actionBar.setDisplayShowTitleEnabled(isTitleSet);
        if(isTitleSet)
        {
            String title = intent.getStringExtra(INPUT_TITLE);
            actionBar.setTitle(title);
        }
    }


    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.invite_friends_activity, menu);
        return (true);
    }

    /**
     * Also refreshes the OK button, so any path through this method keeps the button in step with
     * the checked rows.
     */
    @Override public void invalidateOptionsMenu()
    {
        super.invalidateOptionsMenu();
        invalidateButtonBar();
    }

    /**
     * Returning false when no fragment exists keeps the menu from being shown.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean ret = false;
        if(m_listFragment != null)
        {
            ret = true;
            boolean allChecked = m_listFragment.areAllItemsChecked();
            // Exactly one of the two items is visible. With zero rows the checked count of 0
            // equals the row count, so "deselect all" shows.
            menu.findItem(R.id.select_all).setVisible(!allChecked);
            menu.findItem(R.id.deselect_all).setVisible(allChecked);
        }
        return (ret);
    }

    private void invalidateButtonBar()
    {
        // Reaches the nested fragment's private button directly, which Java allows from the
        // enclosing class. Zero checked rows disables OK.
        m_listFragment.m_okButton.setEnabled(m_listFragment.isAnyItemChecked());
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret;
        if(m_listFragment == null)
        {
            ret = false;
        }
        else
        {
            final int itemId = item.getItemId();
            // After the selection changes, the item still goes to the superclass, and its result
            // becomes the return value.
            if(itemId == R.id.select_all)
            {
                m_listFragment.selectAll();
            }
            else if(itemId == R.id.deselect_all)
            {
                m_listFragment.deselectAll();
            }
            ret = super.onOptionsItemSelected(item);
        }
        return (ret);
    }

    /**
     * Called from the loading task's background thread, which only reads the list after
     * onCreateInternal has filled it.
     */
    public ArrayList<String> getDomains()
    {
        return(m_domainList);
    }

    public int getFilterMode()
    {
        return(m_filterMode);
    }

    public String getMessage()
    {
        return (m_message);
    }

    @Override protected boolean showSpinnerInActionBar()
    {
        return false;
    }

    @Override public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
      int eventType, List<String> parameters)
    {
        //Nothing to do
    }

    /**
     * Retained across configuration changes, so its adapter, checked positions and loading flags
     * outlive one activity instance. The host is always cast to InviteFriendsActivity.
     */
    public static class ContactEmailListFragment extends RenlenixFragment
      implements View.OnClickListener, CApiEventResponseObserver
    {
        private ListView m_listView;
        private ContactAdapter m_adapter;
        private View m_emptyView;
        private IcsProgressBar m_spinner;
        private Button m_okButton;
        private Button m_cancelButton;
        /**
         * Saved so that a view rebuilt during loading shows the spinner again instead of an empty
         * list.
         */
        private boolean m_bLoading = false;
        /**
         * Set before the first load starts, so a rebuilt view never starts a second query.
         */
        private boolean m_bContactsLoaded = false;

        /**
         * Null until the first detach. After that it holds the checked positions for the next view
         * to restore.
         */
        private List<Integer> m_checkedItems;

        public ContactEmailListFragment()
        {
            // Keeps this instance through recreation. onCreate, and so adapter creation, runs only
            // once for it.
            setRetainInstance(true);
        }

        @Override public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Created here rather than in onCreateView, so the loaded contacts survive view
            // rebuilds.
            m_adapter = new ContactAdapter();
        }

        @Override protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState)
        {
            final ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.invite_friends_activity,
              container, false);
            m_listView = (ListView)rootView.findViewById(R.id.list);
            m_listView.setAdapter(m_adapter);
            m_emptyView = rootView.findViewById(R.id.empty);
            m_listView.setEmptyView(m_emptyView);
            // Checking a row toggles it inside the ListView. The menu is then invalidated so the
            // select/deselect items reflect the new state.
            m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id)
                {
                    if(getActivity() != null)
                    {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            });
            m_spinner = (IcsProgressBar)rootView.findViewById(R.id.spinner);
            m_okButton = (Button)rootView.findViewById(R.id.ok);
            m_okButton.setOnClickListener(this);
            m_cancelButton = (Button)rootView.findViewById(R.id.cancel);
            m_cancelButton.setOnClickListener(this);

            // Select all by default
            if(m_checkedItems == null)
            {
                // On the first creation the adapter has no contacts yet, so this checks nothing.
                // The real selection comes from INPUT_SELECT after loading.
                selectAll();
            }
            // Retain previously checked items if any
            else
            {
                // Restores checks that onDetach saved. Positions still match because the retained
                // adapter keeps the same sorted list.
                setCheckedItems(m_checkedItems);
            }

            // Reapplies the saved loading state to the newly inflated views.
            setLoading(m_bLoading);
            if(!m_bContactsLoaded)
            {
                m_bContactsLoaded = true;
                loadContactEmails();
            }
            return (rootView);
        }

        /**
         * Reads the positions from the old ListView before detaching, because the next
         * onCreateView builds a new list with no checks.
         */
        @Override public void onDetach()
        {
            // Retain previously checked items
            m_checkedItems = getCheckedItems();

            super.onDetach();
        }

        /**
         * SENDER_CLIENT hands the addresses to a mail app and finishes at once. SENDER_SERVER
         * uploads them and finishes later, from a response or error callback. Any other value does
         * nothing.
         */
        public void send(int sender)
        {
            if(getActivity() == null)
            {
                return;
            }
            InviteFriendsActivity actHost = (InviteFriendsActivity)getActivity();
            switch(sender)
            {
                case SENDER_CLIENT:
                    // An empty mailto URI makes ACTION_SENDTO target mail apps while leaving the
                    // To field blank.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                      Uri.fromParts("mailto", "", null));

                    // Putting every selected address in BCC keeps recipients from seeing one
                    // another.
                    emailIntent.putExtra(Intent.EXTRA_BCC, getSelectedEmailArray());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                      RenlenixConstants.getInvitationEmailSubject(
                        RenleNixDataBaseApi.OwnFullName.trim()));
                    // The HTML body is converted to styled text with Html.fromHtml and includes a
                    // freshly generated promo code.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                      RenlenixConstants.getInvitationEmailHTMLText(
                        RenleNixDataBaseApi.OwnFullName.trim(), Utils.generatePromoActivationCode())));

                    //Generate and upload a new own promo activation code
                    if("com.renlenix.actions.ACTION_ACTIVATE_PROMO".equals(actHost.m_strAction))
                    {
                        final String mySuccessorActivationCode = Utils.generatePromoActivationCode();
                        ProcessSettings settings = ActivityBase.getInstance().getSettings();
                        settings.setPromoActivationCode(mySuccessorActivationCode);
                        settings.uploadSettings();

                        // For the promo action, a second new code is stored and uploaded in the
                        // settings before the mail app opens.
                        getActivity().startActivityForResult(emailIntent, ACTIVATE_PROMO_REQUEST);
                    }
                    else
                    {
                        startActivity(emailIntent);
                    }

                    // Finishes whichever way the mail app was launched, so the picker closes
                    // behind it.
                    getActivity().finish();
                    break;
                case SENDER_SERVER:
                    //Generate and upload a new own promo activation code
                    if("com.renlenix.actions.ACTION_ACTIVATE_PROMO".equals(actHost.m_strAction))
                    {
                        final String mySuccessorActivationCode = Utils.generatePromoActivationCode();
                        final ProcessSettings settings = ActivityBase.getInstance().getSettings();
                        settings.setPromoActivationCode(mySuccessorActivationCode);
                        settings.uploadSettings();
                    }

                    // With nothing selected there is no upload, and the activity simply closes.
                    if(getSelectedEmailList().size() == 0)
                    {
                        actHost.finish();
                    }
                    else
                    {
                        // Passes this fragment as the observer, so the outcome comes back through
                        // ProcessResponseEvent or ProcessErrorNotification. The cast holds because
                        // getSelectedEmailList builds an ArrayList.
                        m_activityBase.getApi().UploadEmailBook((ArrayList<String>)getSelectedEmailList(),
                          calculateEmailId(), LanguageCodesHelper.GetRenlenixLanguageCode(), "M",
                          true, this);
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
        }

        private void loadContactEmails()
        {
            new LoadContactEmailsTask().execute();
        }

        /**
         * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it. The
         * map goes from contact name to that contact's email addresses.
         */
        class LoadContactEmailsTask extends AsyncTask<Void, Void,
          Map<String, Vector<String>>>
        {
            @Override protected void onPreExecute()
            {
                setLoading(true);
                if(getActivity() != null)
                {
                    showToast(R.string.loading_contacts);
                }
            }

            /**
             * Returns null when the fragment has no activity at that moment. onPostExecute treats
             * null as a reason to finish.
             */
            @Override protected Map<String, Vector<String>> doInBackground(Void... params)
            {
                Map<String, Vector<String>> ret = null;
                if(getActivity() != null)
                {
                    InviteFriendsActivity actHost = (InviteFriendsActivity)getActivity();
                    final ArrayList<String> domainList = actHost.getDomains();
                    final boolean isStrict = (actHost.getFilterMode() == InviteFriendsActivity.FILTER_MODE_STRICT);

                    // Uses the application context rather than the activity, so the query does not
                    // hold the activity during the background work.
                    ret = ContactsContractUtils.GetAgendaEmails(
                      RenlenixApplication.getAppContext(), domainList, isStrict);
                }
                return(ret);
            }
            @Override protected void onPostExecute(Map<String, Vector<String>> result)
            {
                if(getActivity() == null)
                {
                    return;
                }

                InviteFriendsActivity actHost = (InviteFriendsActivity)getActivity();

                // A null map means no query result at all, and the activity closes without setting
                // a result.
                if(result == null)
                {
                    actHost.finish();
                }
                else //Some contacts may be there
                {
                    if(result.size() == 0)
                    {
                        //No contacts were found for the specified filters
                        Intent intRetData = new Intent();
                        // ArrayList.toString gives "[a.com, b.org]", and the substring drops the
                        // brackets. An empty list gives "[]", which becomes "".
                        String domains = actHost.getDomains().toString();
                        domains = domains.substring(1, domains.length() - 1);
                        intRetData.putExtra(RESULT_EXTRA_USED_DOMAINS, domains);

                        actHost.setResult(RESULT_CODE_NO_CONTACTS_FOUND, intRetData);
                        actHost.finish();
                    }
                    else //We do have contacts!
                    {
                        {
                            if(actHost.getMessage() != null)
                            {
                                AlertDialog dialog = new AlertDialog.Builder(actHost)
                                  .setMessage(actHost.getMessage())
                                  .setPositiveButton(getString(R.string.btn_accept), null)
                                  .create();
                                dialog.show();
                            }
                        }

                        // Rows are built ungrouped, one row per email, so every checked position
                        // stands for exactly one address.
                        m_adapter.setContactList(parseContacts(result, false));
                        m_adapter.notifyDataSetChanged();

                        if(getActivity() != null)
                        {
                            final Intent intent = getActivity().getIntent();
                            // The selection is applied after the adapter is filled, because
                            // checking rows depends on the list's count.
                            final int selectType = intent.getIntExtra(INPUT_SELECT, SELECT_NONE);
                            switch(selectType)
                            {
                                case SELECT_NONE:
                                    //do nothing
                                    break;
                                case SELECT_ALL:
                                    selectAll();
                                    break;
                            }

                            if(getActivity() != null)
                            {
                                // Refreshes the select/deselect menu items once the new rows and
                                // checks are in place.
                                getActivity().supportInvalidateOptionsMenu();
                            }
                        }

                        setLoading(false);
                    }
                }
            }

            //Returns a list ordered by contact name
            private List<Contact> parseContacts(Map<String, Vector<String>> map, boolean bGrouping)
            {
                // Contacts with no emails are dropped. Ungrouped, a contact "Ann" with a@x and b@y
                // becomes two rows, Ann/a@x and Ann/b@y.
                List<Contact> ret = new ArrayList<Contact>();

                for(Map.Entry<String, Vector<String>> entry: map.entrySet())
                {
                    final Contact contact = new Contact(entry.getKey(), entry.getValue());
                    if(contact.hasEmails())
                    {
                        if(bGrouping)
                        {
                            ret.add(contact);
                        }
                        else
                        {
                            for(final String email: contact.emails)
                            {
                                ret.add(new Contact(contact.name, new Vector<String>()
                                {
                                    {
                                        add(email);
                                    }
                                }));
                            }
                        }
                    }
                }

                // Order
                final Collator collator = Collator.getInstance();
                // PRIMARY strength compares base letters only, so "émile" and "Emile" count as
                // equal. Collections.sort is stable, so such ties keep the map's iteration order.
                collator.setStrength(Collator.PRIMARY);
                Collections.sort(ret, new Comparator<Contact>()
                {
                    @Override public int compare(Contact lhs, Contact rhs)
                    {
                        return(collator.compare(lhs.name, rhs.name));
                    }
                });
                return(ret);
            }
        }

        /**
         * Must run only after onCreateViewInternal has assigned the views, because it dereferences
         * them.
         */
        private void setLoading(boolean bLoading)
        {
            m_bLoading = bLoading;

            m_listView.setVisibility(bLoading ? View.GONE : View.VISIBLE);
            if(bLoading)
            {
                // The empty view is hidden only while loading. When loading ends, the ListView
                // decides whether to show it from the adapter's count.
                m_emptyView.setVisibility(View.GONE);
            }

            // OK and Cancel are visible exactly when the list is, so they cannot be pressed while
            // loading.
            m_okButton.setVisibility(m_listView.getVisibility());
            m_cancelButton.setVisibility(m_listView.getVisibility());

            m_spinner.setVisibility(bLoading ? View.VISIBLE : View.GONE);
        }

        /**
         * With grouping off, each instance holds one email. hasEmails requires a non-null vector.
         */
        class Contact
        {
            public String name;
            public Vector<String> emails;

            public Contact(String name, Vector<String> emails)
            {
                this.name = name;
                this.emails = emails;
            }

            public boolean hasEmails()
            {
                return(!this.emails.isEmpty());
            }
        }

        /**
         * Collects the addresses of all checked rows in ascending position order, which is the
         * sorted name order.
         */
        private List<String> getSelectedEmailList()
        {
            List<String> ret = new ArrayList<String>();
            List<Integer> checkedPositions = getCheckedItems();
            for(int i = 0; i < checkedPositions.size(); ++i)
            {
                int pos = checkedPositions.get(i);
                Contact contact = (Contact)m_adapter.getItem(pos);
                ret.addAll(contact.emails);
            }
            return(ret);
        }

        private String[] getSelectedEmailArray()
        {
            List<String> selectedUsers = getSelectedEmailList();
            String[] emailList = new String[selectedUsers.size()];
            emailList = selectedUsers.toArray(emailList);
            return(emailList);
        }

        /**
         * The digest changes with both the set and the order of the selected addresses. For
         * example, ["a@x","b@y"] and ["b@y","a@x"] give different JSON text.
         */
        private String calculateEmailId()
        {
            // JSONArray builds its text from the list, for example ["a@x","b@y"]. That string is
            // handed to Utils.GetMd5DigestString.
            JSONArray JArr = new JSONArray(getSelectedEmailList());
            String stringVersion = JArr.toString();

            return Utils.GetMd5DigestString(stringVersion);
        }

        /**
         * Returns ascending positions whose checked flag is true. SparseBooleanArray can also hold
         * positions that were unchecked, with a false value.
         */
        private List<Integer> getCheckedItems()
        {
            List<Integer> ret = new ArrayList<Integer>();

            SparseBooleanArray sparseCheckedItems = m_listView.getCheckedItemPositions();
            int len = sparseCheckedItems.size();
            for(int pos = 0; pos < len; ++pos)
            {
                int key = sparseCheckedItems.keyAt(pos);
                // Skips entries stored as false, which remain after a row is unchecked.
                if(sparseCheckedItems.get(key))
                {
                    ret.add(key);
                }
            }
            return(ret);
        }

        private boolean isAnyItemChecked()
        {
            return(!getCheckedItems().isEmpty());
        }

        private boolean areAllItemsChecked()
        {
            // Counts true positions against all rows, so it is true for an empty list.
            return(getCheckedItems().size() == m_listView.getCount());
        }

        private void setCheckedItems(List<Integer> checkedItems)
        {
            // Clears every row first, so only the saved positions end up checked.
            deselectAll();

            for(int i = 0; i < checkedItems.size(); ++i)
            {
                int checkedItem = checkedItems.get(i);
                m_listView.setItemChecked(checkedItem, true);
            }
        }

        private void selectAll()
        {
            setSelectedStateForAllItems(true);
        }

        private void deselectAll()
        {
            setSelectedStateForAllItems(false);
        }

        /**
         * Loops over the current count only, so rows added later keep their own state.
         * Invalidating the menu afterwards updates select/deselect visibility.
         */
        private void setSelectedStateForAllItems(boolean select)
        {
            int count = m_listView.getCount();
            for(int i = 0; i < count; ++i)
            {
                m_listView.setItemChecked(i, select);
            }
            if(getActivity() != null)
            {
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override public void onClick(View v)
        {
            if(getActivity() == null)
            {
                return;
            }
            InviteFriendsActivity actHost = (InviteFriendsActivity)getActivity();
            final int id = v.getId();
            if(id == R.id.ok)
            {
                // With m_minRecipients at 0 this always passes. For example, a minimum of 3 with 2
                // checked rows shows the toast instead of sending.
                if(getCheckedItems().size() >= actHost.m_minRecipients)
                {
                    send(actHost.m_sender);
                }
                else
                {
                    // The format string receives the minimum as its argument.
                    showToast(getString(R.string.select_at_least_x_recipients, actHost.m_minRecipients));
                }
            }
            else if(id == R.id.cancel)
            {
                getActivity().finish();
            }
        }

        /**
         * Holds a null list until loading finishes. getCount then reports 0, so the list shows its
         * empty view.
         */
        private class ContactAdapter extends BaseAdapter
        {
            private List<Contact> m_contacts;

            @Override public int getCount()
            {
                return(m_contacts != null ? m_contacts.size() : 0);
            }

            @Override public Object getItem(int position)
            {
                return(m_contacts != null ? m_contacts.get(position) : null);
            }

            @Override public long getItemId(int position)
            {
                // Position doubles as the row id because the list is replaced wholesale and never
                // reordered in place.
                return(position);
            }

            @Override public View getView(int position, View convertView, ViewGroup parent)
            {
                TwoLineWithPicCheckableListItemView v;
                if(convertView == null)
                {
                    // New row views have their picture turned off. Recycled views keep that
                    // setting, so it is set only once per view.
                    v = new TwoLineWithPicCheckableListItemView(parent.getContext());
                    v.setDisplayImage(false);
                }
                else
                {
                    v = (TwoLineWithPicCheckableListItemView)convertView;
                }
                if(m_contacts != null)
                {
                    final Contact contact = m_contacts.get(position);
                    if(contact != null)
                    {
                        v.setTitle(contact.name);
                        // Joins the row's addresses with ", ". With ungrouped rows this is a
                        // single address.
                        v.setSubtitle(TextUtils.join(", ", contact.emails));
                    }
                }

                return(v);
            }

            public void setContactList(List<Contact> lstContacts)
            {
                m_contacts = lstContacts;
            }
        }

        /**
         * Posting to the list view runs the handling on the UI thread, whatever thread delivered
         * the event. Only a successful email-book upload is acted on.
         */
        @Override public void ProcessResponseEvent(final CApiEvent apiEvent)
        {
            m_listView.post(new Runnable()
            {
                @Override public void run()
                {
                    final Activity activity = getActivity();
                    if(activity != null)
                    {
                        switch(apiEvent.GetEventType())
                        {
                            // Shows a success toast and closes the picker, ending the server send
                            // path.
                            case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R: // email book upload succeeded
                                showToast(getString(R.string.invite_response_success), false);
                                activity.finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }

        /**
         * Only failures of the email-book upload request are handled. Every other event or
         * notification type is ignored.
         */
        @Override public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType,
          final int eventType)
        {
            m_listView.post(new Runnable()
            {
                @Override public void run()
                {
                    final Activity activity = getActivity();
                    if(activity != null)
                    {
                        switch(eventType)
                        {
                            case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK: // email book upload request
                                // The nested switch has no break after it, but control falls only
                                // into the outer default, which does nothing.
                                switch(notificationType)
                                {
                                    case Offline:
                                    case ConnectionClosedByServer:
                                    case EventFailed:
                                        // Offline, connection-closed and failed events all show
                                        // the same error toast and close the picker.
                                        showToast(getString(R.string.invite_response_error), true);
                                        activity.finish();
                                        break;
                                    default:
                                        break;
                                }
                            default:
                                break;
                        }
                    }
                }
            });
        }

        /**
         * Progress updates are ignored, and the loading spinner is driven only by the
         * contact-loading task.
         */
        @Override
        public void ProcessEventTaskProgress(TaskProgressData taskProgressData)
        {
        }
    }
}
