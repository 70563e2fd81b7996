/*
 * Shows a ranked musician list with avatar, name, genre text, location and a 1-based rank per row.
 * When built with a list view, a tap opens MusicianHomeActivity with the musician's mUserId under
 * "musician_id". setMusicList copies the given musicians into the adapter's own list, and
 * appendMusicianList adds to the end. The three-argument constructor adopts the caller's list.
 * Each setter calls notifyDataSetChanged.
 */
package com.dorbedor.music.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

public class MusicianListListAdapater extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<Musician> mDataList;

	/**
	 * Starts with no data, so getCount is 0 until a list is set or appended.
	 */
	public MusicianListListAdapater(Activity context, ListView listView) {
		mActivity = context;
		mInflater = LayoutInflater.from(mActivity);
		registerOnItemClickListener(listView);
	}
	
	private void registerOnItemClickListener(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Musician musician = getItem(position);
				// musician is null only while no data has been set.
				if (musician != null) {
					Intent intent = new Intent();
					intent.putExtra("musician_id", musician.mUserId);
					intent.setClass(mActivity, MusicianHomeActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Adopts musicianList itself without copying. Later setMusicList calls clear and refill that
	 * same object.
	 */
	public MusicianListListAdapater(Activity context,
			ArrayList<Musician> musicianList, ListView listView) {
		this(context, listView);
		this.mDataList = musicianList;
	}

	/**
	 * Registers no tap handling; rows are display-only.
	 */
	public MusicianListListAdapater(Activity context) {
		mActivity = context;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * The first call builds a new list and copies into it; a null argument leaves it empty and
	 * still notifies.
	 */
	public void setMusicList(ArrayList<Musician> musicianList) {
		if (mDataList == null) {
			mDataList = new ArrayList<Musician>(musicianList != null ? musicianList.size() : 0);
		} else {
			mDataList.clear();
		}

		if (musicianList != null) {
			mDataList.addAll(musicianList);
		}

		notifyDataSetChanged();
	}

	/**
	 * musicianList must be non-null; entries go to the end, so ranks continue from the current
	 * count.
	 */
	public void appendMusicianList(ArrayList<Musician> musicianList) {
		if (mDataList == null) {
			mDataList = new ArrayList<Musician>(musicianList.size());
		}

		mDataList.addAll(musicianList);

		notifyDataSetChanged();
	}

	public ArrayList<Musician> getDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Musician getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		NetworkImageView mIv_musicianPic;
		TextView mTv_musicianName;
		TextView mTv_musicianGenre;
		TextView mTv_musicianLocation;
		TextView mTv_Rank_NO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row without a holder tag is re-inflated.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_rank_musician, null);

			holder.mIv_musicianPic = (NetworkImageView) convertView
					.findViewById(R.id.item_list_musicianlist_pic);
			holder.mTv_musicianName = (TextView) convertView
					.findViewById(R.id.item_list_musicianlist_musicname);
			holder.mTv_musicianGenre = (TextView) convertView
					.findViewById(R.id.item_list_musicianlist_genre);
			holder.mTv_musicianLocation = (TextView) convertView
					.findViewById(R.id.item_list_musicianlist_location);
			holder.mTv_Rank_NO = (TextView) convertView.findViewById(R.id.music_rank);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Musician musician = getItem(position);
		holder.mIv_musicianPic.setImageUrl(musician.mUserPic,
				VolleyQueue.getImageLoader());
		holder.mTv_musicianName.setText(musician.mUserName);
		holder.mTv_musicianGenre.setText(musician.getGenreString());
		holder.mTv_musicianLocation.setText(musician.mUserLocation);
		// Rank is the 1-based position: position 9 shows "10".
		holder.mTv_Rank_NO.setText(String.valueOf(position+1));
		return convertView;
	}
}
