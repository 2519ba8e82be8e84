/*
 * Shows a custom short toast built from the toast_chat_item layout, with a message and an optional
 * success or error icon. Each instance inflates its view and creates its Toast lazily on the first
 * show and reuses both for later shows. The static helpers create a new instance for every call,
 * and their resource-id versions resolve text through the application context.
 */
package com.renlenix.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

public class RenlenixToast {
    private Context m_context;
    private View m_toastLayout;
    private TextView m_tvMsgText;
    private ImageView m_imgIcon;
    /**
     * Guards findViews so the layout is inflated only once per instance.
     */
    private boolean m_bInitialized;
    private Toast m_toast;

    public RenlenixToast(Context context) {
        m_context = context;
        m_bInitialized = false;
    }

    private void findViews() {
        if (!m_bInitialized) {
            m_toast = new Toast(m_context);
            m_bInitialized = true;
            LayoutInflater li = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the view is handed to the Toast as its own root.
            m_toastLayout = li.inflate(R.layout.toast_chat_item, null);
            m_imgIcon = (ImageView) m_toastLayout.findViewById(R.id.iconImageView);
            m_tvMsgText = (TextView) m_toastLayout.findViewById(R.id.textView);
            m_toast.setDuration(Toast.LENGTH_SHORT);
            m_toast.setView(m_toastLayout);
        }
    }

    public void show(String msg) {
        findViews();
        // The icon is hidden, so a reused toast does not keep the icon from an earlier flagged
        // show.
        m_imgIcon.setVisibility(View.GONE);
        m_tvMsgText.setText(msg);
        m_toast.show();
    }

    public void show(String text, boolean bSuccessMark) {
        findViews();
        m_imgIcon.setVisibility(View.VISIBLE);
        if (bSuccessMark) {
            m_imgIcon.setImageResource(R.drawable.success);
        } else {
            m_imgIcon.setImageResource(R.drawable.error);
        }

        m_tvMsgText.setText(text);
        m_toast.show();
    }

    public static void makeAndShowToast(Context context, String message) {
        new RenlenixToast(context).show(message);
    }

    public static void makeAndShowToast(Context context, String message, boolean success) {
        new RenlenixToast(context).show(message, success);
    }

    public static void makeAndShowToast(Context context, int messageId) {
        // The string comes from the application context, not the context passed in, which is used
        // only to build the toast.
        new RenlenixToast(context).show(RenlenixApplication.getAppContext().getString(messageId));
    }

    public static void makeAndShowToast(Context context, int messageId, boolean success) {
        new RenlenixToast(context).show(RenlenixApplication.getAppContext().getString(messageId),
                success);
    }
}
