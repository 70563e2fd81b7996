// Stand-in for ViewPagerIndicator's UnderlinePageIndicator, because the served apklib does not compile against SDK 35.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under the current page's share of the width, following the pager as it scrolls. Page
 * changes are passed on to the listener set with setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mPosition;
	private float mPositionOffset;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF33B5E5);
	}

	/**
	 * A pager with no adapter is accepted and simply draws nothing, whereas ViewPagerIndicator
	 * throws IllegalStateException here.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		mPosition = view.getCurrentItem();
		mPositionOffset = 0;
		invalidate();
	}

	/**
	 * Does nothing: the line is always shown, which is what false asks for.
	 */
	public void setFades(boolean fades) {
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		float pageWidth = (float) getWidth() / adapter.getCount();
		float left = (mPosition + mPositionOffset) * pageWidth;
		canvas.drawRect(left, 0, left + pageWidth, getHeight(), mPaint);
	}

	@Override
	public void onPageSelected(int position) {
		if (mPositionOffset == 0) {
			// No scroll reported the move (setCurrentItem without animation).
			mPosition = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
