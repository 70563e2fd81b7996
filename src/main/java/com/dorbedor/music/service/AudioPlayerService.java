/*
 * A bound service that owns one MediaPlayer, plays a path passed to play(), and reports playback
 * events to a listener taken from BasePlayerActivity at creation. Player callbacks, a Timer,
 * headset broadcasts and call-state changes all post message codes to EventHandler, which turns
 * them into listener calls on its looper's thread. Progress reporting is gated by isUpdateProgres:
 * play() and release() clear it, and the START_PLAY_NEW_SONG message posted from onPrepared sets
 * it. Two flags record whether a pause came from unplugging a headset or from a call, so only
 * those pauses are resumed automatically. Clients reach the instance through
 * PlayerServiceBinder.getService().
 */
package com.dorbedor.music.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.PlayerListener;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.NotificationUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * Taken from BasePlayerActivity.getInstance() in onCreate; when it is null EventHandler drops
	 * every message, and the progress case casts it to BasePlayerActivity.
	 */
	private PlayerListener mPlayerListener;
	private MediaPlayer mMediaPlayer;
	private PlayerServiceBinder mBinder = new PlayerServiceBinder();
	private EventHandler mEventHandler;
	private Timer mTimer;
	/**
	 * Timer period in milliseconds: with 1000, a progress tick is posted about once a second while
	 * isUpdateProgres is true.
	 */
	private long progressUpdatePeriod = 1000;
	/**
	 * 放到主线程执行循环
	 */
    private static final int PLAY_PROGRESS_UPDATE = 0;
    private static final int START_PLAY_NEW_SONG = 1;
    private static final int PAUSE_PLAYING_SONG = 2;
    private static final int SONG_BUFFER_UPDATE = 3;
    private static final int CONTINUE_PLAY_SONG = 4;
    private static final int ONE_SONG_PLAY_COMPLETE = 5;
    private static final int PLAYER_IDLE = 6;
    
    /**
     * Replaced from AudioPlayerProxy on every play() call; its progress field receives the sampled
     * position and its play time receives the duration, both in milliseconds.
     */
    private Music mPlayingMusic;
    private TelephonyStateListener mTelephonyStateListener = new TelephonyStateListener();
	private HeadsetPlugReceiver mheadSetReceiver = new HeadsetPlugReceiver();
    /**
     * 由于耳机插拔而暂停播放歌曲
     */
	private boolean mIspauseByHeadSetPlug = false;
	/**
	 *  是播放歌曲的时候来了电话
	 */
	private boolean mIsPauseByTelephony = false;
	
	/**
	 * True only between a START_PLAY_NEW_SONG message and the next play() or release(); both the
	 * Timer thread and EventHandler read it.
	 */
	private boolean isUpdateProgres = false;
	
    @Override
	public void onCreate() {
		super.onCreate();
		// initMediaPlayer also starts the progress Timer and builds mEventHandler, so it must run
		// before any callback can post a message.
		initMediaPlayer();
		mPlayerListener = BasePlayerActivity.getInstance();
		TelephonyManager tempTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Unregistered in onDestroy with LISTEN_NONE.
		tempTelephonyManager.listen(mTelephonyStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
        registerReceiver(mheadSetReceiver,
                        new IntentFilter("android.intent.action.HEADSET_PLUG"));// 监听耳机插入还是拔出
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mheadSetReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mTelephonyStateListener,
				PhoneStateListener.LISTEN_NONE);
		// Stops further ticks before the player is released.
		mTimer.cancel();
		if (mMediaPlayer != null) {
			// release() does not check for null itself, hence the guard.
			release();
		}
		
		NotificationUtil.destroyPlayNotification();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		/**
		 * 播放完成
		 */
			if (mPlayingMusic != null && mPlayingMusic.getPlayTime() > 0
					&& (Math.abs(mPlayingMusic.getPlayTime() - mPlayingMusic.progress) * 0.001) < 3) {
				// Posted only when the last sampled progress lies within three seconds of the play
				// time (the 0.001 converts milliseconds): play time 200000 and progress 198500
				// give 1.5 and post; progress 150000 gives 50 and nothing is reported.
				mEventHandler.sendMessage(mEventHandler.obtainMessage(ONE_SONG_PLAY_COMPLETE,0, 0, null));
			}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation finishes; the message then records the duration
		// and re-enables progress.
		mp.start();
		mEventHandler
				.sendMessage(mEventHandler.obtainMessage(START_PLAY_NEW_SONG));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false marks the error as unhandled, so MediaPlayer goes on to call
		// onCompletion, where the three-second check decides whether anything is reported.
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Only the notification is removed here; the player is neither stopped nor released.
		NotificationUtil.destroyPlayNotification();
	}

	public class PlayerServiceBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

	public void log(String msg) {
		Log.e("PlayerService", msg);
	}

	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
        // The task posts only when isUpdateProgres is true, which first happens in EventHandler
        // itself, so no tick reaches mEventHandler before it is assigned below.
        mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(isUpdateProgres){
					mEventHandler.sendMessage(mEventHandler.obtainMessage(PLAY_PROGRESS_UPDATE, 0, 0, null));
				}
			}
		}, 0, progressUpdatePeriod);

		Looper looper;
		// Messages run on the creating thread's looper if it has one, otherwise on the main
		// looper; from onCreate both are the main thread.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}
	}

	@SuppressWarnings("static-access")
	public void play(String  path){
		// Cleared first so ticks already queued during reset and prepare are dropped by
		// EventHandler.
		isUpdateProgres = false;
		mPlayingMusic = AudioPlayerProxy.getCurrentPlayingMusic();
		
		if(mPlayingMusic == null || TextUtils.isEmpty(path))return;//没有初始化播放列表或者歌曲地址有问题都直接返回
		
        try {
        	// reset returns the player to idle so setDataSource accepts a new path; prepare blocks
        	// until the source is ready, and start is left to onPrepared.
        	mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
	public boolean isPlaying(){
		return mMediaPlayer!=null?mMediaPlayer.isPlaying():false;
	}
	
	public void pause(){
		if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
		}
	}
	
	/**
	 * 切换播放状态
	 */
	public void togglePlay() {
		if(mMediaPlayer!=null&&mPlayingMusic!=null){
			if (mMediaPlayer.isPlaying()) {
				pause();
				return;
			}
			continuePlay();
		}
	}
	
	public void continuePlay(){
		if(mMediaPlayer!=null){
			// start resumes a paused player without posting CONTINUE_PLAY_SONG; the headset and
			// call handlers post it themselves.
			mMediaPlayer.start();
		}
	}
	
	/**
	 * After this the service holds no player and reports no progress. Only isPlaying, pause,
	 * togglePlay and continuePlay check for null.
	 */
	public void release() {
		isUpdateProgres = false;
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	public void stop(){
		mMediaPlayer.stop();
		// Posts PLAYER_IDLE so onIdle reaches the listener on the handler's thread.
		mEventHandler.sendMessage(mEventHandler.obtainMessage(PLAYER_IDLE, 0,
				 0, null));
	}
	
	public void seekTo(int progress){
		// progress is a percentage of the duration: with a duration of 240000 ms, 25 seeks to
		// 60000 ms.
		mMediaPlayer.seekTo((int)(mMediaPlayer.getDuration()*((float)progress/100)));
	}
	
	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// With no listener every message is dropped, including START_PLAY_NEW_SONG, so
			// isUpdateProgres is never set either.
			if(mPlayerListener==null){
				return;
			}
			switch (msg.what) {
			case PLAY_PROGRESS_UPDATE:
				// A tick queued before play() or release() turned progress off is dropped.
				if (!isUpdateProgres) {
					break;
				}
				// Sampled on every tick even when the activity does not want updates, so
				// onCompletion can compare it with the play time.
				mPlayingMusic.progress  = mMediaPlayer.getCurrentPosition();
				if(isUpdateProgres && ((BasePlayerActivity)mPlayerListener).isNeedUpdate){
					// The fraction is progress over play time: 60000 of 240000 gives 0.25, passed
					// together with the play time.
					mPlayerListener.onProgress((float)mPlayingMusic.progress/mPlayingMusic.getPlayTime().intValue(),mPlayingMusic.getPlayTime()!=null?mPlayingMusic.getPlayTime():0);
				}
				break;
			case START_PLAY_NEW_SONG:
				isUpdateProgres = true;
				// The duration becomes the denominator for both onProgress and the completion
				// check.
				mPlayingMusic.setPlayTime(mMediaPlayer.getDuration());
				mPlayerListener.onPlay(mPlayingMusic);
				break;
			case PAUSE_PLAYING_SONG: //暂停播放歌曲
				mPlayerListener.onMusicPause();
				break;
			case SONG_BUFFER_UPDATE:// 缓冲进度更新
				mPlayerListener.onBuffing(msg.arg1);
				break;
			case CONTINUE_PLAY_SONG: // 从暂停播放恢复正常播放
				mPlayerListener.onContinuePlay();
				break;
			case ONE_SONG_PLAY_COMPLETE:
				mPlayerListener.onOneSongComplete();
				break;
			case PLAYER_IDLE:
				if(mPlayerListener!=null){
					mPlayerListener.onIdle();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The state extra is 0 when unplugged and 1 when plugged in; intents without it are
			// ignored.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					// 拔出耳机但正在播放歌曲
					if (mMediaPlayer.isPlaying()) {
						// togglePlay pauses here because isPlaying was true; the flag lets the
						// next plug-in resume playback.
						togglePlay();
						mIspauseByHeadSetPlug = true;
						mEventHandler.sendMessage(mEventHandler.obtainMessage(PAUSE_PLAYING_SONG, 0,
								 0, null));
					}
				} else if (intent.getIntExtra("state", 0) == 1) {
					// 插入耳机时刚好之前播放的歌曲由于拔出耳机而暂停
					if (mIspauseByHeadSetPlug) {
						mIspauseByHeadSetPlug = false;
						continuePlay();
						mEventHandler.sendMessage(mEventHandler.obtainMessage(CONTINUE_PLAY_SONG));
					}
				}
			}
		}
	}

	/**
	 * 监测打电话过程中听歌， 接电话时歌曲暂停播放 接完电话后重新开始播放
	 */
	class TelephonyStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Ringing and off-hook both pause a playing song and mark the pause as caused by the
			// call.
			case TelephonyManager.CALL_STATE_RINGING:
				if (mMediaPlayer.isPlaying()) {// 如果当前音频正在播放
					mIsPauseByTelephony = true;
					 togglePlay();
					 mEventHandler.sendMessage(mEventHandler.obtainMessage(PAUSE_PLAYING_SONG, 0,
								 0, null));
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Only a pause made by this listener is undone, so a song paused by the user or by
				// the headset stays paused after the call.
				if(mIsPauseByTelephony){
					mIsPauseByTelephony = false;
					continuePlay();
					mEventHandler.sendMessage(mEventHandler.obtainMessage(CONTINUE_PLAY_SONG));
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (mMediaPlayer.isPlaying()) {
					mIsPauseByTelephony = true;
					togglePlay();
					mEventHandler.sendMessage(mEventHandler.obtainMessage(PAUSE_PLAYING_SONG, 0,
							0, null));
				}
				break;
			default:
				break;
			}

		}
	}

	
}
