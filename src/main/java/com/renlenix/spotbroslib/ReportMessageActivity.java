/*
 * Lets the user report a message. The message id and two SB codes come from the intent. The user
 * picks an incidence type from a spinner and types a comment. After confirming in a dialog, the
 * report goes out through the activity's API and the screen closes. The spinner shows labels from
 * ReportTypes, while a parallel array holds the numeric code for each position, and that code is
 * what gets sent. Sending is refused with a toast while the code is 0 or the comment is blank.
 */
package com.renlenix.spotbroslib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.base.RenlenixActivity;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.utils.ReportTypes;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.Spinner;

import java.util.List;

public class ReportMessageActivity extends RenlenixActivity {
    /**
     * Intent extra keys for the reported message id and the two SB codes passed unchanged to
     * ReportMessage.
     */
    public static final String INPUT_MESSAGE_ID = "MessageId";
    public static final String INPUT_CONTEXT_SB_CODE = "ContextSBCode";
    public static final String INPUT_SUED_SB_CODE = "SuedSBCode";

    private String m_messageId;
    private String m_contextSBCode;
    private String m_suedSBCode;

    private EditText m_commentEditText;
    private Spinner m_typeSpinner;
    /**
     * Label shown at spinner position i; its code is m_reportTypeCodes[i], so both arrays must
     * have the same length and order.
     */
    private String[] m_reportTypes;
    private int[] m_reportTypeCodes;
    /**
     * Code of the chosen type, not a spinner position. A value of 0 counts as no type chosen and
     * blocks sending.
     */
    private int m_selectedReportType;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.report_message_activity);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        m_messageId = getIntent().getStringExtra(INPUT_MESSAGE_ID);
        m_contextSBCode = getIntent().getStringExtra(INPUT_CONTEXT_SB_CODE);
        m_suedSBCode = getIntent().getStringExtra(INPUT_SUED_SB_CODE);

        ((TextView) findViewById(R.id.incidenceTypeTitle).findViewById(R.id.titleTextView))
                .setText(R.string.incidence_type);
        ((TextView) findViewById(R.id.additionalCommentTitle)
                .findViewById(R.id.titleTextView))
                .setText(R.string.additional_comment_optional);

        m_commentEditText = (EditText) findViewById(R.id.commentEditText);
        m_typeSpinner = (Spinner) findViewById(R.id.typeSpinner);

        m_reportTypes = ReportTypes.getReportTypesForSpinner();
        m_reportTypeCodes = ReportTypes.getReportTypeCodesForSpinner();
        m_selectedReportType = 0;

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                m_reportTypes) {
            // Font and text size are adjusted only when a new view is inflated (convertView null).
            // Recycled views were already adjusted when first created.
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                if (convertView == null) {
                    UIUtils.modifyFont(result);
                    UIUtils.modifyTextSizeBySettingsFactor(result);
                }
                return result;
            }

            public View getDropDownView(int position, View convertView,
                                        android.view.ViewGroup parent) {
                View result = super.getDropDownView(position, convertView, parent);
                if (convertView == null) {
                    UIUtils.modifyFont(result);
                    UIUtils.modifyTextSizeBySettingsFactor(result);
                }
                return result;
            }
        };
        spinnerArrayAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_typeSpinner.setAdapter(spinnerArrayAdapter);

        m_typeSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
                // Turns the position into its code, so position 2 stores m_reportTypeCodes[2].
                m_selectedReportType = m_reportTypeCodes[position];
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {

            }
        });

        Button sendReportButton = (Button) findViewById(R.id.sendReportButton);
        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_selectedReportType == 0) {
                    showToast(R.string.must_select_incidence_type);
                } else if (m_commentEditText.getText().toString().trim().replaceAll("\n", "").length() == 0) {
                    showToast(R.string.error_report_description_empty);
                } else {
                    new AlertDialog.Builder(ReportMessageActivity.this)
                            .setTitle(R.string.report_message_question)
                            .setMessage(R.string.report_message_confirmation)
                            .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // The message id passes through
                                                    // CommonUtils.RemoveForwardString first. The comment
                                                    // is sent as typed, without the trimming used only
                                                    // for the check above.
                                                    getActivityBase().getApi()
                                                            .ReportMessage(CommonUtils.RemoveForwardString(m_messageId),
                                                                    m_selectedReportType,
                                                                    m_commentEditText.getText().toString(),
                                                                    m_contextSBCode,
                                                                    m_suedSBCode);
                                                    // Closing right after the call means the activity
                                                    // does not wait for the API result.
                                                    exitActivity();
                                                }
                                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog, leaving the chosen type and
                                // the comment as they were.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                                            }}
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bOptionResult = false;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The keyboard is hidden before finishing so it does not stay on screen for the
                // next activity.
                hideKeyboard();
                bOptionResult = true;
                finish();
                break;

            // Any other item goes to the base class, and its result is returned.
            default:
                bOptionResult = super.onOptionsItemSelected(item);
        }

        return bOptionResult;
    }

    /**
     * Does nothing when no view has focus. Any exception from the input method service is
     * swallowed, so closing the screen never fails here.
     */
    private void hideKeyboard() {
        try {
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    private void exitActivity() {
        hideKeyboard();
        finish();
    }

    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType,
                                    List<String> parameters) {
    }
}
