/*
 * Shows a looping wheel of reminder lead times for a live event. When the done label is tapped, it
 * sets a wake-up alarm that starts LiveAlramService with the live id. The Live given to
 * newInstance goes through the fragment arguments and is read back in onCreate. It supplies the
 * server/local clock pair and the start time used for the trigger. The dialog closes after the tap
 * whether or not an alarm was set.
 */
package com.dorbedor.music.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.dorbedor.music.R;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.service.LiveAlramService;

public class LiveAlarmDialog extends DialogFragment {
	private View mRootView;
	private AbstractWheel mAlarm;
	private TextView mTv_done;
	private Live mLive;

	/**
	 * These are parallel to mTimeValues: the wheel shows these labels, and the selected index
	 * picks the minute count at the same position, so both arrays must keep the same length and
	 * order.
	 */
	private String[] mTimeData = { "05", "10", "20", "30", "40", "50", "60" };
	private int[] mTimeValues = { 5, 10, 20, 30, 40, 50, 60 };

	public static LiveAlarmDialog newInstance(Live live) {
		LiveAlarmDialog d = new LiveAlarmDialog();
		Bundle args = new Bundle();
		args.putSerializable("live", live);
		d.setArguments(args);
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mLive = (Live) args.getSerializable("live");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater);

		return mRootView;
	}

	private void initView(LayoutInflater inflater) {
		// The view is inflated and wired only once, and later onCreateView calls return the same
		// root.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.dialog_live_alarm, null);

			mAlarm = (AbstractWheel) mRootView
					.findViewById(R.id.live_alarm_picker);
			mAlarm.setCyclic(true);
			ArrayWheelAdapter<String> alarmAdapter = new ArrayWheelAdapter<String>(
					getActivity(), mTimeData);
			alarmAdapter.setItemResource(R.layout.wheel_text_centered);
			alarmAdapter.setItemTextResource(R.id.text);
			mAlarm.setViewAdapter(alarmAdapter);

			mTv_done = (TextView) mRootView.findViewById(R.id.live_alarm_done);
			mTv_done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int dataIndex = mAlarm.getCurrentItem();
					// base on the data index to calc the alarm time
					long timeDifferent = mLive.mServerTime * 1000L - mLive.mLocalTime;

					// 时间统一使用system.currentTime-->其实可以直接定时的
					long clickTimeMillis = System.currentTimeMillis();
					// now estimates the server clock at the moment of the click, by adding the
					// offset between server time (seconds, scaled to ms) and the recorded local
					// time to the local clock.
					long now = clickTimeMillis + timeDifferent;
					
					// alarmTime is the milliseconds left until the start. Example: server 1000 s
					// and local 990000 give an offset of 10000, so a click at 1000000 makes now
					// 1010000. A start of 2000 s then leaves 990000 ms, and choosing 05 triggers
					// at 1000000 + 990000 - 300000 = 1690000 on the local clock.
					long alarmTime = mLive.mActivityTime * 1000L - now;
					
					// Only future events get an alarm. If the lead is longer than the time left,
					// the trigger lands before the click and AlarmManager fires it at once.
					if(alarmTime > 0){
						AlarmManager am = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
						Intent intent = new Intent(getActivity(),
								LiveAlramService.class);
						int liveId = Integer.parseInt(mLive.mLiveId);
						intent.putExtra("live_id", liveId);
						// Because the live id is the request code and FLAG_UPDATE_CURRENT is set,
						// setting an alarm again for the same live replaces the earlier one.
						// parseInt throws if the id is not numeric.
						PendingIntent pintent = PendingIntent.getService(getActivity(), liveId, intent, PendingIntent.FLAG_UPDATE_CURRENT);				
						// remind the chosen number of minutes before the live starts
						am.set(AlarmManager.RTC_WAKEUP, clickTimeMillis + alarmTime -mTimeValues[dataIndex]*60000, pintent);
					}
					dismissAllowingStateLoss();

				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}
}
