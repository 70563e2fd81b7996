/*
 * Static facade that forwards download, pause, delete and listener calls to a DownloadService held
 * through a soft reference, plus helpers that map a song to its local file. Each forwarding call
 * checks the reference and its target first. When no service is reachable the call does nothing,
 * and getDownloadMusicList returns null. Local paths are the download directory plus the song
 * name, with separators replaced and an .mp3 suffix added.
 */
package com.dorbedor.music.core;

import android.text.TextUtils;

import com.dorbedor.music.core.download.DownloadTaskListener;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.service.DownloadService;
import com.dorbedor.music.util.SDCardUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadControlProxy{
	
	/**
	 * Forwarding works only while this is set and the service has not been reclaimed; a
	 * SoftReference lets the garbage collector clear it under memory pressure.
	 */
	public static SoftReference<DownloadService> instance;
	
	public static void downloadMusicBackground(Music music){
		if(instance != null && instance.get() != null){
			instance.get().downloadMusicBackground(music);
		}
	}

	public static void downloadMusic(Music music){

		if(instance != null && instance.get() != null){
			instance.get().downloadMusic(music);
		}
	}
	
	public static void downloadMusicList(List<Music> musicList) {
		// Each song is forwarded separately, so with no service every one is dropped.
		for (Music music : musicList) {
			DownloadControlProxy.downloadMusic(music);
		}
	}
	public static void pauseMusic(Music music){

		if(instance != null && instance.get() != null){
			instance.get().pauseMusic(music);
		}
	}

	public static void deleteAllMusic(){

		if(instance != null && instance.get() != null){
			instance.get().deleteAllMusic();
		}
	}

	public static void deleteMusic(Music music){

		if(instance != null && instance.get() != null){
			instance.get().deleteMusic(music);
		}
	}

	public static void addDownloadingListener(DownloadTaskListener listener){

		if(instance != null && instance.get() != null){
			instance.get().addDownloadingListener(listener);
		}
	}

	public static void removeDownloadingListener(DownloadTaskListener listener){
		if(instance != null && instance.get() != null){
			instance.get().removeDownloadingListener(listener);
		}
	}

	public static ArrayList<Music> getDownloadMusicList(){
		if(instance != null && instance.get() != null){
			return instance.get().getDownloadMusicList();
		}
		return null;
	}

	public static void deleteSong(Music rMusic) {
		if (rMusic != null) {
			deleteFile(generateDownloadLocalName(rMusic));
		}
	}

	public static void deleteFile(String path) {
		if(!TextUtils.isEmpty(path)){
			File tempFile = new File(path);
			if(tempFile.exists()){
				tempFile.delete();
			}
		}
	}

	public static String generateDownloadLocalName(Music music) {
		if (music == null) {
			return null;
		}
		// For a song named A/B this gives the download directory, a separator, then A_B.mp3.
		return SDCardUtil.getMusicDownLoadDir() + File.separator + toFileNamePart(music.getMusicName()) + ".mp3";
	}

	private static String toFileNamePart(String name) {
		if (name == null) {
			return null;
		}
		// Both slash kinds and the platform separator become underscores, so a name cannot add
		// directory levels to the path.
		return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}


	public static boolean isDownloadedMusic(Music music) {
		boolean isDownloaded = false;
		if (music != null) {
			String tempFileName = DownloadControlProxy.generateDownloadLocalName(music);
			File tempFile = new File(tempFileName);
			if (tempFile.exists()) {
				// Side effect: when the file is found, its path is stored in the song's localPath.
				music.localPath = tempFileName;
				isDownloaded = true;
			}
		}
		return isDownloaded;
	}
	
}
