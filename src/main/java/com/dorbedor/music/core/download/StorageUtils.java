/*
 * Reports whether external storage can be read or written, and holds the download directory path,
 * which is set once when the class loads.
 */
package com.dorbedor.music.core.download;

import android.os.Environment;

import com.dorbedor.music.util.SDCardUtil;

import java.io.File;

/**
 * State of external storage, and the directory downloads are written to.
 */
public class StorageUtils {

	/** The song download directory, with a trailing separator. */
	public static String FILE_ROOT = SDCardUtil.getMusicDownLoadDir() + File.separator;

	/**
	 * True when storage is mounted, even read-only; use isSdCardWrittenable before writing files.
	 */
	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
