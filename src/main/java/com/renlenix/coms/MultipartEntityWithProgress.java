/*
 * Reports upload progress for a multipart HTTP body. Each added part's declared length is summed
 * into m_totalSize. writeTo wraps the target stream in a CountingOutputStream, which tells the
 * listener after every write what percentage of that total has gone out. Parts must be added
 * before writeTo, because the total is copied into the counting stream when writing starts.
 */
package com.renlenix.coms;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

public class MultipartEntityWithProgress extends MultipartEntity 
{
    private final ProgressListener listener;
    protected long m_totalSize;
  
    public MultipartEntityWithProgress( ProgressListener in_listener) 
    {
        super();
        listener = in_listener;
        m_totalSize = 0;
    }

    public MultipartEntityWithProgress(HttpMultipartMode mode,ProgressListener in_listener) 
    {
        super(mode);
        listener = in_listener;
        m_totalSize = 0;
    }

    public MultipartEntityWithProgress(HttpMultipartMode mode, final String boundary, final Charset charset, ProgressListener in_listener) 
    {
        super(mode, boundary, charset);
        listener = in_listener;
        m_totalSize = 0;
    }
     
    /**
     * @see org.apache.http.entity.mime.MultipartEntity#addPart(java.lang.String, org.apache.http.entity.mime.content.ContentBody)
     */
    @Override
    public void addPart(String name, ContentBody contentBody) 
    {
        super.addPart(name, contentBody);
       	// Sums only the declared content lengths of the part bodies, not the boundaries or headers
       	// the superclass writes around them.
       	m_totalSize += contentBody.getContentLength();
    }
     
    /**
     * @see org.apache.http.entity.mime.MultipartEntity#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(OutputStream outstream) throws IOException 
    {
        // A new counting stream is built on each call, so every write of the entity starts its
        // count from zero.
        super.writeTo(new CountingOutputStream(outstream, listener, m_totalSize));
    }
 
    /**
     * Output stream that reports the written percentage to the listener
     *
     */
    public static class CountingOutputStream extends FilterOutputStream 
    {
        private final ProgressListener listener;
        private long transferred;
        private long totalSize;
 
        public CountingOutputStream(final OutputStream out, final ProgressListener listener, final long in_totalSize ) 
        {
            super(out);
            this.listener = listener;
            transferred = 0;
            totalSize = in_totalSize;
        }
 
        public void write(byte[] b, int off, int len) throws IOException 
        {
            out.write(b, off, len);
            transferred += len; 
            // The product is taken in long before the cast, so large uploads don't overflow int;
            // e.g. 500 bytes written of a 2000 byte total gives 500*100/2000 = 25.
            listener.ProcessUploadProgress((int)(transferred*100/totalSize));
        }
 
        public void write(int b) throws IOException 
        {
            out.write(b);
            transferred++; 
            listener.ProcessUploadProgress((int)(transferred*100/totalSize));
        }
    }
 
    /**
     * The callback receives the whole percentage and runs on whichever thread is writing the
     * entity.
     */
    public static interface ProgressListener 
    {
        void ProcessUploadProgress( int progress );
    }
}
