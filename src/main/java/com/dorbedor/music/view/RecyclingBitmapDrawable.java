/*
 * Keeps a display count under the object lock, and each change checks whether the bitmap can be
 * recycled. mHasBeenDisplayed keeps a drawable that was never shown from being recycled while its
 * count is still 0.
 */
package com.dorbedor.music.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the RecyclingImageViews showing it and recycles its bitmap once it
 * has been shown and no view shows it any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int mDisplayRefCount = 0;
    private boolean mHasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Called by RecyclingImageView when it starts (true) or stops (false) showing this drawable.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                mHasBeenDisplayed = true;
            } else {
                mDisplayRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        if (mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
            // A recycled bitmap must not be drawn again; hasValidBitmap prevents a second recycle
            // when the count stays at 0 or below.
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
