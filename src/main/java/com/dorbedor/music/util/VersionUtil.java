/*
 * Reports whether the running platform is at least API level 9.
 */
package com.dorbedor.music.util;

import android.os.Build;

public class VersionUtil {

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
