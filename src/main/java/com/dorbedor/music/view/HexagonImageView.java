/*
 * Clips the NetworkImageView's drawing to a hexagon whose six corners lie on the circle that fits
 * the shorter side.
 */
package com.dorbedor.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image drawn inside the largest regular hexagon (corners at top and bottom) that fits the
 * view.
 */
public class HexagonImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public HexagonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        for (int i = 0; i < 6; i++) {
            // Starting at -90 degrees puts the first corner straight above the centre, then one
            // every 60 degrees. With radius 50, the y offsets are -50, -25, 25, 50, 25, -25.
            double angle = Math.toRadians(60 * i - 90);
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mClipPath.moveTo(x, y);
            } else {
                mClipPath.lineTo(x, y);
            }
        }
        // close joins the sixth corner back to the first.
        mClipPath.close();
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
