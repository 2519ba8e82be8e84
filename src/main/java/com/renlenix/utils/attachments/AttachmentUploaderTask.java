/*
 * Uploads one local file as a chat or cloud attachment on a background task and reports the
 * outcome to a listener. doInBackground picks a route by whether storage access data was given.
 * Without it, legacyUpload posts the file to the server's upload command. With it, customUpload
 * derives an MD5-based key, uploads thumbnails first for types 1 and 3, rebuilds the metadata JSON
 * and posts the file with the storage credentials through syncPostAttachment. Every reply goes
 * through checkResult, and m_fileKey is handed to onUploadSucceeded. m_postRequest always holds
 * the request in flight, so progress callbacks can abort it once the task is cancelled.
 */
package com.renlenix.utils.attachments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.renlenix.api.events.StorageAccessDataSt;
import com.renlenix.api.events.mycloud.AudioCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemMetadataSt;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.PreparePictureForMessageTask;
import com.renlenix.asynctasks.PrepareVideoForMessageTask;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.ImageAttachmentPreviewData;
import com.renlenix.chatpreviews.VideoAttachmentPreviewData;
import com.renlenix.coms.JsonParser;
import com.renlenix.coms.MultipartEntityWithProgress;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.Base64;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.RenleNixException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Implements the progress listener itself so it can forward multipart write progress when the
 * caller supplies no listener of its own.
 */
public class AttachmentUploaderTask extends AsyncTask< Void , Void , Boolean > implements MultipartEntityWithProgress.ProgressListener 
{ 
  /**
   * Replaced by each request this task sends. During an image or video upload it points first at
   * each thumbnail post and then at the main file post, so an abort hits whichever is running.
   */
  private HttpPost m_postRequest ;
 
  private String m_strFilename;
  private IAttachmentUploaderTaskListener m_listener;
  /**
   * Written by checkResult from the reply's V1 field, then overwritten in customUpload with the
   * locally computed key. onPostExecute reads it only on success.
   */
  private String m_fileKey ;
  private String m_filePath;
  
  /**
   * When non-null, it replaces this task as listener in legacyUpload only. customUpload always
   * passes this task for the main file.
   */
  MultipartEntityWithProgress.ProgressListener m_progressListener ;

  private JsonParser m_parser;
  /**
   * In customUpload this selects the branch: 1, 3, 2 or 10. Any other value ends the upload with
   * false before any network call.
   */
  private int m_type;
  private String m_sessionId;
  /**
   * Null selects legacyUpload, and non-null selects customUpload. checkResult also uses it to
   * decide whether the reply key gets the company prefix.
   */
  private StorageAccessDataSt m_storageAccessData;  
  private String m_attachmentMetadata;
  /**
   * Measured once at construction. Later calls to setFilePath leave it unchanged, and a missing
   * file gives 0.
   */
  private long m_fileLength;
  /**
   * Created at construction, so progress runnables run on the looper of the thread that built the
   * task. Building it on a thread without a looper throws.
   */
  private Handler m_handler = new Handler();
  private AttachmentSt m_attachment;

  
  /**
   * attachmentMetadata may be null: legacyUpload then leaves it out of the URL, and the audio
   * branch starts from "{}". att may be null, in which case no preview data is stored.
   */
  public AttachmentUploaderTask( String filePath, int type, String sessionId, String attachmentMetadata,StorageAccessDataSt storageAccessData, IAttachmentUploaderTaskListener listener, MultipartEntityWithProgress.ProgressListener progressListener, AttachmentSt att ){ 
    m_filePath = filePath; 
    m_type = type;
    m_sessionId = sessionId;
    m_listener = listener;
    m_parser = new JsonParser();
    m_attachmentMetadata = attachmentMetadata;
    m_fileLength = new File(filePath).length();
    m_storageAccessData = storageAccessData;
    m_progressListener = progressListener;
    m_attachment = att;
  } 
  
  /**
   * Changes which file doInBackground opens and hashes. It does not update m_fileLength.
   */
  public void setFilePath(String filePath)
  {
	  m_filePath = filePath;
  }
  
  /**
   * Builds a task with no metadata string and no attachment record to receive preview data.
   */
  public AttachmentUploaderTask( String filePath, int type, String sessionId, StorageAccessDataSt storageAccessData, IAttachmentUploaderTaskListener listener, MultipartEntityWithProgress.ProgressListener progressListener ){ 
    this( filePath, type, sessionId, null, storageAccessData, listener, progressListener, null );
  } 

