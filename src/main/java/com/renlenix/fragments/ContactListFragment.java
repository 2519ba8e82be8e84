/*
 * Holds two instances of ContactListContactsFragment in one container, one for contacts and one
 * for apps, and switches between them with a two-tab strip. Both children are looked up by tag
 * first, so when the view is rebuilt the fragment manager's existing children are reused and not
 * added twice. Each tab selection updates the custom tab highlight, hides one child and shows the
 * other, then posts the visibility hints so the shown child fetches its profile pictures.
 */
package com.renlenix.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.base.RenlenixFragment;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.TabContainerView;
import com.renlenix.views.TabCustomView;

public class ContactListFragment extends RenlenixFragment implements TabContainerView.ITabListener {

    private TabContainerView m_tabContainerView;
    private ContactListContactsFragment m_contactsFragment;
    private ContactListContactsFragment m_appsFragment;
    private static final int TAB_CONTACTS_POSITION = 0;
    private static final int TAB_APPS_POSITION = 1;
    private TabCustomView m_customAppsTab;
    private TabCustomView m_customContactsTab;
    private Handler m_handler;

    @Override
    protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_handler = new Handler();
        View result = inflater.inflate(R.layout.contacts_list_fragment, container, false);

        // Looking children up by tag lets children restored by the fragment manager survive a
        // re-creation without duplicates.
        ContactListContactsFragment contactsFragment = (ContactListContactsFragment) getChildFragmentManager().findFragmentByTag("contacts");
        ContactListContactsFragment appsFragment = (ContactListContactsFragment) getChildFragmentManager().findFragmentByTag("apps");

        if (contactsFragment == null) {
            contactsFragment = new ContactListContactsFragment();
            getChildFragmentManager().beginTransaction().add(R.id.content, contactsFragment, "contacts").commit();
        }
        if (appsFragment == null) {
            appsFragment = new ContactListContactsFragment();
            getChildFragmentManager().beginTransaction().add(R.id.content, appsFragment, "apps").commit();
        }

        // The type is set on new and reused children alike, before the pending adds run, because a
        // child reads it while building its view.
        contactsFragment.initialize(ContactListContactsFragment.LIST_TYPE_CONTACTS);
        appsFragment.initialize(ContactListContactsFragment.LIST_TYPE_APPS);

        // Runs the adds now, so the children exist before the tabs and their listener are set up.
        getChildFragmentManager().executePendingTransactions();

        m_tabContainerView = (TabContainerView) result.findViewById(R.id.tabContainerView);

        m_tabContainerView.setTabListener(this);
        m_tabContainerView.setHaveToDrawSeparator(false);

        m_customContactsTab = new TabCustomView(getActivity());
        m_customContactsTab.setTextViewText(getResources().getString(R.string.contact_list_tab_section_contacts));
        // The contacts tab starts out highlighted and the apps tab does not.
        m_customContactsTab.setCustomTabSelected(true);
        m_customContactsTab.setCustomBackground(getResources().getDrawable(R.drawable.tab_contacts_custom_selector_background));
        m_tabContainerView.addTab(m_tabContainerView.newTab().setCustomView(m_customContactsTab));

        m_customAppsTab = new TabCustomView(getActivity());
        m_customAppsTab.setTextViewText(getResources().getString(R.string.contact_list_tab_section_apps));
        m_customAppsTab.setCustomTabSelected(false);
        m_customAppsTab.setCustomBackground(getResources().getDrawable(R.drawable.tab_contacts_custom_selector_background));
        m_tabContainerView.addTab(m_tabContainerView.newTab().setCustomView(m_customAppsTab));

        UIUtils.modifyFont(m_tabContainerView);
        UIUtils.modifyTextSizeBySettingsFactor(m_tabContainerView);

        return result;
    }

    @Override
    public boolean tabSelected(TabContainerView.Tab tab) {
        // The fields are filled from the tags on each selection, which is the only place they are
        // set.
        m_contactsFragment = (ContactListContactsFragment) getChildFragmentManager().findFragmentByTag("contacts");
        m_appsFragment = (ContactListContactsFragment) getChildFragmentManager().findFragmentByTag("apps");
        // Only the highlight of the two custom tab views changes here; positions other than 0 and
        // 1 leave both as they are.
        if (m_customContactsTab != null && m_customAppsTab != null) {
            switch (tab.getPosition()) {
            case TAB_CONTACTS_POSITION:
                m_customContactsTab.setCustomTabSelected(true);
                m_customAppsTab.setCustomTabSelected(false);
                break;
            case TAB_APPS_POSITION:
                m_customContactsTab.setCustomTabSelected(false);
                m_customAppsTab.setCustomTabSelected(true);
                break;
            default:
                break;
            }
        }

        if (tab.getPosition() == TAB_CONTACTS_POSITION) {
            if (m_contactsFragment != null && m_appsFragment != null) {
                getChildFragmentManager().beginTransaction().hide(m_appsFragment).show(m_contactsFragment).commit();
                // The hints are posted, so they run after this method returns, by which time
                // executePendingTransactions below has applied the hide and show.
                m_handler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_contactsFragment.setUserVisibleHint(true);
                        m_appsFragment.setUserVisibleHint(false);
                    }
                });
            }
        } else if (tab.getPosition() == TAB_APPS_POSITION) {
            if (m_contactsFragment != null && m_appsFragment != null) {
                getChildFragmentManager().beginTransaction().show(m_appsFragment).hide(m_contactsFragment).commit();
                m_handler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_contactsFragment.setUserVisibleHint(false);
                        m_appsFragment.setUserVisibleHint(true);
                    }
                });
            }
        }
        // Applies the hide and show transaction right away instead of waiting for the fragment
        // manager.
        getChildFragmentManager().executePendingTransactions();

        return true;
    }
}
