/*
 * A NetworkImageView whose onDraw clips the image to a circle centred in the view, then strokes an
 * optional ring inside its edge. Setting a url or a default image enables the base class's
 * layout-time loading; until then, layout skips it.
 */
package com.dorbedor.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image drawn inside the largest circle that fits the view, with an optional border ring.
 */
public class CircleImageView extends NetworkImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderColor;
    private int mBorderWidth;
    /**
     * Set once a url or a default image is given. Until then NetworkImageView's layout-time loading
     * is skipped, since without a url it blanks the view and would drop images set directly.
     */
    private boolean mUseNetworkImage;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUseNetworkImage = true;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        mUseNetworkImage = true;
        super.setDefaultImageResId(defaultImage);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mUseNetworkImage) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    /**
     * Border width in pixels; 0 draws no border.
     */
    public void setBorderWidth(int width) {
        mBorderWidth = width;
        invalidate();
    }

    /**
     * Drops the image shown now.
     */
    public void clear() {
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius comes from the shorter side, so a 200 by 100 view shows a circle of radius 50
        // centred at (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring keeps the clip from also cutting the border that is drawn
        // afterwards.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so drawing at radius minus half the width keeps the
            // ring inside the circle. E.g. radius 50 and width 4 strokes at 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
