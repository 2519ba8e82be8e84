package com.renlenix.database;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.renlenix.utils.Logger2;

@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider{
		
	private static final UriMatcher uriMatcher;

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		
		int count = 0;
        String selection = where;

        switch (uriMatcher.match(uri))
        {
        	case 10:
        		count = getDatabase().delete("tbRenleNixProfile", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case 11:
            	count = getDatabase().delete("tbRenleNixProfilePics", selection, selectionArgs);
                break;

            case 2:
                String id = uri.getPathSegments().get(1);
                count = getDatabase().delete("tbRenleNixContacts", "_id=" + id 
                		+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
                
            case 4:
                String spotId = uri.getPathSegments().get(1);
                count = getDatabase().delete("tbRenleNixConversations", "_id=" + spotId 
                		+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
                
            case 1:
            case 39:
            	try {
					count = getDatabase().delete("tbRenleNixContacts", selection, selectionArgs);
				} catch (Exception e) {
					Logger2.log("Exception while deleting contacts: " + e.getMessage() + ", lMsg: " + e.getLocalizedMessage() + ", 3");
				}
                break;
                
            case 3:
                count = getDatabase().delete("tbRenleNixConversations", selection, selectionArgs);
                if (count > 0){
                	notifyConversationsChanged(null);
				}
                break;
                
            case 5:
                count = getDatabase().delete("tbRenleNixConversationMsgs", selection, selectionArgs);
                break;
            
            case 6:
                count = getDatabase().delete("tbRenleNixConversationMsgs", selection, selectionArgs);
                if (count > 0){
                	notifyChatChanged(uri);
                	getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            case 15:
            	count = getDatabase().delete("tbRenleNixAttachmentsTable", selection, selectionArgs);
                break;
                
            case 19:
            	count = getDatabase().delete("tbRenleNixAttachmentsMsgsRelTable", selection, selectionArgs);
                break;
                
            case 17:
            	count = getDatabase().delete("tbRenleNixNotificationTable", selection, selectionArgs);
            	getContext().getContentResolver().notifyChange(UriContracts.NotificationContract.CONTENT_URI, null);
                break;
                
            case 16:
            	count = getDatabase().delete("tbRenleNixGroupSpotTable", selection, selectionArgs);
            	if(count > 0) notifyContactsChanged();
                break;
                
            case 40:
            	count = getDatabase().delete("tbRenleNixGroupSpotTable", selection, selectionArgs);
                break;
            	
            case 24 :
            	count = getDatabase().delete("tbRenleNixSettings", selection, selectionArgs);
                break;
                
            case 25 :
            	count = getDatabase().delete("tbSpotBrosD3TargetsTable", selection, selectionArgs);
                break;
                
            case 26 :
            	count = getDatabase().delete("tbSpotBrosD3InstructionsTable", selection, selectionArgs);
                break;
                
            case 27 :
            	count = getDatabase().delete("tbSpotBrosD3MessagesTable", selection, selectionArgs);
                break;
                
            case 28 :
            	count = getDatabase().delete("tbRenleNixNewsfeedItemsTable", selection, selectionArgs);
            	getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            case 33 :
            	count = getDatabase().delete("tbRenleNixNewsfeedItemsTable", selection, selectionArgs);
                break;
                
            case 29 :
            	count = getDatabase().delete("tbWatchedMessagesTable", selection, selectionArgs);
                break;
                
            case 32 :
            	count = getDatabase().delete("tbSBMailPendingComments", selection, selectionArgs);
                break;
                
            case 30 : {
            	String pendingMail = uri.getPathSegments().get(1);
            	String idSelection = "tbSBMailPendingCommentsMessageId = '" + pendingMail + "'";
            	String fullSelection = (!(TextUtils.isEmpty(selection))) ? (selection + " AND " + idSelection) : idSelection;
                count = getDatabase().delete("tbSBMailPendingComments", fullSelection, selectionArgs);
                break;
            }
                
            case 31 :{
            	
            	String rowId = uri.getPathSegments().get(2);
            	String idSelection = "_id = " + rowId;
            	String fullSelection = (!(TextUtils.isEmpty(selection))) ? (selection + " AND " + idSelection) : idSelection;
                count = getDatabase().delete("tbSBMailPendingComments", fullSelection, selectionArgs);
                getContext().getContentResolver().notifyChange(UriContracts.PendingCommentsContract.CONTENT_URI, null);
                break;
            }
                
            case 41:
            	count = getDatabase().delete("tbMessageReports", selection, selectionArgs);
                break;
            	
            case 35 :
            	count = getDatabase().delete("tbEmojiUsage", selection, selectionArgs);
            	getContext().getContentResolver().notifyChange(UriContracts.EmojiUsageContract.CONTENT_URI, null);
            	break;
                
            case 36 : {
            	String emojiID = uri.getPathSegments().get(1);
                String idSelection = "_id = " + emojiID;
                String fullSelection = !TextUtils.isEmpty(selection) ? (selection + " AND " + idSelection) : idSelection;
                count = getDatabase().delete("tbEmojiUsage", fullSelection, selectionArgs);
                getContext().getContentResolver().notifyChange(UriContracts.EmojiUsageContract.CONTENT_URI, null);
                break;
            }
            
            case 43:
            	count = getDatabase().delete("DiscoverTable", null, null);
                break;
                
            case 44:
            	count = getDatabase().delete("CloudTable", null, null);
                break;
                
            case 48:
            	count = getDatabase().delete("PendingRequest",
                        "_id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            	if(count > 0){
                	getContext().getContentResolver().notifyChange(uri, null);
            	}
                break;


            case 47:
            	count = getDatabase().delete("PendingRequest", selection, selectionArgs);
            	if(count > 0) getContext().getContentResolver().notifyChange(uri, null);
                break;

        default:
            throw new IllegalArgumentException(
                    "Unknown URI " + uri);
        }
		return count;
	}

	 @Override
	    public String getType(Uri uri)
	    {
	        switch (uriMatcher.match(uri)){
	        	case 10:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixProfile";
	        		
	        	case 11:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixProfilePics";
	        		
	        	case 12:
	        		return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixProfilePics";
	        		
	        	case 1:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixContacts";
	        		
	        	case 2:
	        		return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixContacts";
	        		
	        	case 39:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixContacts";
	        		
	        	case 3:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixConversations";
	        		
	        	case 4:
	        		return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixConversations";
	            
	            case 5:
	                return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixConversationMsgs";
	            
	            case 6:
	                return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixConversationMsgs";
	                
	            case 15:
	                return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixAttachmentsTable";
	                
	            case 17:
	                return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixNotificationTable";
	                
	            case 18:
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixNotificationTable";
	            	
	            case 16 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixGroupSpotTable";
	            	
	            case 40 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixGroupSpotTable";
	            	
	            case 24 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixSettings";
	
	            case 25 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixD3TargetsTable";
	            
	            case 26 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixD3InstructionsTable";
	            
	            case 27 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixD3MessagesTable";
	
	            case 28 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixNewsfeedItemsTable";
	            	
	            case 29 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbWatchedMessagesTable";
	            	
	            case 30 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbSBMailPendingComments";
	            	
	            case 31 :
	            	return "vnd.android.cursor.item/vnd.renlenix.tbSBMailPendingComments";
	            	
	            case 35 :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbEmojiUsage";
	            	
	            case 36 :
	            	return "vnd.android.cursor.item/vnd.renlenix.tbEmojiUsage";

                case 42:
	            case 49:
                    return SearchManager.SUGGEST_MIME_TYPE;
	            	
	            case 47:
	            	return "vnd.android.cursor.dir/vnd.renlenix.PendingRequest";
	            	
                case 48:
                    return "vnd.android.cursor.item/vnd.renlenix.PendingRequest";
	            default:
	                throw new IllegalArgumentException(
	                        "Unknown URI " + uri);
	        }
	    }
}
