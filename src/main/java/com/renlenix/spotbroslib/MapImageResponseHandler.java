/*
 * Turns an HTTP response into a decoded map bitmap and returns a status string instead of the
 * body. The bitmap is written straight into the owning PrepareLocationTask. A 2xx status streams
 * the entity content into BitmapFactory and yields "OK". Any other status, or running out of
 * memory while decoding, yields "FAIL".
 */
package com.renlenix.spotbroslib;

import android.graphics.BitmapFactory;

import com.renlenix.base.MemoryManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * Processes HTTP responses containing the map image. The decoded image is stored in
 * <code>m_mapImage</code> of the task.
 */
class MapImageResponseHandler implements ResponseHandler<String> {
    final SBMailViewerActivity.AsyncTasksFragment.PrepareLocationTask task;
    /**
     * Hidden constructor.
     */
    MapImageResponseHandler(SBMailViewerActivity.AsyncTasksFragment.PrepareLocationTask task) {
        this.task = task;
    }

    @Override
    public String handleResponse(HttpResponse response)
            throws ClientProtocolException, IOException {
        String strResponse = "";

        int iStatusCode = response.getStatusLine().getStatusCode();
        // Only 2xx codes are decoded: 200 enters this branch, while 302 or 404 return FAIL without
        // touching the entity.
        if (iStatusCode >= 200 && iStatusCode < 300) {
            try {
                // Decode the received map image
                task.m_mapImage = BitmapFactory.decodeStream(response.getEntity().getContent());
                strResponse = "OK";
            } catch (OutOfMemoryError e) {
                // Large images can exhaust the heap, so the error is caught here. The request
                // reports FAIL instead of the error propagating, after requestMemory is called on
                // the shared MemoryManager.
                MemoryManager.getInstance().requestMemory();
                strResponse = "FAIL";
                e.printStackTrace();
            }
        } else {
            strResponse = "FAIL";
        }

        return strResponse;
    }
}
