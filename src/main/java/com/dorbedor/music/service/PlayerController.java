/*
 * A Binder that drives playback through LibVLC and fans its events out to registered listeners.
 * init() must run first: it obtains the LibVLC instance, registers mVlcEventHandler for VLC events
 * and creates a partial wake lock. The event handler maps playing, paused, stopped, end and error
 * events to listener callbacks, starts or stops the UpdateProgress loop, and holds the wake lock
 * only while playing. Both handlers keep just a weak reference to the controller and do nothing
 * once it has been collected. The controller implements the listener interface itself, and each of
 * its callbacks loops over mPlayerListenerList.
 */
package com.dorbedor.music.service;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.entity.Music;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class PlayerController extends Binder implements PlayerControllerInterface, PlayerControllerListener{
    private static final String TAG = PlayerController.class.getSimpleName();
	private LibVLC mLibVLC;
	/**
	 * Keeps the CPU running during playback; held from a Playing event until the next Paused,
	 * Stopped, EndReached or Error event.
	 */
	private PowerManager.WakeLock mWakeLock;
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_TOAST = 1;
	
	private ArrayList<PlayerControllerListener> mPlayerListenerList = new ArrayList<PlayerControllerListener>();
	
	public void init(){
		try {
			// All three steps share one try, so a LibVlcException leaves the event handler
			// unregistered and both fields null.
			mLibVLC = VLCInstance.getLibVlcInstance();
			EventHandler.getInstance().addHandler(mVlcEventHandler);
            mWakeLock = ((PowerManager)DorbedorApplication.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		} catch (LibVlcException e) {
			e.printStackTrace();
		}
	}
	
	/** pos == [0~100]*/
	@Override
	public void seekTo(int pos) {
		// pos is a percentage turned into a fraction of the media length: 30 becomes 0.3.
		float posf = ((float)pos)/100;
        mLibVLC.setPosition(posf);
	}

	@Override
	public void stop() {
		mLibVLC.stop();
	}

	@Override
	public void toggle() {
        if (mLibVLC.isPlaying())
            mLibVLC.pause();
        else
            mLibVLC.play();
	}
	
	@Override
	public void play(String uri){
		// Playing, end and error events for this MRL arrive later through mVlcEventHandler.
		mLibVLC.playMRL(uri);
	}

	public void registerPlayerListener(PlayerControllerListener playerListener){
		if(mPlayerListenerList==null){
			mPlayerListenerList = new ArrayList<PlayerControllerListener>();
		}
		// Duplicates are rejected through contains, so each listener hears every event once.
		if(!mPlayerListenerList.contains(playerListener)){
			mPlayerListenerList.add(playerListener);
		}
	}
	
	public void unregisterPlayerListener(PlayerControllerListener playerListener){
		if(mPlayerListenerList!=null){
			mPlayerListenerList.remove(playerListener);
		}
	}

    /**
     * Both handlers are built with the no-argument Handler constructor, so they run on the looper
     * of the thread that constructs the controller.
     */
    private final Handler mVlcEventHandler = new PlayerControllerEventHandler(this);

    private final UpdateProgress mUpdateProgress = new UpdateProgress(this);
    private static class PlayerControllerEventHandler extends WeakHandler<PlayerController> {

        public PlayerControllerEventHandler(PlayerController owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerController playerController = getOwner();
            if(playerController == null) return;
            // The event type comes from the bundle's event key, not from msg.what.
            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    playerController.mUpdateProgress.sendEmptyMessage(SHOW_PROGRESS);
                    playerController.onToggle(true);
                    // The isHeld check keeps repeated Playing events from acquiring the wake lock
                    // more than once.
                    if(!playerController.mWakeLock.isHeld())
                        playerController.mWakeLock.acquire();
                    break;
                case EventHandler.MediaPlayerPaused:
                    playerController.mUpdateProgress.removeMessages(SHOW_PROGRESS);
                    playerController.onToggle(false);
                    if(playerController.mWakeLock.isHeld())
                        playerController.mWakeLock.release();
                    break;
                case EventHandler.MediaPlayerStopped:
                    playerController.mUpdateProgress.removeMessages(SHOW_PROGRESS);
                    playerController.onToggle(false);
                    if(playerController.mWakeLock.isHeld())
                        playerController.mWakeLock.release();
                    break;
                // End of media reports onComplete instead of onToggle(false).
                case EventHandler.MediaPlayerEndReached: {
                    playerController.mUpdateProgress.removeMessages(SHOW_PROGRESS);
                    playerController.onComplete();
                    if(playerController.mWakeLock.isHeld())
                        playerController.mWakeLock.release();
                    break;
                }
                case EventHandler.MediaPlayerEncounteredError: {
                    playerController.mUpdateProgress.removeMessages(SHOW_PROGRESS);
                    playerController.onError();
                    if(playerController.mWakeLock.isHeld())
                        playerController.mWakeLock.release();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static class UpdateProgress extends WeakHandler<PlayerController>{

        public UpdateProgress(PlayerController owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerController playerController = getOwner();
            if(playerController == null) return;

            switch (msg.what){
                case SHOW_PROGRESS:
                    // Removing pending ticks first keeps a single loop even when Playing arrives
                    // several times.
                    removeMessages(SHOW_PROGRESS);
                    // Time over length: 30000 of 120000 ms gives 0.25, and the length is passed as
                    // the play time.
                    float percent = (float)playerController.mLibVLC.getTime() /playerController.mLibVLC.getLength();
                    playerController.onProgress(percent, playerController.mLibVLC.getLength());

                    // The loop reposts itself every second until a pause, stop, end or error event
                    // removes it.
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                    break;
            }
        }
    }

    private abstract static class WeakHandler<T> extends Handler {
        /**
         * A weak reference lets the controller be collected while messages are still queued;
         * getOwner then returns null and the handlers return early.
         */
        private WeakReference<T> mOwner;

        public WeakHandler(T owner) {
            mOwner = new WeakReference<T>(owner);
        }

        public T getOwner() {
            return mOwner.get();
        }
    }

	@Override
	public void onRefresh(Music music){
	}
	
	@Override
	public void onBuffing(int progress){
		// Listeners are called in registration order; registering or unregistering from inside a
		// callback changes the list during this loop, and the iterator then throws
		// ConcurrentModificationException.
		for (PlayerControllerListener pl : mPlayerListenerList) {
			pl.onBuffing(progress);
		}
	}
	
	@Override
	public void onProgress(float percent, long playTime){
		for (PlayerControllerListener pl : mPlayerListenerList) {
			pl.onProgress(percent, playTime);
		}
	}
	
	@Override
	public void onToggle(boolean isNowPlay){
		for (PlayerControllerListener pl : mPlayerListenerList) {
			pl.onToggle(isNowPlay);
		}
	}
	
	@Override
	public void onComplete(){
		for (PlayerControllerListener pl : mPlayerListenerList) {
			pl.onComplete();
		}
	}
	
	
	@Override
	public void onError(){
		for (PlayerControllerListener pl : mPlayerListenerList) {
			pl.onError();
		}
	}
}
