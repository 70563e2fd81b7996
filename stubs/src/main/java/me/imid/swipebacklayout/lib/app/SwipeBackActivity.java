// Stand-in for the SwipeBackLayout library's SwipeBackActivity, because that library is not served.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

/**
 * A plain FragmentActivity with the two swipe-back calls the app makes. There is no swipe
 * gesture; leaving the screen is done by scrollToFinishActivity.
 */
public class SwipeBackActivity extends FragmentActivity {

	/**
	 * Does nothing: the stand-in has no swipe gesture to turn on or off.
	 */
	public void setSwipeBackEnable(boolean enable) {
	}

	/**
	 * Finishes at once, with no slide-out as in the library.
	 */
	public void scrollToFinishActivity() {
		finish();
	}
}
