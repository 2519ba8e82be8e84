// Stand-in for the SlidingMenu library (library not served on Maven Central) - a Sherlock fragment
// activity whose content view sits in a SlidingMenu, with the behind view as its left menu.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu m_slidingMenu;
    private boolean m_bAttached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_slidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return m_slidingMenu;
    }

    private void attachSlidingMenu() {
        if (!m_bAttached) {
            m_bAttached = true;
            super.setContentView(m_slidingMenu);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, m_slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        m_slidingMenu.setContent(view);
        attachSlidingMenu();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, m_slidingMenu, false));
    }

    public void setBehindContentView(View view) {
        m_slidingMenu.setMenu(view);
        attachSlidingMenu();
    }

    public void toggle() {
        m_slidingMenu.toggle();
    }
}
