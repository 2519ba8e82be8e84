/*
 * Runs one queued upload job on a worker thread: either the attachments of a message to a user or
 * group spot, or a pair of profile pictures for the user or a group spot. run picks the path from
 * the event type. Each path posts a multipart or query-string request, loads the JSON reply into
 * the shared m_parser, lets ProcessResults interpret it, and reports FileProgress, FileSent and
 * Finished states to the StateMachineState. Fields carry per-run state between these helpers. The
 * observer is told the job key when run ends.
 */
package com.renlenix.coms;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiUpdateGSProfilePic;
import com.renlenix.api.events.CApiUpdateGSProfilePic_R;
import com.renlenix.api.events.CApiUploadProfilePic;
import com.renlenix.api.events.CApiUploadProfilePic_R;
import com.renlenix.api.events.CApiWebFailedEvent;
import com.renlenix.api.events.StorageAccessDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.service.RenleNixStateMachine;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.URLEncoder;
import com.renlenix.utils.attachments.AttachmentUploaderTask;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The task passes itself to MultipartEntityWithProgress and to AttachmentUploaderTask, so upload
 * progress arrives in ProcessUploadProgress and is scaled across all files of the job.
 */
public class FileArrayTask implements Runnable, MultipartEntityWithProgress.ProgressListener {
    /**
     * Md5 of the attachment being sent, starting as the empty string. UploadAttachment seeds it
     * from the attachment, and ProcessResults may swap in the server's value. SendAttachments may
     * prefix the company key and then writes the final value back to the attachment.
     */
    private String m_justUploadedMd5 = "";
    /**
     * Set by run before dispatch. It tags every progress report and decides which event class
     * SendProfilePic casts to.
     */
    private TaskProgressData.ProgressType m_currentType;
    /**
     * One parser per task. Each upload helper loads the reply with InitializeResponse before
     * ProcessResults reads fields, so the two calls must stay paired.
     */
    private JsonParser m_parser;
    private CApiEvent m_currApiEvent;
    private StateMachineState m_currStateMachineState;
    /**
     * Response for the job, built either by ProcessResults from the reply or as a generic failure
     * by the Send methods. It is cleared at the start and end of run.
     */
    private CApiEvent m_lastRespEvent;
    /**
     * Divisor for ProcessUploadProgress; run sets it to 1 and SendAttachments sets it to the list
     * size.
     */
    private int m_numFilesToUpload;
    /**
     * Index of the file being uploaded, which selects its slice of the overall percentage.
     */
    private int m_currFileNum;
    /**
     * Key for progress reports and for jobFinished: the message unique id for attachments, or the
     * empty string for profile pictures.
     */
    private String m_strCurrentKey;

    /**
     * Notified once at the end of run, including after a caught exception.
     */
    private FileArrayTaskObserver m_observer;

    @Override
    public void run() {
        // Reset before dispatch, so profile uploads report raw percentages, e.g. a 40% callback
        // reports 40, and the divisor is never zero.
        m_numFilesToUpload = 1;
        m_currFileNum = 0;
        try {
            LogDebug("[run] eventType: " + m_currApiEvent.GetStrEventType());
            m_lastRespEvent = null;

            // Any other event type falls through without sending or reporting, but jobFinished
            // still runs below.
            switch (m_currApiEvent.GetEventType()) {
                case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
                    m_currentType = TaskProgressData.ProgressType.UserToUserEvent;
                    SendMessageToUserAttachments();
                    break;
                case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
                    m_currentType = TaskProgressData.ProgressType.UserToGS;
                    SendMessageToGSAttachments();
                    break;
                case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
                    m_currentType = TaskProgressData.ProgressType.ProfilePicUpload;
                    SendProfilePic();
                    break;
                case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC:
                    m_currentType = TaskProgressData.ProgressType.GSProfilePicUpload;
                    SendProfilePic();
                    break;
            }
        } catch (Exception e) {
            // Exceptions escaping a path are only logged here; no failure event is built for them.
            LogError("[run] Unexpected exception on event: " + m_currApiEvent.GetStrEventType() +
                    ", reqId: " + m_currApiEvent.GetRequestId(), 3);
        }
        // m_strCurrentKey is whatever the chosen path set. If no path set it, the earlier value is
        // used, which is null on a fresh task.
        m_observer.jobFinished(m_strCurrentKey);
        m_lastRespEvent = null;
    }

