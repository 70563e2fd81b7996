/*
 * Converts a size in a TypedValue unit to raw pixels using the app's display metrics, or the
 * system metrics when no context is available.
 */
package com.dorbedor.music.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.dorbedor.music.DorbedorApplication;

public class PixUtil {
	private static Context mContext;
	private static Resources mResources;

	static {
		mContext = DorbedorApplication.getContext();
	}

	public static float getRawSize(int unit, float size) {
		// The context is looked up again on each call because it may have been null at class load.
		// For example, COMPLEX_UNIT_DIP with size 10 on a density-2.0 screen gives 20.
		if(mContext == null) mContext = DorbedorApplication.getContext();
		if(mContext == null){
			mResources = Resources.getSystem();
		}else{
			mResources = mContext.getResources();
		}
		return TypedValue.applyDimension(unit, size, mResources.getDisplayMetrics());
	}
}
