/*
 * Maps failure events from the API layer to a pair of an action to perform and a notification type
 * to show, carried in an ActionNotificationSt. GetActionsForFailedEvent is the entry point: it
 * records the caller's database state and switches on the event kind. For failed and web-failed
 * events it parses the error code string into an integer and hands that number, with the failed
 * request's event type, to GetActionForWebError. That method picks the pair by error number,
 * refining some numbers by request type or by the recorded database state. One
 * ActionNotificationSt is created in the constructor, then overwritten and returned by every call.
 */
package com.renlenix.utils;

import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiFailedEvent;
import com.renlenix.api.events.CApiInternalFailedEvent;
import com.renlenix.api.events.CApiWebFailedEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.common.WebServerErrorTypes;
import com.renlenix.service.RenleNixStateMachine;

public class FailedResponsesManager
{
    /**
     * Shared result holder that each lookup writes into instead of allocating, so a caller that
     * needs a result past the next lookup must copy its values first.
     */
    private ActionNotificationSt m_actionNotificationSt;
    /**
     * Database state passed to the latest GetActionsForFailedEvent call. GetActionForWebError
     * reads it only for a missing-user error on a master key request, and it stays null until the
     * first such call.
     */
    private RenleNixStateMachine.DBStates m_dbState;

    /**
     * Responses a caller is told to perform. NoError doubles as the nothing-chosen-yet marker
     * inside GetActionForWebError and as the answer for events that are not failures.
     */
    public enum FailedResponseActions
    {
        NoError,
        FixDbEventAndNotifyInterface,
        Discard,
        Disconnect,
        DeleteGS,
        DeleteContact,
        MarkVersionAsTooOldAndDisconnect,
        ResetCredentialsAndDisconnect,
        ResetDatabaseAndDisconnect,
        ResetAlarmsAndRetry
    };

    /**
     * Allocates the shared result once; m_dbState remains unset until the first lookup.
     */
    public FailedResponsesManager()
    {
        m_actionNotificationSt = new ActionNotificationSt();
    }