    /**
     * Uploads the normal and XL picture bytes in one request. Both event classes use the same part
     * keys; only the group-spot event adds SBCode to the query. On a true result it reports
     * FileSent, then FinishedOk with the request event. A false result or an exception ends with
     * FinishedWithErrors, keyed by the event's database id.
     */
    private void SendProfilePic() {
        LogDebug("[run] SendProfilePic ");

        byte[] profilePicBytes = null;
        byte[] profilePicBytesXL = null;
        String key = null;
        String keyXL = null;
        long eventBaseId = 0;
        Map<String, String> extraParams = new HashMap<>();

        boolean bFailed = false;
        // run already set m_currentType from the event type, so each cast below matches the event
        // it selected.
        if (m_currentType == TaskProgressData.ProgressType.ProfilePicUpload) {
            LogDebug("[run] SendProfilePic type: self profile pic");
            profilePicBytes = ((CApiUploadProfilePic) m_currApiEvent).GetProfilePic();
            profilePicBytesXL = ((CApiUploadProfilePic) m_currApiEvent).GetprofilePicXL();
            key = "profilePic";
            keyXL = "profilePicXL";
            eventBaseId = ((CApiUploadProfilePic) m_currApiEvent).GetDataBaseId();
        }
        else if (m_currentType == TaskProgressData.ProgressType.GSProfilePicUpload) {
            LogDebug("[run] SendProfilePic type: GS profile pic");
            profilePicBytes = ((CApiUpdateGSProfilePic) m_currApiEvent).GetProfilePic();
            profilePicBytesXL = ((CApiUpdateGSProfilePic) m_currApiEvent).GetprofilePicXL();
            key = "profilePic";
            keyXL = "profilePicXL";
            eventBaseId = ((CApiUpdateGSProfilePic) m_currApiEvent).GetDataBaseId();
            extraParams.put("SBCode", ((CApiUpdateGSProfilePic) m_currApiEvent).GetSBCode());
        }
        else {
            // Reached only for another type. Nothing is uploaded and the failure report carries
            // database id 0.
            LogDebug("[run] SendProfilePic error, unexpected event type");
            bFailed = true;
        }

        // No message key exists for profile pictures, so progress reports during this upload carry
        // an empty key.
        m_strCurrentKey = "";
        if (!bFailed) {
            try {
                boolean bRet = UploadTwoFiles(profilePicBytes, key, profilePicBytesXL, keyXL, extraParams);

                LogDebug("[SendProfilePic] UploadFile returned: "+bRet);
                if (bRet) {
                    m_currStateMachineState.ProcessTaskEventProgress(new TaskProgressData("", TaskProgressData.ProgressState.FileSent, m_currentType, null));
                }
                else {
                    bFailed = true;
                    m_currStateMachineState.ProcessTaskEventProgress(new TaskProgressData("", TaskProgressData.ProgressState.FileSendFailed, m_currentType, null));
                }
            } catch (Exception e) {
                // An exception skips the FileSendFailed report but still leads to
                // FinishedWithErrors below.
                bFailed = true;
                LogDebug("[SendProfilePic] Cannot send profilePic, msg: " + e.getLocalizedMessage());
            }
        }
        TaskProgressData taskProg;
        if (bFailed) {
            // Replaces any response ProcessResults stored, so listeners always get errno T13000
            // plus the original request id.
            m_lastRespEvent = new CApiWebFailedEvent();
            ((CApiWebFailedEvent) m_lastRespEvent).SetFailedEventType(m_currApiEvent.GetEventType());
            ((CApiWebFailedEvent) m_lastRespEvent).SetErrno("T13000");
            m_lastRespEvent.SetRequestId(m_currApiEvent.GetRequestId());

            taskProg= new TaskProgressData(String.valueOf(eventBaseId),
                    TaskProgressData.ProgressState.FinishedWithErrors,
                    m_currentType, m_lastRespEvent);

        }
        else {
            // On success the original request event, not the parsed reply, travels with
            // FinishedOk.
            taskProg= new TaskProgressData(String.valueOf(eventBaseId),
                    TaskProgressData.ProgressState.FinishedOk,
                    m_currentType, m_currApiEvent);
        }

        m_currStateMachineState.ProcessTaskEventProgress(taskProg);
    }

