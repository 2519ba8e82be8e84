/*
 * Handles the reply to adding an item to the cloud on the fragment's activity. For event type
 * 285212826 it shows a confirmation toast, stamps the returned item with the response's timestamp
 * and adds it to MainActivity's cloud fragment if that fragment exists.
 */
package com.renlenix.spotbroslib;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.mycloud.CApiAddItemToCloud_R;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.base.RenlenixToast;

class MainActivity$UploadToCloudAsyncTasksFragment$1 implements Runnable {
    final MainActivity.UploadToCloudAsyncTasksFragment fragment;
    private final CApiEvent apiEvent;

    MainActivity$UploadToCloudAsyncTasksFragment$1(MainActivity.UploadToCloudAsyncTasksFragment fragment, CApiEvent apiEvent) {
        this.fragment = fragment;
        this.apiEvent = apiEvent;

    }

    @Override
    public void run() {


        switch (apiEvent.GetEventType()) {

            case 285212826:
                RenlenixToast.makeAndShowToast(fragment.getActivity(), fragment.getString(R.string.added_to_cloud));

                CApiAddItemToCloud_R addItemToCloud = (CApiAddItemToCloud_R) apiEvent;
                CloudItemDataSt attacmentData = addItemToCloud.getAttachmentData();
                // The item takes its timestamp from the response before it is added to the list.
                attacmentData.setItemTimeStamp(addItemToCloud.getTimestamp());
                // The cast assumes the host activity is MainActivity. If m_myCloudFragment is
                // null, the item is not added anywhere, although the toast has already appeared.
                if (((MainActivity) fragment.getActivity()).m_myCloudFragment != null) {
                    ((MainActivity) fragment.getActivity()).m_myCloudFragment.setVisibleEmptyCloudMessage(false);
                    ((MainActivity) fragment.getActivity()).m_myCloudFragment.addItem(attacmentData);
                }

                break;


        }

    }
}
