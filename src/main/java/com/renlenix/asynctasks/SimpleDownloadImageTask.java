package com.renlenix.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture from a URL and hands the bitmap (null on failure) and the task's tag to
 * the listener on the main thread.
 */
public class SimpleDownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    public interface OnImageDownloadedListener {
        void onImageDownloaded(Bitmap bm, String tag);
    }

    private final String m_tag;
    private OnImageDownloadedListener m_listener;

    public SimpleDownloadImageTask(String tag) {
        m_tag = tag;
    }

    public SimpleDownloadImageTask setOnImageDownloadedListener(OnImageDownloadedListener listener) {
        m_listener = listener;
        return this;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (m_listener != null) {
            m_listener.onImageDownloaded(result, m_tag);
        }
    }
}
