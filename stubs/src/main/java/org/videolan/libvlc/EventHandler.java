// Stand-in for the old LibVLC API's EventHandler, because that API is not served.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Passes player events to the registered handlers. Each message carries its event type as the
 * int "event" in its data bundle.
 */
public class EventHandler {

	public static final int MediaPlayerPlaying = 1;
	public static final int MediaPlayerPaused = 2;
	public static final int MediaPlayerStopped = 3;
	public static final int MediaPlayerEndReached = 4;
	public static final int MediaPlayerEncounteredError = 5;

	private static EventHandler sInstance;

	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	public static synchronized EventHandler getInstance() {
		if (sInstance == null) {
			sInstance = new EventHandler();
		}
		return sInstance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	synchronized void callback(int event) {
		for (Handler handler : mHandlers) {
			Message msg = Message.obtain(handler);
			Bundle data = new Bundle();
			data.putInt("event", event);
			msg.setData(data);
			msg.sendToTarget();
		}
	}
}
