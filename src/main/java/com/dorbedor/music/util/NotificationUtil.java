/*
 * Builds and updates the app's status-bar notifications: an ongoing music-player notification with
 * collapsed and expanded layouts, a live-alarm notification and a download notice. Static
 * initializers create the builders and build the player Notification once. They also wire its
 * play/pause, next and close buttons to broadcast intents. Later calls only change the shared
 * RemoteViews and re-post that same Notification under one ID. showCurrentPlayingMusic posts at
 * once with a cached or default picture, then posts again when Volley delivers the user picture.
 */
package com.dorbedor.music.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.volley.VolleyQueue;

@SuppressLint("NewApi")
public class NotificationUtil {
	
	/**
	 * This is the base ID: the live alarm uses base+1 and downloadNotify uses base+2, so none of
	 * the three replaces another.
	 */
	private static int PLAYER_CONTROLLER_NOTIFICATION_ID = 20148508;
	private static final int LIVE_ALARM_NOTIFICATION_ID = PLAYER_CONTROLLER_NOTIFICATION_ID + 1;
	/**
	 * This is resolved at class load, so DorbedorApplication.getContext() must already return a
	 * context when this class is first used.
	 */
	private static NotificationManager mNotificationMgr = (NotificationManager) DorbedorApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	private static NotificationCompat.Builder mOngoingNotificationBuilder;
	private static NotificationCompat.Builder mNormalNotificationBuilder;
	/**
	 * Holds the last user picture delivered by Volley. It is reused for later tracks until a newer
	 * one arrives, unless it has been recycled.
	 */
	private static Bitmap mBitmap;
	
