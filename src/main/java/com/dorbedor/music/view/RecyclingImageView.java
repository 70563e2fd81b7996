/*
 * Reports every drawable change to the drawables involved, so each RecyclingBitmapDrawable's count
 * follows the views showing it.
 */
package com.dorbedor.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a RecyclingBitmapDrawable when it starts and stops showing it, so the
 * drawable can recycle its bitmap when no view shows it.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Lets the drawable shown now know it is no longer displayed.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previousDrawable = getDrawable();
        super.setImageDrawable(drawable);
        // The new drawable is counted before the old one is released, so setting the same drawable
        // again raises then lowers its count and never lets it reach 0 in between.
        notifyDrawable(drawable, true);
        notifyDrawable(previousDrawable, false);
    }

    private static void notifyDrawable(Drawable drawable, boolean isDisplayed) {
        // Drawables of other types are ignored.
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        }
    }
}
