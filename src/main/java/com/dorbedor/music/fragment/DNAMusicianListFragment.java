/*
 * Shows a list of musicians in a ListView and opens a musician's home page when a row is tapped. A
 * caller builds the fragment with newInstance, which stores the list in the arguments. onCreate
 * reads that list back, and initView hands it to the inner adapter, which also registers the
 * list's item click listener. setNewDataList replaces the rows later, but only once onCreateView
 * has built the adapter; earlier calls do nothing.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;

public class DNAMusicianListFragment extends BaseFragment {

	private ListView mListView;
	private MusicianListListAdapater mListAdapater;
	private ArrayList<Musician> mMusicianList;
	private View mRootView;
	private Button mBtn_share;

	/**
	 * The list travels in the argument Bundle under "musician_list", the same key onCreate reads,
	 * so the fragment can rebuild its list from its arguments when the system recreates it.
	 */
	public static DNAMusicianListFragment newInstance(ArrayList<Musician> musicianList) {
		Bundle b = new Bundle();
		b.putSerializable("musician_list", musicianList);
		DNAMusicianListFragment f = new DNAMusicianListFragment();
		f.setArguments(b);
		return f;
	}

	public void setNewDataList(ArrayList<Musician> musicianList) {
		if (mListAdapater != null) {
			mListAdapater.setMusicList(musicianList);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			mMusicianList = (ArrayList<Musician>) b.getSerializable("musician_list");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initView(inflater);
		return mRootView;
	}

	/**
	 * The root view and ListView are inflated only once and then reused. A new adapter is built on
	 * every call, replacing the old adapter and its click listener. mActivity must be a
	 * BasePlayerActivity or the cast throws.
	 */
	private void initView(LayoutInflater inflater) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_dna_musician_list, null);
			mListView = (ListView) mRootView.findViewById(R.id.musicianlist_listview);
		}

		mListAdapater = new MusicianListListAdapater((BasePlayerActivity) mActivity, mMusicianList, mListView);
		mListView.setAdapter(mListAdapater);

	}

	public class MusicianListListAdapater extends BaseAdapter {
		private LayoutInflater mInflater;
		private BasePlayerActivity mActivity;

		private ArrayList<Musician> mDataList;

		/**
		 * Registers the click listener on the given ListView, so building an adapter also takes
		 * over that list's item clicks.
		 */
		public MusicianListListAdapater(BasePlayerActivity context, ListView listView) {
			this.mActivity = context;
			this.mInflater = LayoutInflater.from(mActivity);
			registerOnItemClickListener(listView);
		}
		private void registerOnItemClickListener(ListView listView) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked position is used directly as the index into mDataList, and the
					// tapped musician's mUserId is sent to MusicianHomeActivity as "musician_id".
					Musician musician = getItem(position);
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
		 * Keeps the given list object itself rather than a copy. A later setMusicList call clears
		 * and refills that same object, so the caller's list changes too.
		 */
		public MusicianListListAdapater(BasePlayerActivity context, ArrayList<Musician> musicianList, ListView listView) {
			this(context, listView);
			mDataList = musicianList;
		}

		/**
		 * Reuses the existing list when there is one, clearing it and then adding every item from
		 * the argument. A null argument therefore leaves zero rows. For example, 3 rows replaced
		 * by a 5-item list give getCount 5 once notifyDataSetChanged redraws the list.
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
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Musician getItem(int position) {
			return mDataList != null ? mDataList.get(position) :  null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row with no ViewHolder tag is inflated again like a new one. This
			// guarantees that every row reaching the else branch carries the holder it casts.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_normal_musician, null);
				holder.mIv_musicianPic = (NetworkImageView) convertView.findViewById(R.id.item_list_musicianlist_pic);
				holder.mTv_musicianName = (TextView) convertView.findViewById(R.id.item_list_musicianlist_musicname);
				holder.mTv_musicianGenre = (TextView) convertView.findViewById(R.id.item_list_musicianlist_genre);
				holder.mTv_musicianLocation = (TextView) convertView.findViewById(R.id.item_list_musicianlist_location);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Musician musician = getItem(position);
			// The picture is loaded from the musician's URL through the shared Volley image
			// loader, and the call replaces whatever image a recycled row was still showing.
			holder.mIv_musicianPic.setImageUrl(musician.mUserPic, VolleyQueue.getImageLoader());
			holder.mTv_musicianName.setText(musician.mUserName);
			holder.mTv_musicianGenre.setText(musician.getGenreString());
			
			holder.mTv_musicianLocation.setText(musician.mUserLocation);

			
			return convertView;
		}

		class ViewHolder {
			public NetworkImageView mIv_musicianPic;
			public TextView mTv_musicianName;
			public TextView mTv_musicianGenre;
			public TextView mTv_musicianLocation;
		}
	}

}
