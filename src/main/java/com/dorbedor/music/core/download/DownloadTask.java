/*
 * Runs one download as an AsyncTask. onPreExecute marks the task and its Music as downloading, and
 * doInBackground streams the response into a temporary file, returning any error instead of
 * throwing it. onPostExecute then uses the removed flag, the status and that error to choose which
 * listener callback ends the task. pause and remove only set volatile fields, which the loop reads
 * after each buffer read.
 */
package com.dorbedor.music.core.download;

import android.content.Context;
import android.os.AsyncTask;

import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one song's music_url into the download directory, under the name
 * DownloadControlProxy looks for. Bytes go to a temporary "<name>.mp3.*.download" file of this
 * task first, which is renamed when complete, so a partial file is never taken for a downloaded
 * song; a paused, removed or failed task deletes it (resuming starts a new task from the
 * beginning). Status and progress are written into the Music, and every listener callback arrives
 * on the UI thread.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Throwable> {

	/** 下载状态: 0 等待中, 1 下载中, 2 暂停中, 3 出错, 4 已完成 */
	private static final int STATUS_WAITING = 0;
	private static final int STATUS_DOWNLOADING = 1;
	private static final int STATUS_PAUSED = 2;
	private static final int STATUS_ERROR = 3;
	private static final int STATUS_FINISHED = 4;

	/** Progress value that announces the start instead of a percentage. */
	private static final int PROGRESS_START = -1;
	private static final String TEMP_SUFFIX = ".download";
	/**
	 * Applied both to connecting and to each read, in milliseconds (30 s).
	 */
	private static final int TIME_OUT = 30 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;

	/** 1: requested by the user; 0: cached while playing */
	public int isFromUser = 0;
	public Music music;

	private String mUrl;
	private URL mURL;
	private File mFile;
	private File mTempFile;
	private DownloadTaskListener mListener;
	/**
	 * Volatile because pause writes it on the UI thread while doInBackground reads it on the
	 * worker thread.
	 */
	private volatile int mStatus = STATUS_WAITING;
	private volatile boolean mRemoved = false;

	/**
	 * @throws MalformedURLException when the music has no usable music_url
	 */
	public DownloadTask(Context context, String dirPath, Music music, DownloadTaskListener listener)
			throws MalformedURLException {
		this.music = music;
		mListener = listener;
		mUrl = music.getMusicUrl();
		// Parsed here so that a bad URL fails at construction, before the task can run.
		mURL = new URL(mUrl);
		// dirPath (StorageUtils.FILE_ROOT) is that same directory, read once per process; the
		// path is asked for here so it always matches the lookups.
		mFile = new File(DownloadControlProxy.generateDownloadLocalName(music));
	}

	public String getUrl() {
		return mUrl;
	}

	public int getDownloadStatus() {
		return mStatus;
	}

	/**
	 * Stops a running download after its current read; a waiting task will never start. Called on
	 * the UI thread.
	 */
	public void pause() {
		mStatus = STATUS_PAUSED;
		music.setDownloadStatus(STATUS_PAUSED);
		mListener.updateProcess(this);
	}

	/**
	 * Stops a running download and drops its partial file.
	 */
	public void remove() {
		mRemoved = true;
	}

	/**
	 * TaskQueue looks tasks up by URL, so a task equals the URL string it downloads. Otherwise a
	 * task equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof String) {
			return mUrl.equals(o);
		}
		return this == o;
	}

	@Override
	protected void onPreExecute() {
		mStatus = STATUS_DOWNLOADING;
		music.setDownloadStatus(STATUS_DOWNLOADING);
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		publishProgress(PROGRESS_START);
		// Already there, e.g. cached while playing: nothing to fetch.
		if (mFile.exists()) {
			// No bytes are read. The task ends with finishDownload and progress 100, after the
			// preDownload that was already sent.
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			mFile.getParentFile().mkdirs();
			// one file per task: a task paused and resumed at once must not share it with the new one
			mTempFile = File.createTempFile(mFile.getName() + ".", TEMP_SUFFIX, mFile.getParentFile());
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return new DownloadException("HTTP " + code + ": " + mUrl);
			}
			// The length is -1 when the server sends none; then neither the space check nor the
			// percentage updates run, and only completion is reported.
			long total = conn.getContentLength();
			if (total > 0 && mFile.getParentFile().getUsableSpace() < total) {
				return new NoMemoryException("存储卡空间不足");
			}

			in = conn.getInputStream();
			out = new FileOutputStream(mTempFile);
			long done = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			int lastPercent = -1;
			int count;
			while ((count = in.read(buffer)) != -1) {
				// The stop is seen only after a read returns, so it can wait up to one read
				// timeout. The partial temp file is removed in onPostExecute.
				if (mStatus == STATUS_PAUSED || mRemoved) {
					return null;
				}
				out.write(buffer, 0, count);
				done += count;
				if (total > 0) {
					// done is a long, so done * 100 cannot overflow; for example, 2,500,000 of
					// 5,000,000 bytes gives 50.
					int percent = (int) (done * 100 / total);
					// Only a change in whole percent is published, giving at most 101 updates per
					// download instead of one per 8 KB buffer.
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			}
			// The stream is closed before the rename so that all bytes are written. out is set to
			// null so that finally does not close it a second time.
			out.close();
			out = null;
			if (!mTempFile.renameTo(mFile)) {
				return new DownloadException("cannot rename " + mTempFile);
			}
			return null;
		} catch (IOException e) {
			// The exception is returned, not thrown, so onPostExecute receives it as the error and
			// deletes the temp file.
			return e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// A percentage is never -1, so that value can signal the start on the same channel.
		if (values[0] == PROGRESS_START) {
			mListener.preDownload(this);
			return;
		}
		music.setDownloadProgress(values[0]);
		mListener.updateProcess(this);
	}

	private void deleteTempFile() {
		if (mTempFile != null) {
			mTempFile.delete();
		}
	}

	/**
	 * A paused task reports finishDownload with status 2; a removed one reports errorDownload, so
	 * the manager starts the next task.
	 */
	@Override
	protected void onPostExecute(Throwable error) {
		// Removal is checked first, so a task that was both paused and removed is reported as
		// removed.
		if (mRemoved) {
			deleteTempFile();
			mListener.errorDownload(this, new DownloadException("removed: " + mUrl));
		} else if (mStatus == STATUS_PAUSED) {
			// The status stays paused and the progress keeps its last published value.
			deleteTempFile();
			mListener.finishDownload(this);
		} else if (error != null) {
			deleteTempFile();
			mStatus = STATUS_ERROR;
			music.setDownloadStatus(STATUS_ERROR);
			mListener.errorDownload(this, error);
		} else {
			// Progress is set to 100 here because a download with an unknown length never
			// published any percentage.
			mStatus = STATUS_FINISHED;
			music.setDownloadStatus(STATUS_FINISHED);
			music.setDownloadProgress(100);
			mListener.finishDownload(this);
		}
	}
}
