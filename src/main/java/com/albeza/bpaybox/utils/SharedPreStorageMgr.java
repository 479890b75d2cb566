/*
 * Singleton wrapper over private SharedPreferences files. Each call opens the named file and reads
 * or writes one key. Missing keys read as "" or false. Writes use commit, so they finish on the
 * calling thread before the method returns.
 */
package com.albeza.bpaybox.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreStorageMgr {
	private static final SharedPreStorageMgr MGR = new SharedPreStorageMgr();

	public static SharedPreStorageMgr getIntance() {
		return MGR;
	}

	private SharedPreferences prefs(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public String getStringValue(String file, Context context, String key) {
		// A missing key gives "", so an unset value and a saved empty string look the same to
		// callers.
		return prefs(file, context).getString(key, "");
	}

	public void saveStringValue(String file, Context context, String key, String value) {
		prefs(file, context).edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String file, Context context, String key) {
		return prefs(file, context).getBoolean(key, false);
	}

	public void saveBooleanValue(String file, Context context, String key, boolean value) {
		prefs(file, context).edit().putBoolean(key, value).commit();
	}

	public void delPrefsFile(String file, Context context) {
		// Removes every key in the file; the preferences file itself is not deleted.
		prefs(file, context).edit().clear().commit();
	}
}
