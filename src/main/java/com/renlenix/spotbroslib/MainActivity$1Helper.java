/*
 * Sends a fixed set of cloud items to ShareAndForwardActivity. forward converts the items given at
 * construction into attachment records, puts them in the intent as a parcelable list and starts
 * that activity for a result through the owning MainActivity.
 */
package com.renlenix.spotbroslib;

import android.content.Intent;

import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.util.ArrayList;

class MainActivity$1Helper {
    final MainActivity activity;
    private final CloudItemDataSt[] itemsData;

    MainActivity$1Helper(MainActivity activity, CloudItemDataSt[] itemsData) {
        this.activity = activity;
        this.itemsData = itemsData;

    }

    void forward(){
        Intent share = new Intent("com.renlenix.actions.ACTION_GET_SBCODE_LIST",  null, activity, ShareAndForwardActivity.class);
        ArrayList<CloudItemDataSt> cid = new ArrayList<CloudItemDataSt>();
        // Copies the array into an ArrayList because the attachment conversion takes a list;
        // element order is kept.
        for(CloudItemDataSt cloudItemDataSt : itemsData){
            cid.add(cloudItemDataSt);
        }
        ArrayList<AttachmentSt> inputAttachmentList = AttachmentsManager.getAttachmentStArrayListFromCloudItems(cid);
        share.putParcelableArrayListExtra("com.renlenix.spotbroslib.INPUT_ATTACHMENT_LIST", inputAttachmentList);
        activity.startActivityForResult(share, 7);
    }

}
