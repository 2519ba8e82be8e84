/*
 * Builds the form for creating or editing a group, a distribution list or a public spot, then
 * sends the result to the server through the activity base's API. Creating runs as a chain:
 * validate, pick contacts in ContactPickerActivity, send CreateGroup or CreateSpot, invite the
 * contacts, upload a chosen picture, then open the chat and finish. Each link after the first send
 * starts from an asynchronous response in ProcessResponseEvent. Editing sends SetGSDescription or
 * UpdateGSProfile, followed by an optional picture upload. Callbacks are posted to m_handler, and
 * the stages pass m_sbcode, m_newImgBmp and m_progressDialog between them. A picture comes from
 * the camera or the gallery, is cropped if wider than 300 pixels, and is written by
 * finalizeProfileImage into the two JPEG files that doProfilePicUpload reads.
 */
package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiCreateGroup_R;
import com.renlenix.api.events.CApiCreateSpot_R;
import com.renlenix.api.events.CApiUpdateGSProfile_R;
import com.renlenix.api.events.GroupFullDataSt;
import com.renlenix.api.events.SpotFullDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.fragments.LoadImageTaskFragment;
import com.renlenix.fragments.dialog.OpenSettingsDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.service.RenleNixStateMachine;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.CollectionUtils;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.LocationServicesUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.SpotLanguages;
import com.renlenix.utils.SpotTags;
import com.renlenix.utils.SpotVisibilityOptions;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.emojis.EmojiPopupWindowHelper;
import com.renlenix.views.EditProfileSummaryBar;
import com.renlenix.views.InvertedCheckBox;
import com.renlenix.views.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity that handles the creation and edition of Spots.
 */
