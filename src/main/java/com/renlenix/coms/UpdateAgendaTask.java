/*
 * Runs once as a Runnable to keep the server's copy of the device phone book in step. It reads the
 * phone numbers as one string and hashes it with MD5. When the database holds no digest or a
 * different one, it uploads the whole string through the TCP sender and stores the new digest.
 * Otherwise it asks the server for the contact list only when the database says contacts are
 * stale. Any exception becomes an internal-failure event, tagged with the request id and sent to
 * the state machine state given at construction.
 */
package com.renlenix.coms;

import android.content.Context;
import android.util.Log;

import com.renlenix.api.events.CApiInternalFailedEvent;
import com.renlenix.api.events.CApiListMyAgenda;
import com.renlenix.api.events.CApiUploadPhoneBook;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.utils.ContactsContractUtils;
import com.renlenix.utils.ServiceUtils;

public class UpdateAgendaTask implements Runnable {

    //
    // Private members
    //

    private TCPSenderInterface          m_sender;
    private Context                     m_context;
    /**
     * Used only to tag the failure event, so the state machine can match it to the request that
     * started this task.
     */
    private int                         m_requestId;
    private CApiEvenDataBaseWrapper     m_dataBase;
    private String                      m_sessionId;
    private StateMachineState           m_currStateMachineState;

    protected void LogDebug(String msg) { Log.d("UpdateAgendaTask", msg); }
    protected void LogMsg(String msg) { Log.i("UpdateAgendaTask", msg); }
    protected void LogWarning(String msg) { Log.w("UpdateAgendaTask", msg); }
    protected void LogError(String msg, int errno) { Log.e("UpdateAgendaTask", msg + ", error: " + errno); }

    //
    // Runnable methods
    //

    @Override
    public void run() {
        LogDebug("[run] running");

        try {

            // The self country code from the database is passed with the context; the whole phone
            // book comes back as one string, so a change to any number changes the digest below.
            String strAgendaPhones = ContactsContractUtils.ReadPhoneNumbers2(m_context, m_dataBase.GetSelfCountryCode());

            //calculate MD5 from all the phone numbers of the mobile phone
            String phoneBookDigest = ServiceUtils.GetMd5HexString(strAgendaPhones.getBytes());

            //compare calculated MD5 with the phone book MD5 stored in the database
            String dbPhoneBookDigest = m_dataBase.GetPhoneBookDigest();

            LogDebug("Phone book digest: " + phoneBookDigest);
            LogDebug("Phone book digest in DB: " + dbPhoneBookDigest);

            boolean bSyncNeeded = false;

            //check if we need to resync
            //MD5 not in the DB means we have never synced.
            if (dbPhoneBookDigest == null) {
                bSyncNeeded = true;
            }
            else {
                // compareTo returns 0 only for identical strings, so this is a plain inequality
                // check on the two hex digests.
                if (phoneBookDigest.compareTo(dbPhoneBookDigest) != 0) {
                    bSyncNeeded = true;
                }
            }

            if (bSyncNeeded) {
                LogDebug("Uploading phone book...");

                CApiUploadPhoneBook uploadPhoneBookEv = new CApiUploadPhoneBook();
                uploadPhoneBookEv.SetSessionId(m_sessionId);
                uploadPhoneBookEv.SetPhoneBook(strAgendaPhones);
                // The new digest is stored only after SendTCPEvent returns; if sending throws, the
                // catch runs with the old digest still in place, so the next run tries the upload
                // again.
                m_sender.SendTCPEvent(uploadPhoneBookEv);
                //store the current digest so that the digest won't trigger again next time
                m_dataBase.SetPhoneBookDigest(phoneBookDigest);
            }
            else {
                // Check that the synced contact list is up to date
                if (!m_dataBase.AreContactsUpToDate()) {
                    LogDebug("Contacts not up to date");
                    // This branch is reached only when the phone book is unchanged, so it
                    // refreshes contacts without uploading numbers again.
                    CApiListMyAgenda agendaEv = new CApiListMyAgenda(false);
                    agendaEv.SetSessionId(m_sessionId);
                    m_sender.SendTCPEvent(agendaEv);
                }
                else {
                    LogDebug("Contacts up to date!");
                }
            }
        }
        catch (Exception e) {
            LogError("[run] Exception msg: " + e.getLocalizedMessage(), 2);

            CApiInternalFailedEvent failEvent = new CApiInternalFailedEvent();
            // The same errno 2 is used in the log line above, so the two can be matched.
            failEvent.SetErrno(2);
            failEvent.SetDescription("Internal error. Please notify the development team, msg: " + e.getLocalizedMessage());
            failEvent.SetRequestId(m_requestId);
            m_currStateMachineState.ProcessTaskEvent(failEvent, false);
        }
    }

    //
    // Constructors
    //

    public UpdateAgendaTask(StateMachineState currStateMachineState,
            TCPSenderInterface tcpSender, int requestId,
            String sessionId, Context context, CApiEvenDataBaseWrapper dataBase)
    {
        // The constructor only keeps references; nothing is read or sent until run is called.
        m_sender = tcpSender;
        m_requestId = requestId;
        m_dataBase = dataBase;
        m_context = context;
        m_sessionId = sessionId;
        m_currStateMachineState = currStateMachineState;
    }
}
