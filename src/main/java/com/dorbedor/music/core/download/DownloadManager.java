/*
 * Takes song download requests from the user or from the background, queues them in a TaskQueue
 * and starts up to three AsyncTask downloads at once. As the listener for every task, it frees a
 * slot on finish or error, forwards user-initiated updates to registered listeners, saves the song
 * through the Music DAO and calls startTask again to fill the slot. The list of songs the user
 * asked for is kept apart from the queue and pruned when a user task fails or ends with a status
 * other than 2.
 */
package com.dorbedor.music.core.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.database.MusicDao;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.NotificationUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * 下载控制器
 *
 */
public class DownloadManager implements DownloadTaskListener {

	/** 最多只能有3个并发下载线程 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	/** 缓存队列中最大任务数 */
	private static final int MAX_TASK_COUNT = 100; // to limit task list size
	private Context mContext;
	/** 用于管理下载队列 */
	private TaskQueue mTaskQueue;
	/** 下载管理类的下载接口列表 */
	private static ArrayList<DownloadTaskListener> mDownloadListenerList = new ArrayList<DownloadTaskListener>();
	/**
	 * Read once from the static DatabaseManager session during construction, so that session must
	 * exist before a DownloadManager is created.
	 */
	private MusicDao mMusicDao = DatabaseManager.session.getMusicDao();
	/**
	 * Songs the user requested, in request order; Music.equals decides duplicates and removal, and
	 * getDownloadMusicList returns this same list rather than a copy.
	 */
	private ArrayList<Music> mUserDownloadMusicList = new ArrayList<Music>();

	public DownloadManager(Context context) {
		mContext = context;
		mTaskQueue = new TaskQueue(mContext, this);
	}
	