    /**
     * Chooses the action and notification for a numeric server error. errno selects the main case,
     * and failedReqEventType, the type of the request that failed, splits a few errors by whether
     * the request was linking a phone, registering, or fetching the master key.
     */
    private ActionNotificationSt GetActionForWebError(int errno, int failedReqEventType)
    {
        // Logs the raw number at warn level under the tag weberror before any mapping, so every
        // lookup leaves a trace.
        Log.w("weberror",errno +"");
        // Clears only the action, so the fallback after the switch can detect a branch that set
        // nothing; the notification type keeps its previous value until some SetValues call
        // replaces it.
        m_actionNotificationSt.action = FailedResponseActions.NoError;

        switch (errno)
        {
            case WebServerErrorTypes.CONNECTION_ERROR:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.Disconnect, NotificationsDefinitions.NotificationType.Offline);
                break;
            }
            // Stacked case labels without a body fall through, so both codes share one response.
            case WebServerErrorTypes.VAR_MUST_BE_SET:
            case WebServerErrorTypes.INVALID_SBMESSAGE_ID:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.FixDbEventAndNotifyInterface, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                break;
            }
            case WebServerErrorTypes.DOMAIN_NOT_WHITELISTED:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.DomainNotWhitelisted);
                break;
            }
            case WebServerErrorTypes.ACCOUNT_NEED_ACTIVATION:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.ResetCredentialsAndDisconnect, NotificationsDefinitions.NotificationType.AccountNeedActivation);
                break;
            }
            case WebServerErrorTypes.PERMISSION_DENIED_BY_COMPANY_SETTINGS:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.FixDbEventAndNotifyInterface, NotificationsDefinitions.NotificationType.PermissionDeniedByCompanySettings);
                break;
            }
            case WebServerErrorTypes.NO_SERVERS_AVAILABLE_ERROR:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.Disconnect, NotificationsDefinitions.NotificationType.ServersBusy);
                break;
            }
            case WebServerErrorTypes.USER_EMAIL_EXISTS:
            case WebServerErrorTypes.USER_PHONE_EXISTS:
            {
                // The same two errors are read differently by request: phone linking treats them
                // as failed credentials, registration reports which identifier is taken, and any
                // other request type sets nothing here.
                switch(failedReqEventType)
                {
                    case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE:
                    {
                        m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.CredentialsFailed);
                        break;
                    }
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2:
                    {
                        if(errno == WebServerErrorTypes.USER_EMAIL_EXISTS){
                            m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.UserAlreadyExist);
                        }
                        else{
                            m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.PhoneLinkedToOtherUser);
                        }
                        break;
                    }
                    // Leaves the action at NoError. For example, USER_PHONE_EXISTS on a request
                    // that is neither linking nor registration reaches the fallback below and ends
                    // as FixDbEventAndNotifyInterface with NotifyEventFailedByEventType.
                    default:break;
                }
                break;
            }
            case WebServerErrorTypes.PHONEKEY_LINKED_TO_OTHER_USER:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.PhoneLinkedToOtherUser);
                break;
            }
            case WebServerErrorTypes.USER_DOES_NOT_EXIST:
            {
                switch(failedReqEventType){
                    case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE:
                    {
                        m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.UserDoesNotExist);
                        break;
                    }
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2:
                    {
                        m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.CredentialsFailed);
                        break;
                    }
                    // Only this request type consults m_dbState: Linking yields UserDoesNotExist,
                    // any other state yields CredentialsFailed, and both reset the database.
                    case CApiEventTypes.API_EVENT_TYPE_GET_USER_MASTER_KEY:
                    {
                        //IF WE IN LINKING MODE, WHAT WE TRYING TO LINK IS NOT A USER AT ALL...
                        if(m_dbState == RenleNixStateMachine.DBStates.Linking)
                        {
                            m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.UserDoesNotExist);
                        }
                        else
                        {
                            m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.CredentialsFailed);
                        }
                        break;
                    }
                    // Unlike the exists case above, unlisted request types here get an explicit
                    // generic Error notification rather than relying on the fallback.
                    default:
                    {
                        m_actionNotificationSt.SetValues(FailedResponseActions.FixDbEventAndNotifyInterface, NotificationsDefinitions.NotificationType.Error);
                        break;
                    }
                }
                break;
            }
            // Session errors get the same response as a connection error: disconnect with an
            // offline notice, leaving stored data alone.
            case WebServerErrorTypes.UNKNOWN_SESSION_ERROR:
            case WebServerErrorTypes.SESSION_NOT_FOUND:
            case WebServerErrorTypes.SESSION_DATA_MISSING:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.Disconnect, NotificationsDefinitions.NotificationType.Offline);
                break;
            }
            // A failed session authentication is treated like rejected credentials and resets the
            // database.
            case WebServerErrorTypes.SESSION_AUTH_NO:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.CredentialsFailed);
                break;
            }
            // An outdated client only disconnects, keeping stored data, and shows a ClientTooOld
            // notice.
            case WebServerErrorTypes.SB_CLIENT_TOO_OLD:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.Disconnect, NotificationsDefinitions.NotificationType.ClientTooOld);
                break;
            }
            case WebServerErrorTypes.SB_INVALID_ACTIVATION_CODE:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.InvalidActivationCode);
                break;
            }
            case WebServerErrorTypes.IMBOX_COMPANY_DISABLED:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.AccountDisabled);
                break;
            }
            // The contact relationship is reported gone, so the action asks the caller to delete
            // the contact.
            case WebServerErrorTypes.USER_IS_NOT_YOUR_CONTACT:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.DeleteContact,NotificationsDefinitions.NotificationType.UserNotYourContact );
                break;
            }
            case WebServerErrorTypes.LOCKED_BY_CONTACT:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.FixDbEventAndNotifyInterface, NotificationsDefinitions.NotificationType.LockedByContact);
                break;
            }
            // A missing group code and a lost membership share one response that deletes the group
            // on the client side.
            case WebServerErrorTypes.GSSBCODE_DOES_NOT_EXIST:
            case WebServerErrorTypes.USER_NOT_A_GS_MEMBER:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.DeleteGS,NotificationsDefinitions.NotificationType.UserNotInGs );
                break;
            }
            case WebServerErrorTypes.PERMISSION_DENIED_SENDING_MESSAGE:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.FixDbEventAndNotifyInterface, NotificationsDefinitions.NotificationType.PermissionDeniedSendingMessage);
                break;
            }
            // Discards the event with a notify-by-event-type notification; no database fix is
            // requested.
            case WebServerErrorTypes.NO_AUTH_FOR_APP:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.Discard, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                break;
            }
            // Any unlisted error number: account setup requests (link phone, register) reset the
            // database with DataError, and all other requests get the generic event-failure
            // response.
            default:
            {
                switch(failedReqEventType)
                {
                    case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE:
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2:
                    {
                        m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.DataError);
                        break;
                    }
                    default:
                    {
                        m_actionNotificationSt.SetValues(FailedResponseActions.FixDbEventAndNotifyInterface, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                        break;
                    }
                }
                break;
            }
        }
        // nothing matched above: fall back to a generic failure notification
        if (m_actionNotificationSt.action == FailedResponseActions.NoError)
        {
            m_actionNotificationSt.SetValues(FailedResponseActions.FixDbEventAndNotifyInterface, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
        }
        // Returns the shared holder, the same reference GetActionsForFailedEvent returns from its
        // own paths.
        return m_actionNotificationSt;
    }




    /**
     * Entry point. dbState is stored first because GetActionForWebError, reached later in the same
     * call, reads it. Event types not handled here produce NoError with NoNotification.
     */
    public ActionNotificationSt GetActionsForFailedEvent(CApiEvent ev, RenleNixStateMachine.DBStates dbState)
    {
        m_dbState = dbState;
        switch (ev.GetEventType())
        {
            // Internal failures: registration requests either reset or retry depending on the
            // description, and any other failed request type disconnects as closed by the server.
            case CApiEventTypes.API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT:
            {
                CApiInternalFailedEvent intFailEv = (CApiInternalFailedEvent) ev;
                switch (intFailEv.GetFailedEventType())
                {
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
                    case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2:
                    {
                        // A description mentioning RenleNixException resets the database. This
                        // break leaves the switch before the retry values below can overwrite it.
                        if (intFailEv.GetDescription().contains("RenleNixException"))
                        {
                            m_actionNotificationSt.SetValues(FailedResponseActions.ResetDatabaseAndDisconnect, NotificationsDefinitions.NotificationType.Error_Server);
                            break;
                        }

                        m_actionNotificationSt.SetValues(FailedResponseActions.ResetAlarmsAndRetry, NotificationsDefinitions.NotificationType.InternalServerTimeOutOnAuth);
                        break;
                    }
                    default:
                    {
                        m_actionNotificationSt.SetValues(FailedResponseActions.Disconnect, NotificationsDefinitions.NotificationType.ConnectionClosedByServer);
                        break;
                    }
                }
                break;
            }
            case CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT:
            {
                CApiFailedEvent failedEvent = (CApiFailedEvent) ev;

                // This is a case-sensitive substring test on the description; matching events skip
                // error-number parsing entirely.
                if (failedEvent.GetDescription().contains("Internal"))
                {
                    switch (failedEvent.GetEventType())
                    {
                        case CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY:
                        case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1:
                        case CApiEventTypes.API_EVENT_TYPE_GET_USER_MASTER_KEY:
                        {
                            m_actionNotificationSt.SetValues(FailedResponseActions.ResetAlarmsAndRetry, NotificationsDefinitions.NotificationType.InternalServerTimeOutOnAuth);
                            break;
                        }
                    }
                    // Descriptions containing Internal end with Disconnect and
                    // NotifyEventFailedByEventType as the returned pair.
                    m_actionNotificationSt.SetValues(FailedResponseActions.Disconnect, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                }
                else
                {
                    // This branch reads the code with GetErrnun, while the web-failed branch uses
                    // GetErrno. A null or empty code is discarded before substring is reached.
                    String errnoCode = failedEvent.GetErrnun();
                    if (errnoCode == null || errnoCode.length() == 0)
                    {
                        LogError("[GetActionsForFailedEvent] ERRNO CODE IS NULL!!! THIS SHOULD NEVER HAPPEN!");
                        m_actionNotificationSt.SetValues(FailedResponseActions.Discard, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                        break;
                    }
                    // The first character of the code string is dropped and the rest is parsed as
                    // a decimal number. For example, one leading character followed by 4012 gives
                    // 4012. A non-numeric remainder discards the event.
                    Integer errno;
                    try
                    {
                        // A one-character code leaves an empty string, which Integer.valueOf
                        // rejects, so it is discarded as well. A sign after the first character is
                        // accepted: one leading character followed by -5 parses as -5.
                        errno = Integer.valueOf(errnoCode.substring(1));
                    }
                    catch (NumberFormatException e)
                    {
                        LogError("[GetActionsForFailedEvent] ERRNO CODE IS NOT NUMERIC: " + errnoCode);
                        m_actionNotificationSt.SetValues(FailedResponseActions.Discard, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                        break;
                    }
                    // Returns at once with the web error lookup, skipping the common return at the
                    // end; passing the failed request's type lets that lookup refine its choice.
                    return GetActionForWebError(errno, failedEvent.GetFailedEventType());
                }
                break;
            }
            case CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT:
            {
                CApiWebFailedEvent webFailEv = (CApiWebFailedEvent) ev;
                String errnoCode = webFailEv.GetErrno();
                Integer errno;

                // A null or empty code is logged and discarded. Unlike the failed-event branch,
                // this path reaches the break and common return instead of breaking early.
                if (errnoCode == null || errnoCode.length() == 0)
                {
                    LogError("[GetActionsForFailedEvent] ERRNO CODE IS NULL!!! THIS SHOULD NEVER HAPPEN!");
                    m_actionNotificationSt.SetValues(FailedResponseActions.Discard, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                }
                else
                {
                    // Drops the first character and parses the rest as decimal, as for the failed
                    // event above. A non-numeric remainder discards the event.
                    try
                    {
                        errno = Integer.valueOf(errnoCode.substring(1));
                    }
                    catch (NumberFormatException e)
                    {
                        LogError("[GetActionsForFailedEvent] ERRNO CODE IS NOT NUMERIC: " + errnoCode);
                        m_actionNotificationSt.SetValues(FailedResponseActions.Discard, NotificationsDefinitions.NotificationType.NotifyEventFailedByEventType);
                        break;
                    }
                    // Both numeric paths share GetActionForWebError, so a given error number maps
                    // the same way whichever failure event carried it.
                    return GetActionForWebError(errno, webFailEv.GetFailedEventType());
                }
                break;
            }
            // Communication errors disconnect with the same closed-by-server notice as
            // non-registration internal failures.
            case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMS_ERROR:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.Disconnect, NotificationsDefinitions.NotificationType.ConnectionClosedByServer);
                break;
            }
            // An event that is not a failure notification gets NoError with NoNotification, so a
            // caller can test the action to see whether anything must be done.
            default:
            {
                m_actionNotificationSt.SetValues(FailedResponseActions.NoError, NotificationsDefinitions.NotificationType.NoNotification);
                break;
            }
        }
        return m_actionNotificationSt;
    }

    /**
     * Logs at error level with the class name as tag; used for missing or non-numeric error codes.
     */
    private void LogError(String error)
    {
        android.util.Log.e("FailedResponsesManager", error);
    }
}
