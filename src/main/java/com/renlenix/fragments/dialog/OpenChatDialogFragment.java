/*
 * Asks a yes/no question about opening a conversation, then passes the pressed button together
 * with the conversation's code, name and type to the hosting activity. newInstance stores those
 * three values as arguments and onCreate copies them into fields. getMessage picks the prompt text
 * from the type, and onClick hands the fields to the listener. The listener exists only when the
 * activity implements the callback interface.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

public class OpenChatDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnOpenChatDialogButtonClickListener {
        /**
         * which is the DialogInterface button constant; the callback is made for both buttons, so
         * the host decides from it whether to open the chat.
         */
        public void onOpenChatDialogButtonClick(int which, String chatSbcode, String chatName, int chatType);
    }

    /**
     * Values for chatType; TYPE_SPOT_PRIVATE and TYPE_SPOT_PUBLIC produce the same prompt.
     */
    public static final int TYPE_UNICAST = 1;
    public static final int TYPE_SPOT_PRIVATE = 2;
    public static final int TYPE_SPOT_PUBLIC = 3;

    public static final String INPUT_CHAT_SBCODE = "com.renlenix.spotbroslib.SBCODE";
    public static final String INPUT_CHAT_NAME = "com.renlenix.spotbroslib.NAME";
    public static final String INPUT_CHAT_TYPE = "com.renlenix.spotbroslib.CONVERSATION_TYPE";

    private String m_strChatSbcode;
    private String m_strChatName;
    private int m_chatType;

    private OnOpenChatDialogButtonClickListener m_onButtonClickListener;

    public static OpenChatDialogFragment newInstance(String chatSbcode, String chatName, int chatType) {
        OpenChatDialogFragment frag = new OpenChatDialogFragment();

        // store the args
        Bundle args = new Bundle();
        args.putString(INPUT_CHAT_SBCODE, chatSbcode);
        args.putString(INPUT_CHAT_NAME, chatName);
        args.putInt(INPUT_CHAT_TYPE, chatType);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A failed cast leaves the listener null, and onClick checks for that, so hosts without
        // the interface get no callback.
        try {
            m_onButtonClickListener = (OnOpenChatDialogButtonClickListener)activity;
        }
        catch (ClassCastException e) {
            // don't care, callback is not set
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the args
        Bundle args = getArguments();
        if (args != null) {
            m_strChatSbcode = args.getString(INPUT_CHAT_SBCODE);
            m_strChatName = args.getString(INPUT_CHAT_NAME);
            // A missing type reads as 0, which matches none of the TYPE_ constants.
            m_chatType = args.getInt(INPUT_CHAT_TYPE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new AlertDialog.Builder(getActivity())
                                    .setMessage(getMessage())
                                    .setPositiveButton(R.string.text_yes, this)
                                    .setNegativeButton(R.string.text_no, this)
                                    .create();

        return dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (m_onButtonClickListener != null) {
            m_onButtonClickListener.onOpenChatDialogButtonClick(which, m_strChatSbcode, m_strChatName, m_chatType);
        }
    }

    private String getMessage() {
        String message = null;

        // For example, type 1 formats the unicast string with the chat name and types 2 and 3
        // format the spot string; any other value leaves message null, so the dialog shows no
        // message text.
        switch (m_chatType) {
            case TYPE_UNICAST: {
                message = getString(R.string.dlg_see_msg_unicast, m_strChatName);
                break;
            }

            case TYPE_SPOT_PRIVATE:
            case TYPE_SPOT_PUBLIC: {
                message = getString(R.string.dlg_see_msg_spot, m_strChatName);
                break;
            }
        }

        return message;
    }

}
