/*
 * Contract for objects that convert to JSONObject and load from JSON strings.
 */
package com.renlenix.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONizable {

	public JSONObject toJSON() throws JSONException;

	public void setJSON(String json) throws JSONException;
}
