package com.renlenix.asynctasks;

import android.util.Log;

import com.renlenix.api.events.CApiUploadEmailBook;
import com.renlenix.app.api.CRenleNixApi;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.coms.TCPSenderInterface;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.utils.ContactsContractUtils;
import com.renlenix.utils.LanguageCodesHelper;
import com.renlenix.utils.ServiceUtils;

/**
 * Uploads the e-mail addresses of the device's contacts (those of the given domain, or all when it
 * is empty) as an automatic emailbook: through the API from the UI, or straight to the TCP sender
 * from the service.
 */
public class SendEmailbookTask extends AsyncTask<Void, Void, Void> {

    private CRenleNixApi m_api;
    private TCPSenderInterface m_sender;
    private CApiEvenDataBaseWrapper m_dataBase;
    private String m_sessionId;
    private String m_domainFilter;

    public SendEmailbookTask(CRenleNixApi api, String domainFilter) {
        m_api = api;
        m_domainFilter = domainFilter;
    }

    public SendEmailbookTask(TCPSenderInterface sender, CApiEvenDataBaseWrapper dataBase, String sessionId, String domainFilter) {
        m_sender = sender;
        m_dataBase = dataBase;
        m_sessionId = sessionId;
        m_domainFilter = domainFilter;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String emailBook = ContactsContractUtils.GetAgendaEmailbook(RenlenixApplication.getAppContext(), m_domainFilter, false);
            if ("[]".equals(emailBook)) {
                return null;
            }
            String emailBookId = ServiceUtils.GetMd5HexString(emailBook.getBytes());
            String lang = LanguageCodesHelper.GetRenlenixLanguageCode();
            if (m_api != null) {
                m_api.UploadEmailBook(emailBook, emailBookId, lang, CApiUploadEmailBook.TYPE_AUTOMATIC, true);
            } else if (m_sender != null) {
                CApiUploadEmailBook event = new CApiUploadEmailBook(emailBook, emailBookId, lang, CApiUploadEmailBook.TYPE_AUTOMATIC, true);
                if (m_sessionId != null) {
                    event.SetSessionId(m_sessionId);
                }
                m_sender.SendTCPEvent(event);
                if (m_dataBase != null) {
                    m_dataBase.setEmailbookUploaded(true);
                }
            }
        } catch (Exception e) {
            Log.w(SendEmailbookTask.class.getSimpleName(), "[doInBackground] " + e.getLocalizedMessage());
        }
        return null;
    }
}
