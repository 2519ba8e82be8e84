package com.renlenix.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/values shared by all the app's processes: a ContentProvider over the app's
 * SharedPreferences, with getInstance(Context) as the accessor. The secure edition keeps its
 * values in a separate preferences file. Registered as RenleNixMultiprocessPreferencesProvider.
 */
public class MultiprocessPreferences extends ContentProvider {
	public static final String AUTHORITY = "com.renlenix.activities.multiprocesspreferences";
	private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
	private static final String PREFS_NAME = "multiprocess_preferences";
	private static final String SECURE_PREFS_NAME = "multiprocess_preferences_secure";
	private static final String COLUMN_VALUE = "value";

	private static MultiprocessSharedPreferences ms_instance;

	public static boolean isSupported() {
		return true;
	}

	public static synchronized MultiprocessSharedPreferences getInstance(Context context) {
		if (ms_instance == null) {
			ms_instance = new MultiprocessSharedPreferences(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return ms_instance;
	}

	private static Uri editionUri(boolean secure) {
		return Uri.withAppendedPath(BASE_URI, secure ? "secure" : "plain");
	}

	/** Reads and writes the values through the provider, caching read values per edition. */
	public static class MultiprocessSharedPreferences {
		private final ContentResolver m_resolver;
		private final Map<String, String> m_cache = new HashMap<String, String>();
		private final Map<String, String> m_secureCache = new HashMap<String, String>();

		MultiprocessSharedPreferences(Context context) {
			m_resolver = context.getContentResolver();
		}

		public synchronized String getString(String key, String defValue, boolean secure) {
			Map<String, String> cache = secure ? m_secureCache : m_cache;
			if (!cache.containsKey(key)) {
				Cursor c = m_resolver.query(editionUri(secure), new String[]{COLUMN_VALUE}, null, new String[]{key}, null);
				String value = null;
				if (c != null) {
					if (c.moveToFirst()) {
						value = c.getString(0);
					}
					c.close();
				}
				cache.put(key, value);
			}
			String value = cache.get(key);
			return value != null ? value : defValue;
		}

		public Editor edit(boolean secure) {
			return new Editor(this, secure);
		}

		/** Drops the cached values of the edition, so the next read goes to the provider. */
		public synchronized void release(boolean secure) {
			(secure ? m_secureCache : m_cache).clear();
		}

		synchronized void write(ContentValues values, boolean secure) {
			m_resolver.insert(editionUri(secure), values);
			for (String key : values.keySet()) {
				(secure ? m_secureCache : m_cache).put(key, values.getAsString(key));
			}
		}
	}

	public static class PreferencesEditor {
		private final MultiprocessSharedPreferences m_prefs;
		private final boolean m_secure;
		private final ContentValues m_values = new ContentValues();

		PreferencesEditor(MultiprocessSharedPreferences prefs, boolean secure) {
			m_prefs = prefs;
			m_secure = secure;
		}

		public PreferencesEditor putString(String key, String value) {
			m_values.put(key, value);
			return this;
		}

		public boolean commit() {
			m_prefs.write(m_values, m_secure);
			m_values.clear();
			return true;
		}

		public void apply() {
			commit();
		}
	}

	/** The editor under its other name. */
	public static class Editor extends PreferencesEditor {
		Editor(MultiprocessSharedPreferences prefs, boolean secure) {
			super(prefs, secure);
		}
	}

	private SharedPreferences prefs(Uri uri) {
		boolean secure = "secure".equals(uri.getLastPathSegment());
		return getContext().getSharedPreferences(secure ? SECURE_PREFS_NAME : PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** selectionArgs[0] is the key; one row with its value, or no row. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_VALUE});
		SharedPreferences prefs = prefs(uri);
		if (selectionArgs != null && selectionArgs.length > 0 && prefs.contains(selectionArgs[0])) {
			cursor.addRow(new Object[]{prefs.getString(selectionArgs[0], null)});
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		update(uri, values, null, null);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SharedPreferences.Editor editor = prefs(uri).edit();
		for (String key : values.keySet()) {
			editor.putString(key, values.getAsString(key));
		}
		editor.commit();
		return values.size();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SharedPreferences.Editor editor = prefs(uri).edit();
		if (selectionArgs != null) {
			for (String key : selectionArgs) {
				editor.remove(key);
			}
		}
		editor.commit();
		return selectionArgs == null ? 0 : selectionArgs.length;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/vnd.renlenix.multiprocesspreferences";
	}
}
