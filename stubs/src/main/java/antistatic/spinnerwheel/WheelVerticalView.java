// Stand-in for android-spinnerwheel's WheelVerticalView, because that library is not served.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The concrete wheel a layout declares; all behaviour is in AbstractWheel.
 */
public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
