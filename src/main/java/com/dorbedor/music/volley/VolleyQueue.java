/*
 * Static holder that builds two Volley request queues, one general and one for images, plus an
 * ImageLoader over the image queue backed by a BitmapLruCache. init must run before the getters,
 * which return null until then.
 */
package com.dorbedor.music.volley;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyQueue {
	private static ImageLoader mImageLoader;
	private static RequestQueue mRequestQueue;
	private static RequestQueue mImageRequestQueue;
	public static BitmapLruCache mBitMapCache;

	private VolleyQueue() {
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	public static RequestQueue getImageRequestQueue(){
		return mImageRequestQueue;
	}

	public static void init(Context context) {
		mImageRequestQueue = Volley.newRequestQueue(context);
		mRequestQueue = Volley.newRequestQueue(context);
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// One eighth of the app's per-process memory class, in bytes; a 64 MB class gives
		// 1024×1024×64/8 = 8,388,608 bytes for the memory cache.
		int cacheSize = 1024 * 1024 * memClass / 8;
		mBitMapCache = new BitmapLruCache(cacheSize);
		mImageLoader = new ImageLoader(mImageRequestQueue, mBitMapCache);
	}
}
