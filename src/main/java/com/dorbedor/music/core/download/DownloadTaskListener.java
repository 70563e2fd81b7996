/*
 * Callbacks for a task's progress, start, finish and error; DownloadManager implements them and
 * relays some to registered listeners.
 */
package com.dorbedor.music.core.download;

public interface DownloadTaskListener {

	public void updateProcess(DownloadTask task);

	public void finishDownload(DownloadTask task);
	
	public void preDownload(DownloadTask task);
	
	public void errorDownload(DownloadTask task, Throwable error);
	
}