	/**
	 * Background form of downloadMusic: the same checks fail silently, the song is not added to
	 * the user list, and backOffer ignores URLs the user already queued.
	 */
	public void downloadMusicBackground(Music music){
		if (StorageUtils.isSDCardPresent() == false) {
			return;
		}
		if (StorageUtils.isSdCardWrittenable() == false) {
			return;
		}
		if (mTaskQueue.getTotalTaskCount() >= MAX_TASK_COUNT) {
			return;
		}
		try {
			mTaskQueue.backOffer(music.getMusicUrl(), music);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Runs even if offering failed, so tasks already queued still get started.
		startTask();
	}

	/**
	 * 下载音乐，从用户请求下载一首歌
	 * 
	 * @param music
	 *            要下载的音乐
	 */
	public void downloadMusic(Music music) {
		if (StorageUtils.isSDCardPresent() == false) {
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		if (StorageUtils.isSdCardWrittenable() == false) {
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		if (mTaskQueue.getTotalTaskCount() >= MAX_TASK_COUNT) {
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// A song is added with status 0 only on its first request; userOffer below resets the
			// status to 0 either way.
			int existIdx = mUserDownloadMusicList.indexOf(music);
			if(-1 == existIdx){
				music.setDownloadStatus(0);
				mUserDownloadMusicList.add(music);
			}
			mTaskQueue.userOffer(music.getMusicUrl(), music);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		startTask();
	}

	/**
	 * 暂停下载一首歌曲
	 * 
	 * @param music
	 */
	public void pauseMusic(Music music) {
		mTaskQueue.pauseTask(music.getMusicUrl());
	}

	/**
	 * 删除一首歌曲 1. 正在下载的要先停止下载 2. 已下载的先从下载队列中删除，再从本地磁盘中删除
	 * 
	 * @param music
	 */
	public void deleteMusic(Music music) {
		// The task is stopped and dropped from the queue before the list entry and the file at the
		// path DownloadControlProxy builds for the song are removed.
		mTaskQueue.deleteTask(music.getMusicUrl());
		mUserDownloadMusicList.remove(music);

		// 删除文件
		File file = new File(DownloadControlProxy.generateDownloadLocalName(music));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除所有歌曲 1. 正在下载的需要先停止下载 2. 将任务队列中的任务删除 3. 将所有DownloadTask对象删除 4. 将已下载的所有文件删除
	 */
	public void deleteAllMusic() {
		// i is decremented and incremented on each pass, so it stays 0: each pass deletes the
		// first entry, and the loop ends once deleteMusic(Music) has emptied the list.
		for (int i = 0; mUserDownloadMusicList.size() > 0; i--, i++) {
			deleteMusic(mUserDownloadMusicList.get(i));
		}
	}

	/**
	 * 添加下载监听
	 * 
	 * @param listener
	 */
	public void addDownloadingListener(DownloadTaskListener listener) {
		if (null != listener) {
			// Re-adding a listener moves it to the end instead of registering it twice; the list
			// is static, so all DownloadManager instances share it.
			int existIdx = mDownloadListenerList.indexOf(listener);
			if (-1 != existIdx) {
				mDownloadListenerList.remove(existIdx);
			}
			mDownloadListenerList.add(listener);
		}
	}

	/**
	 * 删除下载监听
	 * 
	 * @param listener
	 */
	public void removeDownloadingListener(DownloadTaskListener listener) {
		if (null != listener) {
			mDownloadListenerList.remove(listener);
		}
	}

	/**
	 * 返回用户下载的歌曲列表
	 */
	public ArrayList<Music> getDownloadMusicList() {
		return mUserDownloadMusicList;
	}
 
	@SuppressLint("NewApi")
	private void startTask() {
		// ensure at most 3 tasks are running in parallel
		while (mTaskQueue.getDownloadingSize() < MAX_DOWNLOAD_THREAD_COUNT) {
			DownloadTask task = mTaskQueue.poll();
			if (task == null) {
				break;
			} else {
				// From API 11, execute() runs AsyncTasks one after another on a single thread, so
				// the pool executor is needed for parallel downloads.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11及以上使用线程池并发执行
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		}
	}
	
	/**
	 * Removes the first user-list song whose URL equals url, since the callbacks only know the
	 * task's URL.
	 */
	private void deleteMusic(String url){
		for (int idx = 0; idx < mUserDownloadMusicList.size(); idx++) {
			Music tempMusic = mUserDownloadMusicList.get(idx);
			String tempURL = tempMusic.getMusicUrl();
			if (tempURL.equals(url)) {
				mUserDownloadMusicList.remove(idx);
				break;
			}
		}
	}

	// 更新下载状态的回调接口
	@Override
	public void updateProcess(DownloadTask task) {
		if (1 == task.isFromUser) {
			for (DownloadTaskListener listener : mDownloadListenerList) {
				listener.updateProcess(task);
			}
		}
	}

	@Override
	public void finishDownload(DownloadTask task) {
		// Frees the slot first so the startTask call at the end can start a waiting task.
		mTaskQueue.completeTask(task);
		
		if (1 == task.isFromUser){
			if (task.getDownloadStatus() != 2) {
				deleteMusic(task.getUrl());
			}
		}
		
		if (1 == task.isFromUser) {
			for (DownloadTaskListener listener : mDownloadListenerList) {
				listener.updateProcess(task);
			}
			if(task.getDownloadStatus() == 4){
				NotificationUtil.downloadNotify(task.music.getMusicName());
			}
		}
		// Updates the stored row with the same music id, or inserts the task's own Music if none
		// exists; either way the download type records isFromUser.
		QueryBuilder<Music> qb = mMusicDao.queryBuilder();
		qb.where(MusicDao.Properties.MusicId.eq(task.music.getMusicId()));
		Music mMusicItem = qb.unique();
		if (mMusicItem == null) {
			mMusicItem = task.music;
		}
		mMusicItem.setDownloadType(task.isFromUser);
		mMusicDao.insertOrReplace(mMusicItem);
		startTask();
	}

	@Override
	public void preDownload(DownloadTask task) {
	}

	@Override
	public void errorDownload(DownloadTask task, Throwable error) {
		// On error the slot is freed, the user entry removed and listeners told through
		// updateProcess before the next waiting task starts.
		mTaskQueue.completeTask(task);
		if (1 == task.isFromUser){
			deleteMusic(task.getUrl());
		}
		
		if (1 == task.isFromUser) {
			for (DownloadTaskListener listener : mDownloadListenerList) {
				listener.updateProcess(task);
			}
		}
		startTask();
	}
}