  @Override
  protected void onPreExecute(){ 
  }     

  @Override
  protected void onPostExecute( Boolean result ){
    if ( result )
    {
      if( m_listener != null )
        m_listener.onUploadSucceeded( m_fileKey );
    }
    else
    {   
      if( m_listener != null )
        m_listener.onUploadFailed( 0 ); 
    }
  }

  @Override
  protected void onCancelled(){
    if( m_listener != null )
      m_listener.onCancelled(); 
  } 

  @SuppressWarnings( "unchecked" )
  public boolean runSynchronously() { 
    return doInBackground();
  } 

  private boolean m_canceled;
  
  @Override
  protected Boolean doInBackground( Void ... params ) { 
    if( m_canceled ){
      return false; 
    } 
    LogDebug("File path: " + m_filePath);
    File transmittedFile = new File( m_filePath );

    boolean success = false;
    // A path that does not exist skips all network work and yields false, which onPostExecute
    // reports as a failure.
    if( transmittedFile != null && transmittedFile.exists() ){
        if (m_storageAccessData == null)
        {
          LogDebug("[doInBackground] legacyUpload");
          success = legacyUpload(transmittedFile);
        }
        else
        {
          LogDebug( "[doInBackground] customUpload");
          success = customUpload( transmittedFile, m_storageAccessData, m_sessionId, m_type, m_attachmentMetadata, m_attachment );
        }
    } else { 
      LogDebug( "[UploadFile] Invalid file" ); 
    } 

    return success; 
  } 



  @Override
  public void ProcessUploadProgress(final int percentage) {
	  
	  if(isCancelled() ){ 
	      LogDebug( "[ProcessUploadProgress] Cancel upload" );
	      if (m_postRequest != null)
	    	  m_postRequest.abort();
	    } 
	  
	// Posted rather than called directly because this runs on the upload thread. The listener is
	// invoked on m_handler's thread.
	m_handler.post(new Runnable(){
		public void run()
		{
			if( m_listener != null )
				m_listener.onUpdatedProgress( percentage );

		}
	});
    
  }