    /**
     * Sends every attachment of a group-spot message and marks the event with the outcome. On
     * success it stores preview data under the message unique id and SBCode. That data is built
     * from the same list, which now holds the uploaded md5s.
     */
    private void SendMessageToGSAttachments() {
        CApiSendMessageToGroupSpot currEvent = (CApiSendMessageToGroupSpot) m_currApiEvent;
        boolean bSucceeded;

        m_strCurrentKey = currEvent.GetUniqueId();
        ArrayList<AttachmentSt> attachList = currEvent.GetAttachments();
        // SendAttachments returns true on failure, hence the negation.
        bSucceeded = !SendAttachments(attachList,TaskProgressData.ProgressType.UserToGS);

        currEvent.SetAttachmentsSent(bSucceeded);

        TaskProgressData taskProg;

        if (!bSucceeded) {
            m_lastRespEvent = new CApiWebFailedEvent();
            ((CApiWebFailedEvent) m_lastRespEvent).SetFailedEventType(m_currApiEvent.GetEventType());
            ((CApiWebFailedEvent) m_lastRespEvent).SetErrno("T13000");
            m_lastRespEvent.SetRequestId(m_currApiEvent.GetRequestId());

            taskProg = new TaskProgressData(String.valueOf(currEvent.GetDataBaseId()),
                    TaskProgressData.ProgressState.FinishedWithErrors,
                    TaskProgressData.ProgressType.UserToGS, m_lastRespEvent);
        } else {
            taskProg = new TaskProgressData(String.valueOf(currEvent.GetDataBaseId()),
                    TaskProgressData.ProgressState.FinishedOk,
                    TaskProgressData.ProgressType.UserToGS, currEvent);
            currEvent.SetAttachmentsSent(true);
            // Store the updated attachment preview data of the message
            m_currStateMachineState.GetDataBase().GetDataBase().updateMessageAttachmentPreviewData(currEvent.GetUniqueId(), AttachmentPreviewData.getAttachmentPreviewData1(attachList), currEvent.GetSBCode());
        }
        m_currStateMachineState.ProcessTaskEventProgress(taskProg);
    }

    /**
     * Same flow as the group-spot path, for a message to a user with the UserToUserEvent type.
     */
    private void SendMessageToUserAttachments() {
        CApiSendMessagesToUser currEvent = (CApiSendMessagesToUser) m_currApiEvent;
        boolean bSucceeded;

        m_strCurrentKey = currEvent.GetUniqueId();
        ArrayList<AttachmentSt> attachList = currEvent.GetAttachments();
        bSucceeded = !SendAttachments(attachList,TaskProgressData.ProgressType.UserToUserEvent);

        // Set before the report, so the event handed over with FinishedOk already shows the
        // attachments as sent.
        currEvent.SetAttachmentsSent(bSucceeded);

        TaskProgressData taskProg;

        if (!bSucceeded) {
            m_lastRespEvent = new CApiWebFailedEvent();
            ((CApiWebFailedEvent) m_lastRespEvent).SetFailedEventType(m_currApiEvent.GetEventType());
            ((CApiWebFailedEvent) m_lastRespEvent).SetErrno("T13000");
            m_lastRespEvent.SetRequestId(m_currApiEvent.GetRequestId());

            taskProg = new TaskProgressData(String.valueOf(currEvent.GetDataBaseId()), TaskProgressData.ProgressState.FinishedWithErrors,
                    TaskProgressData.ProgressType.UserToUserEvent,
                    m_lastRespEvent);
        } else {
            taskProg = new TaskProgressData(String.valueOf(currEvent.GetDataBaseId()), TaskProgressData.ProgressState.FinishedOk,
                    TaskProgressData.ProgressType.UserToUserEvent, currEvent);
            currEvent.SetAttachmentsSent(true);
            // Store the updated attachment preview data of the message
            m_currStateMachineState.GetDataBase().GetDataBase().updateMessageAttachmentPreviewData(currEvent.GetUniqueId(), AttachmentPreviewData.getAttachmentPreviewData1(attachList), currEvent.GetSBCode());
        }
        m_currStateMachineState.ProcessTaskEventProgress(taskProg);
    }

