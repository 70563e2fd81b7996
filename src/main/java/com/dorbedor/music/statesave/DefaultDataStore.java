/*
 * Saves and restores one String field through SharedPreferenceUtil. The key is the object's fully
 * qualified runtime class name, an underscore, then the field name. Reflection errors are printed
 * and then dropped.
 */
package com.dorbedor.music.statesave;

import com.dorbedor.music.util.SharedPreferenceUtil;

import java.lang.reflect.Field;

public class DefaultDataStore implements DataStoreInterface{

	@Override
	public void snapString(Object object, Field field) {
		Class<? extends Object> objectClass = object.getClass();
		String sharePrefix = objectClass.getName();
		String fieldName = field.getName();
		try {
			// The value is cast to String, so callers must pass only String fields. On a
			// reflection error nothing is written and the caller gets no signal.
			SharedPreferenceUtil.put(sharePrefix+"_"+fieldName, (String)field.get(object));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reStoreString(Object object, Field field,String defaultValue) {
		Class<? extends Object> objectClass = object.getClass();
		String sharePrefix = objectClass.getName();
		String fieldName = field.getName();
		try {
			// For field titleSnap on an object of class com.x.A, the key is "com.x.A_titleSnap",
			// and defaultValue is passed through to the lookup.
			String value = SharedPreferenceUtil.getString(sharePrefix+"_"+fieldName, defaultValue);
			field.set(object, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

}
