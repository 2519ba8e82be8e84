/*
 * Shows an alert with an optional title and message, a text field whose keyboard type is chosen by
 * an integer code, a positive button and a cancel button, and reports each button press with the
 * typed text to the hosting activity. newInstance packs the settings into the fragment arguments.
 * onCreate unpacks them and builds the EditText, and onCreateDialog then places that same view in
 * the dialog, so onCreate must run first. Button presses are reported only when the activity
 * implements the callback interface.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.renlenix.dialogs.AlertDialog;

public class InputDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Receives the request code given to newInstance, the DialogInterface button constant that was
     * pressed and the field's current text; the text is passed for the cancel button too.
     */
    public interface OnInputDialogClickListener {
        public void onInputDialogClick(int requestCode, int which, CharSequence text);
    }

    private static final String ARG_REQUEST_CODE = "com.renlenix.fragments.dialog.REQUEST_CODE";
    private static final String ARG_TITLE = "com.renlenix.fragments.dialog.TITLE";
    private static final String ARG_MESSAGE = "com.renlenix.fragments.dialog.MESSAGE";
    private static final String ARG_INPUT_TYPE = "com.renlenix.fragments.dialog.INPUT_TYPE";
    private static final String ARG_CANCELABLE = "com.renlenix.fragments.dialog.CANCELABLE";
    private static final String ARG_POSITIVE_BUTTON_TEXT = "com.renlenix.fragments.dialog.POSITIVE_BUTTON_TEXT";

    /**
     * Codes accepted as inputType; any other value matches no case in onCreate and leaves the
     * field with its default input type, exactly as INPUT_TYPE_NORMAL does.
     */
    public static final int INPUT_TYPE_NORMAL = 0;
    public static final int INPUT_TYPE_PASSWORD = 1;
    public static final int INPUT_TYPE_EMAIL = 2;
    public static final int INPUT_TYPE_NO_INPUT = 3;

    private int m_requestCode;
    private CharSequence m_strTitle;
    private CharSequence m_strMessage;
    private int m_inputType;
    private boolean m_cancelable;
    /**
     * Created in onCreate and reused by onCreateDialog and onClick, so the text read on a button
     * press is the text the user typed into the shown view.
     */
    private EditText m_editView;
    private CharSequence m_strPositiveButtonText;

    private OnInputDialogClickListener m_onClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The instanceof check avoids a ClassCastException for hosts that do not implement the
        // interface; for them the listener stays null and presses are simply not reported.
        if (activity instanceof OnInputDialogClickListener) {
            m_onClickListener = (OnInputDialogClickListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity();

        // get the args
        Bundle args = getArguments();
        if (args != null) {
            m_requestCode = args.getInt(ARG_REQUEST_CODE);
            m_strTitle = args.getString(ARG_TITLE);
            m_strMessage = args.getString(ARG_MESSAGE);
            m_inputType = args.getInt(ARG_INPUT_TYPE);
            m_cancelable = args.getBoolean(ARG_CANCELABLE);
            // Applied to the fragment here and again to the dialog builder in onCreateDialog.
            setCancelable(m_cancelable);

            CharSequence positiveDefaultStr = context.getString(android.R.string.ok);
            m_strPositiveButtonText = args.getString(ARG_POSITIVE_BUTTON_TEXT);
            // A null or empty label falls back to the platform OK text; when there are no
            // arguments at all the label stays null.
            if (TextUtils.isEmpty(m_strPositiveButtonText)) {
                m_strPositiveButtonText = positiveDefaultStr;
            }
        }

        // create the edittext view
        m_editView = new EditText(context);
        switch (m_inputType) {
            case INPUT_TYPE_NORMAL:
                break;

            case INPUT_TYPE_EMAIL:
                m_editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case INPUT_TYPE_PASSWORD:
                m_editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Masks the typed characters as they are displayed.
                m_editView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;

            case INPUT_TYPE_NO_INPUT:
                // The field stays in the dialog but is hidden, which turns it into a plain message
                // with two buttons; onClick still reads its text.
                m_editView.setVisibility(EditText.GONE);
                break;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new AlertDialog.Builder(getActivity())
                                    .setTitle(m_strTitle)
                                    .setMessage(m_strMessage)
                                    .setView(m_editView)
                                    .setPositiveButton(m_strPositiveButtonText, this)
                                    .setNegativeButton(android.R.string.cancel, this)
                                    .setCancelable(m_cancelable)
                                    .create();

        return dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (m_onClickListener != null) {
            // getText returns the field's Editable rather than a String, so a listener that keeps
            // it sees later edits unless it converts it first.
            m_onClickListener.onInputDialogClick(m_requestCode, which, m_editView.getText());
        }
    }

    public static InputDialogFragment newInstance(int requestCode, CharSequence message) {
        // Untitled, with input type 0 (INPUT_TYPE_NORMAL), a null positive label that onCreate
        // replaces with OK, and cancelable.
        return newInstance(requestCode, null, message, 0, null, true);
    }

    public static InputDialogFragment newInstance(int requestCode, CharSequence title, CharSequence message, int inputType, CharSequence positiveText, boolean cancelable) {
        InputDialogFragment frag = new InputDialogFragment();

        // store the args
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_MESSAGE, message);
        args.putInt(ARG_INPUT_TYPE, inputType);
        args.putCharSequence(ARG_POSITIVE_BUTTON_TEXT, positiveText);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        frag.setArguments(args);

        return frag;
    }
}
