/*
 * Lets the user pick a chat background, preview it and save it. A pick comes either from a dialog
 * of two predefined entries, stored as "#" plus a code, or from a gallery image, stored as its
 * file path. Both kinds go through setBackground, which decodes a bitmap sized to the preview
 * ImageView and records the value in m_filename only when decoding succeeds. The OK button writes
 * m_filename to the settings, uploads them and closes. m_filename survives recreation through the
 * saved instance state, and the first layout pass draws it once the view size is known.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.CheckableLayout;

import java.util.ArrayList;
import java.util.List;

public class ChangeBackgroundActivity extends RenlenixFragmentActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the gallery result.
     */
    private static final int REQUEST_SELECT_FROM_GALLERY = 0;
    private ImageView m_backgroundImgView;
    /**
     * Guards the layout listener so the initial background is drawn on the first layout pass only,
     * not on every later one.
     */
    private boolean m_bIsImageSet;

    /**
     * Holds either a file path or "#" plus a predefined code, such as "#2"; it is what apply
     * saves.
     */
    private String m_filename;
    /**
     * backgroundCode has no "#" prefix; imgId is the preview drawable shown in the list row.
     */
    private static class PredefinedBackgroundItem {
        public int imgId;
        public String title;
        public String backgroundCode;

        public PredefinedBackgroundItem(String backgroundCode, int imgId, String title) {
            this.backgroundCode = backgroundCode;
            this.imgId = imgId;
            this.title = title;
        }
    }

    /**
     * Each row is wrapped in a CheckableLayout in radio mode, so the ListView's single-choice
     * state shows as a checked row.
     */
    private static class PredefinedBackgroundsAdapter extends ArrayAdapter<PredefinedBackgroundItem> {
        private class PredefinedBackgroundHolder {
            public ImageView imgViewId;
            public TextView titleViewId;
        }

        private LayoutInflater m_inflater;
        private Context m_context;

        public PredefinedBackgroundsAdapter(Context context, ArrayList<PredefinedBackgroundItem> itemsList) {
            super(context, R.layout.background_list_item , itemsList);
            this.m_context = context;
            m_inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PredefinedBackgroundHolder holder;
            // A new row is built only when there is no view to recycle; the holder kept in the tag
            // saves repeated findViewById calls on later binds.
            if (convertView == null) {
                CheckableLayout cl = new CheckableLayout(m_context);
                cl.setCheckItemMode(CheckableLayout.CheckMode.RADIO_BUTTON);
                cl.setCheckableView(m_inflater.inflate(
                        R.layout.background_list_item, parent, false));
                convertView = cl;
                holder = new PredefinedBackgroundHolder();
                holder.imgViewId = (ImageView)convertView.findViewById(R.id.previewImg);
                holder.titleViewId = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(holder);
                // The font and text-size changes run once per created row; recycled rows keep
                // them.
                UIUtils.modifyFont(convertView);
                UIUtils.modifyTextSizeBySettingsFactor(convertView);

            }
            else {
                holder = (PredefinedBackgroundHolder) convertView.getTag();
            }
            PredefinedBackgroundItem item = getItem(position);
            holder.imgViewId.setImageResource(item.imgId);
            holder.titleViewId.setText(item.title);
            return convertView;
        }
    }

    /**
     * Reads and writes the host's private fields directly, so it must be shown from a
     * ChangeBackgroundActivity or the casts below throw ClassCastException.
     */
    public static class SelectPredefinedBackgroundDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

        private ArrayList<PredefinedBackgroundItem> m_items;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // init must run before the adapter and getInitialSelection, because both read m_items.
            init();

            ChangeBackgroundActivity activity = (ChangeBackgroundActivity) getActivity();
            View view = LayoutInflater.from(activity).inflate(R.layout.predefined_backgrounds_list, null);
            ListView listView = (ListView) view;
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new PredefinedBackgroundsAdapter(activity, m_items));
            // Pre-checks the row that matches the background currently shown.
            int initialSel = getInitialSelection();
            if (initialSel != -1) {
                listView.setItemChecked(initialSel, true);
            }
            listView.setOnItemClickListener(this);
            return
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.sb_predefined_backgrounds)
                            .setView(view)
                            .create();
        }

        private void init() {
            m_items = new ArrayList<PredefinedBackgroundItem>();
            // The codes "1" and "2" must stay in step with getDrawableIdByBackgroundCode, which
            // resolves the saved value.
            m_items.add(new PredefinedBackgroundItem("1",
                    R.drawable.sb_spirals_preview,
                    getString(R.string.sb_predef_bg_spirals)));
            m_items.add(new PredefinedBackgroundItem("2",
                    R.drawable.sb_chat_lightblue_bkg_preview,
                    getString(R.string.sb_predef_bg_lightblue)));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PredefinedBackgroundItem item = m_items.get(position);
            ChangeBackgroundActivity activity = (ChangeBackgroundActivity)getActivity();
            // For example, tapping the second row passes "#2" along with the preview's current
            // size.
            activity.setBackground("#" + item.backgroundCode, activity.m_backgroundImgView.getWidth(), activity.m_backgroundImgView.getHeight());

            dismiss();
        }

        private int getInitialSelection() {
            ChangeBackgroundActivity activity = (ChangeBackgroundActivity)getActivity();
            String bgCode;
            try {
                // Strips the "#" and compares the rest to each code. For example, "#2" becomes "2"
                // and returns index 1, while a gallery file path matches no code and returns -1,
                // so no row is checked.
                bgCode = activity.m_filename.replace("#", "");
                for (int i = 0; i < m_items.size(); i++) {
                    PredefinedBackgroundItem item = m_items.get(i);
                    if (item.backgroundCode.equals(bgCode)) {
                        return i;
                    }
                }
                return -1;
            }
            catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.change_background_activity);

        m_backgroundImgView = (ImageView)findViewById(R.id.background);

        m_bIsImageSet = false;
        // Set the image once the view has been laid out and its size is known
        ViewTreeObserver viewTreeObserver = m_backgroundImgView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!m_bIsImageSet) {
                    // By the time layout runs, onCreateInternal has returned and m_filename has
                    // been set below, and the view now has a real width and height to decode
                    // against.
                    setBackground(m_filename, m_backgroundImgView.getWidth(), m_backgroundImgView.getHeight());
                    m_bIsImageSet = true;
                }
            }
        });

        // On first launch the saved setting is used; on recreation the unsaved pick from
        // onSaveInstanceState is restored instead.
        if (savedInstanceState == null) {
            m_filename = getActivityBase().getSettings().getChatBackgroundPath();
        }
        else {
            m_filename = savedInstanceState.getString("filename");
        }

        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps an unsaved pick across recreation, such as a rotation.
        outState.putString("filename", m_filename);
    }

    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int errorCode, List<String> notificationData) {

    }

    @Override
    public void onClick(View v) {
        // The handled ids are the predefined, gallery and OK buttons; other ids are ignored.
        final int id = v.getId();
        if (id == R.id.selectPredefinedBtn) {
            selectPredefined();
        }
        else if (id == R.id.selectFromGalleryBtn) {
            selectFromGallery();
        }
        else if (id == R.id.okBtn) {
            apply();
        }
    }

    private void selectPredefined() {
        DialogFragment f = new SelectPredefinedBackgroundDialogFragment();
        f.show(getSupportFragmentManager(), "selectPredefined");
    }

    private void selectFromGallery() {
        // Any app offering image content can answer; its result comes back through
        // onActivityResult with REQUEST_SELECT_FROM_GALLERY.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_SELECT_FROM_GALLERY);
    }

    private void apply() {
        // The setting is stored and then uploaded before the screen closes; if no pick succeeded,
        // the initially loaded value is stored again.
        getActivityBase().getSettings().setChatBackgroundPath(m_filename);
        getActivityBase().getSettings().uploadSettings();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_FROM_GALLERY:
                // Only RESULT_OK is acted on; a cancelled pick leaves the current background
                // unchanged.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // setBackground takes a file path, so the returned content URI is resolved
                        // to one through the MediaStore DATA column.
                        String[] projection = { MediaStore.Images.Media.DATA };
                        Cursor c = getContentResolver().query(data.getData(),
                                projection, null, null, null);
                        if (c != null) {
                            try {
                                // An empty cursor sets nothing, and the finally block closes the
                                // cursor on every path.
                                if (c.moveToFirst()) {
                                    setBackground(c.getString(0), m_backgroundImgView.getWidth(), m_backgroundImgView.getHeight());
                                }
                            }
                            finally {
                                c.close();
                            }
                        }
                        break;
                    }
                  break;
          }
    }

    /**
     * First tries filename as an image file scaled to imgWidth by imgHeight, then falls back to a
     * bundled drawable chosen by the code. For example, "#2" fails as a file, becomes "2" and
     * loads sb_chat_lightblue_bkg_preview. A null filename does nothing.
     */
    private void setBackground(String filename, int imgWidth, int imgHeight) {
        try {
            if (filename != null) {
                Bitmap bm = ImageUtils.secureDecodeWithCorrectOrientation(filename, imgWidth, imgHeight);
                if (bm == null) {
                    try {
                        // Any value other than "1" or "2" after stripping, including a file path
                        // that failed to decode, maps to the default drawable.
                        String bkgCode = filename.replace("#", "");
                        bm = ImageUtils.decodeSampledDrawable(
                                RenlenixApplication.getAppContext().getResources(),
                                getDrawableIdByBackgroundCode(bkgCode),
                                imgWidth, imgHeight
                        );  // try retrieving from res
                    }
                    catch (NumberFormatException e) {}
                }

                if (bm != null) {
                    m_backgroundImgView.setImageBitmap(bm);
                    // m_filename changes only on success, so a failed pick keeps the previous
                    // choice for apply.
                    m_filename = filename;
                }
                else {
                    showToast(getString(R.string.sb_bg_image_not_found_or_invalid) + ":\n" + filename, true);
                }
            }
        }
        catch (Exception e) {
            // Exceptions are only logged, leaving the preview and m_filename unchanged.
            logError("[setBackground] Exception while setting backgound, msg: " + e.getMessage());
        }
    }

    private void logError(String msg) {
        Log.e("ChangeBackgroundActivity", msg);
    }

    /**
     * Code "1" resolves to sb_chats_background, not the spirals preview shown in the list, and
     * unknown codes fall back to the same drawable.
     */
    private int getDrawableIdByBackgroundCode(String backgroundCode) {
        if (backgroundCode.equals("1")) {
            return R.drawable.sb_chats_background;
        }
        else if (backgroundCode.equals("2")) {
            return R.drawable.sb_chat_lightblue_bkg_preview;
        }
        else {
            return R.drawable.sb_chats_background;
        }
    }
}