    /**
     * Uploads attachments in order and returns true if any failed, stopping at the first failure.
     * Attachments already flagged as sent are skipped but still report 100% for their slot. Each
     * success flags the attachment and stores m_justUploadedMd5 in it, changing the caller's list.
     * An empty list sends nothing, makes no progress calls and returns false.
     */
    private boolean SendAttachments(ArrayList<AttachmentSt> attachList, TaskProgressData.ProgressType progressType) {
        boolean bFailed = false;
        m_numFilesToUpload = attachList.size();

        for (int i = 0; i < m_numFilesToUpload; i++) {
            // Set before uploading, so progress callbacks during file i land in slice i.
            m_currFileNum = i;
            AttachmentSt attachment = attachList.get(i);
            try {
                if (attachment.getAttachmentSent()) {
                   LogDebug("[SendAttachments] already sent");
                   ProcessUploadProgress(100);
                }
                else {
                    // Read for each attachment; null sends every type through UploadAttachment.
                    StorageAccessDataSt storageAccessData = RenleNixStateMachine.getStorageAccessData();
                    boolean bRet;

                    if (storageAccessData == null) {
                        // Default storage
                        LogDebug("[SendAttachments] legacyUpload");
                        bRet = UploadAttachment(attachment);
                    } else {
                        // These types use UploadAttachment even with custom storage, and the md5
                        // is then prefixed with the company key, e.g. key K and md5 M give K/M.
                        if (AttachmentsManager.isTextType(attachment.GetAttachType()) || attachment.GetAttachType() == 4 || attachment.GetAttachType() == 100) {
                            // The legacy upload is used for text-like types
                            LogDebug("[SendAttachments] legacyUpload (text)");
                            bRet = UploadAttachment(attachment);
                            m_justUploadedMd5 = storageAccessData.getcredentials().getCompanyKey() + "/" + m_justUploadedMd5;
                        } else {
                            LogDebug("[SendAttachments] customUpload");
                            // custom storage is used
                            if (Looper.myLooper() == null) {
                                // Prepare a Looper if the current thread has none
                                Looper.prepare();
                            }
                            // Runs the uploader on this thread. Looper.prepare above throws if a
                            // thread already has a Looper, hence the check.
                            bRet = new AttachmentUploaderTask(attachment.GetAttachData(), attachment.GetAttachType(), m_currApiEvent.GetSessionId(), attachment.getAttachmentMetadata(), storageAccessData, null, this, attachment).runSynchronously();
                            // The stored md5 becomes the company key plus the attachment's own
                            // md5.
                            m_justUploadedMd5 = storageAccessData.getcredentials().getCompanyKey() + "/" + attachment.GetAttachMd5();
                        }
                    }

                    LogDebug("[SendMessageToUserAttachments] UploadFile returned: " + bRet);
                    if (!bRet) {
                        // Exits at once as failed, leaving later attachments unsent and their
                        // flags unchanged.
                        return true;
                    } else {
                        // Flag and md5 are written only after success, so a later pass over the
                        // same list skips this attachment via getAttachmentSent.
                        attachment.setAttachmentSent(true);
                        attachment.SetAttachMd5(m_justUploadedMd5);
                        ProcessUploadProgress(100);
                    }
                }
            }
            catch (Exception e)
            {
                // Unlike a false return, an exception leaves via break and returns the failure
                // flag.
                bFailed = true;
                LogError("[SendMessageToUserAttachments] Exception msg: "+e.getLocalizedMessage(), 3);
                break;
            }
        }

        return bFailed;
    }

