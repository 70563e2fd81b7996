/*
 * Lazily creates a single LibVLC kept in a static field; the synchronized getter keeps two threads
 * from both creating one on first use.
 */
package com.dorbedor.music.service;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * The one LibVLC of the process, shared by every PlayerController.
 */
public class VLCInstance {

	private static LibVLC mLibVLC;

	/**
	 * Makes the instance on first use; call it on a thread with a Looper, where the player's
	 * callbacks then arrive.
	 */
	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		if (mLibVLC == null) {
			mLibVLC = new LibVLC();
		}
		return mLibVLC;
	}
}