@SuppressLint("DefaultLocale")
public class SpotDataActivity extends RenlenixFragmentActivity implements CApiEventResponseObserver,
EmojiLayout.EmojiClickListener, LoadImageTaskFragment.ILoadImageTaskListener,
EditProfileSummaryBar.IEditProfileSummaryBarListener, OpenSettingsDialogFragment.OnOpenSettingsClickListener {

    /**
     * Log tag for the error logged when starting the crop activity fails.
     */
    private static final String TAG = "SpotDataActivity";

    /**
     * Values of the INPUT_VISIBILITY extra. They decide whether INPUT_SPOT_DATA is read as a
     * SpotFullDataSt (public) or as a GroupFullDataSt (private). They differ from the Visibility
     * enum ordinals, where PRIVATE is 1 and PUBLIC is 2.
     */
    public static final int VISIBILITY_PRIVATE = 0;
    public static final int VISIBILITY_PUBLIC = 1;

    /**
     * Intent extra keys read in onCreateInternal. INPUT_SCOPE carries a scope spinner position,
     * and INPUT_GROUP_MODE carries one of the GROUP_MODE_* strings.
     */
    public static final String INPUT_MODE = "inputMode";
    public static final String INPUT_SPOT_DATA = "inputSpot";
    public static final String INPUT_VISIBILITY = "visibility";
    public static final String INPUT_SCOPE = "scope";
    public static final String INPUT_GROUP_MODE = "inputGroupMode";

    /**
     * Group mode strings. They choose the title and footer texts and are passed unchanged to
     * CreateGroup.
     */
    public static final String GROUP_MODE_NORMAL = "0";
    public static final String GROUP_MODE_DISTRIBUTION_LIST = "1";

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult, so each must be
     * unique.
     */
    private static final int CAMERA_RESULT = 1;
    private static final int REQ_CODE_PICK_IMAGE = 2;
    private static final int CROP_IMAGE = 3;
    private static final int REQ_CODE_INVITE = 4;

    /**
     * SharedPreferences key holding the camera output path. Keeping the path in preferences lets
     * onActivityResult find the file even if the activity was recreated while the camera app ran.
     */
    private static final String TMP_TAKEN_FILE = "tmp_taken_file";

    /**
     * MODE_CREATE is also the default when the INPUT_MODE extra is absent.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Set once in onCreateInternal. isCreating and isEditing read it, and it picks the menu items,
     * validation rules and final toast text.
     */
    private int m_mode;
    /**
     * Read only in edit mode, where it selects both the parcel type and the initial visibility.
     */
    private int m_inputVisibility;
    /**
     * Scope spinner position shown (and locked) when editing under enterprise behaviour; defaults
     * to 0.
     */
    private int m_inputScope;
    private String m_groupMode;
    private String m_groupModeDescription;

    private static final String SAVED_INSTANCE_SELECTED_SBCODES = "selectedSBCodes";
    private static final String SAVED_INSTANCE_SELECTED_VISIBILITY = "selectedVisibility";

    /**
     * In edit mode at most one of these two is set, depending on INPUT_VISIBILITY. In create mode
     * both stay null.
     */
    private GroupFullDataSt m_groupToModify;
    private SpotFullDataSt m_spotToModify;

    /**
     * Progress dialog shared by every request stage. createSpot, updateSpot and doProfilePicUpload
     * create it, sendInvitation and doProfilePicUpload change its message, and closeDialog and
     * onDestroy dismiss it.
     */
    private ProgressDialog m_progressDialog;

    private EditProfileSummaryBar m_editProfileSummaryBar;
    private EditText m_nameEditText;
    private EditText m_descriptionEditText;
    private String[] m_visibilityOptions;
    /**
     * Changed through setVisibility, which keeps the spinner and the public-only rows in step. On
     * recreation it is restored from its saved ordinal.
     */
    private Visibility m_selectedVisibility;
    /**
     * Created on the thread running onCreateInternal. API callbacks post onto it so that dialogs,
     * toasts and views are touched there.
     */
    private Handler m_handler;
    private InvertedCheckBox m_locatedCheckBox;

    /* Related to enterprise deploys */
    private Spinner m_scopeSpinner;
    private TextView m_spotModeDescriptionView;
    /**
     * Last confirmed scope position. Cancelling the cross-company confirmation moves the spinner
     * back to this value.
     */
    private int m_selectedScopePosition; /* Used to undo changes. */

    /**
     * SB codes returned by the contact picker. They are saved across recreation and invited once
     * the group or spot exists.
     */
    private ArrayList<String> m_selectedContactSBCodes;
    private Spinner m_visibilitySpinner;
    private Spinner m_languageSpinner;
    private Spinner m_tagSpinner;

    /**
     * Code matching the language spinner position. It is sent as the spot language, upper-cased on
     * creation.
     */
    private String m_selectedLanguage;
    private String[] m_languages;
    private String[] m_languageCodes;

    /**
     * Holds zero or one tag code, because the category spinner allows a single choice.
     */
    private List<String> m_selectedTags;
    private String[] m_tags;
    private String[] m_tagCodes;

    private ProgressDialog m_currentDialog;

    /**
     * SB code of the item just created or updated, taken from the server response. Invitations,
     * picture upload and the chat launch all use it.
     */
    private String m_sbcode;
    /**
     * Non-null once the user picked a picture. Every response handler checks it to decide whether
     * a picture upload stage follows.
     */
    private Bitmap m_newImgBmp;
    /**
     * The small and extra-large picture files are written by finalizeProfileImage and read back by
     * doProfilePicUpload.
     */
    private byte[] m_profilePicBA;
    private File m_profileFilename;
    private File m_profileFileXLname;
    /**
     * MD5 of the small picture bytes, sent with the upload.
     */
    private String m_currProfilePicMd5 = "";

    /**
     * Starts null and is set only by closeDialog, to IDDLE. The offline toast in
     * ProcessNotification therefore appears only while it is still null.
     */
    private CreateSpotStatus m_currStatus;

    /**
     * Fragment that loads a gallery image into a file. It is looked up by tag so a recreated
     * activity reuses the existing instance.
     */
    private LoadImageTaskFragment m_loadImageTaskFragment;

    private EmojiPopupWindowHelper m_emojiWindow;

    /**
     * Ordinals 0, 1 and 2 match the visibility spinner positions and the int stored in
     * onSaveInstanceState.
     */
    private enum Visibility {
        UNDEFINED, PRIVATE, PUBLIC;

        /**
         * Maps a saved ordinal back to a constant. For example, 2 gives PUBLIC, and any unknown
         * value such as 7 gives UNDEFINED.
         */
        public static Visibility valueOf(int ordinal) {
            switch (ordinal) {
                case 0:
                    return UNDEFINED;
                case 1:
                    return PRIVATE;
                case 2:
                    return PUBLIC;
                default:
                    return UNDEFINED;
            }
        }
    }

    private enum CreateSpotStatus {
        CREATING, IDDLE
    }

    /**
     * One row of the crop-app chooser: the app label, its icon, and a copy of the crop intent
     * aimed at that app's activity.
     */
    class CropOption {
        CharSequence TITLE;
        Drawable ICON;
        Intent CROP_APP;
    }

    /**
     * Adapter for the crop chooser dialog. Each row shows a CropOption's icon and title in
     * app_row_layout.
     */
    class CropOptionAdapter extends ArrayAdapter<CropOption> {
        private List<CropOption> _items;
        private Context _ctx;

        CropOptionAdapter(Context ctx, List<CropOption> items) {
            super(ctx, R.layout.app_row_layout, items);
            this._items = items;
            this._ctx = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(_ctx).inflate(R.layout.app_row_layout, null);
            }

            CropOption item = _items.get(position);

            if (item != null) {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(item.ICON);
                ((TextView) convertView.findViewById(R.id.label)).setText(item.TITLE);

            } else {
                convertView = null;

            }

            return convertView;

        }

    }

    /**
     * Dismisses the progress dialog before the window goes away, then calls cancelSentTasks, the
     * same call made when the connection is lost.
     */
    @Override
    protected void onDestroy() {
        
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
        
        cancelSentTasks();
        
        super.onDestroy();
    }

    /**
     * Message dialog whose OK button only dismisses it.
     */
    private void showOkErrorDialog(String message) {

        new AlertDialog.Builder(this)

        .setMessage(message)

        .setPositiveButton(android.R.string.ok, null)

        .show();
    }

    /**
     * Order matters here. Saved state and intent extras are read first, then the option arrays are
     * loaded, because findViewsAndFillData builds its adapters from them and reads the mode
     * fields. The enterprise override and the fragment attachment come last.
     */
    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {

        setContentView(R.layout.create_spot_activity);
        // On a fresh start m_selectedVisibility stays null. findViewsAndFillData reads that null
        // as "use the create default".
        if (savedInstanceState != null) {
            m_selectedContactSBCodes = savedInstanceState.getStringArrayList(SAVED_INSTANCE_SELECTED_SBCODES);
            m_selectedVisibility = Visibility.valueOf(savedInstanceState
                    .getInt(SAVED_INSTANCE_SELECTED_VISIBILITY));
        } else {
            m_selectedContactSBCodes = new ArrayList<String>();
        }

        // Check input type: creating or editing
        Intent inputIntent = getIntent();
        m_mode = inputIntent.getIntExtra(INPUT_MODE, MODE_CREATE);// by default create
        if (m_mode == MODE_EDIT) {
            // Only the two known visibility values load a parcel; any other value leaves both
            // targets null.
            m_inputVisibility = inputIntent.getIntExtra(INPUT_VISIBILITY, VISIBILITY_PRIVATE);
            switch (m_inputVisibility) {
                case VISIBILITY_PUBLIC:
                    m_spotToModify = inputIntent.getParcelableExtra(INPUT_SPOT_DATA);
                    break;
                case VISIBILITY_PRIVATE:
                    m_groupToModify = inputIntent.getParcelableExtra(INPUT_SPOT_DATA);
                    break;
            }
        }

        m_inputScope = inputIntent.getIntExtra(INPUT_SCOPE, 0);
        // Without the extra the activity behaves as a normal group, which also sets the
        // description used in titles and dialogs.
        m_groupMode = inputIntent.hasExtra(INPUT_GROUP_MODE)
                ? inputIntent.getStringExtra(INPUT_GROUP_MODE)
                : GROUP_MODE_NORMAL;

        if (GROUP_MODE_NORMAL.equals(m_groupMode)) {
            m_groupModeDescription = getString(R.string.group_chat_name);
        } else if (GROUP_MODE_DISTRIBUTION_LIST.equals(m_groupMode)) {
            m_groupModeDescription = getString(R.string.distribution_list_name);
        }

        // Action Bar
        ActionBar actionBar = getSupportActionBar();
        // Create mode titles differ by group mode, and edit mode puts the lower-cased mode
        // description into the title.
        String title = null;
        switch (m_mode) {
            case MODE_CREATE:
                if (m_groupMode.equals(GROUP_MODE_NORMAL)) {
                    title = getString(R.string.text_title_create_spot, getString(R.string.group_chat_name)
                            .toLowerCase());
                } else if (m_groupMode.equals(GROUP_MODE_DISTRIBUTION_LIST)) {
                    title = getString(R.string.text_title_create_distribution_list);
                }
                break;
            case MODE_EDIT:
                title = getString(R.string.text_title_edit_spot, m_groupModeDescription.toLowerCase());
                break;
        }

        actionBar.setTitle(title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        m_handler = new Handler();

        // These arrays are parallel. The language and tag listeners turn a spinner position into
        // the code at the same index, and the code lookups skip index 0, the "none" entry.
        m_visibilityOptions = SpotVisibilityOptions.getOptionTitlesForSpinner();
        m_languages = SpotLanguages.getLanguagesForSpinner();
        m_languageCodes = SpotLanguages.getLanguageCodesForSpinner();
        m_tags = SpotTags.descriptionsForSpinner;
        m_tagCodes = SpotTags.codesForSpinner;
        m_selectedTags = new ArrayList<String>();
        m_emojiWindow = new EmojiPopupWindowHelper(this);
        m_emojiWindow.setEmojiClickListener(this);

        findViewsAndFillData();

        // Runs after findViewsAndFillData, so enterprise behaviour replaces whatever visibility
        // was chosen there with PRIVATE and hides the choice entirely.
        if (Properties.isEnterpriseBehaviour()) {
            setVisibility(Visibility.PRIVATE);

            // The visibility field will not be shown
            View findViewById = findViewById(R.id.visibilityField);
            findViewById.setVisibility(View.GONE);
        }

        // Portrait is locked unless the user's settings allow landscape.
        if (!getActivityBase().getSettings().getAllowLandscapeMode()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Attach LoaderImageTaskFragment
        FragmentManager fragMngr = getSupportFragmentManager();
        // A retained fragment survives recreation, so it is added only when none with this tag
        // exists, which avoids duplicates.
        m_loadImageTaskFragment = (LoadImageTaskFragment) fragMngr.findFragmentByTag("loadImageTask");
        if (m_loadImageTaskFragment == null) {
            m_loadImageTaskFragment = new LoadImageTaskFragment();
            fragMngr.beginTransaction().add(m_loadImageTaskFragment, "loadImageTask").commit();
        }

        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Every path through onCreateInternal calls setVisibility or restores a value, so
     * m_selectedVisibility is set when its ordinal is stored here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList(SAVED_INSTANCE_SELECTED_SBCODES, m_selectedContactSBCodes);
        outState.putInt(SAVED_INSTANCE_SELECTED_VISIBILITY, m_selectedVisibility.ordinal());
    }

    /**
     * Binds every form view, installs the listeners, applies create defaults, then, when editing,
     * fills and locks fields from the input parcel.
     */
    private void findViewsAndFillData() {
        m_editProfileSummaryBar = (EditProfileSummaryBar) findViewById(R.id.edit_profile_summary_bar);
        m_editProfileSummaryBar.setEditProfileSummaryBarListener(this);

        m_nameEditText = (EditText) findViewById(R.id.nameEditText);
        // setFilters replaces the whole filter array, so this length limit from resources is the
        // only filter on the name field.
        InputFilter[] nameFilterArray = new InputFilter[1];
        nameFilterArray[0] = new InputFilter.LengthFilter(
                RenlenixApplication.getAppContext()
                .getResources()
                .getInteger(R.integer.sb_spot_name_max_length));
        m_nameEditText.setFilters(nameFilterArray);

        // Two watchers: one renders emojis at the field's text size, the other mirrors the text
        // into the summary bar.
        m_nameEditText.addTextChangedListener(new EmojiManager.EmojiTextWatcher(m_nameEditText.getTextSize()));
        m_nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                m_editProfileSummaryBar.setName(s.toString());
            }
        });

        // Clearing the text fires afterTextChanged, so the summary bar starts empty before any
        // edit data is filled in.
        m_nameEditText.setText(null);

        m_descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        InputFilter[] descFilterArray = new InputFilter[1];
        descFilterArray[0] = new InputFilter.LengthFilter(
                RenlenixApplication.getAppContext()
                .getResources()
                .getInteger(R.integer.sb_spot_desc_max_length));
        m_descriptionEditText.setFilters(descFilterArray);

        m_descriptionEditText.addTextChangedListener(new EmojiManager.EmojiTextWatcher(m_descriptionEditText.getTextSize()));
        m_descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                m_editProfileSummaryBar.setDescription(s.toString());
            }
        });
        // Same reset as for the name, so the summary bar's description also starts empty.
        m_descriptionEditText.setText(null);

        if (Properties.isEnterpriseBehaviour()) {

            // The scope row exists only under enterprise behaviour, so outside it m_scopeSpinner
            // stays null.
            View scopeRow = ((ViewStub) findViewById(R.id.scopeStub)).inflate();

            m_scopeSpinner = (Spinner) scopeRow.findViewById(R.id.scopeSpinner);

            String[] scopeOptions = getResources().getStringArray(R.array.spot_scope_option_titles);
            SpinnerAdapter adapter = new SpinnerAdapter(android.R.layout.simple_spinner_item, scopeOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_scopeSpinner.setAdapter(adapter);

            // Editing preselects the stored scope without animation and disables the spinner, so
            // the scope cannot change.
            m_scopeSpinner.setSelection(0);
            if (isEditing()) {
                // If editing, can't edit the scope
                m_scopeSpinner.setSelection(m_inputScope, false);
                m_selectedScopePosition = m_inputScope;
                m_scopeSpinner.setEnabled(false);
            }

            // Choosing cross-company scope (position 1) opens a confirmation dialog while the
            // spinner already shows it. For example, going from 0 to 1 then pressing Cancel calls
            // setSelection(0), which fires this listener again with 0 and updates the footer.
            // Confirming stores 1.
            m_scopeSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
                    // Position 1: cross companies scope
                    if (position == 1) {
                        // Ask user to confirm
                        new AlertDialog.Builder(SpotDataActivity.this)

                        .setMessage(R.string.confirm_scope_cross_company)

                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Change the value
                                m_selectedScopePosition = m_scopeSpinner.getSelectedItemPosition();
                                updateFooterDescription();
                            }
                        })

                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restore to the old position
                                m_scopeSpinner.setSelection(m_selectedScopePosition);
                                updateFooterDescription();
                            }
                        })

                        .show();
                    } else {
                        m_selectedScopePosition = position;
                        updateFooterDescription();
                    }
                }

                @Override
                public void onNothingSelected(IcsAdapterView<?> parent) {

                }
            });
        }

        m_visibilitySpinner = (Spinner) findViewById(R.id.visibilitySpinner);
        m_languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        m_tagSpinner = (Spinner) findViewById(R.id.categorySpinner);

        SpinnerAdapter visibilityOptionsAdapter = new SpinnerAdapter(android.R.layout.simple_spinner_item,
                m_visibilityOptions);
        visibilityOptionsAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_visibilitySpinner.setAdapter(visibilityOptionsAdapter);

        // Spinner positions 0, 1 and 2 map onto the Visibility ordinals; setVisibility also shows
        // or hides the public-only rows.
        m_visibilitySpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        setVisibility(Visibility.UNDEFINED);
                        break;
                    case 1:
                        setVisibility(Visibility.PRIVATE);
                        break;
                    case 2:
                        setVisibility(Visibility.PUBLIC);
                        break;
                }
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {

            }
        });

        // Create mode without a restored value starts at UNDEFINED, which verifyInputData rejects
        // until the user chooses. Edit mode starts from the input visibility.
        if (isCreating() && m_selectedVisibility == null) {
            // Default visibility: undefined
            setVisibility(Visibility.UNDEFINED);
        } else if (isEditing()) {
            switch (m_inputVisibility) {
                case VISIBILITY_PRIVATE:
                    setVisibility(Visibility.PRIVATE);
                    break;
                case VISIBILITY_PUBLIC:
                    setVisibility(Visibility.PUBLIC);
                    break;
            }
        }

        SpinnerAdapter languagesAdapter = new SpinnerAdapter(android.R.layout.simple_spinner_item, m_languages);
        languagesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_languageSpinner.setAdapter(languagesAdapter);
        // Stores the code at the chosen index. Position 0 stores the first code, which
        // verifyInputData rejects for public spots by checking the position.
        m_languageSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
                m_selectedLanguage = m_languageCodes[position];
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {

            }
        });

        // Select the language used in the device
        String deviceLangCode = Locale.getDefault().getLanguage();
        int selection = findLanguageByCode(deviceLangCode);
        m_languageSpinner.setSelection(selection);

        SpinnerAdapter categoriesAdapter = new SpinnerAdapter(android.R.layout.simple_spinner_item, m_tags);
        categoriesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_tagSpinner.setAdapter(categoriesAdapter);
        // The list is replaced on each selection, so it never holds more than one code. A null
        // code, as in the first "no category" option, leaves it empty.
        m_tagSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {

                // We can only select one option in the spinner
                m_selectedTags = new ArrayList<String>();

                String tagCode = m_tagCodes[position];
                // Exclude the first option (no selected category)
                if (tagCode != null) {
                    m_selectedTags.add(m_tagCodes[position]);
                }
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {

            }
        });

        // Checked by default only when location is enabled both in the app settings and in the
        // system.
        m_locatedCheckBox = (InvertedCheckBox) findViewById(R.id.locateCheckBox);
        // Default behavior
        m_locatedCheckBox.setChecked(m_activityBase.getSettings().isLocationEnabled()
                && LocationServicesUtils.checkLocationEnabledInSystem());
        // Only checking, and only in create mode, runs the checks. First the app setting, then the
        // system switch; each one shows a warning dialog on failure and unchecks the box.
        // Unchecking calls this listener again with false, which does nothing.
        m_locatedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Check permissions at this moment
                    if (isCreating() &&
                            !LocationServicesUtils.checkLocationEnabledInRenlenixAndWarnUser(
                                    getSupportFragmentManager(),
                                    R.string.dlg_location_disabled_title,
                                    R.string.dlg_location_disabled_create_spot_msg,
                                    R.string.dlg_location_disabled_btn_ok)) {
                        m_locatedCheckBox.setChecked(false);

                    } else {
                        // Is enabled in renlenix. Check System Global Switch
                        if (isCreating() &&
                                !LocationServicesUtils.checkLocationEnabledInSystemAndWarnUser(
                                        getSupportFragmentManager(),
                                        R.string.dlg_sys_location_disabled_title,
                                        R.string.dlg_sys_location_disabled_create_spot_msg)) {
                            m_locatedCheckBox.setChecked(false);

                        }
                    }
                }
            }
        });

        // Edit mode copies name and description from the parcel. The name stays editable only
        // under enterprise behaviour.
        if (isEditing()) {
            // Fill data
            m_nameEditText.setText(isEditingSpotPublic() ? m_spotToModify.GetGSName() : m_groupToModify
                    .GetGSName());
            // Not enterprise, can't edit name
            m_nameEditText.setEnabled(Properties.isEnterpriseBehaviour());
            m_nameEditText.setFocusable(Properties.isEnterpriseBehaviour());
            m_descriptionEditText.setText(isEditingSpotPublic() ? m_spotToModify.GetGSDesc()
                    : m_groupToModify.GetGSDesc());
            // Language and category exist only for public spots. The first public tag selects the
            // category, and 0 (none) is used when the spot has no tags.
            if (isEditingSpotPublic()) {
                int selectedLanguage = findLanguageByCode(m_spotToModify.GetGSLanguage());
                m_languageSpinner.setSelection(selectedLanguage);

                int selectedTag = 0;
                if (!m_spotToModify.getPublicTags().isEmpty()) {
                    selectedTag = findTagByCode(m_spotToModify.getPublicTags().get(0));
                }
                m_tagSpinner.setSelection(selectedTag);
            }

            // Profile picture
            String sbcode;
            String md5;
            int profilePicType;
            if (isEditingSpotPublic()) {
                sbcode = m_spotToModify.GetGSSBCode();
                md5 = m_spotToModify.GetGSProfilePicMD5();
                profilePicType = ProfilePicManager.TYPE_SPOT;
            } else {
                sbcode = m_groupToModify.GetGSSBCode();
                md5 = m_groupToModify.GetGSProfilePicMD5();
                profilePicType = ProfilePicManager.TYPE_GROUP;
            }
            m_editProfileSummaryBar.setImageDrawable(m_activityBase.getProfilePicMngr()
                    .GetProfilePic(sbcode, md5, profilePicType));

            // Visibility
            m_visibilitySpinner.setEnabled(false);
            setVisibility(isEditingSpotPublic() ? Visibility.PUBLIC : Visibility.PRIVATE);

            // Location
            m_locatedCheckBox.setChecked(isEditingSpotLocated());
            m_locatedCheckBox.setEnabled(false);
        } else {
            // The footer description row is inflated only for enterprise creation, so
            // updateFooterDescription can set text only in that case.
            if (Properties.isEnterpriseBehaviour()) {
                ViewStub stub = (ViewStub) findViewById(R.id.spotModeDescriptionStub);
                stub.inflate();

                m_spotModeDescriptionView = (TextView) findViewById(R.id.spotModeDescription);
                updateFooterDescription();
            }
        }
    }

    /**
     * Needs m_scopeSpinner, which is created only under enterprise behaviour. The text is set
     * only when one matches (-1 means none) and the footer view exists, which is for new items.
     */
    private void updateFooterDescription() {
        int descriptionId = -1;
        // Scope positions: 0 = my company, 1 = cross companies
        if (GROUP_MODE_NORMAL.equals(m_groupMode)) {
            switch (m_scopeSpinner.getSelectedItemPosition()) {
                case 0:
                    descriptionId = R.string.group_my_company_description;
                    break;
                case 1:
                    descriptionId = R.string.group_cross_company_description;
                    break;
            }
        } else if (GROUP_MODE_DISTRIBUTION_LIST.equals(m_groupMode)) {
            switch (m_scopeSpinner.getSelectedItemPosition()) {
                case 0:
                    descriptionId = R.string.list_my_company_description;
                    break;
                case 1:
                    descriptionId = R.string.list_cross_company_description;
                    break;
            }
        }

        if (descriptionId != -1 && m_spotModeDescriptionView != null) {
            m_spotModeDescriptionView.setText(descriptionId);
        }
    }

    /**
     * Case-insensitive search that skips index 0. For example, code "fr" matching an entry "FR" at
     * index 3 returns 3; no match returns 0.
     */
    private int findLanguageByCode(String langCode) {
        // Skip first
        for (int i = 1; i < m_languageCodes.length; i++) {
            if (m_languageCodes[i].equalsIgnoreCase(langCode))
                return i;
        }

        return 0;
    }

    /**
     * Same search over the tag codes. Skipping index 0 keeps the first entry, the no-category
     * option, out of the comparison.
     */
    private int findTagByCode(String tagCode) {
        // Skip first
        for (int i = 1; i < m_tagCodes.length; i++) {
            if (m_tagCodes[i].equalsIgnoreCase(tagCode))
                return i;
        }

        return 0;
    }

    /**
     * Edit path. A private group gets SetGSDescription with name and description. A public spot
     * gets UpdateGSProfile with description, language and the tag differences, but not the name.
     * -1 means no request was sent and no dialog is shown. The reply arrives in
     * ProcessResponseEvent.
     */
    private boolean updateSpot() {
        // Validate inputs
        if (!verifyInputData())
            return false;

        final String name = StringUtils.removeNewLinesAndTrim(m_nameEditText.getText().toString());
        final String description = StringUtils.removeNewLinesAndTrim(m_descriptionEditText.getText().toString());

        long rowId = -1;
        switch (m_selectedVisibility) {
            case PRIVATE:
                rowId = m_activityBase.getApi().SetGSDescription(m_groupToModify.GetGSSBCode(), name,
                        description, this);
                break;

            case PUBLIC:
                rowId = m_activityBase.getApi().UpdateGSProfile(
                        m_spotToModify.GetGSSBCode(),
                        description,
                        m_selectedLanguage,
                        getTagsAdded(),
                        getTagsRemoved(),
                        this);
                break;
        }

        if (rowId == -1) {
            return false;
        }

        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage(getString(R.string.updating_spot, m_groupModeDescription.toLowerCase()));
        m_progressDialog.setIndeterminate(true);
        m_progressDialog.show();

        return true;
    }

    /**
     * Validation shared by the create and update paths, with a toast naming the first problem.
     * Enterprise only requires non-empty text. Otherwise minimum lengths come from resources: with
     * a minimum of 3, a name that is "ab" after StringUtils.removeNewLinesAndTrim fails.
     */
    private boolean verifyInputData() {

        final String name = StringUtils.removeNewLinesAndTrim(m_nameEditText.getText().toString());
        final String description = StringUtils.removeNewLinesAndTrim(m_descriptionEditText.getText().toString());

        if (Properties.isEnterpriseBehaviour()) {
            if (TextUtils.isEmpty(name)) {
                showToast(getString(R.string.error_spot_empty_name));
                return false;
            } else if (TextUtils.isEmpty(description)) {
                showToast(getString(R.string.error_spot_empty_description));
                return false;
            }
        } else {
            int nameMinLen = getResources().getInteger(R.integer.sb_spot_name_min_length);
            if (name.length() < nameMinLen) {
                showToast(getString(R.string.error_no_name_spot, nameMinLen), true);
                return false;
            }

            // Validate description length
            int descMinLen = getResources().getInteger(R.integer.sb_spot_desc_min_length);
            if (description.length() < descMinLen) {
                showToast(getString(R.string.error_no_desc_spot, descMinLen), true);
                return false;
            }
        }

        // Create mode also needs a defined visibility. Public items, including edited ones, need a
        // language past position 0 and one category.
        if (isCreating() && (m_selectedVisibility == null || m_selectedVisibility == Visibility.UNDEFINED)) {
            showToast(getString(R.string.error_spot_no_visibility_set, getString(R.string.group_chat_name)),
                    true);
            return false;
        } else if (m_selectedVisibility == Visibility.PUBLIC) {
            // Validate Language selected
            if (m_selectedLanguage == null || m_languageSpinner.getSelectedItemPosition() == 0) {
                showToast(getString(R.string.error_no_lang_spot, getString(R.string.group_chat_name)), true);
                return false;
            } else {
                // Validate Category selected
                if (m_selectedTags.isEmpty()) {
                    showToast(getString(R.string.error_no_category_spot, getString(R.string.group_chat_name)),
                            true);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Runs after the contact picker returns. A private item becomes CreateGroup with the group
     * mode and the scope string, which is null outside enterprise. A public item becomes
     * CreateSpot with the upper-cased language, a copy of the tags and the location flag. The
     * chain then continues in ProcessResponseEvent.
     */
    @SuppressLint("DefaultLocale")
    private boolean createSpot() {
        // Validate inputs
        if (!verifyInputData())
            return false;

        final String name = StringUtils.removeNewLinesAndTrim(m_nameEditText.getText().toString());
        final String description = StringUtils.removeNewLinesAndTrim(m_descriptionEditText.getText().toString());

        long rowId = -1;
        switch (m_selectedVisibility) {
            case PRIVATE:
                rowId = getActivityBase().getApi().CreateGroup(name,
                        description, m_groupMode, getScopeWebserverValue(), this);
                break;

            case PUBLIC:
                rowId = getActivityBase().getApi().CreateSpot(
                        name,
                        description,
                        m_selectedLanguage.toUpperCase(),
                        new ArrayList<String>(m_selectedTags),
                        this,
                        m_locatedCheckBox.isChecked());
                break;
        }

        if (rowId == -1) {
            return false;
        }

        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage(getString(R.string.creating_spot, m_groupModeDescription));
        m_progressDialog.setIndeterminate(true);
        m_progressDialog.show();

        // Add request id to list of requests
        this.addTask(getActivityBase().getApi().GetLastRequestId());

        return true;
    }

    /**
     * Turns the scope position into the server value: position 0 (my company) gives "1", position
     * 1 (cross companies) gives "0". It returns null when there is no scope spinner or another
     * position is selected.
     */
    private String getScopeWebserverValue() {
        String s = null;
        if (m_scopeSpinner != null) {
            switch (m_scopeSpinner.getSelectedItemPosition()) {
                case 0:
                    // My company
                    s = "1";
                    break;
                case 1:
                    // Cross companies
                    s = "0";
                    break;
            }
        }

        return s;
    }

    /**
     * Removes the first occurrence of the user's own SB code from the list in place, which is
     * usually m_selectedContactSBCodes itself. It then sends the invitation and relabels the
     * dialog that createSpot opened.
     */
    private void sendInvitation(String gsSbcode, ArrayList<String> arrListSelectedSBCodes) {
        // Remove own sbcode from list
        for (int i = 0; i < arrListSelectedSBCodes.size(); i++) {
            String currSBCode = arrListSelectedSBCodes.get(i);
            if (currSBCode.equals(RenleNixDataBaseApi.OwnSBCode)) {
                arrListSelectedSBCodes.remove(i);
                break;
            }
        }

        if (getActivityBase().getApi().InviteContactsToGroupSpot(
                arrListSelectedSBCodes,
                gsSbcode,
                this) != -1) {
            m_progressDialog.setMessage(getString(R.string.msg_inviting_cont));
            this.addTask(getActivityBase().getApi().GetLastRequestId());
        }
    }

    /**
     * Ends any running stage: dismisses the shared dialog and marks the status IDDLE.
     */
    private void closeDialog() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }

        m_currStatus = CreateSpotStatus.IDDLE;
    }

    /**
     * Runs on the handler thread. Going offline or losing the server connection closes the dialog
     * and drops sent tasks. A company permission denial shows a dialog that cannot be cancelled,
     * and its OK button closes the progress dialog.
     */
    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType) {
        super.ProcessNotification(notificationType, eventType);

        m_handler.post(new Runnable() {

            @Override
            public void run() {
                switch (notificationType) {
                    case Offline:
                    case ConnectionClosedByServer:
                        if (m_currStatus != CreateSpotStatus.IDDLE) {
                            showToast(getString(R.string.error_connection_try_later), true);
                        }
                        closeDialog();
                        SpotDataActivity.this.cancelSentTasks();
                        break;

                    case PermissionDeniedByCompanySettings:
                        
                        new AlertDialog.Builder(SpotDataActivity.this)

                        .setMessage(R.string.permission_denied_by_company_message)

                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeDialog();
                            }
                        })

                        .setCancelable(false)

                        .show();

                        break;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The overload with parameters is left empty, so those notifications are ignored here.
     */
    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType,
            List<String> params) {};

    /**
     * Each response moves the chain forward. After a create: invite contacts if any were chosen,
     * else upload a picture if one was chosen, else open the chat. After an invitation or profile
     * update: upload a picture, else finish. A picture upload response always finishes.
     */
    @Override
    public void ProcessResponseEvent(final CApiEvent apiEvent) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                switch (apiEvent.GetEventType()) {

                    case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP_R: {
                        // Group created, so now send invitation to contacts
                        CApiCreateGroup_R createGroupREv = (CApiCreateGroup_R) apiEvent;

                        // The new code is kept before branching, because the invitation and upload
                        // stages and the chat launch all use m_sbcode.
                        m_sbcode = createGroupREv.GetSBCode();
                        if (m_selectedContactSBCodes.size() != 0) {
                            sendInvitation(createGroupREv.GetSBCode(), m_selectedContactSBCodes);
                        } else if (m_newImgBmp != null) {
                            doProfilePicUpload(m_sbcode);
                        } else {
                            closeDialog();
                            RenlenixToast toast = new RenlenixToast(SpotDataActivity.this);
                            toast.show(getString(R.string.msg_s_created, getString(R.string.group_chat_name)),
                                    true);

                            m_activityBase.startChatActivity(SpotDataActivity.this,
                                    createGroupREv.GetSBCode(),
                                    getConversationType(),
                                    getConversationGender());

                            finish();
                        }
                    }
                        break;

                    // Invitations were sent, so only the optional picture stage remains before the
                    // chat opens.
                    case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R: {
                        // Contacts invited
                        if (m_newImgBmp != null) {
                            doProfilePicUpload(m_sbcode);
                        } else {
                            closeDialog();
                            RenlenixToast toast = new RenlenixToast(SpotDataActivity.this);
                            toast.show(getString(R.string.msg_s_created, getString(R.string.group_chat_name)),
                                    true);
                            m_activityBase.startChatActivity(SpotDataActivity.this,
                                    m_sbcode,
                                    getConversationType(),
                                    getConversationGender());
                            finish();
                        }
                    }
                        break;

                    case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT_R: {
                        CApiCreateSpot_R createSpotREv = (CApiCreateSpot_R) apiEvent;

                        m_sbcode = createSpotREv.GetSBCode();

                        if (m_selectedContactSBCodes.size() != 0) {
                            sendInvitation(createSpotREv.GetSBCode(), m_selectedContactSBCodes);
                        } else if (m_newImgBmp != null) {
                            doProfilePicUpload(m_sbcode);
                        } else {
                            closeDialog();
                            RenlenixToast toast = new RenlenixToast(SpotDataActivity.this);
                            toast.show(getString(R.string.msg_s_created, getString(R.string.group_chat_name)),
                                    true);
                            m_activityBase.startChatActivity(SpotDataActivity.this,
                                    createSpotREv.GetSBCode(),
                                    getConversationType(),
                                    getConversationGender());
                            finish();
                        }
                    }
                        break;

                    // The SB code comes from the profile returned in the response, not from the
                    // input parcel.
                    case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_R: {
                        CApiUpdateGSProfile_R updateSpotREv = (CApiUpdateGSProfile_R) apiEvent;

                        m_sbcode = updateSpotREv.GetSpotProfile().GetGSSBCode();

                        if (m_newImgBmp != null) {
                            doProfilePicUpload(m_sbcode);
                        } else {
                            closeDialog();
                            RenlenixToast toast = new RenlenixToast(SpotDataActivity.this);
                            toast.show(getString(R.string.spot_updated, getString(R.string.group_chat_name)),
                                    true);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                        break;

                    // Last stage for both modes. Create opens the new chat; edit returns RESULT_OK
                    // to the caller.
                    case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R:
                        closeDialog();
                        // Data updated successfully
                        RenlenixToast toast = new RenlenixToast(SpotDataActivity.this);
                        int msgId = m_mode == MODE_CREATE ? R.string.msg_s_created : R.string.spot_updated;
                        toast.show(getString(msgId, getString(R.string.group_chat_name)), true);

                        if (isCreating()) {
                            // Go to spot conversation
                            m_activityBase.startChatActivity(SpotDataActivity.this,
                                    m_sbcode,
                                    getConversationType(),
                                    getConversationGender());
                        } else {
                            setResult(RESULT_OK);
                        }

                        finish();
                        break;

                    // Private edit finished. The group object is updated locally with the new
                    // description before the activity returns RESULT_OK.
                    case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION_R:
                        if (m_newImgBmp != null) {
                            doProfilePicUpload(m_groupToModify.GetGSSBCode());
                        } else {
                            closeDialog();
                            showToast(getString(R.string.group_updated));
                            m_groupToModify.SetGSDesc(m_descriptionEditText.getText().toString());
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Every failure first closes the dialog. A failed invitation or a failed picture upload during
     * creation still opens the chat, because the group or spot was already created. Failed creates
     * and updates only show a toast and keep the form open.
     */
    @Override
    public void ProcessErrorNotification(NotificationsDefinitions.NotificationType notificationType, int eventType) {
        m_handler.post(new Runnable() {

            @Override
            public void run() {
                closeDialog();
                RenlenixToast toast;
                switch (eventType) {
                    case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP:
                    case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION_R:
                        toast = new RenlenixToast(SpotDataActivity.this);
                        toast.show(getString(R.string.error_connection_try_later), false);
                        break;

                    case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT:
                        closeDialog();
                        toast = new RenlenixToast(SpotDataActivity.this);
                        toast.show(getString(R.string.cannot_invite_members, getString(R.string.group_chat_name)), false);

                        // Go to spot conversation
                        m_activityBase.startChatActivity(SpotDataActivity.this,
                                m_sbcode,
                                getConversationType(),
                                getConversationGender());

                        // Close activity
                        finish();
                        break;

                    case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT:
                        toast = new RenlenixToast(SpotDataActivity.this);
                        toast.show(
                                getString(R.string.create_spot_failed, getString(R.string.group_chat_name)),
                                false);
                        break;

                    case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC: {
                        closeDialog();
                        toast = new RenlenixToast(SpotDataActivity.this);
                        toast.show(getString(R.string.error_profile_pic_upload_retry), false);

                        // Go to spot conversation
                        if (isCreating()) {
                            m_activityBase.startChatActivity(SpotDataActivity.this,
                                    m_sbcode,
                                    getConversationType(),
                                    getConversationGender());
                        }

                        // Close activity
                        finish();
                    }
                        break;

                    case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE:
                        showToast(getString(R.string.could_not_update_spot, getString(R.string.group_chat_name)));

                        break;
                }
            }
        });
    }

    @Override
    public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {

    }

    /**
     * Shows the create item in create mode and the update item in edit mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem createItem = menu.findItem(R.id.menu_create);
        createItem.setVisible(isCreating());

        MenuItem updateItem = menu.findItem(R.id.menu_update);
        updateItem.setVisible(isEditing());

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.create_spot_activity, menu);
        return true;
    }

    /**
     * Home finishes the activity. Other items run their action and then go to the superclass,
     * whose return value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else {
            if (itemId == R.id.insertEmojiMenu) {
                m_emojiWindow.showAtTopOfActivity(this);
            } else if (itemId == R.id.menu_create) {
                onCreateButtonClick();
            } else if (itemId == R.id.menu_update) {
                onUpdateButtonClick();
            }

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * A null temp URI means the temp directory is unavailable, and the error dialog is shown. The
     * URI itself is not passed to the picker.
     */
    protected void startGalleryPickActivity() {
        // If sdcard is not correctly mounted or is full nothing works.
        if (getTempUri() == null) {
            showOkErrorDialog(getString(R.string.error_sdcard_mounted_or_space,
                    getString(R.string.support_email)));

        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");

            startActivityForResult(photoPickerIntent, REQ_CODE_PICK_IMAGE);
        }
    }

    /**
     * Names the output file by the current time in milliseconds and passes it as EXTRA_OUTPUT. The
     * path is stored before launching so onActivityResult can find the photo. No tmp directory, or
     * no camera app, means nothing happens.
     */
    private void doTakePhotoAction() {
        String action = MediaStore.ACTION_IMAGE_CAPTURE;
        Intent intent = new Intent(action);

        // Get images path
        String tmpDir = FileSystemManager.getTmpDirectory();

        // Start the camera only if the tmp directory exists
        if (tmpDir != null) {
            File tmpTakenFile = new File(tmpDir + File.separator + String.valueOf(System
                    .currentTimeMillis()) + ".jpg");

            // Check that the file does not exist
            if (tmpTakenFile.exists()) {
                tmpTakenFile.delete();
            }

            // Create temp pic taken file
            Uri uri = Uri.fromFile(tmpTakenFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // Store the path in shared preferences to retrieve it later
            getPreferences(Context.MODE_PRIVATE)
            .edit()
            .putString(TMP_TAKEN_FILE, tmpTakenFile.getAbsolutePath())
            .commit();

            // Take photo
            try {
                startActivityForResult(intent, CAMERA_RESULT);
            } catch (ActivityNotFoundException e) {
                // Do nothing for now
            }
        }
    }

    /**
     * Returns a URI for temp.jpg in the tmp directory, or null when no tmp directory exists.
     */
    private Uri getTempUri() {
        File output = getTempFile();
        if (output != null) {
            return Uri.fromFile(output);
        }

        return null;
    }

    private File getTempFile() {
        String tmpDirectory = FileSystemManager.getTmpDirectory();
        if (tmpDirectory != null) {
            return new File(tmpDirectory + File.separator + "temp.jpg");
        }

        return null;
    }

    /**
     * Reads only the image bounds first. outWidth -1 means decoding failed, and nothing happens.
     * Images wider than 300 pixels go to the cropper, which returns 300×300; smaller ones are used
     * as they are. For example, 1024 wide goes to the cropper, 240 wide is finalized directly.
     */
    private void processSelectedOrTakenImage(String file) {
        try {
            // Read bitmap size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);

            // Check that file size is valid
            if (options.outWidth != -1) {
                if (options.outWidth > 300) {
                    startCropIntent(Uri.fromFile(new File(file)));
                } else {
                    finalizeProfileImage(file);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.error_picked_photo));
        } catch (OutOfMemoryError e) {
            MemoryManager.getInstance().requestMemory();

            e.printStackTrace();
            showToast(getString(R.string.error_picked_photo));
        }
    }

    /**
     * Writes m_newImgBmp into an extra-large JPEG under the cache directory, recompressing until
     * it is at most 50 KB. It then derives a small JPEG of at most 7 KB and shows the bitmap in
     * the summary bar.
     */
    private void finalizeProfileImage() {

        // PROFILE PIC EXTRA LARGE
        // Store the bitmap in a temp file
        String path = RenlenixApplication.getAppContext().getCacheDir()
                + "/OwnProfilePic/";
        File tmp = new File(path);
        tmp.mkdirs();
        m_profileFileXLname = new File(tmp, "profile_pic_xl.jpg");
        if (m_profileFileXLname.exists()) {
            m_profileFileXLname.delete();
        }

        try {// Try to write the file
            FileOutputStream out = new FileOutputStream(m_profileFileXLname);
            m_newImgBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            // Delete original file
            File tmpFile = new File(getTempFile().getAbsolutePath());
            tmpFile.delete();

        } catch (FileNotFoundException e) {
            // Unlikely to happen nothing to show to user
        }
        // Now we have an image stored in the cache directory.
        byte[] fileBytes = null;
        try {
            // check if the file will be compressed.
            fileBytes = CommonUtils.GetBytesFromFile(m_profileFileXLname);
        } catch (IOException e) {
            // Unlikely to happen nothing to show to user
        } // if the size is bigger than 50 KB we compress the file
        // Each pass rewrites the file from the bitmap at quality 100 − 5 × iteration. The first
        // pass repeats quality 100, then 95, 90 and so on, until the re-read file is at most 50
        // KB.
        int iterationNum = 0;
        try {
            if (fileBytes.length > 50 * 1024) {
                while (fileBytes.length > 50 * 1024) {
                    compressFile(m_newImgBmp, m_profileFileXLname, iterationNum);
                    // after compression we check if the file is still bigger
                    // than 50 KB and we go on. fileBytes will have the bytes of the file.
                    fileBytes = CommonUtils.GetBytesFromFile(m_profileFileXLname);
                    iterationNum++;
                }
            }
        } catch (Exception e) {
            // Unlikely to happen nothing to show to user
        }

        // PROFILE PIC
        // Store the bitmap in a temp file
        m_profileFilename = new File(tmp, "profile_pic.jpg");

        // If file already exists -> delete it
        if (m_profileFilename.exists()) {
            m_profileFilename.delete();
        }

        try {
            // fileBytes = will have already the bytes from file extra large
            // if the size is bigger than 7 KB we compress the file
            if (fileBytes.length > 7 * 1024) {
                iterationNum = 0;
                try {// Try to write the file
                    FileOutputStream out = new FileOutputStream(m_profileFilename);
                    // Replaces m_newImgBmp with a square whose side is a third of the bitmap
                    // height (300×300 becomes 100×100), so the summary bar and later uploads use
                    // the smaller bitmap.
                    m_newImgBmp = Bitmap.createScaledBitmap(m_newImgBmp, m_newImgBmp.getHeight() / 3,
                            m_newImgBmp.getHeight() / 3, true);
                    m_newImgBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    fileBytes = CommonUtils.GetBytesFromFile(m_profileFilename);
                } catch (FileNotFoundException e) {
                    // Unlikely to happen nothing to show to user
                }
                // Same quality-stepping loop as for the extra-large file, starting again from
                // iteration 0, with a 7 KB limit.
                while (fileBytes.length > 7 * 1024) {
                    compressFile(m_newImgBmp, m_profileFilename, iterationNum);
                    fileBytes = CommonUtils.GetBytesFromFile(m_profileFilename);
                    iterationNum++;
                }
            } else {
                // The XL file already fits, so the small file is a copy of it.
                FileUtils.copyFile(m_profileFileXLname.getAbsolutePath(), m_profileFilename.getAbsolutePath());
            }
        } catch (Exception e) {
            // Unlikely to happen nothing to show to user
        }

        // Replace the pic
        m_editProfileSummaryBar.setImageBitmap(m_newImgBmp);
    }

    /**
     * Decodes the whole file. On OutOfMemoryError it asks MemoryManager for memory, clears the
     * chosen picture and stops, so no upload stage follows.
     */
    private void finalizeProfileImage(String file) {
        try {
            m_newImgBmp = BitmapFactory.decodeFile(file);
        } catch (OutOfMemoryError e) {
            MemoryManager.getInstance().requestMemory();
            m_newImgBmp = null;
            m_editProfileSummaryBar.setImageBitmap(m_newImgBmp);
            e.printStackTrace();
            return;
        }

        finalizeProfileImage();
    }

    /**
     * Used for the bitmap returned inline by the crop activity.
     */
    private void finalizeProfileImage(Bitmap bitmap) {
        m_newImgBmp = bitmap;

        finalizeProfileImage();
    }

    /**
     * Request server to update profile picture
     */
    private boolean doProfilePicUpload(String gsSbCode) {
        if (m_newImgBmp == null)
            return false;

        // Create ByteArray
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        m_newImgBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Get bytes of MEDIUM and XL
        try {
            m_profilePicBA = CommonUtils.GetBytesFromFile(m_profileFilename);
        } catch (IOException e) {
            this.showOkErrorDialog(getString(R.string.error_profile_pic_failed_read_file));
            return false;
        }
        byte[] profilePicXlBA = null;
        try {
            profilePicXlBA = CommonUtils.GetBytesFromFile(m_profileFileXLname);
        } catch (IOException e) {
            this.showOkErrorDialog(getString(R.string.error_profile_pic_failed_read_file));
            return false;
        }

        // Calculate MD5
        m_currProfilePicMd5 = "";
        try {
            m_currProfilePicMd5 = CommonUtils.GetMd5Digest(m_profilePicBA);
        } catch (NoSuchAlgorithmException e) {
            // Unlikely to happen nothing to show to user
        }

        if (m_activityBase.getApi().UpdateGSProfilePic(
                m_profilePicBA,
                profilePicXlBA,
                m_currProfilePicMd5,
                gsSbCode,
                this) == -1) {
            return false;

        } else {
            // Show progress while the picture is uploaded
            if (m_progressDialog != null && m_progressDialog.isShowing()) {

                // Change message
                m_progressDialog.setMessage(getString(R.string.msg_updating_pic));

            } else {

                // Create Progress Dialog
                ProgressDialog dialog = new ProgressDialog(SpotDataActivity.this);
                dialog.setMessage(getString(R.string.msg_updating_pic));
                dialog.setIndeterminate(true);
                dialog.show();
                m_progressDialog = dialog;
            }

            // Add request id to list of requests
            addTask(m_activityBase.getApi().GetLastRequestId());

            return true;
        }

    }

    /**
     * Dispatches on the request code. A camera photo goes to the cropper. A gallery pick is loaded
     * through the retained fragment, whose callback calls onLoadImagePostExecute. A crop result
     * supplies the final bitmap. A contact-picker result starts createSpot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case CAMERA_RESULT:
                switch (resultCode)
                {
                    case RESULT_OK:
                        String tmpFilePath = null;

                        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
                        // The path stored by doTakePhotoAction. It is cleared once used so a stale
                        // path is not cropped again.
                        tmpFilePath = pref.getString(TMP_TAKEN_FILE, null);
                        if (tmpFilePath != null) {
                            File tmpFile = new File(tmpFilePath);
                            if (tmpFile != null && tmpFile.exists()) {
                                Uri uri = Uri.fromFile(tmpFile);
                                startCropIntent(uri);

                                // Clean
                                pref.edit().putString(TMP_TAKEN_FILE, null).commit();
                                // This break leaves only the result-code switch, skipping the
                                // error toast below.
                                break;
                            }
                        }

                        // Error case
                        showToast(getString(R.string.error_no_photo_picked));
                        break;
                }
                break;

            case REQ_CODE_PICK_IMAGE:
                switch (resultCode) {
                    case RESULT_OK:
                        // The retained fragment receives the picked URI and a new temp file. The
                        // file path then arrives in onLoadImagePostExecute.
                        m_loadImageTaskFragment.loadImage(data.getData(),
                                FileSystemManager.getNewTmpFile());
                        break;
                }
                break;

            // The result code is not checked; a cancelled crop arrives with null data and is
            // ignored.
            case CROP_IMAGE:
                if (data != null) {
                    if (data.hasExtra("data")) {
                        Bitmap bmp = data.getParcelableExtra("data");
                        finalizeProfileImage(bmp);
                    } else {
                        showToast(getString(R.string.error_no_photo_picked));
                    }
                }
                break;

            case REQ_CODE_INVITE:
                switch (resultCode)
                {
                    // The contact list is stored before createSpot so the create response can
                    // decide whether to send invitations.
                    case RESULT_OK:
                        // User selected contacts -> start creating the group
                        m_selectedContactSBCodes = data.getStringArrayListExtra("sbcodeList");
                        createSpot();

                        break;

                    case RESULT_CANCELED:
                        m_selectedContactSBCodes = null;
                        break;
                }
                
                break;

        }
    }

    /**
     * Looks for activities that handle the crop action and asks for a square 300×300 bitmap
     * returned as the "data" extra. With exactly one app it launches it directly; otherwise it
     * shows a chooser built from CropOption rows. Finding none shows a toast.
     */
    private void startCropIntent(Uri uri) {

        try {
            List<CropOption> cropOptions = new ArrayList<CropOption>();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() == 0) {
                showToast("No application found to crop image!");
            }
            intent.setData(uri);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            if (list.size() == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName,
                        res.activityInfo.name));
                startActivityForResult(i, CROP_IMAGE);

            } else {
                for (ResolveInfo res : list) {
                    CropOption co = new CropOption();
                    co.TITLE = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.ICON = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.CROP_APP = new Intent(intent);
                    co.CROP_APP.setComponent(new ComponentName(res.activityInfo.packageName,
                            res.activityInfo.name));
                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(this, cropOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.text_crop);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        startActivityForResult(cropOptions.get(item).CROP_APP, CROP_IMAGE);
                    }
                });

                // Note that for most cases the 'cancel' behaviour results in mimicking your back button
                // behaviour, and for that you do not get <code>onActivityResult</code> called with resultCode
                // as Activity.RESULT_CANCELED
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (uri != null) {
                            try {
                                showOkErrorDialog(getString(R.string.error_crop_not_found,
                                        getString(R.string.support_email)));
                            } catch (Exception ex) {

                            }
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

        } catch (Exception e) {
            // Any failure while building or starting the crop request is only logged.
            Log.e(TAG, "processing capture", e);
        }
    }

    /**
     * Compress an image to a desired quality
     * 
     * @param bmp
     * @param compresedImageFile
     * @param currentIteration
     *            Start value of the iteration
     */
    private void  compressFile(Bitmap bmp, File compresedImageFile, int currentIteration) {
        FileOutputStream compressedfileOutput = null;
        try {
            compressedfileOutput = new FileOutputStream(compresedImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        int compression = 100 - currentIteration * 5;
        bmp.compress(Bitmap.CompressFormat.JPEG, compression, compressedfileOutput);
        try {
            compressedfileOutput.flush();
            compressedfileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the emoji at the selection start of whichever EditText has focus. It is ignored when
     * focus is elsewhere.
     */
    @Override
    public void emojiSelected(String emojiUnicode) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus instanceof EditText) {
            EditText editText = (EditText) currentFocus;
            int cursorPosition = editText.getSelectionStart();
            editText.getText().insert(cursorPosition, emojiUnicode);
        }
    }

    @Override
    public void onLoadImagePreExecute() {
        // do nothing
    }

    @Override
    public void onLoadImagePostExecute(String destinationFile) {
        processSelectedOrTakenImage(destinationFile);
    }

    /**
     * Spinner adapter that applies the app font and the text size setting. Only newly inflated
     * views are styled, because recycled views already were.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {

        public SpinnerAdapter(int layoutId, String[] items) {
            super(SpotDataActivity.this, layoutId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = super.getView(position, convertView, parent);
            if (convertView == null) {
                UIUtils.modifyFont(result);
                UIUtils.modifyTextSizeBySettingsFactor(result);
            }
            return result;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View result = super.getDropDownView(position, convertView, parent);
            if (convertView == null) {
                UIUtils.modifyFont(result);
                UIUtils.modifyTextSizeBySettingsFactor(result);
            }
            return result;
        }

    }

    /**
     * Needs a mounted SD card. Option 0 takes a photo with the camera; option 1 picks one from the
     * gallery.
     */
    @Override
    public void onProfilePictureClick() {
        if (!CommonUtils.isSDCARDMounted()) {
            showToast(getString(R.string.error_sdcard_mounted));
            return;
        }

        String[] options = new String[] { getString(R.string.op_take_photo), getString(R.string.op_get_photo) };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        doTakePhotoAction();
                        break;

                    case 1:
                        startGalleryPickActivity();
                        break;

                    default:
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)

        .setItems(options, listener)

        .show();

    }

    /**
     * Since the enum ordinal equals the spinner position, this keeps the field and the spinner in
     * step and refreshes the public-only rows.
     */
    private void setVisibility(Visibility visibility) {
        m_selectedVisibility = visibility;

        switch (visibility) {
            case UNDEFINED:
                m_visibilitySpinner.setSelection(0);
                break;
            case PRIVATE:
                m_visibilitySpinner.setSelection(1);
                break;
            case PUBLIC:
                m_visibilitySpinner.setSelection(2);
                break;
        }

        invalidateOptions();
    }

    /**
     * Language, category and location apply only to public spots, so their rows are hidden for
     * UNDEFINED and PRIVATE.
     */
    private void invalidateOptions() {
        int visibilityItems = m_selectedVisibility == Visibility.PUBLIC ? View.VISIBLE : View.GONE;

        // Hide these fields if the visibility is not public
        findViewById(R.id.language_layout).setVisibility(visibilityItems);
        findViewById(R.id.category_layout).setVisibility(visibilityItems);
        findViewById(R.id.locate_layout).setVisibility(visibilityItems);
    }

    /**
     * Validates before opening the contact picker, passing the previous selection. Under
     * enterprise with my-company scope, the picker is limited to the user's company. The picker
     * result comes back as REQ_CODE_INVITE, and createSpot validates again.
     */
    private void onCreateButtonClick() {
        if (verifyInputData()) {
            // Start ContactPicker returning sbcodes
            Intent i = new Intent(this, ContactPickerActivity.class);
            i.putExtra("Mode", 1);
            i.putExtra("CheckedItems", m_selectedContactSBCodes);
            if (Properties.isEnterpriseBehaviour()) {
                if ("1".equals(getScopeWebserverValue())) {
                    i.putExtra("FromMyCompanyOnly", true);
                }
                i.putExtra("ConfirmSelectPeopleFromOtherCompanies", true);
            }
            i.putExtra("ReturnType", 1);
            startActivityForResult(i, REQ_CODE_INVITE);
        }
    }

    private void onUpdateButtonClick() {
        updateSpot();
    }

    private boolean isCreating() {
        return m_mode == MODE_CREATE;
    }

    private boolean isEditing() {
        return m_mode == MODE_EDIT;
    }

    private boolean isPublic() {
        return m_selectedVisibility == Visibility.PUBLIC;
    }

    /**
     * Parses the stored coordinate strings. The spot counts as located when either coordinate
     * differs from the negated deactivated-location constant. It is always false outside edit mode
     * or for groups.
     */
    private boolean isEditingSpotLocated() {
        boolean located = false;
        if (isEditing() && m_spotToModify != null) {
            double lat = Double.parseDouble(m_spotToModify.GetGSLatitude());
            double lon = Double.parseDouble(m_spotToModify.GetGSLongitude());
            if (lat != -RenleNixStateMachine.LOCATION_DEACTIVATED_LADTITUD_COORDS
                    || lon != -RenleNixStateMachine.LOCATION_DEACTIVATED_LONGITUD_COORDS) {
                located = true;
            }
        }

        return located;
    }

    /**
     * Public only when editing and the spot's type string equals "S".
     */
    private boolean isEditingSpotPublic() {
        return isEditing() && m_spotToModify != null && m_spotToModify.GetGSType().equals("S");
    }

    /**
     * Both helpers return the same value from the current visibility, and each startChatActivity
     * call passes them along.
     */
    private String getConversationType() {
        return isPublic() ? "S" : "G";
    }

    private String getConversationGender() {
        return isPublic() ? "S" : "G";
    }

    /**
     * getDifference of the selected tags against the spot's current tags; getTagsRemoved uses the
     * reverse argument order. Both results are copied into new ArrayLists for the UpdateGSProfile
     * call.
     */
    private ArrayList<String> getTagsAdded() {
        List<String> tags = CollectionUtils.getDifference(m_selectedTags, m_spotToModify.getPublicTags());
        return new ArrayList<String>(tags);
    }

    private ArrayList<String> getTagsRemoved() {
        List<String> tags = CollectionUtils.getDifference(m_spotToModify.getPublicTags(), m_selectedTags);
        return new ArrayList<String>(tags);
    }

    /**
     * Opens SettingsActivity when the button of the open-settings dialog is pressed.
     */
    @Override
    public void onOpenSettingsClick() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
}