    /**
     * Interprets the loaded reply by its CID field, matched case-insensitively. The three success
     * CIDs return true. Error returns false with a failed event built from the reply. An unknown
     * CID, or an unreadable field, returns false with a generic T13000 failure.
     */
    private boolean ProcessResults() {
        boolean result = true;

        try {
            String strEventType = m_parser.ReadString("CID");
            LogDebug("[ParseEvent] Parsing event to parcel. EventType: " + strEventType);

            if (strEventType.compareToIgnoreCase("attachmentUploadedOk") == 0) {
                LogDebug("[ProceedAfterResult] attachmentUploadedOk");
                try {
                    // The server may return a different md5 than the one uploaded
                    String currMd5 = m_parser.ReadString("V1");
                    // When the server md5 V1 differs, database entries with the old md5 are
                    // replaced before the field switches to the server value.
                    if (!currMd5.equals(m_justUploadedMd5)) {
                        RenleNixStateMachine.m_database.ReplaceAttachmentMd5(m_justUploadedMd5, currMd5);
                        m_justUploadedMd5 = currMd5;
                    }
                } catch (RenleNixException e) {
                    LogError("[ProceedAfterResult] on attachmentUploadedOk RenleNixException msg: " +
                            e.GetReason(), e.GetRenleNixError());
                    e.printStackTrace();
                    // An unreadable V1 empties the md5, but the result still stays true.
                    m_justUploadedMd5 = "";
                }
            }
            else if (strEventType.compareToIgnoreCase("ProfilePicUpdatedOk") == 0) {
                LogDebug("[ProceedAfterResult] ProfilePicUpdatedOk");
                m_lastRespEvent = new CApiUploadProfilePic_R(m_parser);
            }
            else if (strEventType.compareToIgnoreCase("GSProfilePicUpdatedOk") == 0) {
                LogDebug("[ProceedAfterResult] GSProfilePicUpdatedOk");
                m_lastRespEvent = new CApiUpdateGSProfilePic_R(m_parser);
            }
            else if (strEventType.compareToIgnoreCase("Error") == 0) {
                // Error details come from the reply itself, so no errno is forced here, unlike in
                // the generic failures.
                m_lastRespEvent = new CApiWebFailedEvent(m_parser);
                ((CApiWebFailedEvent) m_lastRespEvent).SetFailedEventType(m_currApiEvent.GetEventType());
                m_lastRespEvent.SetRequestId(m_currApiEvent.GetRequestId());

                LogError("[ProceedAfterResult] Error event received ", 3);
                result = false;
            } else {
                m_lastRespEvent = new CApiWebFailedEvent();
                ((CApiWebFailedEvent) m_lastRespEvent).SetFailedEventType(m_currApiEvent.GetEventType());
                ((CApiWebFailedEvent) m_lastRespEvent).SetErrno("T13000");
                m_lastRespEvent.SetRequestId(m_currApiEvent.GetRequestId());

                LogError("[ProceedAfterResult] unknown CID received ", 3);
                result = false;
            }
        } catch (RenleNixException e) {
            LogError("[ProceedAfterResult] RenleNixException msg: " + e.GetReason(), e.GetRenleNixError());
            m_lastRespEvent = new CApiWebFailedEvent();
            ((CApiWebFailedEvent) m_lastRespEvent).SetFailedEventType(m_currApiEvent.GetEventType());
            ((CApiWebFailedEvent) m_lastRespEvent).SetErrno("T13000");
            m_lastRespEvent.SetRequestId(m_currApiEvent.GetRequestId());

            LogError("[ProceedAfterResult] unknown CID received ", 3);
            result = false;
        }

        return result;
    }

