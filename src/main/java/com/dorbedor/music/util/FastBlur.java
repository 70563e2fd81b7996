/*
 * Blurs bitmaps with two rounds of a separable box blur and can fetch an image through the app's
 * image queue to show a blurred copy. Pixels are read once into packed ARGB ints and written back
 * once. Two equal-sized arrays swap roles between the row pass and the column pass.
 */
package com.dorbedor.music.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.dorbedor.music.volley.VolleyQueue;

/**
 * Box blur on the pixels of a bitmap.
 */
public class FastBlur {

	/** Radius of the player background, as the other avatar backgrounds use. */
	private static final int BACKGROUND_BLUR_RADIUS = 50;

	/**
	 * Loads url through the image queue and shows a blurred copy in imageView. A failed load
	 * leaves the view as it is.
	 */
	public static void setBlurBackground(final ImageView imageView, String url) {
		VolleyQueue.getImageRequestQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(doBlur(bitmap, BACKGROUND_BLUR_RADIUS, false));
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, null));
	}

	/**
	 * Returns a blurred bitmap. With canReuseInBitmap and a mutable input the input itself is
	 * blurred and returned; otherwise a copy is. Each pixel becomes the mean of the (2 * radius +
	 * 1) pixels around it, first along rows, then along columns, twice over; edges repeat the
	 * border pixel.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each round leaves its result back in pixels, which setPixels then writes out.
		for (int i = 0; i < 2; i++) {
			// rows, then columns
			boxBlur(pixels, buffer, h, w, w, 1, radius);
			boxBlur(buffer, pixels, w, h, 1, w, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One pass over lineCount lines of length len. Line n starts at n * lineStep, and its pixels
	 * are step apart. A running sum per channel keeps the cost independent of the radius.
	 */
	private static void boxBlur(int[] src, int[] dst, int lineCount, int len, int lineStep, int step, int radius) {
		int div = 2 * radius + 1;
		int last = len - 1;
		for (int line = 0; line < lineCount; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Seeds the window for pixel 0. Indices below 0 read pixel 0, so with radius 2 the sum
			// is 3 times p0 plus p1 and p2.
			for (int i = -radius; i <= radius; i++) {
				int p = src[base + Math.min(Math.max(i, 0), last) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Each channel sum is at most div times 255, so it fits in an int; the division
				// truncates.
				dst[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window one step: the pixel at i - radius leaves and the one at i +
				// radius + 1 enters, both clamped to the line.
				int out = src[base + Math.max(i - radius, 0) * step];
				int in = src[base + Math.min(i + radius + 1, last) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
