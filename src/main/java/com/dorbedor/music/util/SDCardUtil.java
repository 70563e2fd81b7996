/*
 * Gives the music download directory under the external storage root, creating it on demand, and
 * passes the context's cache directories through.
 */
package com.dorbedor.music.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Directories on external storage.
 */
public class SDCardUtil {

	private static final String MUSIC_DOWNLOAD_DIR = "dorbedor" + File.separator + "music";

	/**
	 * 歌曲下载目录 (no trailing separator), created when missing. Downloaded songs are stored
	 * there as "<music name>.mp3".
	 */
	public static String getMusicDownLoadDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), MUSIC_DOWNLOAD_DIR);
		if (!dir.exists()) {
			// mkdirs also creates missing parents; the path is returned whether or not it
			// succeeds.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	public static File getCacheDir(Context context) {
		return context.getCacheDir();
	}
}
