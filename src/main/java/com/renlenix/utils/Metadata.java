package com.renlenix.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A class which can save metadata as key-value pairs. It can save or
 *          fetch values from and to strings, integers, or any java object.
 */

public class Metadata {
    /**
     * The data of the object is stored in this hashmap object. The key of the
     * hash map is the metadata key and the value of the hashmap is the metadata
     * value.
     */
    private HashMap<String, Object> m_values;

    /**
     * Constructor which creates empty data values for the object.
     */
    public Metadata() {
        // Not synchronized, so callers on several threads must lock it themselves.
        m_values = new HashMap<String, Object>();
    }

    /**
     * Adds a value to the values table of the object.
     *
     * @param strKey
     * @param value
     */
    public void put(String strKey, Object value) {
        // Null keys are rejected here, in get and in remove. Null values are accepted.
        if (strKey == null)
            throw new NullPointerException("null key");

        m_values.put(strKey, value);
    }

    /**
     * Retrieves a value from the values table.
     *
     * @param strKey
     * @return The value which is mapped to the given key.
     */
    public Object get(String strKey) {
        if (strKey == null)
            throw new NullPointerException("null key");

        // Returns null both for a missing key and for a key stored with null. Use hasKey to tell
        // them apart.
        return m_values.get(strKey);
    }

    /**
     * Returns whether the map contains a value for the key.
     *
     * @param strKey
     * @return whether the map contains a value for the key.
     */
    public boolean hasKey(String strKey) {
        // Unlike the other methods, this accepts a null key and returns false, since put never
        // stores one.
        return m_values.containsKey(strKey);
    }

    /**
     * Removes the key from the map (if exists).
     *
     * @param strKey
     * @return The value which was removed, or null if the key was not
     * previously mapped.
     */
    public Object remove(String strKey) {
        if (strKey == null)
            throw new NullPointerException("null key");

        return m_values.remove(strKey);
    }

    /**
     * @return Returns the size of the map (number of mappings).
     */
    public int size() {
        return m_values.size();
    }

    /**
     * @return Returns a set of keys.
     */
    public Set<String> getKeys() {
        // Returns a copy, so changing the set does not change the metadata, and later puts do not
        // show up in it.
        return new HashSet<String>(m_values.keySet());
    }

    /**
     * @return Returns a collection of values.
     */
    public Collection<Object> getValues() {
        // Also a copy. Its order follows the HashMap and is not defined.
        return new ArrayList<Object>(m_values.values());
    }
}