  private boolean legacyUpload( File transmittedFile )
  {
    boolean success = false;

    FileBody bin = new FileBody( transmittedFile ); 

    String strResult = ""; 

    try {             
      // For example, sessionId "abc" and type 1 give
      // ".../commands/uploadAttachment.php?sessionId=abc&attachmentType=1". Only the metadata is
      // passed through Uri.encode.
      String strURL = RenlenixURLs.WEB_SERVER_ADDRESS_SSL + "/commands/uploadAttachment.php?sessionId=" + m_sessionId + "&attachmentType=" + m_type;
      if ( m_attachmentMetadata != null )
        strURL = strURL + "&attachmentMetadata=" + Uri.encode( m_attachmentMetadata );

      HttpClient httpClient = new DefaultHttpClient(); 
      m_postRequest = new HttpPost( strURL );

      // A caller-supplied listener takes over progress reporting entirely. In that case
      // ProcessUploadProgress here never runs, and no abort happens on cancellation.
      MultipartEntityWithProgress reqEntity = new MultipartEntityWithProgress( HttpMultipartMode.BROWSER_COMPATIBLE,      
        ( m_progressListener != null ? m_progressListener : this )
        );
      reqEntity.addPart( "attachmentPayload", bin );

      m_postRequest.setEntity( reqEntity );             
      HttpResponse response = httpClient.execute( m_postRequest );
      // If the task was cancelled while execute ran, the reply body is never read and the result
      // stays false.
      if ( !isCancelled() ){
        BufferedReader reader = new BufferedReader( 
          new InputStreamReader( response.getEntity().getContent(), "UTF-8" )); 
        String sResponse;        
        StringBuilder responseTxt = new StringBuilder(); 
        // readLine strips line breaks, so a multi-line reply reaches checkResult joined into one
        // line.
        while ( ( sResponse = reader.readLine() ) != null ) { 
          responseTxt = responseTxt.append( sResponse );             
        } 
        strResult = responseTxt.toString();
        success = checkResult( strResult );         
      }
      else
      {
        LogDebug( "[UploadFile] Cancel upload" );
      }
    }
    catch (Exception e) {
      LogError("[UploadFile] Exception msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage() , 3 ); 
      e.printStackTrace();
    }
    catch ( RenleNixException e ) {
      LogError("[UploadFile] Exception msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage() , 3 ); 
      e.printStackTrace();
    }

    return success;
  }

  /**
   * Uploads to the storage URL in the credentials. metadataStr is the caller's JSON, which each
   * branch fills in before the final post.
   */
  private boolean customUpload( File uploadFile, StorageAccessDataSt storageAccessData, String sessionId, int att_type, String metadataStr, AttachmentSt att){
    boolean success = false;
    LogDebug("[customUpload] storage url: " + storageAccessData.geturl());
    LogDebug("[customUpload] metadataStr: " + metadataStr);
    
    String path = uploadFile.getAbsolutePath();
    String mimeType = AttachmentsManager.getAttachmentMimeType(path);
    // A path with no known MIME type is sent with the wildcard type, both as a form field and in
    // the metadata.
    if (mimeType == null) mimeType = "*/*";
    // The key is the company key plus the hex MD5 of the file content, e.g. "ck/<digest>". Two
    // files with identical bytes get the same key.
    String strKey = storageAccessData.getcredentials().getCompanyKey() + "/" + Md5DigestUtils.getMd5DigestFromFile( uploadFile );
    try {
      Bitmap cloudBmp;
      Bitmap chatBmp;
      File cloudThumb;
      File chatThumb;
      String strCloudThumbKey;
      String strChatThumbKey;
      switch( att_type )
      {
      case 1:
        {
          String cloudPath = FileSystemManager.getFilePathForCloudThumbnail(path);
          FileSystemManager.getFilePathForChatThumbnail(path); 
          // Writes a scaled picture thumbnail to cloudPath and returns its bitmap, which is used
          // here only to produce the resolution strings.
          cloudBmp = PreparePictureForMessageTask.getThumbnailBitmap(path,cloudPath,true);
          // the chat thumbnail reuses the cloud thumbnail
          chatBmp = cloudBmp;
          cloudThumb = new File(cloudPath);
          chatThumb = new File(cloudPath);  
          // Both thumbnail keys hash the same file at cloudPath, so they come out equal.
          strCloudThumbKey = storageAccessData.getcredentials().getCompanyKey() + "/" + Md5DigestUtils.getMd5DigestFromFile( cloudThumb ); 
          strChatThumbKey = storageAccessData.getcredentials().getCompanyKey() + "/" + Md5DigestUtils.getMd5DigestFromFile( chatThumb );
          
          // Thumbnails go up before the main file. A rejected thumbnail is only logged, but an
          // exception thrown here skips the main upload.
          uploadThumbnails( storageAccessData, sessionId, strCloudThumbKey, strChatThumbKey, cloudThumb, chatThumb, ImageUtils.getResolutionString(cloudBmp), ImageUtils.getResolutionString(chatBmp), mimeType );
          
          // The preview points at the chat thumbnail key, so the attachment record can show the
          // thumbnail without fetching the full file.
          if (att != null)
              att.setAttachmentPreviewData(ImageAttachmentPreviewData.createAttachmentPreviewData(strChatThumbKey));
          
          // Parses the caller's JSON, then overwrites these fields. The size is narrowed to int,
          // so lengths above Integer.MAX_VALUE wrap around.
          ImageCloudItemMetadataSt metadata = new ImageCloudItemMetadataSt(metadataStr);
          metadata.setOrig_name(FileUtils.getFileName(path));
          metadata.setFormat(FileUtils.getExtension(path));
          metadata.setSize((int) FileUtils.fileSize(path));
          metadata.setcloudThumbnailMd5(strCloudThumbKey);
          metadata.setchatThumbnailMd5(strChatThumbKey);
          metadata.setSESSIONID(sessionId);
          metadata.setCONTENT_TYPE(mimeType);
          // The type travels as its decimal text, e.g. "3" for this branch.
          metadata.setATTACHMENT_TYPE("" + att_type);
          metadataStr = metadata.toString();
        }
        break;
        
      case 3:
        {
          String cloudPath = FileSystemManager.getFilePathForCloudThumbnail(path);
          FileSystemManager.getFilePathForChatThumbnail(path); 
          // Same flow as the picture branch, but the thumbnail is taken from the video.
          cloudBmp = PrepareVideoForMessageTask.getThumbnailBitmap(path,cloudPath);
          // the chat thumbnail reuses the cloud thumbnail
          chatBmp = cloudBmp;
          cloudThumb = new File(cloudPath);
          chatThumb = new File(cloudPath);  
          strCloudThumbKey = storageAccessData.getcredentials().getCompanyKey() + "/" + Md5DigestUtils.getMd5DigestFromFile( cloudThumb ); 
          strChatThumbKey = storageAccessData.getcredentials().getCompanyKey() + "/" + Md5DigestUtils.getMd5DigestFromFile( chatThumb );
          
          uploadThumbnails( storageAccessData, sessionId, strCloudThumbKey, strChatThumbKey, cloudThumb, chatThumb, ImageUtils.getResolutionString(cloudBmp), ImageUtils.getResolutionString(chatBmp), mimeType );
          
          if (att != null)
              att.setAttachmentPreviewData(VideoAttachmentPreviewData.createAttachmentPreviewData(strChatThumbKey));

          VideoCloudItemMetadataSt metadata = new VideoCloudItemMetadataSt(metadataStr);
          
          metadata.setOrig_name(FileUtils.getFileName(path));
          metadata.setFormat(FileUtils.getExtension(path));
          metadata.setSize((int) FileUtils.fileSize(path));
          metadata.setcloudThumbnailMd5(strCloudThumbKey);
          metadata.setchatThumbnailMd5(strChatThumbKey);
          metadata.setSESSIONID(sessionId);
          metadata.setCONTENT_TYPE(mimeType);
          metadata.setATTACHMENT_TYPE("" + att_type);
          metadataStr = metadata.toString();
        }
        break;
        
      case 2:
        {
        	// My Cloud's audio upload hands no metadata: it starts from an empty one
        	AudioCloudItemMetadataSt metadata = new AudioCloudItemMetadataSt(metadataStr != null ? metadataStr : "{}");
            metadata.setOrigName(FileUtils.getFileName(path));
            metadata.setFormat(FileUtils.getExtension(path));
            metadata.setSize((int) FileUtils.fileSize(path));
            metadata.setSESSIONID(sessionId);
            metadata.setCONTENT_TYPE(mimeType);
            metadata.setATTACHMENT_TYPE("" + att_type);
            metadataStr = metadata.toString();
        }
        break;
        
      case 10:
        {
          // Name, format and size come from the caller's JSON unchanged. Only the session, content
          // type and type are added.
          FileCloudItemMetadataSt metadata = new FileCloudItemMetadataSt(metadataStr);
          metadata.setSESSIONID(sessionId);
          metadata.setCONTENT_TYPE(mimeType);
          metadata.setATTACHMENT_TYPE("" + att_type);
          metadataStr = metadata.toString();
        }
        break;
        
      default:
        LogDebug("[customUpload] Cancel upload");
        return false;
      }
      LogDebug("[customUpload] metadataStr: " + metadataStr);

      // Only the main file reports progress to this task. Thumbnail posts use silent listeners.
      success = syncPostAttachment(storageAccessData, sessionId, metadataStr, mimeType, strKey, uploadFile, this);

      // Runs whether or not the post succeeded, replacing any key checkResult set from the reply.
      m_fileKey = strKey;
    }catch (Exception e) {
      LogError("[customUpload] Exception msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage() , 3 ); 
      e.printStackTrace();
    }catch ( RenleNixException e ) {
      LogError("[customUpload] Exception msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage() , 3 ); 
      e.printStackTrace();
    }

    return success;
  }
  
  /**
   * Sends the two thumbnails one after another as separate storage posts. Each post carries its
   * own type code in its metadata.
   */
  private void uploadThumbnails( StorageAccessDataSt storageAccessData, String sessionId, String strCloudThumbKey, String strChatThumbKey,
		                         File cloudThumb, File chatThumb, String cloudResolution, String chatResolution, String mimeType ) throws ClientProtocolException, IOException, RenleNixException{
    LogDebug("[uploadThumbnails] uploading cloud thumbnail: " + strCloudThumbKey);
    // The size is the thumbnail file's length narrowed to int. Name, format and the thumbnail key
    // fields are left null.
    ImageCloudItemMetadataSt cloudImageMetadata = new ImageCloudItemMetadataSt(null, null, cloudResolution, (int)cloudThumb.length(), null, null, sessionId, mimeType, "204");
    boolean res = syncPostAttachment(storageAccessData, sessionId, cloudImageMetadata.toString(), mimeType, strCloudThumbKey, cloudThumb, new MultipartEntityWithProgress.ProgressListener(){
		@Override
		public void ProcessUploadProgress(int percentage) {
		}});
    if (!res)
      LogDebug("[uploadThumbnails] fail");
    else
      LogDebug("[uploadThumbnails] ok");

    LogDebug("[uploadThumbnails] uploading chat thumbnail: " + strChatThumbKey);
    ImageCloudItemMetadataSt chatImageMetadata = new ImageCloudItemMetadataSt(null, null, chatResolution, (int)chatThumb.length(), null, null, sessionId, mimeType, "205");
    res = syncPostAttachment(storageAccessData, sessionId,chatImageMetadata.toString(), mimeType, strChatThumbKey, chatThumb, new MultipartEntityWithProgress.ProgressListener(){
		@Override
		public void ProcessUploadProgress(int percentage) {
		}});
    if (!res)
      LogDebug("[uploadThumbnails] fail");
    else
      LogDebug("[uploadThumbnails] ok");
  }
  
  /**
   * Builds a fresh client per call. l receives write progress for this file only, and the reply is
   * judged by checkResult.
   */
  private boolean syncPostAttachment( StorageAccessDataSt storageAccessData, String sessionId, String metadataStr, final String mimeType, String attachmentKey, final File fileToUpload, MultipartEntityWithProgress.ProgressListener l) throws ClientProtocolException, IOException, RenleNixException{
	// Encoded once, so the form field and the redirect query carry the same Base64 text.
	final String b64Metadata = Base64.encode(metadataStr);

    DefaultHttpClient http_client = new DefaultHttpClient();
    // the storage redirect gets the content metadata appended to its query
     http_client.setRedirectHandler(new DefaultRedirectHandler() {

    	 @Override
        public boolean isRedirectRequested(HttpResponse httpResponse, HttpContext httpContext) {
            // Keeps the library's decision on whether to follow. Only the target URI is altered.
            return super.isRedirectRequested(httpResponse, httpContext);
        }

        @Override
        public URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext) throws ProtocolException {
            
            URI originalRedirectUri = super.getLocationURI(httpResponse, httpContext);
            
            URI redirectUri = null;

            try
            {
            	// Example: query "a=1", type "image/jpeg", size 2048 gives
            	// "a=1&metadata={"ContentType":"image/jpeg","Size":"2048"}&xamzmeta=<b64>". The
            	// five-argument URI constructor quotes characters such as braces and quotes.
            	redirectUri = new URI(originalRedirectUri.getScheme(), originalRedirectUri.getAuthority(), originalRedirectUri.getPath(), originalRedirectUri.getQuery() + "&metadata=" + "{\"ContentType\":\"" + mimeType + "\",\"Size\":\"" + fileToUpload.length() + "\"}" + "&xamzmeta=" + b64Metadata, null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // If the rebuilt URI is rejected, the redirect goes to the server's original
                // target without the extra query.
                redirectUri = originalRedirectUri;
            }
            
            LogDebug("[syncPostAttachment] originalRedirectUri: " + originalRedirectUri + ", finalUri: " + redirectUri);
            return redirectUri;
        }
    });     
    

    
    // Replacing the shared field lets ProcessUploadProgress abort this particular request.
    m_postRequest = new HttpPost( storageAccessData.geturl() );
    
    MultipartEntityWithProgress reqEntity = new MultipartEntityWithProgress( HttpMultipartMode.BROWSER_COMPATIBLE, l );
    reqEntity.addPart("sessionId"                       , new StringBody(sessionId));
    reqEntity.addPart("x-amz-meta-metadata"             , new StringBody(b64Metadata));    
    reqEntity.addPart("Content-Type"                    , new StringBody(mimeType));
    reqEntity.addPart("key"                             , new StringBody(attachmentKey));
    reqEntity.addPart("TTLBucket"                       , new StringBody(storageAccessData.getcredentials().getTTLBucket()));
    reqEntity.addPart("companyKey"                      , new StringBody(storageAccessData.getcredentials().getCompanyKey()));
    reqEntity.addPart("AWSAccessKeyId"                  , new StringBody(storageAccessData.getcredentials().getAWSAccessKeyId()));
    reqEntity.addPart("acl"                             , new StringBody(storageAccessData.getcredentials().getacl()));
    reqEntity.addPart("success_action_redirect"         , new StringBody(storageAccessData.getcredentials().getsuccess_action_redirect()));
    reqEntity.addPart("policy"                          , new StringBody(storageAccessData.getcredentials().getpolicy()));
    reqEntity.addPart("signature"                       , new StringBody(storageAccessData.getcredentials().getsignature()));
    // The file part is added after every text field.
    reqEntity.addPart("file"                            , new FileBody( fileToUpload ));

    m_postRequest.setEntity( reqEntity );
    HttpResponse response = http_client.execute( m_postRequest );
    // The same cancellation check as in legacyUpload: a cancelled task never parses the reply.
    if ( !isCancelled() ){
      BufferedReader reader = new BufferedReader(
          new InputStreamReader( response.getEntity().getContent(), "UTF-8" ));
      String sResponse;        
      StringBuilder responseTxt = new StringBuilder(); 
      while ( ( sResponse = reader.readLine() ) != null ) { 
        responseTxt = responseTxt.append( sResponse );             
      } 
      return checkResult( responseTxt.toString() );         
    }
    else
    {
      LogDebug( "[customUpload] Cancel upload" );
      return false;
    }

  }

  /**
   * Reports success only when the reply parses, its CID equals "attachmentUploadedOk" ignoring
   * case, and V1 can be read. A failure to read CID propagates to the caller.
   */
  private boolean checkResult( String strResult ) throws RenleNixException{
    boolean success = false;
    try{
      LogDebug("[checkResult] Initializing response parser with result: " + strResult );
      // m_parser is shared and reinitialised on each call. Each call overwrites the previous
      // reply.
      m_parser.InitializeResponse( strResult );
    } catch (RenleNixException e) {
      LogError("[checkResult] RenleNixException: msg: " + e.GetReason() , e.GetRenleNixError() );
      e.printStackTrace();
      return success;
    } 
    String strEventType = m_parser.ReadString( "CID" );
    LogDebug("[checkResult] Parsing event to parcel. EventType: " + strEventType );
    if ( strEventType.compareToIgnoreCase( "attachmentUploadedOk" ) == 0 ) {
      LogDebug("[checkResult] attachmentUploadedOk");
      try{
        // Thumbnail posts also pass through here, so m_fileKey briefly holds a thumbnail key until
        // the main upload replaces it.
        if (m_storageAccessData != null)
          m_fileKey = m_storageAccessData.getcredentials().getCompanyKey() + "/" + m_parser.ReadString( "V1" );
        else
          m_fileKey = m_parser.ReadString( "V1" );
        success = true;
      } catch (RenleNixException e) {
        LogError("[checkResult] on attachmentUploadedOk RenleNixException msg: " + e.GetReason() , e.GetRenleNixError() );
        e.printStackTrace();
      }             
    }else if ( strEventType.compareToIgnoreCase( "Error" ) == 0 ) { 
      LogError("[checkResult] Error event received ", 3 );
    }
    else
      LogError("[checkResult] unknown CID received ", 3 );

    return success;
  }

  protected void LogDebug( String message ) { 
    Log.d( "AttachmentUploaderTask", message ); 
  } 
  protected void LogMsg( String message ) { 
    Log.i( "AttachmentUploaderTask", message ); 
  } 
  protected void LogWarning( String message ) { 
    Log.w( "AttachmentUploaderTask", message ); 
  } 
  /**
   * The error code is appended to the text, because Log.e takes no separate code.
   */
  protected void LogError( String message, int error ) { 
    Log.e( "AttachmentUploaderTask", message + ", error: " + error ); 
  } 

  /**
   * Progress arrives through m_handler. onUploadFailed always gets 0 from this task, and
   * onCancelled comes from the task's own onCancelled.
   */
  public interface IAttachmentUploaderTaskListener { 
    public void onUpdatedProgress( int percent ); 
    public void onUploadSucceeded( String strFileKey );
    public void onUploadFailed( int error );
    public void onCancelled();
  }

  /**
   * The name is only stored for callers. No upload step reads it.
   */
  public String getFilename() {
  	return m_strFilename;  
  }
  public void setFilename(String filename) {
  	m_strFilename  = filename;
  }
  
  /**
   * Returns the length captured in the constructor, not the length of the current file path.
   */
  public long getFileLength()
  {
	  return m_fileLength;
  }
}
