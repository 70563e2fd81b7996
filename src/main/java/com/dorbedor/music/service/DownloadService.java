/*
 * A bound service that owns one DownloadManager and forwards every download, pause, delete,
 * listing and listener call to it unchanged. onCreate stores the instance both in a static field
 * and in DownloadControlProxy.instance as a SoftReference, so callers can reach it without
 * binding. Every forwarding method needs onCreate to have run, because mDownloadManager is created
 * there.
 */
package com.dorbedor.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.core.download.DownloadManager;
import com.dorbedor.music.core.download.DownloadTaskListener;
import com.dorbedor.music.entity.Music;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class DownloadService extends Service {
	private DownloadServiceBinder mBinder = new DownloadServiceBinder();
	/**
	 * Set in onCreate and not cleared in onDestroy, so getInstance returns null only before the
	 * first creation.
	 */
	private static DownloadService mInstance;
	
	private DownloadManager mDownloadManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// A SoftReference lets the proxy hold the service without keeping it strongly reachable.
		DownloadControlProxy.instance = new SoftReference<DownloadService>(mInstance);
		
		mDownloadManager = new DownloadManager(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public static DownloadService getInstance(){
		return mInstance;
	}
	
	public class DownloadServiceBinder extends Binder{
		public DownloadService getService(){
			return DownloadService.this;
		}
	}
	
	public void downloadMusicBackground(Music music){
		mDownloadManager.downloadMusicBackground(music);
	}
	
	public void downloadMusic(Music music){
		mDownloadManager.downloadMusic(music);
	}
	
	public void pauseMusic(Music music){
		mDownloadManager.pauseMusic(music);
	}
	
	public void deleteMusic(Music music){
		mDownloadManager.deleteMusic(music);
	}
	
	public void deleteAllMusic(){
		mDownloadManager.deleteAllMusic();
	}
	public void addDownloadingListener(DownloadTaskListener mDownloadTaskListener){
		mDownloadManager.addDownloadingListener(mDownloadTaskListener);
	}
	
	public void removeDownloadingListener(DownloadTaskListener mDownloadTaskListener){
		mDownloadManager.removeDownloadingListener(mDownloadTaskListener);
	}
	
	public ArrayList<Music> getDownloadMusicList(){
		return mDownloadManager.getDownloadMusicList();
	}
	
}
