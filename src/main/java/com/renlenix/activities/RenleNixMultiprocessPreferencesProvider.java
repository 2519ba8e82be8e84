/*
 * Subclasses MultiprocessPreferences without adding or overriding any members.
 */
package com.renlenix.activities;

import com.renlenix.database.MultiprocessPreferences;

public class RenleNixMultiprocessPreferencesProvider extends MultiprocessPreferences {
}
