/*
 * Holds a version number and its list of new-feature strings, built only through fromJson.
 * fromJson reads the newFeatures array and the versionCode field from a JSON object. A malformed
 * string, a missing key or a versionCode that is not an integer makes it return null instead of
 * throwing.
 */
package com.renlenix.utils.spotbrosversion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenlenixVersion {

    private int m_versionCode;
    private List<String> m_features;

    private RenlenixVersion(int m_versionCode, List<String> m_features) {
        this.m_versionCode = m_versionCode;
        this.m_features = m_features;
    }

    public int getVersionCode() {
        return m_versionCode;
    }

    public List<String> getFeatures() {
        return m_features;
    }

    public static RenlenixVersion fromJson(String versionJson) {
        RenlenixVersion version = null;
        try {
            List<String> features = new ArrayList<String>();
            JSONObject jObject = new JSONObject(versionJson);
            JSONArray jArray = jObject.getJSONArray("newFeatures");
            for (int i = 0; i < jArray.length(); i++) {
                String feature = jArray.getString(i);
                features.add(feature);
            }
            // The value is read as a string and then parsed, so both "12" and 12 give 12.
            int versionCode = Integer.parseInt(jObject.getString("versionCode"));
            version = new RenlenixVersion(versionCode, features);
        } catch (Exception e) {
        }
        return version;
    }
}