    /**
     * Picks the upload form by type. Types 1 and 3 post the file plus its thumbnail in one
     * request; 2 and 10 post the file alone. Type 100 sends its data as text with metadata, and
     * any other type sends text without metadata. Returns false without a request if a needed file
     * or the temp directory is missing.
     */
    public boolean UploadAttachment(AttachmentSt attachment) {
        boolean result;
        FileBody imageFileBody;
        FileBody thumbNailFileBody;
        File imageFile;
        File thumbNailFile;
        String fileName;
        String fileNameThumbnailName;
        String urlExtraParams;

        // Seeded before the request, so ProcessResults can compare it with the server md5.
        m_justUploadedMd5 = attachment.GetAttachMd5();

        switch (attachment.GetAttachType()) {
            case 1:
            case 3:
                fileName =  attachment.GetAttachData();
                imageFile = new File(fileName);
                if (!imageFile.exists()) {
                    // File does not exist
                    LogError("[UploadAttachment] " + (attachment.GetAttachType() == 3 ? "Video" : "Image") + " file does not exist! file: "+fileName, 3);
                    result = false;
                } else {
                    imageFileBody = new FileBody(imageFile);
                    String tmp = FileSystemManager.getTmpDirectory();
                    if (tmp == null) {
                        result = false;
                    } else {
                        fileNameThumbnailName = FileUtils.getFileName(fileName);
                        // The thumbnail path is the temp directory plus a name derived from the
                        // file's base name. It must already exist; nothing here creates it.
                        fileNameThumbnailName = tmp + File.separator + FileSystemManager.getFileNameForThumbnail(fileNameThumbnailName);
                        thumbNailFile = new File(fileNameThumbnailName);
                        if (!thumbNailFile.exists()) {
                            LogError("[UploadAttachment] Thumbnail file does not exist! file: "+fileNameThumbnailName, 3);
                            result = false;
                        } else {
                            thumbNailFileBody = new FileBody(thumbNailFile);
                            Map<String, String> extraParams = new HashMap<>();
                            if (attachment.getAttachmentMetadata() != null && attachment.getAttachmentMetadata().length() > 0) {
                                // Encoded here because UploadTwoFiles appends extraParams values
                                // as given.
                                extraParams.put("attachmentMetadata", Uri.encode(attachment.getAttachmentMetadata()));
                            }
                            // Passed as the extra string, so it directly follows sessionId, e.g.
                            // ?sessionId=S&attachmentType=3.
                            urlExtraParams = "&attachmentType=" + attachment.GetAttachType();
                            result = UploadTwoFiles(imageFileBody, "attachmentPayload",
                                    thumbNailFileBody, "attachmentPayloadExt1",
                                    "/commands/uploadAttachment.php", urlExtraParams, extraParams);
                        }
                    }
                }
                break;
            case 2:
                result = UploadFile(attachment);
                break;
            case 10:
                result = UploadFile(attachment);
                break;
            case 100:
                result = UploadText(attachment.GetAttachData(), attachment.GetAttachType(), attachment.getAttachmentMetadata());
                break;
            default:
                result = UploadText(attachment.GetAttachData(), attachment.GetAttachType(), "");
                break;
        }

        return result;
    }