	static {
		Intent intent = new Intent(DorbedorApplication.getContext(),MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent pendingIntent = PendingIntent.getActivity(DorbedorApplication.getContext(), 0, intent, 0);
		// rootView is not created yet here; the content view is assigned to the notification below
		mOngoingNotificationBuilder = new NotificationCompat.Builder(DorbedorApplication.getContext())
		.setContent(NotificationUtil.rootView)
		.setSmallIcon(R.drawable.ic_launch)
		.setOngoing(true)
		.setContentIntent(pendingIntent);

		Intent intent2 = new Intent(DorbedorApplication.getContext(),MainActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		// intent2 matches intent under Intent.filterEquals, and the request code is the same, so
		// this yields a PendingIntent equivalent to the player's.
		pendingIntent = PendingIntent.getActivity(DorbedorApplication.getContext(), 0, intent2, 0);
		mNormalNotificationBuilder = new NotificationCompat.Builder(DorbedorApplication.getContext())
		.setSmallIcon(R.drawable.ic_launch)
		.setOngoing(false)
		.setContentIntent(pendingIntent);
	}
	
	//音乐播放通知栏ui
	static RemoteViews rootView = new RemoteViews(DorbedorApplication.getContext().getPackageName(), R.layout.notification_player_controller);
	/**
	 * This is the expanded layout, attached only on Jelly Bean and later; rootView is the
	 * collapsed one.
	 */
	static RemoteViews bigView = new RemoteViews(DorbedorApplication.getContext().getPackageName(), R.layout.notification_player_controller_bigview);
	
	/**
	 * Built once and reused by every player update. Changes to rootView and bigView take effect
	 * only when notify is called again with this object.
	 */
	private static Notification mNotification = mOngoingNotificationBuilder.build();
	static {
		// Static initializers run in textual order, so rootView was still null at the earlier
		// setContent call. That is why it has to be assigned here.
		mNotification.contentView = rootView;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			mNotification.bigContentView = bigView;
		}
		
		// Each button gets a broadcast PendingIntent with request code 0. The three actions
		// differ, so their PendingIntents stay distinct, and FLAG_UPDATE_CURRENT refreshes an
		// existing match instead of creating a new one.
		Intent playPauseIntent = new Intent("com_dorbedor_music_notification_action_play");
		rootView.setOnClickPendingIntent(R.id.notify_play_pause_music, PendingIntent.getBroadcast(DorbedorApplication.getContext(), 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		bigView.setOnClickPendingIntent(R.id.notify_play_pause_music, PendingIntent.getBroadcast(DorbedorApplication.getContext(), 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent nextIntent = new Intent("com_dorbedor_music_notification_action_next");
		rootView.setOnClickPendingIntent(R.id.notify_next_music, PendingIntent.getBroadcast(DorbedorApplication.getContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		bigView.setOnClickPendingIntent(R.id.notify_next_music, PendingIntent.getBroadcast(DorbedorApplication.getContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Intent deleteIntent = new Intent("com_dorbedor_music_notification_action_delete");
		rootView.setOnClickPendingIntent(R.id.notify_close, PendingIntent.getBroadcast(DorbedorApplication.getContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		bigView.setOnClickPendingIntent(R.id.notify_close, PendingIntent.getBroadcast(DorbedorApplication.getContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		mNotification.icon = R.drawable.ic_launch;
	}
	
	/**
	 * 通知栏显示播放音乐
	 */
	public static void showCurrentPlayingMusic(){
		
		final Music music = AudioPlayerProxy.getCurrentPlayingMusic();
		
		// When nothing is playing, the method returns without touching the views or the posted
		// notification.
		if(music != null) {
			rootView.setTextViewText(R.id.notify_musician_name, music.getUserName());
			rootView.setTextViewText(R.id.notify_music_name, music.getMusicName());
			
			bigView.setTextViewText(R.id.notify_musician_name, music.getUserName());
			bigView.setTextViewText(R.id.notify_music_name, music.getMusicName());
			
			// Until a picture has arrived, or once the cached one is recycled, the default image
			// is shown, so a recycled bitmap is never given to RemoteViews.
			if(mBitmap == null || mBitmap.isRecycled()) {
				rootView.setInt(R.id.notify_musician_pic, "setImageResource", R.drawable.default_image);
				bigView.setInt(R.id.notify_musician_pic, "setImageResource", R.drawable.default_image);
			}else {
				rootView.setImageViewBitmap(R.id.notify_musician_pic, mBitmap);
				bigView.setImageViewBitmap(R.id.notify_musician_pic, mBitmap);
			}
			
			// Sets the same icon as continuePlayMusic, while pauseMusic switches it to ic_play.
			rootView.setImageViewResource(R.id.notify_play_pause_music, R.drawable.ic_break);
			bigView.setImageViewResource(R.id.notify_play_pause_music, R.drawable.ic_break);

			// Passing 0 and 0 as the maximum width and height makes Volley decode the image
			// without scaling. With a null error listener, a failed download simply leaves the
			// current picture.
			ImageRequest imageRequest = new ImageRequest(music.getUserPic(), new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bmp) {
					if(bmp != null) {
						mBitmap = bmp;
						rootView.setImageViewBitmap(R.id.notify_musician_pic, mBitmap);
						bigView.setImageViewBitmap(R.id.notify_musician_pic, mBitmap);
						
						// Re-posting the shared object also carries any play/pause icon change
						// made since the request started.
						mNotificationMgr.notify(PLAYER_CONTROLLER_NOTIFICATION_ID, mNotification);
					}
				}
			}, 0, 0, Bitmap.Config.ARGB_8888, null);
			VolleyQueue.getImageRequestQueue().add(imageRequest);
			
			// Posting right away shows the new text without waiting for the picture; the response
			// handler posts a second time later.
			mNotificationMgr.notify(PLAYER_CONTROLLER_NOTIFICATION_ID, mNotification);
		}
	}
	
	/**
	 * 暂停播放音乐
	 */
	public static void pauseMusic() {
		// Only the button icon changes; notifying under the same ID updates the visible
		// notification in place.
		rootView.setImageViewResource(R.id.notify_play_pause_music, R.drawable.ic_play);
		bigView.setImageViewResource(R.id.notify_play_pause_music, R.drawable.ic_play);

		mNotificationMgr.notify(PLAYER_CONTROLLER_NOTIFICATION_ID, mNotification);
	}
	
	/**
	 * 继续播放音乐
	 */
	public static void continuePlayMusic() {
		rootView.setImageViewResource(R.id.notify_play_pause_music, R.drawable.ic_break);
		bigView.setImageViewResource(R.id.notify_play_pause_music, R.drawable.ic_break);
		
		mNotificationMgr.notify(PLAYER_CONTROLLER_NOTIFICATION_ID, mNotification);
	}
	
	/**
	 * 展示直播通知
	 * @param live
	 */
	public static void showLiveAlarmNotification(Live live) {
		// A new builder and layout are made on each call, and the live argument is not read, so
		// only the layout's static content appears.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(DorbedorApplication.getContext());
		
		RemoteViews view = new RemoteViews(DorbedorApplication.getContext().getPackageName(), R.layout.notification_live_alarm);
		
		Intent resultIntent = new Intent();

		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(DorbedorApplication.getContext(), 0, resultIntent, 0);
		mBuilder.setSmallIcon(R.drawable.ic_launcher)
				.setContent(view)
				.setOngoing(false)
				.setContentIntent(resultPendingIntent);

		Notification n = mBuilder.build();
		// contentView is assigned directly, the same way as for the player notification.
		n.contentView = view;
		// Posting under the alarm ID replaces any earlier alarm, and clearLiveAlarmNotification
		// removes it.
		mNotificationMgr.notify(LIVE_ALARM_NOTIFICATION_ID, n);
	}
	
	/**
	 * 清除直播通知
	 */
	public static void clearLiveAlarmNotification() {
		mNotificationMgr.cancel(LIVE_ALARM_NOTIFICATION_ID);
	}

	/**
	 * 销毁通知
	 */
	public static void destroyPlayNotification(){
		if(mNotificationMgr != null){
			// Only the posted notification goes away. mNotification and its views stay built, so a
			// later showCurrentPlayingMusic posts it again.
			mNotificationMgr.cancel(PLAYER_CONTROLLER_NOTIFICATION_ID);
		}
	}

	public static void downloadNotify(String tip) {
		// Cancelling before notifying makes each download a fresh posting rather than an in-place
		// update of the previous one.
		mNotificationMgr.cancel(PLAYER_CONTROLLER_NOTIFICATION_ID+2);
		// The shared builder is changed on every call, so the title reflects the latest tip; for
		// tip "Song" it becomes 《Song》下载成功.
		mNormalNotificationBuilder.setContentTitle("《"+tip+"》下载成功");
		mNormalNotificationBuilder.setContentText("点击查看");
		Notification downloadNoti = mNormalNotificationBuilder.build();
		downloadNoti.tickerText="歌曲下载成功";
		mNotificationMgr.notify(PLAYER_CONTROLLER_NOTIFICATION_ID+2, downloadNoti);
	}

}
