/*
 * Lists the musicians the user follows, loaded through an HttpLoader with the follow request, in a
 * ListView whose rows open that musician's home screen. show() picks the path. Online, it restarts
 * loader 0, and onLoadFinished caches the raw string in mNetDataSnap before parseNetData fills the
 * adapter. Offline, it restores state through StateSnap and reparses the cache, or reveals the
 * no-network page. onDestroy snapshots the fragment through StateSnap, and onRefresh reruns
 * show().
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorbedor.music.R;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.activity.MusicianHomeActivity;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.statesave.StateSnap;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.volley.VolleyQueue;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

public class MyFollowMusicianFragment extends BaseFragmentPage implements LoaderManager.LoaderCallbacks<String>,PullToRefreshListView.OnRefreshListener{


	private Button mBtnDiscover;

	private RelativeLayout mRlNullPage;
	private ListView mLv_musician;
	private ArrayList<Musician> mMusicianList;
	private MusicianListListAdapater mListAdapter;
	private RelativeLayout mRlNoNetWorkPage;
	/**
	 * Last raw response; empty means nothing is cached for offline display.
	 */
	private String mNetDataSnap= "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCustomCreateView(inflater, container, savedInstanceState, R.layout.activity_myfollow_musician);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		StateSnap.getDefault().snap(this, mActivity);
	}
	@Override
	public void onInitView(LayoutInflater inflater, ViewGroup container) {
		mLv_musician = (ListView) mRootView.findViewById(R.id.musicianlist_listview);
		mRlNoNetWorkPage = (RelativeLayout) mRootView.findViewById(R.id.no_network);
		mRlNullPage = (RelativeLayout) mRootView.findViewById(R.id.null_page);
		
		mBtnDiscover = (Button) mRootView.findViewById(R.id.discover_follow);
		
		mListAdapter = new MusicianListListAdapater(inflater, mLv_musician);
		mLv_musician.setAdapter(mListAdapter);
		// Hidden at the start, so the empty notice appears only after a load finishes with no
		// musicians.
		mRlNullPage.setVisibility(View.GONE);
		
		mBtnDiscover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RankFragment fragment = new RankFragment();
				// Opens a RankFragment with setCurrentBtn(1) and setMusicListType(1) applied.
				fragment.setCurrentBtn(1);
				fragment.setMusicListType(1);
				MainActivity.addFragment(fragment);
			}
		});
		setTitle("我关注的音乐人");
		
		mRlNoNetWorkPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				show();
			}
		});
		
		
		// Called last because the offline branch may parse the cache at once, which needs the
		// adapter and overlays found above.
		show();
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new HttpLoader(mActivity, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// Cached before parsing; a null result overwrites the cache and counts as empty for
		// show().
		mNetDataSnap = data;
		parseNetData(data);
	}
	
	/**
	 * A null string, failed parse or empty list shows the null page but leaves the adapter's
	 * earlier rows in place. Only a non-empty list, e.g. 2 musicians, replaces the rows and hides
	 * the page. mMusicianList is reassigned on every non-null string.
	 */
	private void parseNetData(String data) {
		if (data != null) {
			mMusicianList = Musician.getMusicianListFromJson(data);
			if (mMusicianList != null && mMusicianList.size() > 0) {
				mListAdapter.setMusicList(mMusicianList);
				showNullPage(false);
			} else {
				showNullPage(true);
			}
		} else {
			showNullPage(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	private void showNullPage(boolean flag) {
		if (flag) {
			mRlNullPage.setVisibility(View.VISIBLE);
		} else {
			mRlNullPage.setVisibility(View.GONE);
		}
	}



	/**
	 * Adapter whose rows show the name, genre, location and head picture of each Musician in
	 * mDataList.
	 */
	public class MusicianListListAdapater extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<Musician> mDataList;

		/**
		 * This constructor wires row taps to the given ListView, so listView must be non-null
		 * here.
		 */
		public MusicianListListAdapater(LayoutInflater inflate,	ListView listView) {
			super();
			mInflater = inflate;
			registerOnItemClickListener(listView);
		}
		
		
		private void registerOnItemClickListener(ListView list) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Musician musician = getItem(position);
					if (musician != null) {
						// Passes the musician's mUserId under "musician_id" to
						// MusicianHomeActivity, started from the enclosing fragment's mActivity.
						Intent intent = new Intent();
						intent.putExtra("musician_id", musician.mUserId);
						intent.setClass(mActivity, MusicianHomeActivity.class);
						mActivity.startActivity(intent);
					}
				}
			});
		}

		/**
		 * Keeps musicianList by reference, so a later setMusicList clears and refills that same
		 * caller's list; no row click handler is registered.
		 */
		public MusicianListListAdapater(LayoutInflater inflate, ArrayList<Musician> musicianList, ListView listView) {
			super();
			mInflater = inflate;
			mDataList = musicianList;
		}
		/**
		 * Copies entries into mDataList, which is created on first use, then redraws; the argument
		 * must be non-null.
		 */
		public void setMusicList(ArrayList<Musician> musicianList) {
			if (mDataList == null) {
				mDataList = new ArrayList<Musician>(musicianList.size());
			} else {
				mDataList.clear();
			}
			mDataList.addAll(musicianList);
			notifyDataSetChanged();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ; 
			// Recycled rows carry their ViewHolder in the tag; others are inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_normal_musician, null);
				holder.mTv_musicianName= (TextView) convertView.findViewById(R.id.item_list_musicianlist_musicname);
				holder.mTv_musicianGenre= (TextView) convertView.findViewById(R.id.item_list_musicianlist_genre);
				holder.mTv_musicianLocation= (TextView) convertView.findViewById(R.id.item_list_musicianlist_location);
				holder.mNiHeadImage = (NetworkImageView) convertView.findViewById(R.id.item_list_musicianlist_pic);
				convertView.setTag(holder);
			}
			Musician musician = getItem(position);
			// A null musician leaves the row's previous texts and image as they were.
			if (musician != null) {
				holder.mTv_musicianName.setText(musician.mUserName);
				holder.mTv_musicianGenre.setText(musician.getGenreString());
				holder.mTv_musicianLocation.setText(musician.mUserLocation);
				// The head picture is fetched from mUserPic through the shared ImageLoader from
				// VolleyQueue.
				holder.mNiHeadImage.setImageUrl(musician.mUserPic, VolleyQueue.getImageLoader());
			}
			return convertView;
		}

		class ViewHolder {
			TextView mTv_musicianName;
			TextView mTv_musicianGenre;
			TextView mTv_musicianLocation;
			NetworkImageView mNiHeadImage;
		}
	}

	/**
	 * Online, it loads fresh. Offline, StateSnap restores first, then the cached string decides
	 * between reparsing and the no-network page.
	 */
	public void show() {
		if (NetUtils.isNetworkAvalible()) {
			showNoNormal();
		} else {
			StateSnap.getDefault().reStore(this, mActivity);
			if (TextUtils.isEmpty(mNetDataSnap)) {
				showNoNetwork();
			} else {
				mRlNoNetWorkPage.setVisibility(View.GONE);
				parseNetData(mNetDataSnap);
			}
		}
	}
	
    public void showNoNetwork() {
    	mRlNoNetWorkPage.setVisibility(View.VISIBLE);
	}
	public void showNoNormal() {
		Bundle args = new Bundle();
		// restartLoader drops any earlier loader 0 result, so each call refetches; the null page
		// keeps its state until parseNetData runs.
		args.putSerializable("param_request",  ApiRequestManager.getFollowRequest(0));
        getLoaderManager().restartLoader(0, args,this);
        mRlNoNetWorkPage.setVisibility(View.GONE);
	}
	@Override
	public void onRefresh() {
		show();
	}
	
}
