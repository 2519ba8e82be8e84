/*
 * Keeps the ordered attachment list of a message being composed, plus a separately held subject
 * attachment, and reports each insert, move, removal or update to one optional listener with
 * positions that exclude the subject. Media and file entries are added as not ready with their
 * chosen path, then completed by the update…AfterMd5Digest methods, which match on type and old
 * path, swap in the new path and md5 and mark them ready; text entries are ready as soon as they
 * are non-empty. Drafts persist subject-first as a JSON array in shared preferences, which needs
 * setContext beforehand, and the manager travels as a Parcelable without its listener or context.
 * Static helpers build attachment lists from content URIs, texts, cloud items and message objects,
 * pick a main preview attachment by type priority, summarize metadata as a label, and resolve an
 * attachment source to a local file, name or MIME type.
 */
package com.renlenix.utils.attachments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageDataAttachmentSt;
import com.renlenix.api.events.mycloud.AudioCloudItemDataSt;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.FileCloudItemDataSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemDataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemDataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemDataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.chatpreviews.ImageAttachmentPreviewData;
import com.renlenix.chatpreviews.LocationAttachmentPreviewData;
import com.renlenix.chatpreviews.VideoAttachmentPreviewData;
import com.renlenix.chatpreviews.YoutubeLinkAttachmentPreviewData;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.Utils;
import com.renlenix.utils.youtube.YouTubeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentsManager implements Parcelable {
	public final static int DOWNLOAD_ONLY=0;
	public final static int DOWNLOAD_AND_OPEN=1;
	public final static int DOWNLOAD_AND_SHARE=2;
	
	/**
	 * Callbacks receive positions in the list without the subject, so index 0 is the first
	 * non-subject attachment; the updated and added callbacks read the entry back from the list
	 * after the change.
	 */
	public interface IAttachmentsManagerListener {
		public abstract void attachmentUpdated(AttachmentSt attachment, int position);
		public abstract void attachmentMoved(AttachmentSt attachment, int oldPosition, int newPosition);
		public abstract void attachmentRemoved(AttachmentSt attachment, int position);
		public abstract void attachmentAdded(AttachmentSt attachment, int position);
	}
	
	/**
	 * Ordered attachments excluding the subject; every index taken or reported by the instance
	 * methods refers to this list.
	 */
	private List<AttachmentSt> m_attachments;
	/**
	 * Held apart from the list; it may be null when given so, which equals tolerates, but
	 * isSubjectReady reads its data and needs it non-null.
	 */
	private AttachmentSt m_subjectAttachment;
	/**
	 * At most one listener; every fire method skips notification while it is null.
	 */
	private IAttachmentsManagerListener m_listener;
	/**
	 * Only restoreDraft and saveDraft read it, so setContext must come before either; it is not
	 * written to the Parcel.
	 */
	private Context m_context;
	/**
	 * Starts with an empty list; the subject is stored as given.
	 */
	public AttachmentsManager(AttachmentSt subjectAttachment) {
		m_attachments = new ArrayList<AttachmentSt>();
		m_subjectAttachment=subjectAttachment;
	}
	
	/**
	 * Adopts the given list object itself instead of copying it; used when rebuilding from a
	 * Parcel.
	 */
	private AttachmentsManager(List<AttachmentSt> attachments, AttachmentSt subjectAttachment) {
		m_attachments = attachments;
		m_subjectAttachment=subjectAttachment;		
	}
	
	public void setContext(Context context) {
		m_context=context;
	}
	
	/**
	 * Every video entry (type 3) whose data equals oldFile is switched to newFile with the md5,
	 * preview and metadata, marked ready, and reported as an update at its index. A call whose
	 * oldFile matches no entry changes nothing and fires nothing.
	 */
	public void updateVideoAttachmentsAfterMd5Digest(String oldFile, String newFile, String md5, VideoAttachmentPreviewData videoAttachmentPreviewData, String metadata) {		
		for(int i=0;i<m_attachments.size();i++) {
			AttachmentSt as=m_attachments.get(i);
			if(as.GetAttachType()==3 && as.GetAttachData().equals(oldFile)) {
				as.SetAttachData(newFile);
				as.SetAttachMd5(md5);
				as.SetReady(true);
				as.setAttachmentPreviewData(videoAttachmentPreviewData);
				as.setAttachmentMetadata(metadata);				
				fireAttachmentUpdated(i);
			}
		}
	}
	
	/**
	 * Same matching as for videos, applied to picture entries (type 1) with an image preview.
	 */
	public void updatePictureAttachmentsAfterMd5Digest(String oldFile, String newFile, String md5, ImageAttachmentPreviewData imageAttachmentPreviewData, String metadata) {		
		for(int i=0;i<m_attachments.size();i++) {
			AttachmentSt as=m_attachments.get(i);
			if(as.GetAttachType()==1 && as.GetAttachData().equals(oldFile)) {
				as.SetAttachData(newFile);
				as.SetAttachMd5(md5);
				as.SetReady(true);
				as.setAttachmentPreviewData(imageAttachmentPreviewData);
				as.setAttachmentMetadata(metadata);				
				fireAttachmentUpdated(i);
			}
		}
	}
    	
	/**
	 * Same matching for file entries (type 10); metadata must be non-null because its string form
	 * is stored, and no preview is set.
	 */
	public void updateFileAttachmentsAfterMd5Digest(String oldFile, String newFile, String md5, FileCloudItemMetadataSt metadata) {		
		for(int i=0;i<m_attachments.size();i++) {
			AttachmentSt as=m_attachments.get(i);
			if(as.GetAttachType()==10 && as.GetAttachData().equals(oldFile)) {
				as.SetAttachData(newFile);
				as.SetAttachMd5(md5);
				as.SetReady(true);
				as.setAttachmentMetadata(metadata.toString());				
				fireAttachmentUpdated(i);
			}
		}
	}
	
	/**
	 * Audio entries (type 2) only get the new path, md5 and ready flag; preview and metadata are
	 * left as they were.
	 */
	public void updateAudioAttachmentsAfterMd5Digest(String oldFile, String newFile, String md5) {		
		for(int i=0;i<m_attachments.size();i++) {
			AttachmentSt as=m_attachments.get(i);
			if(as.GetAttachType()==2 && as.GetAttachData().equals(oldFile)) {
				as.SetAttachData(newFile);
				as.SetAttachMd5(md5);
				as.SetReady(true);
				fireAttachmentUpdated(i);
			}
		}
	}

    /**
     * Changes nothing; it only re-announces each file entry whose data equals the identifier so
     * the listener can refresh it.
     */
    public void updateFileCloudAttachments(String identificator) {
        for(int i = 0; i < m_attachments.size(); i++) {
            AttachmentSt as = m_attachments.get(i);
            if (as.GetAttachType() == 10 && as.GetAttachData().equals(identificator)) {
                fireAttachmentUpdated(i);
            }
        }

    }

	/**
	 * Matches are collected first and removed in a second pass, since removing inside the for-each
	 * over the same list would throw ConcurrentModificationException.
	 */
	private void removeAttachmentsByTypeAndName(int attachmentTypeDefinition, String file) {
		ArrayList<AttachmentSt> attachmentToRemove=new ArrayList<AttachmentSt>();
		for(AttachmentSt attachmentSt:m_attachments) {
			if(attachmentSt.GetAttachType()==attachmentTypeDefinition && attachmentSt.GetAttachData().equals(file)) {
				attachmentToRemove.add(attachmentSt);
			}
		}
		// Each position is looked up just before its removal, so reported positions reflect
		// earlier removals: matches at 1 and 3 are reported as 1, then 2. indexOf returns the
		// first element equal to the match, so with equal entries the earliest one is the one
		// removed.
		for(AttachmentSt attachmentSt:attachmentToRemove) {
			int position=m_attachments.indexOf(attachmentSt);
			m_attachments.remove(position);							
			fireAttachmentRemoved(attachmentSt, position);
		}					
	}
	
	/**
	 * These wrappers only fix the type code: file 10, picture 1, video 3, audio 2.
	 */
	public void removeFileAttachmentsByFile(String file) {
		removeAttachmentsByTypeAndName(10, file);		
	}
	
	public void removePictureAttachmentsByFile(String file) {
		removeAttachmentsByTypeAndName(1, file);		
	}

	public void removeVideoAttachmentsByFile(String file) {
		removeAttachmentsByTypeAndName(3, file);		
	}

	public void removeAudioAttachmentsByFile(String file) {
		removeAttachmentsByTypeAndName(2, file);		
	}
	
	/**
	 * Text entries (title 7, paragraph 5, quote 6, link 8) share this shape: null becomes an empty
	 * string, the md5 comes from Utils.getTextAttachmentMd5 with the type code, and the entry is
	 * ready only when the text is non-empty, so an empty title makes areAttachmentsButSubjectReady
	 * false.
	 */
	public AttachmentSt addTitle(String text) {
		if(text==null) text="";
		AttachmentSt asSt=new AttachmentSt(text, Utils.getTextAttachmentMd5(text, 7),7);
		asSt.SetReady(text.length()!=0);
		addAttachment(asSt);
		return asSt;
	}
	
	public AttachmentSt addParagraph(String text) {
		if(text==null) text="";
		AttachmentSt asSt=new AttachmentSt(text, Utils.getTextAttachmentMd5(text, 5),5);
		asSt.SetReady(text.length()!=0);
		addAttachment(asSt);
		return asSt;
	}

	public AttachmentSt addQuote(String text) {
		if(text==null) text="";
		AttachmentSt asSt=new AttachmentSt(text, Utils.getTextAttachmentMd5(text, 6),6);
		asSt.SetReady(text.length()!=0);
		addAttachment(asSt);
		return asSt;
	}

	public AttachmentSt addLink(String text) {
		if(text==null) text="";
		AttachmentSt asSt=new AttachmentSt(text, Utils.getTextAttachmentMd5(text, 8),8);
		asSt.SetReady(text.length()!=0);
		addAttachment(asSt);
		return asSt;
	}
	
	/**
	 * Ready only when YouTubeUtils accepts the text as a video URL, in which case a preview is
	 * built from it; otherwise the entry stays not ready and getAttachmentsReadyErrorMessage
	 * returns the invalid-link message for it.
	 */
	public AttachmentSt addYouTubeLink(String text, String videoMetadata) {
		if(text==null) text="";
		AttachmentSt asSt=new AttachmentSt(text, Utils.getTextAttachmentMd5(text, 100),100, videoMetadata);
		boolean isYouTubeUrl = YouTubeUtils.isYouTubeVideoUrl(text);
		if(isYouTubeUrl){
			asSt.SetReady(true);
			asSt.setAttachmentPreviewData(YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(text));
		}else{
			asSt.SetReady(false);			
		}
			
		addAttachment(asSt);
		return asSt;
	}

	/**
	 * Media entries start with their path, no md5 (null here, empty for audio) and not ready; they
	 * become ready only through the matching update…AfterMd5Digest call for that same data.
	 */
	public AttachmentSt addPicture(String text) {
		if(text==null) text="";
		AttachmentSt attachmentSt = new AttachmentSt(text, null, 1);
		attachmentSt.SetReady(false);
		addAttachment(attachmentSt);
		return attachmentSt;
	}
	
	public AttachmentSt addFile(String text) {
		if(text==null) text="";
		AttachmentSt attachmentSt = new AttachmentSt(text, null, 10);
		attachmentSt.SetReady(false);
		addAttachment(attachmentSt);
		return attachmentSt;
	}
	
	public AttachmentSt addVideo(String text) {
		if(text==null) text="";
		AttachmentSt attachmentSt=new AttachmentSt(text, null, 3);
		attachmentSt.SetReady(false);
		addAttachment(attachmentSt);
		return attachmentSt;
	}
	
	public AttachmentSt addAudio(String text) {
		if(text==null) text="";
		AttachmentSt attachmentSt=new AttachmentSt(text, "", 2);
		attachmentSt.SetReady(false);
		addAttachment(attachmentSt);
		return attachmentSt;
	}

	/** Add location to be sent
	 */
	public AttachmentSt addLocation(String text) {
		// Unlike the other text adders, a null text is not replaced, and the entry is ready at
		// once.
		AttachmentSt asSt=new AttachmentSt(text, Utils.getTextAttachmentMd5(text, 4),4);
		asSt.SetReady(true);
		// The add fires before the preview is attached, so the listener's attachmentAdded sees the
		// entry without preview data.
		addAttachment(asSt);
		LocationAttachmentPreviewData locationAttachmentPreviewData =LocationAttachmentPreviewData.createAttachmentPreviewData(text);
		asSt.setAttachmentPreviewData(locationAttachmentPreviewData);
		return asSt;	
	}
	
	public void setAttachmentListener(IAttachmentsManagerListener listener) {
		m_listener=listener;
	}
	
	/**
	 * The entry is removed before reinserting, so to is an index into the shortened list: moving 0
	 * to 2 in [A,B,C] gives [B,C,A]. Both indices exclude the subject and must be in range or the
	 * list throws.
	 */
	public void moveAttachment(int from, int to) {		
		AttachmentSt movingAttachment=m_attachments.remove(from);
		m_attachments.add(to,movingAttachment);
		fireAttachmentMoved(movingAttachment, from, to);
	}
	
	/**
	 * Finds the entry by equals and removes only the first equal one; an absent entry is ignored
	 * without any notification.
	 */
	public void removeAttachment(AttachmentSt attachmentSt) {
		int position=m_attachments.indexOf(attachmentSt);
		if(position!=-1) {
			m_attachments.remove(position);
			fireAttachmentRemoved(attachmentSt, position);
		}		
	}
	
	/**
	 * A position out of range throws IndexOutOfBoundsException from the list instead of being
	 * ignored.
	 */
	public AttachmentSt removeAttachment(int position) {
		AttachmentSt as=m_attachments.remove(position);		
		fireAttachmentRemoved(as, position);
		return as;
	}
	
	/**
	 * Appends, so the reported position is the list size before the insert.
	 */
	public void addAttachment(AttachmentSt attachmentSt) {
		addAttachment(attachmentSt, m_attachments.size());
	}

	/**
	 * The listener is told after insertion because fireAttachmentAdded reads the entry back from
	 * the list at that position.
	 */
	public void addAttachment(AttachmentSt attachmentSt, int position) {
		m_attachments.add(position,attachmentSt);		
		fireAttachmentAdded(position);
	}

	public int getNumAttachmentsButSubject() {
		return m_attachments.size();
	}
	
	/**
	 * Counts the subject even when it is null, so this is always one more than
	 * getNumAttachmentsButSubject.
	 */
	public int getNumAttachments() {
		return m_attachments.size()+1; //+1 for subject
	}
	
	/**
	 * The position excludes the subject, unlike getAttachments, where the subject sits at index 0.
	 */
	public AttachmentSt getAttachment(int position) {
		return m_attachments.get(position);
	}

	public AttachmentSt getSubjectAttachment() {
		return m_subjectAttachment;
	}
	
	/**
	 * The rule itself lives in Utils.checkSubjectText, applied to the subject's data.
	 */
	public boolean isSubjectReady() {
		return Utils.checkSubjectText(m_subjectAttachment.GetAttachData());
	}
	
	/**
	 * The subject is not checked here, and an empty list counts as ready.
	 */
	public boolean areAttachmentsButSubjectReady() {
		for(AttachmentSt attachmentSt:m_attachments) {
			if(!attachmentSt.IsReady()) {
				return false;
			}
		}			
		return true;
	}	

	/**
	 * Returns null when everything is ready, otherwise a localized message. The subject is checked
	 * first; then the first not-ready YouTube entry returns its own message at once, even if an
	 * earlier entry of another type is also not ready; any other not-ready entry leads to the
	 * generic message after the loop.
	 */
	public String getAttachmentsReadyErrorMessage() {
		if(isSubjectReady()){
			boolean areAttachmentsReady = true;
			for(AttachmentSt attachment:m_attachments) {
				if(!attachment.IsReady()) {
					if(attachment.GetAttachType() == 100){
						String message = RenlenixApplication.getAppContext().getString(R.string.invalid_youtube_link);
						return message;
					}
					areAttachmentsReady = false;
				}
			}
			if(!areAttachmentsReady) {
				String message=RenlenixApplication.getAppContext().getString(R.string.sbmail_attachments_not_ready);
				return message;
			}else{
				return null;
			}
		}else{
			String message=RenlenixApplication.getAppContext().getString(R.string.subject_cannot_be_emtpy);
			return message;
		}


	}	

	/**
	 * Reads the array saveDraft wrote for this code; with no stored draft nothing changes. Index 0
	 * replaces the subject without any listener call, and the rest are appended to the current
	 * list, which is not cleared first, so restoring into a non-empty manager keeps the old
	 * entries ahead of the restored ones.
	 */
	public void restoreDraft(String sbcode) {
        SharedPreferences settings = m_context.getSharedPreferences("AttachPreferences", 0);
        String attachs = settings.getString("draft_"+sbcode, null);
        if (attachs == null) return;
    // A JSON error ends parsing silently, keeping the subject and any entries already appended.
    try {
    JSONArray jArray = new JSONArray(attachs);
    m_subjectAttachment = new AttachmentSt(jArray.getJSONObject(0));
        for (int i=1; i < jArray.length(); i++)
        {
         	AttachmentSt newAttachment = new AttachmentSt(jArray.getJSONObject(i));
         	m_attachments.add(newAttachment);
         	// The listener position is the appended entry's index in the list, which excludes the
         	// subject.
         	fireAttachmentAdded(m_attachments.size()-1);
        }
    }
    catch (JSONException e){}
    
	}
	
	/**
	 * Writes the subject at index 0 followed by the list in order, the layout restoreDraft
	 * expects, under the key draft_ plus the code. A JSON error stops the loop, but whatever was
	 * put so far is still stored.
	 */
	public void saveDraft(String sbcode) {
		JSONArray jArray = new JSONArray();
		try {
			jArray.put(new JSONObject(m_subjectAttachment.toJSONObject()));
	        for(AttachmentSt attachmentSt:m_attachments) {
				jArray.put(new JSONObject(attachmentSt.toJSONObject()));
	        }
	    } catch(JSONException e){}
         // Mode 0 is MODE_PRIVATE, and commit writes synchronously before returning.
         SharedPreferences settings = m_context.getSharedPreferences("AttachPreferences", 0);
	     SharedPreferences.Editor editor = settings.edit();
	     editor.putString("draft_"+sbcode, jArray.toString());
	     editor.commit();
	}
	
	/**
	 * Returns a new list, so changes by the caller do not reach the manager; with the subject
	 * inserted at index 0, index n here matches getAttachment(n-1).
	 */
	public ArrayList<AttachmentSt> getAttachments() {
		ArrayList<AttachmentSt> attachments= new ArrayList<AttachmentSt>(m_attachments);		
		attachments.add(0, m_subjectAttachment);
		return attachments;
	}
	
	
	/**
	 * 
	 * Dos AttachmentManager son iguales si:
	 * 
	 * 1.- Sus títulos son iguales
	 * 2.- El número de attachments es el mismo y cada uno de ellos es igual (ver AttachmentSt.equals)
	 */
	@Override
	public boolean equals(Object o) {
		// Equality needs matching subjects (both null, or equal through AttachmentSt.equal) and
		// the same entries pairwise in the same order, so a reordered list is unequal.
		if(this==o) return true;
		if (!(o instanceof AttachmentsManager)) return false;
		AttachmentsManager attachmentManager=(AttachmentsManager)o;
		
		// si solo uno de ambos es null entonces no son iguales
		if((m_subjectAttachment!=null && !m_subjectAttachment.equal(attachmentManager.m_subjectAttachment)) || 
		   (m_subjectAttachment==null && attachmentManager.m_subjectAttachment!=null)) return false;
		
		// si el número de attachments es igual
		if(m_attachments.size()==attachmentManager.m_attachments.size()) {
			for(int i=0;i<m_attachments.size();i++) {
				AttachmentSt attachmentSt1=m_attachments.get(i);
				AttachmentSt attachmentSt2=attachmentManager.m_attachments.get(i);
				if(attachmentSt1!=null && !attachmentSt1.equals(attachmentSt2)) return false;
				else if(attachmentSt1==null && attachmentSt2!=null) return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads the entry at position, so the index must still be valid when this runs.
	 */
	private void fireAttachmentUpdated(int position) {
		if(m_listener!=null) m_listener.attachmentUpdated(m_attachments.get(position), position);
	}
	
	private void fireAttachmentMoved(AttachmentSt attachmentSt, int oldPosition, int newPosition) {
		if(m_listener!=null) m_listener.attachmentMoved(attachmentSt, oldPosition, newPosition);		
	}
	
	private void fireAttachmentRemoved(AttachmentSt attachmentSt, int position) {
		if(m_listener!=null) m_listener.attachmentRemoved(attachmentSt, position);
	}
	
	private void fireAttachmentAdded(int position) {
		if(m_listener!=null) m_listener.attachmentAdded(m_attachments.get(position), position);
	}
	
	/**
	 * True for type codes 5, 6, 7, 8 and 9; location (4) and YouTube link (100), though created
	 * from text, are not included.
	 */
	public static boolean isTextType(int type) {				
        return type==8 ||
        	   type==5 ||
        	   type==6 ||
        	   type==7 ||
        	   type==9;
	}

	/**
	 * One attachment per URI whose MIME type can be found, typed by MIME prefix (image 1, video 3,
	 * audio 2, anything else 10); URIs with no MIME type are dropped, so the result can be shorter
	 * than the input. Entries get an empty md5 and their ready flag is not set here.
	 */
	public static ArrayList<AttachmentSt> createAttachmentsFromContentUris(List<Uri> contentUris) {
		ArrayList<AttachmentSt> attachmentSts=new ArrayList<AttachmentSt>();
		for(Uri uri:contentUris) {
            String mimeType = null;

            // A scheme containing content goes to MimeTypeManager; any other scheme falls back to
            // the extension of the URI string.
            if (uri.getScheme().contains("content")) {
                mimeType = MimeTypeManager.getMimeType(uri);
            } else {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String file_extension = FileUtils.getExtension(uri.toString());

                mimeType = mime.getMimeTypeFromExtension(file_extension);
            }

            AttachmentSt attachmentSt = null;
            if(mimeType!=null) {
                if(mimeType.startsWith("image/")) {
                    attachmentSt=new AttachmentSt(uri.toString(), "", 1);
                } else if(mimeType.startsWith("video/")) {
                    attachmentSt=new AttachmentSt(uri.toString(), "", 3);
                } else if(mimeType.startsWith("audio/")) {
                    attachmentSt=new AttachmentSt(uri.toString(), "", 2);
                } else {
                    // any other mime type is treated as a file
                    attachmentSt=new AttachmentSt(uri.toString(), "", 10);
                }
            }

			if(attachmentSt!=null)
				attachmentSts.add(attachmentSt);
		}
		return attachmentSts;
	}

	/**
	 * One paragraph entry (type 5) per text, ready only when non-empty; every text must be
	 * non-null because its length is read.
	 */
	public static ArrayList<AttachmentSt> createAttachmentsFromTexts(List<String> texts) {
		ArrayList<AttachmentSt> attachmentSts=new ArrayList<AttachmentSt>();
		for(String text:texts) {
			AttachmentSt asSt=new AttachmentSt(text, Utils.getTextAttachmentMd5(text, 5),5);
            if (text.length() != 0)
            	asSt.SetReady(true);
			attachmentSts.add(asSt);
		}
		return attachmentSts;		
	}
	
	
	/**
	 * Converts cloud items into attachments. The item type string decides which subclass the item
	 * is cast to, so it must match the item's runtime class or a ClassCastException follows. Items
	 * whose type does not parse, is not 1, 2, 3, 10 or 100, or is a YouTube link without metadata
	 * or URL are skipped, so the result can be shorter than the input.
	 */
	public static ArrayList<AttachmentSt> getAttachmentStArrayListFromCloudItems(ArrayList<CloudItemDataSt> cloudList){
		//Attachments of the new SBM to send
		ArrayList<AttachmentSt> attachmentStList = new ArrayList<AttachmentSt>();
		
		for(CloudItemDataSt item: cloudList){
			int cloudItemType = 0;
			try{
				cloudItemType = Integer.parseInt(item.getItemType());	
			}catch(NumberFormatException e){
				continue;
			}

			AttachmentPreviewData attachmentPreviewData = null;
			String attachmentMetadata = null;
			String attachmentData = null;
			String attachmentMd5 = item.getItemMd5();
			int attachmentType = 0;

			switch(cloudItemType){
			case 1: // image
				attachmentType = 1;
				attachmentData = item.getServerLocation();
				
				 // The preview id prefers the chat thumbnail md5 from the metadata and otherwise
				 // falls back to the server location derived from the item's thumbnail md5.
				 String previewImageId = null;
				 if(((ImageCloudItemDataSt)item).getMetadata().getchatThumbnailMd5()!=null){
					 previewImageId = ((ImageCloudItemDataSt)item).getMetadata().getchatThumbnailMd5();
				 }else{				 
					 previewImageId = FileSystemManager.getServerLocationFromMd5(((ImageCloudItemDataSt)item).getItemThumbnailMd5());
				 }				
				 attachmentPreviewData = ImageAttachmentPreviewData.createAttachmentPreviewData(previewImageId);	
				 
				 attachmentMetadata = ((ImageCloudItemDataSt)item).getMetadata().toJSON().toString();
					
				break;
				
			case 3: // video
				attachmentType = 3;
							
				attachmentData = item.getServerLocation();
				// Same thumbnail choice as for images, using the video metadata.
				String previewVideoId = null;
				 if(((VideoCloudItemDataSt)item).getMetadata().getchatThumbnailMd5()!=null){
					 previewVideoId = ((VideoCloudItemDataSt)item).getMetadata().getchatThumbnailMd5();
				 }else{				 
					 previewVideoId = FileSystemManager.getServerLocationFromMd5(((VideoCloudItemDataSt)item).getItemThumbnailMd5());
				 }				
				 attachmentPreviewData = VideoAttachmentPreviewData.createAttachmentPreviewData(previewVideoId);

				attachmentData = item.getServerLocation();
				attachmentMetadata = ((VideoCloudItemDataSt)item).getMetadata().toJSON().toString();
				
				break;
			// Audio and file items carry no preview data, so theirs stays null.
			case 2: // audio
								
				attachmentType = 2;
				attachmentData = item.getServerLocation();

				
					attachmentMetadata = ((AudioCloudItemDataSt)item).getMetadata().toJSON().toString();
				
											
				break;
			// The URL becomes both the attachment data and the preview source, and the md5 comes
			// from the item.
			case 100: // youtube link
				attachmentType = 100;
				if(((YoutubeLinkCloudItemDataSt)item).getYoutubeVideoMetadata() == null
				  ||((YoutubeLinkCloudItemDataSt)item).getYoutubeVideoMetadata().getUrl() ==null){
					continue;
				}
				
				attachmentData = ((YoutubeLinkCloudItemDataSt)item).getYoutubeVideoMetadata().getUrl();	
				attachmentMd5 = ((YoutubeLinkCloudItemDataSt)item).getItemMd5();
				if(attachmentData!=null){
					attachmentPreviewData = YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(attachmentData);
				}	
				attachmentMetadata = ((YoutubeLinkCloudItemDataSt)item).getMetadata().toJSON().toString();

				break;
			case 10: // file
				attachmentType = 10;
				attachmentData = item.getServerLocation();

				attachmentMetadata = ((FileCloudItemDataSt)item).getMetadata().toJSON().toString();

				break;
			default:
				continue;
			}
			
			// Create and add the new attachment
			AttachmentSt newAtt = new AttachmentSt(attachmentData, attachmentMd5, attachmentType, attachmentMetadata);
			newAtt.setAttachmentPreviewData(attachmentPreviewData);
			// Every converted item except YouTube links is marked as already sent; those keep the
			// default flag.
			if (cloudItemType != 100) {
				newAtt.setAttachmentSent(true);
			}
			attachmentStList.add(newAtt);
		}
		return attachmentStList;	
	}
	
	private static void LogDebug(String aux) {
		Log.d("CloudFragment", aux);
	}
	
	/**
	 * Builds one entry per message attachment with its data, an empty md5 and the parsed type; a
	 * null list gives an empty result and a non-numeric type throws NumberFormatException.
	 * getAttachmentStArray2 does the same for the other message attachment class.
	 */
	public static List<AttachmentSt> getAttachmentStArray1(List<SBMessageDataAttachmentSt> sbmAttachObjArray) {
		ArrayList<AttachmentSt> aAttachmentSt = new ArrayList<AttachmentSt>();
		if (sbmAttachObjArray != null) {
			for (SBMessageDataAttachmentSt sbmAttachObj : sbmAttachObjArray) {
				AttachmentSt attachSt = new AttachmentSt(sbmAttachObj.GetData(), "", Integer.valueOf(sbmAttachObj.GetType()).intValue());
				aAttachmentSt.add(attachSt);
			}	
		}
		return aAttachmentSt;
	}
	
	public static List<AttachmentSt> getAttachmentStArray2(List<SBMessageAttachmentObjectSt> sbmAttachObjArray) {
		ArrayList<AttachmentSt> aAttachmentSt = new ArrayList<AttachmentSt>();
		if (sbmAttachObjArray != null) {
			for (SBMessageAttachmentObjectSt sbmAttachObj : sbmAttachObjArray) {
				AttachmentSt attachSt = new AttachmentSt(sbmAttachObj.GetData(), "", Integer.valueOf(sbmAttachObj.GetType()).intValue());
				aAttachmentSt.add(attachSt);
			}	
		}
		return aAttachmentSt;
	}	

	/**
	 * Only sent entries count. The first image returns at once; otherwise the first video wins,
	 * then location, then YouTube link, then audio, and null when none exist. For [audio,
	 * location, video] the result is the video.
	 */
	public static AttachmentSt getMainPreviewableAttachment1(List<AttachmentSt> attachmentSts) {
		AttachmentSt firstLocation = null;
		AttachmentSt firstVideo = null;
		AttachmentSt firstYouTube = null;
		AttachmentSt firstAudio = null;
		for(AttachmentSt attachmentSt: attachmentSts) {
			if(attachmentSt.getAttachmentSent()){
				switch(attachmentSt.GetAttachType()) {
				case 1: // image
					return attachmentSt;				
				case 3: // video
					if(firstVideo==null) firstVideo = attachmentSt;
					break;
				case 2: // audio
					if(firstAudio==null) firstAudio = attachmentSt;
					break;	
				case 4: // location
					if(firstLocation==null) firstLocation = attachmentSt;
					break;
				case 100: // youtube link
					if(firstYouTube==null) firstYouTube = attachmentSt;
					break;
				}
			}
		}

		if(firstVideo!=null) return firstVideo;
		else if(firstLocation!=null) return firstLocation;	
		else if(firstYouTube!=null) return firstYouTube;
		else if(firstAudio!=null) return firstAudio;
		else return null;
	}

	/**
	 * Same priority without audio and without the sent filter; the type string is parsed for each
	 * element, so a non-numeric type throws.
	 */
	public static SBMessageAttachmentObjectSt getMainPreviewableAttachment2(List<SBMessageAttachmentObjectSt> attachmentSts) {
		SBMessageAttachmentObjectSt firstLocation = null;
		SBMessageAttachmentObjectSt firstVideo = null;
		SBMessageAttachmentObjectSt firstYouTube = null;
		for(SBMessageAttachmentObjectSt attachmentSt: attachmentSts) {
			switch(Integer.parseInt(attachmentSt.GetType())) {
			case 1: // image
				return attachmentSt;				
			case 3: // video
				if(firstVideo==null) firstVideo = attachmentSt;
				break;
			case 4: // location
				if(firstLocation==null) firstLocation = attachmentSt;
				break;	
			case 100: // youtube link
				if(firstYouTube==null) firstYouTube = attachmentSt;
				break;
			}
		}
		if(firstVideo!=null) return firstVideo;
		else if(firstLocation!=null) return firstLocation;	
		else if(firstYouTube!=null) return firstYouTube;
		else return null;
	}	
	
	/**
	 * Adds a lowest tier: the first plain link (type 8) whose data YouTubeUtils accepts as a video
	 * URL, returned only when no image, video, location or YouTube link entry exists.
	 */
	public static SBMessageDataAttachmentSt getMainDownloadableAttachment(ArrayList<SBMessageDataAttachmentSt> attachmentSts) {
		SBMessageDataAttachmentSt firstLocation = null;
		SBMessageDataAttachmentSt firstVideo = null;		
		SBMessageDataAttachmentSt firstYouTubeLink = null;
		SBMessageDataAttachmentSt firstYouTubeVideoLink = null;
		for(SBMessageDataAttachmentSt attachmentSt: attachmentSts) {
			switch(Integer.parseInt(attachmentSt.GetType())) {
			case 1: // image
				return attachmentSt;				
			case 3: // video
				if(firstVideo==null) firstVideo = attachmentSt;
				break;
			case 4: // location
				if(firstLocation==null) firstLocation = attachmentSt;
				break;	
			case 100: // youtube link
				if(firstYouTubeLink==null) firstYouTubeLink = attachmentSt;
				break;
			case 8: // plain link
				if(YouTubeUtils.isYouTubeVideoUrl(attachmentSt.GetData()) && firstYouTubeVideoLink==null) {
					firstYouTubeVideoLink = attachmentSt;
				}
				break;
			}
		}
		if(firstVideo!=null) return firstVideo;
		else if(firstLocation!=null) return firstLocation;	
		else if(firstYouTubeLink!=null) return firstYouTubeLink;
		else if(firstYouTubeVideoLink!=null) return firstYouTubeVideoLink;
		else return null;
	}

	/**
	 * Parses the metadata string first; a null result yields an empty string through the other
	 * overload.
	 */
	public static String getMessageAttachmentText(String sbmMetadataSt, Context context){
		SBMMetadata sbmMetadata = SBMMetadata.getSBMMetadataFromString(sbmMetadataSt);
		return getMessageAttachmentText(sbmMetadata, context);
	}

	/**
	 * Each present kind overwrites the label, and video and multimedia link count as one kind; two
	 * or more kinds give the multimedia label. With image plus map the count is 2, so the result
	 * is multimedia; with audio alone it is audio; with no flags it stays empty.
	 */
	public static String getMessageAttachmentText(SBMMetadata sbmMetadata, Context context){
		String attachmentText="";

		if (sbmMetadata == null) {
			return attachmentText;
		}

		int attachmentDifferentTypes = 0;
		if (sbmMetadata.getHasVideo() || sbmMetadata.getHasMMediaLink()) {
			attachmentText = context.getString(R.string.video);
			attachmentDifferentTypes++;
		}
		if (sbmMetadata.getHasImage()) {
			attachmentText = context.getString(R.string.picture);
			attachmentDifferentTypes++;
		}
		if (sbmMetadata.getHasAudio()) {
			attachmentText = context.getString(R.string.audio);
			attachmentDifferentTypes++;
		}

		if (sbmMetadata.getHasMap()) {
			attachmentText = context.getString(R.string.location);
			attachmentDifferentTypes++;
		}
		if (sbmMetadata.getHasFile()) {
			attachmentText = context.getString(R.string.file);
			attachmentDifferentTypes++;
		}		

		if (attachmentDifferentTypes > 1) {
			attachmentText = context.getString(R.string.multimedia);
		}
		return attachmentText;
	}
	
	/**
	 * Zero because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Subject first, then the typed list; createFromParcel reads them in this same order. The
	 * listener and context are not written, so a rebuilt manager needs setAttachmentListener and
	 * setContext again.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(m_subjectAttachment, 0);
		dest.writeTypedList(m_attachments);
	}
	
	public static final Creator<AttachmentsManager> CREATOR = new Creator<AttachmentsManager>() {
		public AttachmentsManager[] newArray(int size) {
			return new AttachmentsManager[size];
		}

		public AttachmentsManager createFromParcel(Parcel source) {
			// Reads in writeToParcel's order, using AttachmentSt's class loader for the subject
			// and its CREATOR for the list.
			AttachmentSt subjectAttachmentSt=source.readParcelable(AttachmentSt.class.getClassLoader());
			List<AttachmentSt> attachments=new ArrayList<AttachmentSt>();
			source.readTypedList(attachments, AttachmentSt.CREATOR);
			return new AttachmentsManager(attachments, subjectAttachmentSt);
		}
	};	
	
	/**
	 * Devuelve el fichero donde se encuentra almacenado un attachment, si el attachment es local
	 * será el propio fichero y si es remoto primero habrá que descargarlo y luego obtener el fichero
	 * resultante.
	 */
	public static String prepareAttachmentFile(String attachmentSource) {
		// Returns an existing local path as given, a temporary download target for an http URI, or
		// for anything else a content URI's real path or a local copy of its stream. Null comes
		// back when no temporary file can be obtained or the stream copy fails.
		String destinationPath=null;
		// in case the attachment data source is a simple file and the file exists
		if(FileUtils.existsFile(attachmentSource)) {
			return attachmentSource;
		}
		// in case it is a remote URL that needs to be downloaded
		else if(FileUtils.isHttpUri(attachmentSource)) {
			String tmpFile=FileSystemManager.getNewTmpFile();
			if(tmpFile!=null) {
				FileUtils.downloadFile(attachmentSource, tmpFile);
				return tmpFile;
			}				
		}
		// assume that it is a content URI
		else {
            String realPathFromUri = FileUtils.getRealPathFromUri(attachmentSource);
            if(realPathFromUri!=null && FileUtils.existsFile(realPathFromUri)) {
                destinationPath = realPathFromUri;
            }
            else { // As we don't have a real path of the file let's process the Uri and get an stream to generate a copy locally to send it afterwards
            	String attachmentName = null;
				// The display name is queried only to name the copy; a null cursor, an empty
				// result or an absent column leaves it null.
				Cursor returnCursor = RenlenixApplication.getAppContext().getContentResolver().query(Uri.parse(attachmentSource), new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            	if(returnCursor != null && returnCursor.moveToFirst()){
            	    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            	    if (nameIndex != -1) {
            	    	attachmentName = returnCursor.getString(nameIndex);
            	    }
            	    returnCursor.close();
            	}           	
            	InputStream inputStream = null;
            	try {
					Uri attachmentUri = Uri.parse(attachmentSource);
					inputStream = RenlenixApplication.getAppContext().getContentResolver().openInputStream(attachmentUri);
					// Copies are named after the display name's last segment, so two sources with
					// the same display name resolve to the same path in the tmp directory; without
					// a name a fresh tmp file is used.
					if(attachmentName!=null) {
						// keep only the last path segment so the name cannot leave the tmp directory
						destinationPath = FileSystemManager.getTmpDirectory()+File.separator+new File(attachmentName).getName();
					} else {
						destinationPath = FileSystemManager.getNewTmpFile();
					}
					// A null path means no tmp file was available, and the method then returns
					// null without copying.
					if(destinationPath!=null) {
						FileUtils.copyFile(inputStream, destinationPath);
					}					
				} catch (FileNotFoundException e) {
					// Either failure, including openInputStream not finding the URI, makes the
					// method return null.
					destinationPath = null;
				} catch (IOException e) {
					destinationPath = null;
				} finally {
					// The stream is closed in every outcome; an error while closing is ignored.
					if(inputStream!=null) {
						try {
							inputStream.close();
						} catch (IOException e) {							
						}
					}
				}
            }      
		}
		return destinationPath;
	}
	
	/**
	 * Obtiene el mimetype para un attachment en función de su extensión
	 * @return si no se puede determinar la extensión para ese attachment se retorna null 
	 */
	public static String getAttachmentMimeType(String attachmentSource) {
		// The extension is lowercased so that JPG and jpg map to the same type; an extension
		// MimeTypeMap does not know gives null.
		String mimeType=null;
		String extension=getAttachmentExtension(attachmentSource);
		if(extension!=null) {
			extension=extension.toLowerCase();
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}
	
	/**
	 * Built on getAttachmentFilename, so it follows the same three source cases.
	 */
	public static String getAttachmentExtension(String attachmentSource) {
		return FileUtils.getExtension(getAttachmentFilename(attachmentSource));
	}
	
	/**
	 * Obtener el nombre del attachment
	 */
	public static String getAttachmentFilename(String attachmentSource) {
		// Tries an existing local file first, then an http URL, and treats anything else as a
		// content URI; a malformed URL leaves the result null.
		String filename=null;
		// in case the attachment data source is a simple file and the file exists
		if(FileUtils.existsFile(attachmentSource)) {
			File file=new File(attachmentSource);
			filename=file.getName();
		}
		// in case it is a remote URL
		else if(FileUtils.isHttpUri(attachmentSource)) {
			try {
				filename=FileUtils.getFilenameFromURL(new URL(attachmentSource));
			} catch (MalformedURLException e) {				
			}
		}
		// assume that it is a content URI
		else {
			filename=FileUtils.getFilenameFromContentUri(Uri.parse(attachmentSource));
		}
		return filename;
	}		
	
	/**
	 * Used to determine if a list of attachments contains any of a given type
	 */
	public static boolean containsItemType(List<AttachmentSt> attachmentStList, int type) {
		// Linear scan that stops at the first entry of the type; an empty list gives false.
		for(AttachmentSt attachmentSt:attachmentStList) {
			if (attachmentSt.GetAttachType() == type) {
				return true;
			}
		}
		
		return false;
	}
		
}
