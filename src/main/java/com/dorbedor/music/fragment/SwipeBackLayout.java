/*
 * A plain FrameLayout offering the calls of a swipe-back container: gesture switching does
 * nothing, and finishing the page asks MainActivity to remove its top fragment.
 */
package com.dorbedor.music.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbedor.music.activity.MainActivity;

/**
 * The layout BaseFragmentPage wraps a page in: a FrameLayout that holds the page's content view.
 * It has no swipe gesture; the page is closed by scrollToFinishActivity.
 */
public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing more: the content view is the child BaseFragmentPage has just added, and the
	 * layout shows it as a FrameLayout does.
	 */
	public void setContentView(View view) {
	}

	/**
	 * Ignored, because the layout has no gesture to turn on or off.
	 */
	public void setEnableGesture(boolean enable) {
	}

	/**
	 * Closes the page this layout wraps. Every BaseFragmentPage is pushed with
	 * MainActivity.addFragment, and removeFragment pops the top page whatever it is passed.
	 */
	public void scrollToFinishActivity() {
		MainActivity.removeFragment(null);
	}
}
