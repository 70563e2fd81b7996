/*
 * Binds a list of Live entries to a ListView using two row layouts, chosen by mIsPlay: 0 gets the
 * plain "living" row, and any other value gets a row with an alarm button that opens
 * LiveAlarmDialog. The constructor installs the list's item-click handler at once. A tap opens
 * LiveActivity with the whole Live when mIsPlay is 0, or NextLiveActivity with only mLiveId
 * otherwise. Row holders are stored under a separate tag key per view type, so a recycled row is
 * only reused when it already carries a holder for the type being bound. Data arrives through
 * setLiveList.
 */
package com.dorbedor.music.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.LiveActivity;
import com.dorbedor.music.activity.NextLiveActivity;
import com.dorbedor.music.dialog.LiveAlarmDialog;
import com.dorbedor.music.entity.Live;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

public class LiveListAdapter extends BaseAdapter {

	/**
	 * Typed as BasePlayerActivity because both startActivityWithAnimation and
	 * getSupportFragmentManager are called on it.
	 */
	private BasePlayerActivity mContext;
	private LayoutInflater mInflater;
	private ListView mListView;

	private ArrayList<Live> mDataList;

	/**
	 * Taken once in the constructor and used by every alarm dialog shown from a row.
	 */
	private FragmentManager mFragmentManager;

	/**
	 * Empty base type, so getView can keep either holder in one variable and cast it by view type.
	 */
	static class ViewHolder {

	}

	static class LivingViewHolder extends ViewHolder {
		NetworkImageView mIv_activityPic;
		TextView mTv_activityName;
		TextView mTv_activityTime;
		TextView mTv_userName;
	}

	static class WillLiveViewHolder extends ViewHolder {
		NetworkImageView mIv_activityPic;
		TextView mTv_activityName;
		TextView mTv_activityTime;
		TextView mTv_userName;

		Button mBtn_alarm;
	}

	/**
	 * Returned by getItemViewType and mapped to tag keys by getTagResoureIDFromViewType; the two
	 * must stay distinct for rows to be told apart.
	 */
	private int VIEW_TYPE_LIVING = 1;
	private int VIEW_TYPE_WILL_LIVE = 2;

	public LiveListAdapter(BasePlayerActivity context, ListView listView) {
		mContext = context;
		mListView = listView;

		mInflater = LayoutInflater.from(mContext);
		mFragmentManager = context.getSupportFragmentManager();

		// Runs during construction, so listView must be non-null here.
		registerOnItemClickListener();
	}

	private void registerOnItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list may hold header rows, so the item is read through the list itself.
				Live live = (Live) parent.getItemAtPosition(position);
				// Same test as getItemViewType, so a tap opens the screen that matches the row
				// layout the user sees.
				if (live.mIsPlay == 0) {
					Intent intent = new Intent();
					intent.putExtra("live", live);
					intent.setClass(mContext, LiveActivity.class);
					mContext.startActivityWithAnimation(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("live_id", live.mLiveId);
					intent.setClass(mContext, NextLiveActivity.class);
					mContext.startActivityWithAnimation(intent);
				}
			}
		});
	}

	/**
	 * The first call adopts the caller's list object itself; later calls clear and refill that
	 * same object. No change notification is sent here.
	 */
	public void setLiveList(ArrayList<Live> list) {
		if (mDataList != null) {
			mDataList.clear();
			mDataList.addAll(list);
		} else {
			mDataList = list;
		}
	}

	@Override
	public int getCount() {
		// Before the first setLiveList the adapter reports zero rows, so getView and
		// getItemViewType are not reached.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Live getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Live live = getItem(position);
		// Example: mIsPlay 0 gives 1 (living row); mIsPlay 1 gives 2 (row with the alarm button).
		return live.mIsPlay == 0 ? VIEW_TYPE_LIVING : VIEW_TYPE_WILL_LIVE;
	}

	// Each view type keeps its holder under its own tag key
	private int getTagResoureIDFromViewType(int viewType) {
		return viewType == VIEW_TYPE_LIVING ? R.id.live_viewtype_living
				: R.id.live_viewtype_will_live;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Live live = getItem(position);

		int viewType = getItemViewType(position);
		ViewHolder holder = null;
		// A new row is inflated when there is nothing to recycle, or when the recycled row has no
		// holder under this type's key, e.g. a living row offered for a will-live position.
		if (convertView == null
				|| convertView.getTag(getTagResoureIDFromViewType((viewType))) == null) {
			if (viewType == VIEW_TYPE_LIVING) {
				// Inflated without a parent, so the layout's root layout parameters are not
				// applied against the list.
				convertView = mInflater.inflate(R.layout.item_list_living, null);
				holder = new LivingViewHolder();
				((LivingViewHolder) holder).mIv_activityPic = (NetworkImageView) convertView
						.findViewById(R.id.item_list_live_activity_pic);
				((LivingViewHolder) holder).mTv_activityName = (TextView) convertView
						.findViewById(R.id.item_list_live_activity_name);
				((LivingViewHolder) holder).mTv_activityTime = (TextView) convertView
						.findViewById(R.id.item_list_live_activity_time);
				((LivingViewHolder) holder).mTv_userName = (TextView) convertView
						.findViewById(R.id.item_list_live_user_name);
			} else {
				convertView = mInflater.inflate(R.layout.item_list_will_live,
						null);
				holder = new WillLiveViewHolder();
				((WillLiveViewHolder) holder).mIv_activityPic = (NetworkImageView) convertView
						.findViewById(R.id.item_list_live_activity_pic);
				((WillLiveViewHolder) holder).mTv_activityName = (TextView) convertView
						.findViewById(R.id.item_list_live_activity_name);
				((WillLiveViewHolder) holder).mTv_activityTime = (TextView) convertView
						.findViewById(R.id.item_list_live_activity_time);
				((WillLiveViewHolder) holder).mTv_userName = (TextView) convertView
						.findViewById(R.id.item_list_live_user_name);
				((WillLiveViewHolder) holder).mBtn_alarm = (Button) convertView
						.findViewById(R.id.item_list_live_alram);
			}
			// The holder is stored under the type-specific key read back in the else branch below.
			convertView.setTag(getTagResoureIDFromViewType(viewType), holder);
		} else {
			holder = (ViewHolder) convertView
					.getTag(getTagResoureIDFromViewType(viewType));
		}

		// Binding runs on every call, fresh or recycled, so each field is overwritten with the
		// current item's values.
		if (viewType == VIEW_TYPE_LIVING) {
			((LivingViewHolder) holder).mIv_activityPic.setImageUrl(
					live.mActivityPic, VolleyQueue.getImageLoader());
			((LivingViewHolder) holder).mTv_activityName
					.setText(live.mActivityName);
			((LivingViewHolder) holder).mTv_activityTime.setText(live
					.getDisplayTimeStr());
			((LivingViewHolder) holder).mTv_userName.setText(live.mUserName);
		} else {
			((WillLiveViewHolder) holder).mIv_activityPic
					.setImageUrl(live.mActivityPic, VolleyQueue.getImageLoader());
			((WillLiveViewHolder) holder).mTv_activityName
					.setText(live.mActivityName);
			((WillLiveViewHolder) holder).mTv_activityTime.setText(live
					.getDisplayTimeStr());
			((WillLiveViewHolder) holder).mTv_userName.setText(live.mUserName);

			((WillLiveViewHolder) holder).mBtn_alarm
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LiveAlarmDialog dialog = LiveAlarmDialog
									.newInstance(live);
							dialog.show(mFragmentManager, "");
						}
					});
		}
		return convertView;
	}
}
