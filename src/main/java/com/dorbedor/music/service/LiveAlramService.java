/*
 * Runs each intent on the IntentService worker thread, reading the live_id extra with -1 as the
 * absent value and showing the alarm notification only when an id is present.
 */
package com.dorbedor.music.service;

import android.app.IntentService;
import android.content.Intent;

import com.dorbedor.music.util.NotificationUtil;

/**
 * 
 * 如何处理同时有两个提醒
 * 
 */

public class LiveAlramService extends IntentService {

	public LiveAlramService(String name) {
		super(name);
	}

	public LiveAlramService(){
		super("LiveAlramService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("handleIntent");
		int liveId = intent.getIntExtra("live_id", -1);
		if(liveId!=-1){
			System.out.println(liveId);
			NotificationUtil.showLiveAlarmNotification(null);
		}
	}

}