    /**
     * Sends the text inside the URL query of a plain connection and hands the reply to
     * ProcessResults. URL, network or parser errors return false before ProcessResults runs.
     */
    public boolean UploadText(String text, int type, String metadata) {
        LogDebug("[UploadText] text: "+text+", type: "+type+", metadata: "+metadata);
        try {
            String urlText = URLEncoder.encode(text, "UTF-8");
            String strUrl = RenlenixURLs.WEB_SERVER_ADDRESS_SSL + "/commands/uploadAttachment.php";
            strUrl += "?sessionId="+m_currApiEvent.GetSessionId();
            strUrl += "&attachmentType="+type+"&attachmentPayload="+urlText;
            if (metadata != null && metadata.length() > 0) {
                strUrl += "&attachmentMetadata=" + Uri.encode(metadata);
            }

            // The regex masks the session id up to the next ampersand before logging.
            LogDebug("[UploadText] Sending: "+strUrl.replaceAll("sessionId=[^&]*", "sessionId=***"));

            URL url = new URL(strUrl);
            URLConnection ucon = url.openConnection();
            // Ten seconds each for connect and read. A timeout surfaces as IOException and returns
            // false.
            ucon.setConnectTimeout(10000);
            ucon.setReadTimeout(10000);
            ucon.connect();

            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // Read the response bytes into a buffer
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads to end of stream in 8 KB chunks. toString then decodes with the platform
            // default charset.
            while ((bytesRead = bis.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            // Get the stream as a string
            String strResult = output.toString();
            LogDebug("[UploadText] Sending: " + strResult);
            m_parser.InitializeResponse(strResult);
        } catch (MalformedURLException e) {
            LogError("[UploadText] MalformedURLException msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage(), 3);
            return false;
        } catch (IOException e) {
            LogError("[UploadText] IOException msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage(), 3);
            return false;
        } catch(RenleNixException e) {
            LogError("[UploadText] RenleNixException: msg: " + e.GetReason(), e.GetRenleNixError());
            return false;
        }

        return ProcessResults();
    }

    /**
     * Posts one file under attachmentPayload to the URL from composeUploadURL. Returns false
     * without a request if the path does not exist.
     */
    public boolean UploadFile(AttachmentSt attachment) {
        LogDebug("[UploadFile] Uploading path: "+attachment.GetAttachData()+", type: "+attachment.GetAttachType());
        File file = new File(attachment.GetAttachData());
        boolean result;

        if (!file.exists()) {
            // File does not exist
            LogError("[UploadFile] File does not exist! file: " + attachment.GetAttachData(), 3);
            result = false;
        } else {
            FileBody bin = new FileBody(file);
            result = UploadFile(composeUploadURL(attachment), bin, "attachmentPayload");
        }

        return result;
    }

    private String composeUploadURL(AttachmentSt attachment) {
        StringBuilder url = new StringBuilder(RenlenixURLs.WEB_SERVER_ADDRESS_SSL).
                append("/commands/uploadAttachment.php").
                append("?sessionId=" + m_currApiEvent.GetSessionId()).
                append("&attachmentType=" + attachment.GetAttachType());

        // Metadata is added only when non-empty and is encoded, e.g. a b becomes a%20b.
        if (!TextUtils.isEmpty(attachment.getAttachmentMetadata())) {
            url.append("&attachmentMetadata=").append(Uri.encode(attachment.getAttachmentMetadata()));
        }

        return url.toString();
    }

    /**
     * Single-part multipart POST whose body reports progress as it is written. Any exception,
     * network failures included, returns false.
     */
    public boolean UploadFile(String url, ContentBody bin, String key) {
        try {
            LogDebug("[UploadFile] URL : " + url.replaceAll("sessionId=[^&]*", "sessionId=***"));

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);

            MultipartEntityWithProgress reqEntity = new MultipartEntityWithProgress(
                    HttpMultipartMode.BROWSER_COMPATIBLE, this);
            reqEntity.addPart(key, bin);
            postRequest.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));


            StringBuilder s = new StringBuilder();
            String sResponse;
            // readLine drops line breaks, so a multi-line reply is joined into one string before
            // parsing.
            while ((sResponse = reader.readLine()) != null) {
                LogDebug("[UploadFile] sResponse: " + sResponse);
                s = s.append(sResponse);
            }

            String strResult = s.toString();
            try {
                LogDebug("[UploadFile] Initializing response parser: " + m_parser + ", result: " + strResult);
                m_parser.InitializeResponse(strResult);
            } catch (RenleNixException e) {
                LogError("[UploadFile] RenleNixException: msg: " + e.GetReason(), e.GetRenleNixError());
                return false;
            }
            LogDebug("[UploadFile] Calling ProcessResults");
            return ProcessResults();
        } catch (Exception e) {
            LogError("[UploadFile] Exception msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage(), 3);
            return false;
        }
    }


    /**
     * Wraps both arrays as named parts and posts them to the event's web service URL with no extra
     * string. If GetWebServiceUrl throws, it returns false without a request.
     */
    public boolean UploadTwoFiles(byte[] data, String key, byte[] dataXL, String keyXL, Map<String, String> extraParams) {
        ByteArrayBody bab = new ByteArrayBody(data, "profilePic.jpg");
        ByteArrayBody babXL = new ByteArrayBody(dataXL, "profilePicXL.jpg");
        try {
            String url = m_currApiEvent.GetWebServiceUrl();
            return UploadTwoFiles(bab, key, babXL, keyXL, url, "", extraParams);
        } catch (RenleNixException e) {
            // No web service url available, the upload is reported as failed
        }
        return false;
    }

    @Override
    public void ProcessUploadProgress(int percentage) {
        // Zero percent is ignored, so no report is sent for it.
        if (percentage == 0) {
            return ;
        }
        // Each file owns an equal slice. With 3 files, index 1 at 50% gives (100*1+50)/3 = 50 by
        // integer division; the last file at 100% gives 300/3 = 100.
        TaskProgressData taskProg = new TaskProgressData(m_strCurrentKey,
                TaskProgressData.ProgressState.FileProgress,
                m_currentType, null);


        // Calculate the percentage relative to the number of files
        taskProg.progressPercentage = ( (100*m_currFileNum) + percentage) / m_numFilesToUpload;

        m_currStateMachineState.ProcessTaskEventProgress(taskProg);
    }
    /**
     * Posts two parts in one request to the base address plus serviceUrl. The query holds
     * sessionId, the raw extra string, then each extraParams pair as key=value in HashMap
     * iteration order. The reply is handled as in the single-file upload, and any exception
     * returns false.
     */
    public boolean UploadTwoFiles(ContentBody bin, String key, ContentBody binXL, String keyXL,
                                  String serviceUrl, String extra, Map<String, String> extraParams) {
        LogDebug("[UploadTwoFiles] ");
        try {
            String url = RenlenixURLs.WEB_SERVER_ADDRESS_SSL + serviceUrl;
            url += "?sessionId=" + m_currApiEvent.GetSessionId() + extra;
            // process additional params
            if (extraParams != null) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    url += "&";
                    url += entry.getKey();
                    url += "=";
                    url += entry.getValue();
                }
            }
            LogDebug("[UploadProfilePics] url: " + url.replaceAll("sessionId=[^&]*", "sessionId=***"));

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);

            MultipartEntityWithProgress reqEntity = new MultipartEntityWithProgress(
                    HttpMultipartMode.BROWSER_COMPATIBLE, this);

            reqEntity.addPart(key, bin);
            reqEntity.addPart(keyXL, binXL);
            postRequest.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));


            StringBuilder s = new StringBuilder();
            String sResponse;
            while ((sResponse = reader.readLine()) != null) {
                LogDebug("[UploadTwoFiles] sResponse: " + sResponse);
                s = s.append(sResponse);
            }

            String strResult = s.toString();
            try {
                LogDebug("[UploadTwoFiles] Initializing response parser: " + m_parser + ", result: " + strResult);
                m_parser.InitializeResponse(strResult);
            } catch (RenleNixException e) {
                LogError("[UploadTwoFiles] RenleNixException: msg: " + e.GetReason(), e.GetRenleNixError());
                return false;
            }
            LogDebug("[UploadTwoFiles] Calling ProcessResults");
            return ProcessResults();
        } catch (Exception e) {
            LogError("[UploadTwoFiles] Exception msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage(), 3);
            return false;
        }
    }

    /**
     * Receives the job key once run has finished, whatever the outcome.
     */
    public interface FileArrayTaskObserver {
        public void jobFinished(String strJobKey);
    }


    /**
     * Stores the job's event, state machine and observer, plus a fresh parser; nothing is sent
     * until run.
     */
    public FileArrayTask(StateMachineState stateMachine, CApiEvent apiEvent, FileArrayTaskObserver observer) {
        m_currApiEvent = apiEvent;
        m_currStateMachineState = stateMachine;
        m_parser = new JsonParser();
        m_observer = observer;
    }

    /**
     * All logging helpers use the FileArrayTask tag at their own level.
     */
    protected void LogDebug(String msg) {
        Log.d("FileArrayTask", msg);
    }

    protected void LogMsg(String msg) {
        Log.i("FileArrayTask", msg);
    }

    /**
     * Logs Warning messages
     */
    protected void LogWarning(String msg) {
        Log.w("FileArrayTask", msg);
    }

    /**
     * Logs Error messages
     *
     * @param msg error message
     * @param mError error number
     */
    protected void LogError(String msg, int mError) {
        // The error number is appended to the message text.
        Log.e("FileArrayTask", msg+", error: "+mError);
    }
}
