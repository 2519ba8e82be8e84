package com.renlenix.asynctasks;

import com.renlenix.utils.FileUtils;

import java.io.IOException;

/**
 * Copies a file off the UI thread. The result is true on success and false when the copy throws
 * IOException.
 */
public class CopyFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /*  Source file path    */
    private String m_strSource;        
    /*  Destination file path   */
    private String m_strDestination;

    /**
     * Constructor. Note that the files paths will be physical paths, entire paths such as "/sdcard/audioRecordings/audio10.amr", not
     * "file:///sdcard/audioRecordings/audio10.amr"
     * 
     * @param source the source file path
     * @param destination the destination file path
     */
    public CopyFileAsyncTask(String source, String destination) {
        m_strSource= source;
        m_strDestination= destination;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            FileUtils.copyFile(m_strSource, m_strDestination);
            return true;
        }
        catch (IOException e) {
            // Only IOException is mapped to false; any other exception from copyFile is not caught
            // here.
            return false;
        }
    }

}
