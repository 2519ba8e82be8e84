/*
 * Turns one JSON newsfeed item into the matching NFItem subclass: it loads the buffer into a
 * JsonParser, reads "eventType" and calls the matching constructor, which reads the rest from the
 * same parser. Unknown types are logged and give null, and failed reads in the constructors throw
 * RenleNixException to the caller. Each log helper tags its message with this class's simple name.
 */
package com.renlenix.newsfeed;

import android.util.Log;

import com.renlenix.coms.JsonParser;
import com.renlenix.utils.RenleNixException;

public class NFParser
{
	/**
	 * Parses a single newsfeed item from its JSON buffer; returns null for unknown item types
	 */
	public static NFItem  ParseItem(String item_buffer) throws RenleNixException
	{
		NFItem item = null;
		
		LogMsg("[ParseItem] Parsing item");
		
		JsonParser json = new JsonParser();
		json.InitializeResponse( item_buffer );
		// The type is read here only to choose a class; each item constructor reads "eventType"
		// again into its own type field.
		int item_type = json.ReadInt("eventType");
		
		switch( item_type )
		{
		case NFItemTypes.NF_ITEM_TYPE_COMMENT:
			item = new NFItemComment(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_FRIENDSHIP:
			item = new NFItemFrienship(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_KICK_BAN:
			item = new NFItemKickBan(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_LIKE:
			item = new NFItemLike(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_PROFILE_PIC_CHANGE:
			item = new NFItemProfilePicChange(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_STATUS_UPDATE:
			item = new NFItemStatusUpdate(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_USER_JOINED_GROUP:
			item = new NFItemUserJoinedGroup(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_USER_LEFT_GROUP:
			item = new NFItemUserLeftGroup(json);
			break;
		case NFItemTypes.NF_ITEM_TYPE_VOTE:
			item = new NFItemVote(json);
			break;
		// Reached for 0, both negative status codes and any number without a case, such as 5 or 7;
		// the method then returns null.
		default:
			LogMsg("[ParseItem] Unknown item type " + item_type);
			break;
		}
				
		return item;
	}	
	


    /*
     * LogMsg
     */
    protected static void LogMsg(String msg)
    {
		Log.v(NFParser.class.getSimpleName(), msg);
    }

    /*
     * LogDebug
     */
    protected static void LogDebug(String msg)
    {
		Log.d(NFParser.class.getSimpleName(), msg);
    }
    
    /*
     * LogError
     */
    protected static void LogError(String msg, int err_code)
    {
		Log.e(NFParser.class.getSimpleName(), msg + ", error: " + err_code);
    }	
}
