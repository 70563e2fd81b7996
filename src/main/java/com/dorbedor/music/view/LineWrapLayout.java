/*
 * Measures and places children in rows that wrap, with gaps taken from public fields. onMeasure
 * and onLayout walk the children with the same wrap rule, skip GONE ones, and never wrap before
 * the first visible child, so even an over-wide first child still gets placed. The fields are
 * plain, so changing them after layout needs requestLayout to take effect.
 */
package com.dorbedor.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * mCellWidth is the gap between children on a line, mCellHeight the gap between lines (pixels).
 */
public class LineWrapLayout extends ViewGroup {

    public int mCellHeight;
    public int mCellWidth;

    public LineWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Unlimited width keeps everything on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int lineHeight = 0;
        int usedHeight = 0;
        int widest = 0;
        boolean first = true;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild uses the parent's specs minus padding, so a child can be as wide as the
            // whole line.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example: with line width 100, gap 10 and three children 40 wide, the second fits
            // ending at 90. The third would end at 140, so it opens line two.
            if (!first && x + mCellWidth + w > maxLineWidth) {
                usedHeight += lineHeight + mCellHeight;
                x = w;
                lineHeight = h;
            } else {
                x += (first ? 0 : mCellWidth) + w;
                lineHeight = Math.max(lineHeight, h);
            }
            first = false;
            widest = Math.max(widest, x);
        }
        // The last line's height is added here because the loop only adds a line's height when
        // leaving it; with no visible children the height is 0.
        usedHeight += lineHeight;

        // resolveSize keeps the wanted size under AT_MOST, capped by the limit, and takes the
        // given size under EXACTLY.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width rather than the measure spec, so rows can break differently from
        // measuring if the final width differs.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean first = true;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (!first && x + mCellWidth + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mCellHeight;
                lineHeight = 0;
            } else if (!first) {
                x += mCellWidth;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
            first = false;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
