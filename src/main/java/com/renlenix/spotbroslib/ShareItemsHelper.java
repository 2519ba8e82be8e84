/*
 * Turns the given cloud items into an attachment list and starts ShareAndForwardActivity for a
 * result, so CloudActivity.onActivityResult receives the chosen recipients.
 */
package com.renlenix.spotbroslib;

import android.content.Intent;

import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.util.ArrayList;
import java.util.Arrays;

class ShareItemsHelper {
    final CloudActivity cloudActivity;
    private final CloudItemDataSt[] items;

    ShareItemsHelper(CloudActivity cloudActivity, CloudItemDataSt[] items) {
        this.cloudActivity = cloudActivity;
        this.items = items;
    }

    void forward() {
        // The explicit class targets ShareAndForwardActivity directly, and the attachments travel
        // under the INPUT_ATTACHMENT_LIST key.
        Intent shareCloudItemIntent = new Intent("com.renlenix.actions.ACTION_GET_SBCODE_LIST", null, cloudActivity, ShareAndForwardActivity.class);
        ArrayList<AttachmentSt> attachments = AttachmentsManager
                .getAttachmentStArrayListFromCloudItems(new ArrayList<>(Arrays.asList(items)));
        shareCloudItemIntent.putParcelableArrayListExtra("com.renlenix.spotbroslib.INPUT_ATTACHMENT_LIST", attachments);
        // request code handled by CloudActivity.onActivityResult
        cloudActivity.startActivityForResult(shareCloudItemIntent, 2);
    }
}
