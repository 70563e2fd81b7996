/*
 * Holds download tasks in four lists (user-waiting, background-waiting, downloading, paused) and
 * moves each between them by URL. DownloadManager adds tasks with userOffer or backOffer, takes
 * them with poll, user tasks first and each list in arrival order, and ends them with
 * completeTask, pauseTask or deleteTask. Every method that changes the lists, except remove and
 * its helper, synchronizes on this queue. A URL is matched by calling each task's equals with the
 * URL string, and the first match wins.
 */
package com.dorbedor.music.core.download;

import android.content.Context;

import com.dorbedor.music.entity.Music;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
	/** 下载管理类对象 */
	private DownloadManager mDownloadManager;
	/** 用户下载的任务列表 */
	private ArrayList<DownloadTask> mUserDownloadList = new ArrayList<DownloadTask>();
	/** 后台下载的任务列表 */
	private ArrayList<DownloadTask> mBackDownloadList = new ArrayList<DownloadTask>();
	/** 正在下载中的任务列表 */
	private List<DownloadTask> mDownloadingTasks = new ArrayList<DownloadTask>();
	/** 暂停下载的任务列表 */
	private List<DownloadTask> mPausingTasks = new ArrayList<DownloadTask>();
	/** 应用程序上下文 */
	private Context mContext;

	public TaskQueue(Context context, DownloadManager downloadManager) {
		this.mContext = context;
		this.mDownloadManager = downloadManager;
	}

	/**
	 * 添加用户的下载任务
	 * 
	 * @param url
	 * @throws MalformedURLException
	 */
	public void userOffer(String url, Music music) throws MalformedURLException {
		synchronized (this) {
			// The status is reset before the duplicate check, so offering a URL already in the
			// user list still sets it to 0.
			music.setDownloadStatus(0);
			// 只处理尚不在用户下载列表中的任务
			if (indexOfUserList(url) == -1) {
				// A paused URL gets a new DownloadTask instead of reusing the paused one, and it
				// is queued as a user task.
				int existIdx = _indexOfList(mPausingTasks, url);
				if (existIdx != -1) { //在暂停任务列表中存在
					mPausingTasks.remove(existIdx);
					DownloadTask task = new DownloadTask(mContext,
							StorageUtils.FILE_ROOT, music, mDownloadManager);
					task.isFromUser = 1;
					task.music = music;
					mUserDownloadList.add(task);
				} else {
					existIdx = indexOfBack(url);
					// A background task for the same URL is flagged as a user task and moved to
					// the end of the user list, so poll now prefers it over other background
					// tasks.
					if (existIdx != -1) { // 在后台下载任务列表中存在
						DownloadTask task = mBackDownloadList.get(existIdx);
						task.isFromUser = 1;
						mUserDownloadList.add(task);
						mBackDownloadList.remove(existIdx);
					} else {
						existIdx = _indexOfList(mDownloadingTasks, url);
						// A running task is only relabelled with the new Music and status 1; its
						// later callbacks are then forwarded to DownloadManager's listeners.
						if (existIdx != -1) { // 已在正在下载的任务列表中
							DownloadTask task = mDownloadingTasks.get(existIdx);
							music.setDownloadStatus(1);
							task.isFromUser = 1;
							task.music = music;
						} else {
							DownloadTask task = new DownloadTask(mContext,
									StorageUtils.FILE_ROOT, music,
									mDownloadManager);
							task.isFromUser = 1;
							task.music = music;
							mUserDownloadList.add(task);
						}
					}
				}
			}
		}
	}

	/**
	 * 添加后台下载任务
	 * 
	 * @param url
	 * @throws MalformedURLException
	 */
	public void backOffer(String url, Music music) throws MalformedURLException {
		synchronized (this) {
			// URLs already waiting as user tasks are ignored, and unlike userOffer, a URL that is
			// running or waiting in the background list is not added again.
			if (indexOfUserList(url) == -1) {
				int existIdx = _indexOfList(mPausingTasks, url);
				if (existIdx != -1) { // 在暂停任务列表中存在
					mPausingTasks.remove(existIdx);
					DownloadTask task = new DownloadTask(mContext,
							StorageUtils.FILE_ROOT, music, mDownloadManager);
					mBackDownloadList.add(task);
					task.music = music;
				} else if (indexOfBack(url) == -1
						&& _indexOfList(mDownloadingTasks, url) == -1) {
					DownloadTask task = new DownloadTask(mContext,
							StorageUtils.FILE_ROOT, music, mDownloadManager);
					mBackDownloadList.add(task);
				}
			}
		}
	}

	/**
	 * 先从用户下载列表中获取数据，如果用户下载列表为空，
	 * 则从后台下载列表中获取数据
	 */
	public DownloadTask poll() {
		synchronized (this) {
			DownloadTask task = null;
			if (mUserDownloadList.size() > 0) {
				task = mUserDownloadList.get(0);
				mUserDownloadList.remove(0);
			} else if (mBackDownloadList.size() > 0) {
				task = mBackDownloadList.get(0);
				mBackDownloadList.remove(0);
			}
			if (task != null) {
				// The returned task is already counted as downloading, which is what bounds the
				// startTask loop.
				mDownloadingTasks.add(task);
			}
			return task;
		}
	}

	/**
	 * 暂停正在下载或者正在等待的任务
	 * 
	 * @param url
	 */
	public void pauseTask(String url) {
		synchronized (this) {
			// Only running and user-waiting tasks are looked at; a URL waiting only in the
			// background list stays where it is.
			int existIdx = _indexOfList(mDownloadingTasks, url);
			if (existIdx != -1) { // 正在下载
				DownloadTask task = mDownloadingTasks.get(existIdx);
				task.pause();
				mDownloadingTasks.remove(existIdx);
				mPausingTasks.add(task);
			} else {
				existIdx = indexOfUserList(url);
				if (existIdx != -1) {// 等待下载
					DownloadTask task = mUserDownloadList.get(existIdx);
					mPausingTasks.add(task);
					mUserDownloadList.remove(existIdx);
					task.pause();
				}
			}
		}
	}

	/**
	 * 删除一首正在下载或者等待下载的歌曲
	 * 
	 * @param url
	 */
	public void deleteTask(String url) {
		synchronized (this) {
			// The background list is not searched, so a URL waiting there stays queued.
			int existIdx = _indexOfList(mDownloadingTasks, url);
			if (existIdx != -1) {
				DownloadTask task = mDownloadingTasks.get(existIdx);
				task.remove();
				mDownloadingTasks.remove(existIdx);
			}
			existIdx = indexOfUserList(url);
			if (existIdx != -1) {
				mUserDownloadList.remove(existIdx);
			}
			existIdx = _indexOfList(mPausingTasks, url);
			if (existIdx != -1) {
				mPausingTasks.remove(existIdx);
			}
		}
	}

	/**
	 * 清空所有任务列表
	 */
	public void deleteAllTask() {
		synchronized (this) {
			// The background list is kept.
			for (DownloadTask task : mDownloadingTasks) {
				task.remove();
			}
			mDownloadingTasks.clear();
			mUserDownloadList.clear();
			mPausingTasks.clear();
		}
	}

	/**
	 * 提交完成任务
	 * 
	 * @param task
	 */
	public void completeTask(DownloadTask task) {
		synchronized (this) {
			// Matched by the task object itself; a task already removed by pauseTask or deleteTask
			// is simply not found.
			mDownloadingTasks.remove(task);
		}
	}

	/**
	 * Drops the first URL match from each of the four lists without taking the queue lock.
	 */
	public void remove(String url) {
		_remove(mUserDownloadList, url);
		_remove(mBackDownloadList, url);
		_remove(mDownloadingTasks, url);
		_remove(mPausingTasks, url);
	}

	private void _remove(List<DownloadTask> taskList, String url) {
		int idx = -1;
		for (int i = 0; i < taskList.size(); i++) {
			DownloadTask task = taskList.get(i);
			if (task.equals(url)) {
				idx = i;
				break;
			}
		}
		if (idx != -1) {
			taskList.remove(idx);
		}
	}

	public DownloadTask getUserTask(int idx) {
		return mUserDownloadList.get(idx);
	}

	public DownloadTask getBackTask(int idx) {
		return mBackDownloadList.get(idx);
	}

	public int indexOfUserList(String url) {
		return _indexOfList(mUserDownloadList, url);
	}

	public int indexOfBack(String url) {
		return _indexOfList(mBackDownloadList, url);
	}

	/**
	 * Returns the index of the first task whose equals accepts the URL string, or -1 when none
	 * does, including for an empty list.
	 */
	private int _indexOfList(List<DownloadTask> taskList, String url) {
		int idx = -1;
		DownloadTask task;
		for (int i = 0; i < taskList.size(); i++) {
			task = taskList.get(i);
			if (task.equals(url)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * 返回正在下载、暂停下载、预待下载的任务总和
	 */
	public int getTotalTaskCount() {
		// Paused tasks count too: 2 user, 1 background, 3 downloading and 1 paused give 7, checked
		// against DownloadManager's limit of 100.
		int len = mUserDownloadList.size();
		len += mBackDownloadList.size();
		len += mDownloadingTasks.size();
		return len + mPausingTasks.size();
	}
	
	public int getDownloadingSize(){
		return mDownloadingTasks.size();
	}

	public int getUserDownloadSize() {
		return mUserDownloadList.size();
	}
}
