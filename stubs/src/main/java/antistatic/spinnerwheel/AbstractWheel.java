// Stand-in for android-spinnerwheel's AbstractWheel, because that library is not served.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * A plain vertical picker: three rows, the current item in the middle with its neighbours faint
 * above and below. Tapping a neighbour or dragging up or down moves the current item; a cyclic
 * wheel wraps around at the ends.
 */
public abstract class AbstractWheel extends LinearLayout {

	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private float mDownY;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		showItems();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		showItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * A cyclic wheel wraps an index outside the items; any other wheel stops at the first or
	 * last item.
	 */
	public void setCurrentItem(int index) {
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			index = (index % count + count) % count;
		} else {
			// Out of range on a wheel that is not cyclic, this stub clamps to the first or last
			// item, unlike android-spinnerwheel, which leaves the current item as it was; this
			// stub also lacks that library's early return on a null or empty adapter.
			index = Math.max(0, Math.min(index, count - 1));
		}
		mCurrentItem = index;
		showItems();
	}

	private void showItems() {
		removeAllViews();
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		for (int row = -1; row <= 1; row++) {
			int index = mCurrentItem + row;
			boolean shown = true;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				// An empty row keeps the current item in the middle.
				index = mCurrentItem;
				shown = false;
			}
			View item = mAdapter.getItem(index, this);
			item.setAlpha(row == 0 ? 1f : 0.4f);
			item.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
			addView(item);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || getChildCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float rowHeight = (float) getHeight() / getChildCount();
			float dy = event.getY() - mDownY;
			int step;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// Dragging down brings the earlier items into the middle.
				step = -Math.round(dy / rowHeight);
				if (step == 0) {
					step = dy > 0 ? -1 : 1;
				}
			} else {
				// A tap on the upper row goes back one, on the lower row forward one.
				step = (int) (event.getY() / rowHeight) - 1;
			}
			setCurrentItem(mCurrentItem + step);
			break;
		}
		return true;
	}
}
