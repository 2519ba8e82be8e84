package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.maps.model.LatLng;
import com.renlenix.api.events.SongSearchDataSt;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.Flurry;
import com.renlenix.database.AttachmentSt;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver,
                                                                      ChatItemObserver,
                                                                      IMenuActionListener,
                                                                      IContactListListener,
                                                                      EmojiLayout.EmojiClickListener,
                                                                      ProcessSettings.IProcessSettingsListener,
                                                                      MediaRecorder.OnErrorListener,
                                                                      MediaRecorder.OnInfoListener,
                                                                      MediaPlayer.OnErrorListener,
                                                                      MediaPlayer.OnCompletionListener,
                                                                      AttachmentShortcutsView.IAttachmentShortcutsListener
{
    private static int[] $SWITCH_TABLE$com$renlenix$adapters$chatadapter$ChatAdapter$ChatType;
    ChatAsyncTasksFragment m_asyncTaskFragment;
    private Uri m_pictureTmpFile;
    private AdvancedEditText m_txtMessage;

    /**
     * This method is invoked upon return from another activity. The ChatActivity uses this method
     * to receive result data resulting from an execution of another activity. Activites Camera App,
     * Gallery App, YouTube App and Audio Record App return Uri, which is handled here.
     * 
     * @param requestCode
     *            Code identifying the Activity from which this result has been returned.
     * @param resultCode
     *            Code indicating the status of the return.
     * @param data
     *            Data returned by the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // This is called first, so the base class sees every result, including those ignored
        // below.
        super.onActivityResult(requestCode, resultCode, data);

        // The event is logged under this name whenever the chat type maps to no case below.
        String strEventType = "ERROR";
        // Only RESULT_OK (-1) and the custom codes 1 and 2 get past this check, except for request
        // 11, which takes any result code and switches on its own codes below. Any other result,
        // such as RESULT_CANCELED (0), is dropped with no toast and no logged event.
        if (resultCode == Activity.RESULT_OK
                || resultCode == 1
                || resultCode == 2
                || requestCode == 11)
        {
            // Result code 2 from any request, including 11, ends here with the toast. Nothing
            // below runs and no event is logged.
            if (resultCode == 2)
            {
                showToast(R.string.msg_generic_failure_try_again);
            }
            else
            {
                // Only the event name depends on the chat type. Every request below is handled the
                // same way for contact, group and spot chats.
                switch ($SWITCH_TABLE$com$renlenix$adapters$chatadapter$ChatAdapter$ChatType()[m_asyncTaskFragment.m_chatData.m_currChatType.ordinal()])
                {
                    case 1:
                        strEventType = "InteractionContactChat";
                        break;
                    case 2:
                        strEventType = "InteractionGroupChat";
                        break;
                    case 3:
                        strEventType = "InteractionSpotChat";
                        break;
                    default:
                        break;
                }

                // Each result adds at most one "InteractionChatButton" entry. Requests 11, 12, 14,
                // 15 and 16 add none, so their event is logged with an empty map.
                TreeMap<String, String> params = new TreeMap<String, String>();
                Uri fileUri;
                switch (requestCode)
                {
                    // attachments picked from the cloud
                    case 13:

                        switch (resultCode)
                        {
                            case Activity.RESULT_OK:
                                if (data != null)
                                {
                                    params.put("InteractionChatButton", "CloudButtonOk");

                                    // an attachment has been pressed. Get the needed information
                                    // from the intent
                                    ArrayList<AttachmentSt> attachmentItems = data
                                            .getParcelableArrayListExtra("com.renlenix.spotbroslib2.items");

                                    LogDebug("[onActivityResult] attachments to send: " + attachmentItems.size());

                                    if (attachmentItems != null && attachmentItems.size() > 0)
                                    {
                                        // The confirmation is asked only when at least one picked
                                        // item has type 10. Otherwise the items are sent straight
                                        // away.
                                        if (Properties.isEnterpriseBehaviour()
                                                && m_asyncTaskFragment.m_chatData.isChatWithOtherCompanyPeople()
                                                && AttachmentsManager.containsItemType(attachmentItems, 10))
                                        {
                                            int confirmMessage = m_asyncTaskFragment.m_chatData.isGroupOrSpot()
                                                    ? R.string.dlg_confirm_send_files_to_cross_company_group
                                                    : R.string.dlg_confirm_send_files_to_contact_in_other_company;

                                            new AlertDialog.Builder(ChatActivity.this)
                                                    .setMessage(confirmMessage)
                                                    .setPositiveButton(R.string.dlg_confirm_send_files_to_cross_company_group_positive,
                                                            new DialogInterface.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which)
                                                                {
                                                                    // The message text is read when the button is
                                                                    // pressed. attachmentItems is captured by the
                                                                    // listener, so it must stay effectively final.
                                                                    SendMessage(m_txtMessage.getText().toString(),
                                                                            attachmentItems,
                                                                            true);
                                                                }
                                                            })
                                                    .setNegativeButton(android.R.string.cancel, null)
                                                    .show();

                                            // This leaves only the result-code switch. The
                                            // "CloudButtonOk" event is still logged at the end,
                                            // before the user answers the dialog, and cancelling
                                            // sends nothing.
                                            break;
                                        }

                                        SendMessage(m_txtMessage.getText().toString(), attachmentItems, true);
                                    }
                                }
                                break;
                            default:
                                params.put("InteractionChatButton", "CloudButtonWrong");
                                break;
                        }

                        break;
                    case 12:

                        switch (resultCode)
                        {
                            case Activity.RESULT_OK:
                                String text = m_txtMessage.getText().toString();
                                // An empty input falls back to the "audio" string, so a song never
                                // goes out with empty text.
                                if (TextUtils.isEmpty(text))
                                {
                                    text = getString(R.string.audio);
                                }

                                ArrayList<AttachmentSt> attachmentItems = new ArrayList<AttachmentSt>();
                                SongSearchDataSt songData = data.getParcelableExtra("songData");
                                // The song attachment carries only the MD5 and type 2, with no
                                // local item.
                                AttachmentSt att = new AttachmentSt(null,
                                                                    songData.getMd5(),
                                                                    2);
                                attachmentItems.add(att);

                                SendMessage(text, attachmentItems, true);
                                break;

                            default:
                                break;
                        }

                        break;
                    case 4:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "ImageButtonOk");
                            fileUri = data.getData();
                            m_asyncTaskFragment.prepareAndSendAttachment(fileUri, m_txtMessage.getText());
                        }
                        else
                        {
                            params.put("InteractionChatButton", "ImageButtonWrong");
                        }
                        break;
                    case 5:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "ImageCamButtonOk");
                            // The picture is read from m_pictureTmpFile, which must already be set
                            // when this result arrives. The returned intent data is not used here.
                            m_asyncTaskFragment.prepareAndSendPicture(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                                      m_txtMessage.getText().toString(),
                                                                      m_pictureTmpFile.getPath(),
                                                                      true);
                        }
                        else
                        {
                            params.put("InteractionChatButton", "ImageCamButtonWrong");
                        }
                        break;
                    case 9:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "LocationButtonOk");

                            LatLng selectedLatLng = data.getParcelableExtra("location");
                            m_asyncTaskFragment.sendLocation(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                             m_txtMessage.getText().toString(),
                                                             selectedLatLng);

                        }
                        else
                        {
                            params.put("InteractionChatButton", "LocationButtonWrong");
                        }
                        break;
                    case 6:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "VideoButtonOk");
                            fileUri = data.getData();
                            m_asyncTaskFragment.prepareAndSendAttachment(fileUri, m_txtMessage.getText());
                        }
                        else
                        {
                            params.put("InteractionChatButton", "VideoButtonWrong");
                        }
                        break;
                    case 8:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "AudioButtonOk");
                            fileUri = data.getData();
                            m_asyncTaskFragment.prepareAndSendAttachment(fileUri, m_txtMessage.getText());
                        }
                        else
                        {
                            params.put("InteractionChatButton", "AudioButtonWrong");
                        }
                        break;
                    case 10:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "YoutubeButtonOk");
                            String selectedUrl = data.getStringExtra("SelectedURL");
                            String videoMetadata = data.getStringExtra("VideoMetadata");

                            m_asyncTaskFragment.sendYouTubeLink(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                                m_txtMessage.getEditableText().toString(),
                                                                selectedUrl,
                                                                videoMetadata);
                        }
                        else
                        {
                            params.put("InteractionChatButton", "YoutubeButtonWrong");
                        }
                        break;
                    case 7:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "Video Cam ButtonOk");
                            // grab filepath so we can send it
                            String videoPath = null;
                            // On API 16 and later the path is always the fixed "VideoFileName.mp4"
                            // in the temp directory, and the returned Uri is not read. Older
                            // versions resolve the path from the returned Uri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            {
                                File file = new File(FileSystemManager.getTmpDirectory(),
                                                     "VideoFileName.mp4");
                                videoPath = file.getAbsolutePath();
                            }
                            else
                            {
                                Uri vUri = data.getData();
                                videoPath = FileUtils.getRealPathFromUri(vUri);
                            }

                            // If the path cannot be resolved, nothing is sent, but the "Ok" event
                            // is still logged.
                            if (videoPath != null)
                            {
                                m_asyncTaskFragment.prepareAndSendVideo(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                                        m_txtMessage.getText().toString(),
                                                                        videoPath,
                                                                        true);
                            }
                        }
                        else
                        {
                            params.put("InteractionChatButton", "Video Cam ButtonWrong");
                        }
                        break;
                    case 14:
                        // user just selected a contact to invite to renlenix
                        // so get the SBCode from the intent
                        ArrayList<String> SBCodes = data.getStringArrayListExtra("sbcodeList");

                        if (SBCodes != null)
                        {
                            inviteContacts(SBCodes);
                        }
                        break;
                    // Request 11 uses its own result codes: 1 pings the user, 6 invites the codes
                    // in "sbcodes", and 3 to 5 close the chat. Any other code, including
                    // RESULT_OK, does nothing.
                    case 11:
                        switch (resultCode)
                        {
                            case 2:
                            case 3:
                                exitActivity();
                                break;
                            case 4:
                            case 5:
                                exitActivity();
                                break;
                            case 6:
                                ArrayList<String> sbcodes = data.getStringArrayListExtra("sbcodes");
                                if (sbcodes != null)
                                {
                                    inviteContacts(sbcodes);
                                }
                                break;
                            case 1:
                                newMenuAction(IMenuActionListener.MenuAction.PING_USER);
                                break;
                        }
                        break;
                    case 0:

                        switch (resultCode)
                        {
                            case Activity.RESULT_OK:

                                if (data != null && data.hasExtra("sbmailAttachments"))
                                {
                                    params.put("InteractionChatButton", "Sbmail Sent");

                                    // Both the attachment list and the subject must be present or
                                    // nothing is sent. "Sbmail Sent" is logged either way once the
                                    // extra exists.
                                    ArrayList<AttachmentSt> files = (ArrayList<AttachmentSt>) (data.getExtras().get("sbmailAttachments"));
                                    String subject = data.getExtras().getString("sbmailSubject");

                                    if (files != null && subject != null)
                                    {
                                        SendMessage(subject, files, false);
                                    }
                                }
                                break;
                            case 1:
                                // A saved draft empties the input box so the same text is not sent
                                // again.
                                params.put("InteractionChatButton", "Sbmail Draft");

                                m_txtMessage.setText(null);
                                break;
                            default:
                                break;
                        }

                        break;
                    case 15:
                        if (resultCode == Activity.RESULT_OK && data != null)
                        {
                            String path = null;
                            ExFilePickerParcelObject object = (ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
                            // Only the first selected name is used, and it is joined to the
                            // directory with no separator added. For example, "/sdcard/Download/"
                            // plus "a.pdf" gives "/sdcard/Download/a.pdf". With no picker object,
                            // the raw data string is used.
                            if (object != null && object.count > 0)
                            {
                                path = object.path + object.names.get(0);
                            }
                            else
                            {
                                path = data.getDataString();
                            }

                            if (path != null)
                            {
                                // Unlike the cloud request, this confirmation is asked for any
                                // picked file, not only for type 10.
                                if (Properties.isEnterpriseBehaviour()
                                    && m_asyncTaskFragment.m_chatData.isChatWithOtherCompanyPeople())
                                {
                                    // A final copy is needed because the click listener captures
                                    // it.
                                    final String filePath = path;
                                    int confirmMessage = m_asyncTaskFragment.m_chatData.isGroupOrSpot()
                                            ? R.string.dlg_confirm_send_files_to_cross_company_group
                                            : R.string.dlg_confirm_send_files_to_contact_in_other_company;

                                    new AlertDialog.Builder(ChatActivity.this)
                                            .setMessage(confirmMessage)
                                            .setPositiveButton(R.string.dlg_confirm_send_files_to_cross_company_group_positive,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which)
                                                        {
                                                            m_asyncTaskFragment.prepareAndSendAttachment(Uri.parse(filePath),
                                                                                                         m_txtMessage.getText());
                                                        }
                                                    })
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .show();

                                    // This leaves the request switch, so the event is still logged
                                    // while the dialog is open. Cancelling sends nothing.
                                    break;
                                }

                                m_asyncTaskFragment.prepareAndSendAttachment(Uri.parse(path),
                                                                             m_txtMessage.getText());
                            }
                        }
                        break;
                    case 16:
                        if (resultCode == RESULT_OK)
                        {
                            DbxChooser.Result result = new DbxChooser.Result(data);
                            // Only the name and link go out, as plain text. For example, a file
                            // named "a.pdf" gives "a.pdf - " followed by its link. No file is
                            // attached.
                            String text = result.getName() + " - " + result.getLink();
                            ArrayList<AttachmentSt> files = null;

                            SendMessage(text, files, false);
                        }
                        break;
                }

                // This is logged once for each result that reaches the request switch, including
                // requests that match no case, and before any confirmation dialog is answered.
                Flurry.logEvent(strEventType, params);
            }
        }
    }
}
