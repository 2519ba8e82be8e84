/*
 * Prompts for a new file name, tidies the typed text, can refuse names without an extension, and
 * reports the accepted name with the original path to the hosting activity. newInstance stores the
 * path, the extension rule and the title, message and positive-label resource ids as arguments.
 * onCreate reads them and inflates the content view, and onCreateDialog puts that view into the
 * dialog. onStart takes over the positive button, focuses the field and raises the keyboard, so a
 * positive press goes through onClick, which closes the dialog only when the name passes the
 * check.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameFileDialogFragment extends DialogFragment
                                        implements DialogInterface.OnClickListener {

    /**
     * which is always BUTTON_POSITIVE, because onClick reports nothing else.
     */
    public interface IRenameFileDialogListener {
        void onRenameFileDialogButtonClick(int which, String filePath, String newName);
    }

    public static final String INPUT_FILE_PATH = "com.renlenix.spotbroslib.FILE_PATH";
    public static final String INPUT_REQUIRES_EXTENSION = "com.renlenix.spotbroslib.REQUIRES_EXTENSION";
    public static final String INPUT_TITLE_ID = "com.renlenix.spotbroslib.TITLE_ID";
    public static final String INPUT_MESSAGE_ID = "com.renlenix.spotbroslib.MESSAGE_ID";
    public static final String INPUT_POSITIVE_BUTTON_ID = "com.renlenix.spotbroslib.POSITIVE_BUTTON_ID";

    private String m_strFilePath;
    private boolean m_bRequiresExtension;
    private int m_titleId;
    private int m_msgId;
    private int m_positiveButtonId;

    private IRenameFileDialogListener m_callback;

    /**
     * Inflated once in onCreate, so onCreateDialog shows the same view whose text onClick later
     * reads.
     */
    private View m_parentView;
    private EditText m_filenameView;
    private View m_noExtensionErrorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof IRenameFileDialogListener) {
            m_callback = (IRenameFileDialogListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the args
        Bundle args = getArguments();
        if (args != null) {
            m_strFilePath = args.getString(INPUT_FILE_PATH);
            // Defaults to false when the key is missing, so no extension is required.
            m_bRequiresExtension = args.getBoolean(INPUT_REQUIRES_EXTENSION, false);
            m_titleId = args.getInt(INPUT_TITLE_ID);
            m_msgId = args.getInt(INPUT_MESSAGE_ID);
            m_positiveButtonId = args.getInt(INPUT_POSITIVE_BUTTON_ID);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        m_parentView = inflater.inflate(R.layout.dlg_rename_file, null);
        m_filenameView = (EditText)m_parentView.findViewById(R.id.filename);
        m_noExtensionErrorView = m_parentView.findViewById(R.id.no_extension_error);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled here; for any other button this method does nothing.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                String newFilename = m_filenameView.getText().toString();
                newFilename = transformFilename(newFilename);

                // Requires at least one character before a period: "photo.jpg" and even "a." pass,
                // while "photo" and ".jpg" do not.
                boolean hasExtension = newFilename.matches("..*\\...*");
                if (m_bRequiresExtension && !hasExtension) {
                    // The dialog stays open with the error shown, so the user can correct the name
                    // and press again.
                    m_noExtensionErrorView.setVisibility(View.VISIBLE);
                }
                else {
                    if (m_callback != null) {
                        m_callback.onRenameFileDialogButtonClick(which, m_strFilePath, newFilename);
                    }

                    // Reached only for an accepted name, after the listener has been told.
                    dismiss();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity())
                                            .setTitle(m_titleId)
                                            .setMessage(m_msgId)
                                            .setView(m_parentView)
                                            .setPositiveButton(m_positiveButtonId, this)
                                            .setNegativeButton(android.R.string.cancel, this)
                                            .create();

        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart() has already shown the dialog, so its positive button can be fetched at
        // this point.
        final AlertDialog dialog = (AlertDialog)getDialog();

        // we don't want the positive button to automatically close the dialog, we want to see if the
        // entered value is valid, so we have to "override" the positive button onClick listener
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenameFileDialogFragment.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        });

        // focus on the edittext and select its whole content
        m_filenameView.requestFocus();
        // With everything selected, the first keystroke replaces the current text.
        m_filenameView.selectAll();

        // show the IME
        m_filenameView.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) RenlenixApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(m_filenameView, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public static RenameFileDialogFragment newInstance(String filePath) {
        // Uses the default rename title, message and button label, and requires no extension.
        return newInstance(filePath, false);
    }

    public static RenameFileDialogFragment newInstance(String filePath, boolean requiresExtension) {
        return newInstance(filePath, requiresExtension, R.string.dlg_rename_file__title,
                                R.string.dlg_rename_file__msg, R.string.dlg_rename_file__positive);
    }

    /**
     * The three ids are passed directly to the builder in onCreateDialog, so each must name a
     * string resource.
     */
    public static RenameFileDialogFragment newInstance(String filePath, boolean requiresExtension, int titleId, int messageId, int positiveButtonTextId) {
        RenameFileDialogFragment frag = new RenameFileDialogFragment();

        // store the args
        Bundle args = new Bundle();
        args.putString(INPUT_FILE_PATH, filePath);
        args.putBoolean(INPUT_REQUIRES_EXTENSION, requiresExtension);
        args.putInt(INPUT_TITLE_ID, titleId);
        args.putInt(INPUT_MESSAGE_ID, messageId);
        args.putInt(INPUT_POSITIVE_BUTTON_ID, positiveButtonTextId);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Removes trailing whitespace from the filename and any whitespace
     * around the extension period. Additionally, converts the file
     * extension to all lowercase.
     */
    private static String transformFilename(String filename) {
        // strip any whitespace from the extension period
        String s = filename.replaceAll("(\\S*)\\s*\\.\\s*(\\S*)\\s*$", "$1.$2");

        // convert the file extension to all lowercase
        Pattern p = Pattern.compile("\\.\\w*$");
        // Example: "my photo . JPG  " has already become "my photo.JPG", because the earlier
        // pattern spans the last word before the period, the spaces around the period, the
        // extension and the trailing spaces. This pattern then finds ".JPG" at the end.
        Matcher m = p.matcher(s);
        if (m.find()) {
            // The lowered extension replaces every match of the same pattern, giving "my
            // photo.jpg"; \w cannot match $ or \, so the replacement text needs no quoting.
            s = s.replaceAll(p.pattern(), m.group().toLowerCase());
        }

        // A name with no period matches neither pattern and is returned exactly as typed, trailing
        // whitespace included.
        return s;
    }
}
