// Stand-in for android-spinnerwheel's ArrayWheelAdapter, because that library is not served.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a wheel one row per array element: the item layout set with setItemResource, with the
 * element's text in the TextView set with setItemTextResource.
 */
public class ArrayWheelAdapter<T> {

	private final Context mContext;
	private final T[] mItems;
	private int mItemResourceId;
	private int mItemTextResourceId;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	public void setItemResource(int itemResourceId) {
		mItemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public View getItem(int index, ViewGroup parent) {
		// Unlike android-spinnerwheel, there is no default TextView row and no range check, so
		// both resources and a valid index are needed.
		View view = LayoutInflater.from(mContext).inflate(mItemResourceId, parent, false);
		TextView text = (TextView) view.findViewById(mItemTextResourceId);
		text.setText(mItems[index].toString());
		return view;
	}
}
