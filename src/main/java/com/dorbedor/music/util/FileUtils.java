/*
 * Measures disk usage by recursing through directories, and formats byte counts with binary units
 * and two decimals.
 */
package com.dorbedor.music.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * Size in bytes of a file, or of everything under a directory; 0 when the path does not exist.
	 */
	public static long getFileSize(String path) {
		return getFileSize(new File(path));
	}

	private static long getFileSize(File file) {
		if (!file.isDirectory()) {
			// File.length gives 0 for a missing path, which is how a nonexistent path yields 0.
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null when the directory cannot be listed, and that directory then
		// counts as empty.
		if (files != null) {
			for (File child : files) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Formats a byte count for display, e.g. 0 gives "0B" and 1536 gives "1.50KB".
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}
}
