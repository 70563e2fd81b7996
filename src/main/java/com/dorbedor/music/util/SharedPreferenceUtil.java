/*
 * Typed read and write helpers over one private preference file. Each write opens its own editor
 * and applies it, so in-memory values change at once and the disk write happens in the background.
 * Reads return the caller's default when the key is absent.
 */
package com.dorbedor.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbedor.music.DorbedorApplication;

/**
 * Every preference of the app lives in one file, reached through the application context.
 */
public class SharedPreferenceUtil {

	private static final String PREFERENCE_NAME = "dorbedor_music";

	private static SharedPreferences getPreferences() {
		// Fetched on each call; the platform keeps one instance per file name, so all helpers see
		// the same values.
		return DorbedorApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(String key, String value) {
		// A null value removes the key, so a later getString returns its default.
		getPreferences().edit().putString(key, value).apply();
	}

	public static void put(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public static void put(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static void put(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		// Reading a key that was stored under another type throws ClassCastException.
		return getPreferences().getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void delete(String key) {
		// After removal, later reads fall back to the caller's default.
		getPreferences().edit().remove(key).apply();
	}
}
