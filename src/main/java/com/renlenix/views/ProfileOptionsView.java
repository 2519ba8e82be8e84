/*
 * Shows a white vertical list of profile actions inflated from a layout. Each action row maps one
 * to one to an Option value and is followed by a separator view. Chainable methods show, hide,
 * enable and relabel rows. Every visibility change re-syncs the separators so each one matches the
 * row before it. A set of unavailable options blocks showing: adding an unavailable option, or
 * making it visible, leaves it hidden. Clicks are mapped from view id back to an Option and passed
 * to a single listener. Outside the layout editor every child starts hidden.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FontUtils;

import java.util.HashSet;
import java.util.Set;

public class ProfileOptionsView extends LinearLayout implements View.OnClickListener {

  // =========================
  // Private Types
  // =========================

  public enum Option {

    EDIT_PROFILE,
    SEND_MESSAGE,
    SHOW_CONTACTS,

    LOCK_CONTACT,
    UNLOCK_CONTACT,
    ADD_CONTACT,
    DELETE_CONTACT,

    SEND_REQUEST,
    CANCEL_REQUEST,

    JOIN_SPOT,
    LEAVE_SPOT,

    VIEW_SPOT_MEMBERS,
    SUBSCRIBE_APP,
    UNSUBSCRIBE_APP,

  }

  // =========================
  // Public Types
  // =========================

  public interface IProfileOptionsViewListener {

    /**
     * Receives the Option for the clicked row; it gets null if the clicked view's id is not one of
     * the mapped ids.
     */
    public void onOptionClick(Option option);
  }

  // =========================
  // Private Members
  // =========================

  private Set<Option> m_unavailableOptions = new HashSet<Option>();

  /**
   * Each field holds one row found by id in the inflated layout; getViewByOption maps Options to
   * these fields and getOptionByViewId maps their ids back.
   */
  private View m_editProfileOption;
  private View m_sendMsgOption;
  private View m_showContactsOption;

  private View m_lockContactOption;
  private View m_unlockContactOption;
  private View m_addContactOption;
  private View m_deleteContactOption;

  private View m_sendRequestOption;
  private View m_cancelRequestOption;

  private View m_joinSpotOption;
  private View m_leaveSpotOption;

  private View m_viewSpotMembersOption;
  private View m_subscribeAppOption;
  private View m_unsubscribeAppOption;

  /**
   * A single listener; while it is null, clicks are ignored.
   */
  private IProfileOptionsViewListener m_callback;

  // =========================
  // Constructors
  // =========================

  public ProfileOptionsView(Context context) {
    this(context, null);
  }

  public ProfileOptionsView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProfileOptionsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);

    // The layout's children are attached directly to this LinearLayout, so getChildAt walks rows
    // and separators in layout order.
    inflate(context, R.layout.profile_options, this);

    // Set orientation
    setOrientation(LinearLayout.VERTICAL);
    setBackgroundColor(Color.WHITE);

    // Get view references
    m_editProfileOption = findViewById(R.id.edit_profile);
    m_sendMsgOption = findViewById(R.id.send_message);
    m_showContactsOption = findViewById(R.id.show_contacts);

    m_lockContactOption = findViewById(R.id.lock_contact);
    m_unlockContactOption = findViewById(R.id.unlock_contact);
    m_addContactOption = findViewById(R.id.add_contact);
    m_deleteContactOption = findViewById(R.id.delete_contact);

    m_sendRequestOption = findViewById(R.id.send_request);
    m_cancelRequestOption = findViewById(R.id.cancel_request);

    m_joinSpotOption = findViewById(R.id.join_spot);
    m_leaveSpotOption = findViewById(R.id.leave_spot);

    m_viewSpotMembersOption = findViewById(R.id.view_spot_members);
    m_subscribeAppOption = findViewById(R.id.subscribe_app);
    m_unsubscribeAppOption = findViewById(R.id.unsubscribe_app);

    // Add click listeners
    m_editProfileOption.setOnClickListener(this);
    m_sendMsgOption.setOnClickListener(this);
    m_showContactsOption.setOnClickListener(this);

    m_lockContactOption.setOnClickListener(this);
    m_unlockContactOption.setOnClickListener(this);
    m_addContactOption.setOnClickListener(this);
    m_deleteContactOption.setOnClickListener(this);

    m_sendRequestOption.setOnClickListener(this);
    m_cancelRequestOption.setOnClickListener(this);

    m_joinSpotOption.setOnClickListener(this);
    m_leaveSpotOption.setOnClickListener(this);

    m_viewSpotMembersOption.setOnClickListener(this);
    m_subscribeAppOption.setOnClickListener(this);
    m_unsubscribeAppOption.setOnClickListener(this);

    // In the layout editor every row stays visible for preview; at run time all children,
    // separators included, start hidden until options are added.
    if (!isInEditMode()) {
      removeAllOptions(); // Init to remove all options
    }
  }

  // =========================
  // Override Methods
  // =========================

  @Override
  public void onClick(View v) {

    if (m_callback != null) {
      // The view id is translated back to its Option before the callback.
      m_callback.onOptionClick(getOptionByViewId(v.getId()));
    }
  }

  // =========================
  // Public Methods
  // =========================

  /**
   * Adds the given set of options to the visible list. By default, the options are clickable. (calls addOptions(true,
   * options)).
   */
  public ProfileOptionsView addOptions(Option... options) {

    return addOptions(true, options);
  }

  /**
   * Adds the given set of options to the visible list.
   * 
   * @param clickable
   *          - whether the items should be clickable or not.
   */
  public ProfileOptionsView addOptions(boolean clickable, Option... options) {

    for (Option op : options) {
      // Unavailable options are skipped entirely, so their visibility and enabled state stay as
      // they were.
      if (isOptionAvailable(op)) {
        View v = getViewByOption(op);
        v.setVisibility(View.VISIBLE);
        // With clickable false the row is shown but disabled, so it does not respond to clicks.
        v.setEnabled(clickable);
      }
    }

    updateSeparatorsVisibility();

    return this;
  }

  /**
   * Removes the given set of options from current visible list.
   */
  public ProfileOptionsView removeOption(Option... options) {

    for (Option op : options) {
      // Hiding ignores availability, so any option can be removed.
      getViewByOption(op).setVisibility(View.GONE);
    }

    updateSeparatorsVisibility();

    return this;
  }

  /**
   * Resets the visible state for all options to View.GONE.
   */
  public ProfileOptionsView removeAllOptions() {

    // Hides every child, separators included; the separator pass after it copies each row's hidden
    // state onto its separator.
    for (int i = 0; i < getChildCount(); ++i) {
      getChildAt(i).setVisibility(View.GONE);
    }

    updateSeparatorsVisibility();

    return this;
  }

  /**
   * Replaces the given optionToRemove with optionToAdd in the visible list.
   */
  public ProfileOptionsView swap(Option optionToRemove, Option optionToAdd) {

    // The add uses clickable true; if optionToAdd is unavailable, both options end up hidden.
    return removeOption(optionToRemove).addOptions(optionToAdd);
  }

  /**
   * Sets the given option's visibility. This will set the visible state to View.GONE if the option is not available.
   * 
   * @param op
   *          - option to modify.
   * @param visible
   *          - new visibility.
   */
  public ProfileOptionsView setOptionVisible(Option op, boolean visible) {

    // A visible request is downgraded to hidden when the option is unavailable, so availability
    // always wins over the caller.
    visible = visible && isOptionAvailable(op);
    getViewByOption(op).setVisibility(visible ? View.VISIBLE : View.GONE);

    updateSeparatorsVisibility();

    return this;
  }

  /**
   * Sets the given option's enabled state.
   * 
   * @param op
   *          - option to modify.
   * @param enable
   *          - new enabled state.
   */
  public ProfileOptionsView setOptionEnabled(Option op, boolean enable) {

    // Changes only the enabled state; visibility and separators are left untouched.
    getViewByOption(op).setEnabled(enable);

    return this;
  }

  /**
   * Sets the enabled state for all options.
   * 
   * @param enable
   *          - new enabled state.
   */
  public ProfileOptionsView setAllOptionsEnabled(boolean enable) {

    // Applies to every child, separators as well as option rows.
    for (int i = 0; i < getChildCount(); ++i) {
      getChildAt(i).setEnabled(enable);
    }

    return this;
  }

  public boolean isOptionAvailable(Option option) {

    // Every option counts as available until setOptionAvailable(option, false) adds it to the set.
    return !m_unavailableOptions.contains(option);
  }

  public void setOptionAvailable(Option option, boolean available) {

    // Only updates the set; a row already visible stays visible, and the change takes effect on
    // later addOptions or setOptionVisible calls.
    if (available) {
      m_unavailableOptions.remove(option);
    }
    else {
      m_unavailableOptions.add(option);
    }
  }

  public ProfileOptionsView setProfileOptionsViewListener(IProfileOptionsViewListener l) {

    m_callback = l;
    return this;
  }

  /**
   * Casts the row to TextView, so this requires the mapped row to be a TextView.
   */
  public void setOptionText(Option option, CharSequence text) {

    ((TextView) getViewByOption(option)).setText(text);
  }

  public void setOptionText(Option option, int resId) {

    ((TextView) getViewByOption(option)).setText(resId);
  }

  /**
   * The switch covers all fourteen Option values; a null argument throws NullPointerException,
   * because switching on a null enum does.
   */
  private View getViewByOption(Option op) {

    View view = null;
    switch (op) {
      case EDIT_PROFILE:
        view = m_editProfileOption;
        break;
      case SEND_MESSAGE:
        view = m_sendMsgOption;
        break;
      case SHOW_CONTACTS:
        view = m_showContactsOption;
        break;
      case LOCK_CONTACT:
        view = m_lockContactOption;
        break;
      case UNLOCK_CONTACT:
        view = m_unlockContactOption;
        break;
      case ADD_CONTACT:
        view = m_addContactOption;
        break;
      case DELETE_CONTACT:
        view = m_deleteContactOption;
        break;
      case SEND_REQUEST:
        view = m_sendRequestOption;
        break;
      case CANCEL_REQUEST:
        view = m_cancelRequestOption;
        break;
      case JOIN_SPOT:
        view = m_joinSpotOption;
        break;
      case LEAVE_SPOT:
        view = m_leaveSpotOption;
        break;
      case VIEW_SPOT_MEMBERS:
        view = m_viewSpotMembersOption;
        break;
      case SUBSCRIBE_APP:
        view = m_subscribeAppOption;
        break;
      case UNSUBSCRIBE_APP:
        view = m_unsubscribeAppOption;
        break;
    }

    return view;
  }

  private Option getOptionByViewId(int viewId) {

    // Ids are checked in order; an id that matches none gives null, which onClick passes to the
    // listener unchanged.
    Option option =
        viewId == R.id.edit_profile ? Option.EDIT_PROFILE : viewId == R.id.send_message ? Option.SEND_MESSAGE
            : viewId == R.id.show_contacts ? Option.SHOW_CONTACTS : viewId == R.id.lock_contact ? Option.LOCK_CONTACT
                : viewId == R.id.unlock_contact ? Option.UNLOCK_CONTACT : viewId == R.id.add_contact ? Option.ADD_CONTACT
                    : viewId == R.id.delete_contact ? Option.DELETE_CONTACT
                        : viewId == R.id.send_request ? Option.SEND_REQUEST
                            : viewId == R.id.cancel_request ? Option.CANCEL_REQUEST
                                : viewId == R.id.join_spot ? Option.JOIN_SPOT
                                    : viewId == R.id.leave_spot ? Option.LEAVE_SPOT
                                        : viewId == R.id.view_spot_members ? Option.VIEW_SPOT_MEMBERS
                                            : viewId == R.id.subscribe_app ? Option.SUBSCRIBE_APP
                                                : viewId == R.id.unsubscribe_app ? Option.UNSUBSCRIBE_APP : null;

    return option;
  }

  public void updateTypeface() {

    FontUtils.FontTypes.Types types = FontUtils.FontTypes.Types.Regular;
    // Applies the regular Roboto face to this view and all its descendants.
    FontUtils.setRobotoFontRecursive(this, types);
  }

  private void updateSeparatorsVisibility() {

    // Relies on the layout putting a separator right after each TextView row: the child at i + 1
    // is given the visibility of the row at i.
    for (int i = 0; i < getChildCount(); ++i) {
      View child = getChildAt(i);
      if (child instanceof TextView) {
        // The view following each option takes the option's visibility
        getChildAt(i + 1).setVisibility(child.getVisibility());
      }
    }
  }
}
