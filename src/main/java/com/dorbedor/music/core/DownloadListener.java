/*
 * Download callbacks: start, percent progress, and an int from finish; the status codes are
 * negative for network, service and IO failure and zero for success.
 */
package com.dorbedor.music.core;

public interface DownloadListener {
	final public static int DOWNLOAD_STATUS_NETWORK_FAIL = -1;
	final public static int DOWNLOAD_STATUS_SERVICE_FAIL = -2;
	final public static int DOWNLOAD_STATUS_IO_FAIL = -3;
	final public static int DOWNLOAD_STATUS_SUCCESS = 0;


	void startDownload();
	 
	void publishProgress(int percent);
	
	int finish();
}
