/*
 * Fills a list with the device's account email addresses, read once at construction, using the
 * given row layout.
 */
package com.renlenix.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renlenix.model.DeviceAccountManager;

public class DeviceAccountEmailAdapter extends ArrayAdapter<String> {

    public DeviceAccountEmailAdapter(Context context, int listItemLayout) {
        super(context, listItemLayout, new DeviceAccountManager(context).getEmailList());
    }
}
