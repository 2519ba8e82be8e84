/*
 * Shows the account settings screen as three preference rows (email, password, logout) and
 * forwards each row click to the hosting activity, which onAttach requires to implement
 * IAccountSettingsSectionListener. The activity or other callers start email and password requests
 * through the public send methods, which call the API with this fragment as the observer. Results
 * come back through ProcessResponseEvent and ProcessErrorNotification, which post their work to
 * the UI thread before touching views or settings. Both email requests use the same ChangeEmail
 * call, so m_requestType must be set before each call to tell the responses apart.
 */
package com.renlenix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiChangeEmail_R;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.LanguageCodesHelper;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.views.preferences.DummyPreference;

/**
 * Implements the API observer so every request started here reports its response or error back to
 * this instance.
 */
@SuppressLint("ResourceAsColor")
public class AccountSettingsFragment extends RenlenixFragment implements CApiEventResponseObserver {

   /**
    * Each method is called from the click handler of the matching preference row.
    */
   public interface IAccountSettingsSectionListener {
      void emailSectionClicked();
      void passwordSectionClicked();
      void logoutSectionClicked();
   }

   /**
    * Assigned in onCreateViewInternal; the email row stays null until then, which
    * refreshEmailPreference checks for.
    */
   private DummyPreference m_accountSettingEmailPreference, m_accountSettingPasswordPreference,
      m_accountSettingLogoutPreference;
   
   private final int EMAIL_REQUEST_TYPE_VALIDATE_EMAIL = 0;
   private final int EMAIL_REQUEST_TYPE_CHANGE_EMAIL = 1;

   /**
    * Holds only the most recent email request kind, read when a CHANGE_EMAIL_R response arrives to
    * choose between the validation and change messages.
    */
   int m_requestType;
   
