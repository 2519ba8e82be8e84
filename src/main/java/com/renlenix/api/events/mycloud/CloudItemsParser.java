/*
 * Turns a JSON object of cloud items into a list of typed item objects. ParseItems collects the
 * object's keys and reverses their sort order. It then passes each value string to ParseItem and
 * stamps the resulting item with its key. ParseItem reads attachmentType to choose which item
 * class to build. Both methods catch and log exceptions, so callers get a possibly partial list or
 * a null item rather than an exception.
 */
package com.renlenix.api.events.mycloud;

import android.util.Log;

import com.renlenix.coms.JsonParser;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class CloudItemsParser {

	/**
	 * If a later key throws, the catch logs it and the items already added are still returned; a
	 * malformed buffer gives an empty list.
	 */
	public static ArrayList<CloudItemDataSt> ParseItems(String strJSONBuffer) {

		ArrayList<CloudItemDataSt> arrItems = new ArrayList<CloudItemDataSt>();

		try {
			JSONObject jObj = new JSONObject(strJSONBuffer);
			Iterator<String> nameItr = jObj.keys();
			ArrayList<String> arrKeys = new ArrayList<String>();
			while (nameItr.hasNext()) {
				String key = nameItr.next();
				arrKeys.add(key);
			}
			
			// keys are timestamps: newest first
			Collections.sort(arrKeys);
			// For equal-length keys such as "1700000001" and "1700000002", sorting and then
			// reversing puts "1700000002" first.
			Collections.reverse(arrKeys);

			for (String key : arrKeys) {
				String cloudItemJSONString = jObj.getString(key);
				CloudItemDataSt cloudItem = ParseItem(cloudItemJSONString);
				// Items of unknown type, or ones that failed to parse, come back null and are
				// skipped, so the list can be shorter than the key count.
				if (cloudItem != null) {
					cloudItem.setItemTimeStamp(key);
					arrItems.add(cloudItem);
				}
			}
			
			return arrItems;
		} catch (Exception ex) {
			LogDebug("[ParseItems] Exception: " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
		
		return arrItems;
	}

	public static CloudItemDataSt ParseItem(String strJSONBuffer) {
		LogMsg("[ParseItem] Parsing item");
		
		try {
			JsonParser jsonParser = new JsonParser();
			jsonParser.InitializeResponse(strJSONBuffer);
			// The type code picks the class: 1 ImageCloudItemDataSt, 2 AudioCloudItemDataSt, 3
			// VideoCloudItemDataSt, 10 FileCloudItemDataSt, 100 YoutubeLinkCloudItemDataSt. Any
			// other code is logged and returns null.
			int attachmentType = jsonParser.ReadInt("attachmentType");
			CloudItemDataSt cloudItemDataSt = null;
			
			switch(attachmentType) {
				case 1: {
					cloudItemDataSt = new ImageCloudItemDataSt(jsonParser);
					break;
				}
				case 2: {
					cloudItemDataSt = new AudioCloudItemDataSt(jsonParser);
					break;
				}
				case 3: {
					cloudItemDataSt = new VideoCloudItemDataSt(jsonParser);
					break;
				}
				case 100: {
					cloudItemDataSt = new YoutubeLinkCloudItemDataSt(jsonParser);
					break;
				}
				case 10: {
					cloudItemDataSt = new FileCloudItemDataSt(jsonParser);
					break;
				}
				default : {
					LogMsg("[ParseItem] Unknown item type " + attachmentType);
					break;
				}
			}
			return cloudItemDataSt;
		} catch (RenleNixException ex) {
			LogDebug("[ParseItem] Exception: " + ex.getLocalizedMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			LogDebug("[ParseItem] Exception: " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
		
		return null;
	}
	
	// /////////////////////////////////////////////////////////////////////
	// ///////////////////////////// Logger /////////////////////////////////
	// /////////////////////////////////////////////////////////////////////
	protected static void LogMsg(String log) {
		Log.v(CloudItemsParser.class.getSimpleName(), log);
	}

	protected static void LogDebug(String log) {
		Log.d(CloudItemsParser.class.getSimpleName(), log);
	}

	protected static void LogError(String log, int errorCode) {
		Log.e(CloudItemsParser.class.getSimpleName(), log + ", error: " + errorCode);
	}
}
