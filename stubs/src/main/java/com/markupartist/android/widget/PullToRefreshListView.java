// Stand-in for markupartist's PullToRefreshListView, because that library is not served.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose row 0 is a header that shows "refreshing" while a refresh runs, so the
 * adapter's items start at position 1. A refresh starts from refreshManual or from pulling the
 * list down while it is at the top, and ends with onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How far, in dp, the list must be pulled down from the top to start a refresh. */
	private static final int PULL_DISTANCE_DP = 60;

	private OnRefreshListener mOnRefreshListener;
	private TextView mRefreshView;
	private float mDownY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The wrapper keeps the header row in place while the text inside is gone.
		LinearLayout header = new LinearLayout(context);
		mRefreshView = new TextView(context);
		mRefreshView.setText("正在刷新...");
		mRefreshView.setGravity(Gravity.CENTER);
		int padding = dp(12);
		mRefreshView.setPadding(padding, padding, padding, padding);
		mRefreshView.setVisibility(View.GONE);
		header.addView(mRefreshView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Shows the refreshing header at the top and calls the listener.
	 */
	public void refreshManual() {
		mRefreshView.setVisibility(View.VISIBLE);
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Hides the refreshing header.
	 */
	public void onRefreshComplete() {
		// This only hides the header; the library's list also resets its header and scrolls back
		// past it to row 1.
		mRefreshView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only when it starts with the header row on screen.
			mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// There is no refreshing-state check here, so pulling again mid-refresh calls the
			// listener again; the library's list starts no new refresh while one runs.
			if (mDownY >= 0 && getFirstVisiblePosition() == 0
					&& event.getY() - mDownY > dp(PULL_DISTANCE_DP)) {
				refreshManual();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