   public AccountSettingsFragment() {
      super();
      // Retaining the instance keeps m_requestType across activity recreation, so a response that
      // arrives afterwards is still matched to its request.
      setRetainInstance(true);
   }
   
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Failing here at attach time guarantees the listener casts in the row click handlers cannot
      // fail later.
      if (!(activity instanceof IAccountSettingsSectionListener)) {
         throw new IllegalArgumentException("Activity must implement " + IAccountSettingsSectionListener.class.getCanonicalName());
      }
   }

   @Override
   protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Not attached to the container here; the caller adds the returned view.
      View result = inflater.inflate(R.layout.account_settings_fragment, container, false);
            
      ((TextView) result.findViewById(R.id.accountSettingsPreferenceTitle).findViewById(R.id.titleTextView)).setText(R.string.account_preference_title);
      
      m_accountSettingEmailPreference = (DummyPreference) result.findViewById(R.id.accountSettingsEmailPreference);
      // Runs right after the field is assigned so the summary shows the stored email and its
      // validation color from the start.
      refreshEmailPreference();
      m_accountSettingEmailPreference.setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
         public void preferenceClicked() {
            ((IAccountSettingsSectionListener) getActivity()).emailSectionClicked();
         }
         
         public boolean valueChanged(String newValue) {
            return false;
         }
      });

      m_accountSettingPasswordPreference = (DummyPreference) result.findViewById(R.id.accountSettingsPasswordPreference);
      m_accountSettingPasswordPreference.setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
         
         public boolean valueChanged(String newValue) {
            return false;
         }
         
         public void preferenceClicked() {
            ((IAccountSettingsSectionListener) getActivity()).passwordSectionClicked();
         }
      });

      m_accountSettingLogoutPreference = (DummyPreference) result.findViewById(R.id.accountSettingsLogoutPreference);
      m_accountSettingLogoutPreference.setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
         
         public boolean valueChanged(String newValue) {
            return false;
         }
         
         public void preferenceClicked() {
            ((IAccountSettingsSectionListener) getActivity()).logoutSectionClicked();
         }
      });
      
      return result;
   }

   public void sendValidationEmail() {
      // A validation email is requested by resending the currently stored email with the stored
      // password through ChangeEmail.
      m_requestType = EMAIL_REQUEST_TYPE_VALIDATE_EMAIL;
      getActivityBase().getApi().ChangeEmail(getActivityBase().getSettings().getUserAccountEmail(), getActivityBase().getDataBase().GetPassword(), 
         LanguageCodesHelper.GetRenlenixLanguageCode(), this);      
   }
   
   public void sendEmailChangeRequest(String newEmail) {
      // Set before the call so the response updates the stored email instead of only reporting
      // that a validation mail was sent.
      m_requestType = EMAIL_REQUEST_TYPE_CHANGE_EMAIL;
      getActivityBase().getApi().ChangeEmail(newEmail, getActivityBase().getDataBase().GetPassword(), 
         LanguageCodesHelper.GetRenlenixLanguageCode(), this);
   }
   
   public void sendPasswordChangeRequest(String passwordMD5) {
      // The password value is passed to the API exactly as received.
      getActivityBase().getApi().UpdatePassword(passwordMD5, this);
   }

   @Override
   public void onPause() {
       super.onPause();
   }

   @Override
   public void onResume() {
       super.onResume();
   }

   /**
    * Responses are handled on the UI thread because they show dialogs and update preference views.
    */
   public void ProcessResponseEvent(final CApiEvent apiEvent) {
      if (getActivity() != null) {
         getActivity().runOnUiThread(new Runnable() {
   
            public void run() {
               // we check if the activity is finishing before requesting data to its DB members
               if (getActivity() != null && !getActivity().isFinishing()) {
                  switch (apiEvent.GetEventType()) {
                     case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL_R:
                        switch (m_requestType) {
                           case EMAIL_REQUEST_TYPE_CHANGE_EMAIL:
                              CApiChangeEmail_R chEmailR = (CApiChangeEmail_R) apiEvent; 
                              // The new email is taken from the response event, so settings change
                              // only after the server confirms; the alert then reads it back from
                              // settings.
                              getActivityBase().getSettings().setUserAccountEmail(chEmailR.getRequestedEmail());
                              refreshEmailPreference();
                              alertMessage(getString(R.string.dlg_email_changed_ok_msg, getActivityBase().getSettings().getUserAccountEmail()));
                              break;
                           case EMAIL_REQUEST_TYPE_VALIDATE_EMAIL:
                              alertMessage(getString(R.string.dlg_validation_email_sent_msg));
                              break;
                              
                           // Any other request type leaves the response without a message.
                           default:
                        }
                        break;
                        
                     case CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD_R:
                        alertMessage(getString(R.string.dlg_pwd_update_ok_msg));
                        break;
                  }
               }
            }
         });
      }
   }

   /**
    * For example, Offline with API_EVENT_TYPE_CHANGE_EMAIL shows the connection toast and returns,
    * while EventFailed with the same event type skips the first toast and shows the already-exists
    * toast.
    */
   public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
      if (getActivity() != null) {
         getActivity().runOnUiThread(new Runnable() {
   
            public void run() {
               if (getActivity() != null && !getActivity().isFinishing()) {
                  // Only failed-event notifications reach the second switch below; every other
                  // type returns here.
                  switch (notificationType) {
                     case Offline:
                     case ConnectionClosedByServer:
                        // Only email and password requests get the connection toast; other event
                        // types are silently dropped.
                        switch (eventType) {
                           case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL:
                              showToast(R.string.error_connection_try_later);
                              break;
                              
                           case CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD:
                              showToast(R.string.error_connection_try_later);
                              break;
                           
                           default:
                              break;
                        }
                        return;
                        
                     case EventFailed:
                        break;
                        
                     default:
                        return;
                  }
                  // This runs only for failed events, so offline or closed connections show just
                  // the connection toast.
                  switch (eventType) {
                     case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL:
                        // Validation requests also use the change-email event, so a failed
                        // validation request shows this same message.
                        showToast(R.string.dlg_pwd_email_already_exists);
                        break;

                     default:
                        break;
                  }
               }
            }
         });
      }
   }

   /**
    * Progress updates are ignored because these requests show no progress UI.
    */
   public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
   }
   
   @SuppressLint("ResourceAsColor")
   public void refreshEmailPreference() {
      // Null when called before the view is created, in which case nothing is refreshed.
      if (m_accountSettingEmailPreference != null) {
         m_accountSettingEmailPreference.setSummary(getActivityBase().getSettings().getUserAccountEmail());
         // The color comes from the database validation flag, while the text comes from settings,
         // so the two can update at different times.
         m_accountSettingEmailPreference.setSummaryColor(getActivityBase().getDataBase().getValidatedEmail() ? R.color.sb_email_validated : R.color.sb_email_not_validated);
      }
   }

   private void alertMessage(String message) {
      // Needs an attached activity; both callers check getActivity() before reaching it.
      new AlertDialog.Builder(getActivity())
         .setMessage(message)
         .setPositiveButton(getString(R.string.btn_accept), null)
         .show();
   }
}
