/*
 * Shows the user's favorite songs fetched over the network, with play-all, download-all and
 * add-all actions on them. show() picks the path. With a network, it restarts loader 0 with the
 * favorites request, and onLoadFinished keeps the raw response in mNetDataSnap before parseNetData
 * fills the adapter. Without one, it restores state through StateSnap and reparses that cached
 * string, or shows the no-network page. onDestroy hands the fragment to StateSnap, and after
 * callbackDelete the mLocalMusicList used by the bulk buttons is the same object as the adapter's
 * mDataList.
 */
package com.dorbedor.music.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.dialog.FavPageDialog;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.statesave.StateSnap;
import com.dorbedor.music.util.NetUtils;
import com.dorbedor.music.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFavMusicFragment extends BaseFragmentPage implements
		LoaderManager.LoaderCallbacks<String> {  
	private Button mBtnDiscover;

	private LinearLayout mLayout_muiscList;

	private RelativeLayout mRlNullPage;
	private ListView mLv_musicList;
	private LinearLayout mLl_playAll;
	private LinearLayout mLl_downloadAll;
	private LinearLayout mLl_addAll;
	private RelativeLayout mRlNoNetWorkPage;
	/**
	 * Set from a successful parse, where it is a different list from the adapter's copy, or in
	 * callbackDelete to the adapter's own list; null until then, which the bulk buttons treat like
	 * empty.
	 */
	private List<Music> mLocalMusicList;
	private FavMusicListAdapater mListAdapter;
	/**
	 * Raw response string from the last finished load; empty until one arrives, and show() falls
	 * back to it when offline.
	 */
	private String mNetDataSnap = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCustomCreateView(inflater, container, savedInstanceState, R.layout.activity_myfav_music);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StateSnap.getDefault().snap(this, mActivity);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onInitView(LayoutInflater inflater, ViewGroup container) {
		mLayout_muiscList = (LinearLayout)mRootView.findViewById(R.id.fav_music_layout);
		mLv_musicList = (ListView) mLayout_muiscList.findViewById(R.id.musiclist_listview);
		mRlNoNetWorkPage = (RelativeLayout) mRootView.findViewById(R.id.no_network);
		mRlNullPage = (RelativeLayout) mRootView.findViewById(R.id.null_page);
		mBtnDiscover = (Button) mRootView.findViewById(R.id.discover_follow);

		mListAdapter = new FavMusicListAdapater((BasePlayerActivity) mActivity,
				mLv_musicList);
		mLv_musicList.setAdapter(mListAdapter);

		mLl_playAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_play_all);
		mLl_downloadAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_cache_all);
		mLl_addAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_add_all);
		
		mLl_playAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLocalMusicList == null || mLocalMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}
				// Hands the player a copy, so later edits to mLocalMusicList or the adapter list
				// do not reach the queued songs.
				AudioPlayerProxy.addFavMusicListThenPlay(new ArrayList<Music>(mLocalMusicList));
			}
		});

		mLl_downloadAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLocalMusicList == null || mLocalMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}
				// Unlike play-all and add-all, downloading first checks connectivity; without it
				// nothing is queued and the no-network tip is shown.
				if (NetUtils.isNetworkAvalible()) {
					// Here the list itself is passed rather than a copy.
					DownloadControlProxy.downloadMusicList(mLocalMusicList);
					ToastUtil.shortShowText("已添加到下载列表");
				} else {
					ToastUtil.shortShowText(R.string.no_network_tip);
				}
			}
		});

		mLl_addAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLocalMusicList == null || mLocalMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}
				AudioPlayerProxy.addTempleMusicList(new ArrayList<Music>(mLocalMusicList));
				ToastUtil.shortShowText("已添加到播放列表");
			}
		});

		mBtnDiscover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a RankFragment with setMusicListType(1) applied, through
				// MainActivity.addFragment.
				RankFragment fragment = new RankFragment();
				fragment.setMusicListType(1);
				MainActivity.addFragment(fragment);
			}
		});
		
		mRlNoNetWorkPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the no-network page retries: show() either reloads or falls back to the
				// cached response again.
				show();
			}
		});
		setTitle("我收藏的音乐");
		// show() must come last: its offline branch can call parseNetData at once, which needs the
		// adapter and overlay views found above.
		show();
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Each load gets an HttpLoader built from args, which carry the serialized request under
		// "param_request" (see showNoNormal).
		return new HttpLoader(mActivity, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// Cached before parsing so a later offline show() can redraw from it; a null result also
		// replaces the cache, and TextUtils.isEmpty then treats it as nothing cached.
		mNetDataSnap = data;
		parseNetData(data);
	}
	
	/**
	 * Parses the JSON into songs. On success, mLocalMusicList and the adapter (which copies the
	 * entries) both get them, and the title shows the count: 3 songs gives "我收藏的音乐(3)". A null
	 * string or failed parse leaves the adapter's previous rows alone, and the null page then
	 * follows whatever count the adapter still has.
	 */
	private void parseNetData(String data) {
		if (data != null) {
			ArrayList<Music> musicList = Music.getMusicListFromJson(data);
			if (musicList != null) {
				mLocalMusicList = musicList;
				mListAdapter.setMusicList(musicList);
				mLayout_muiscList.setVisibility(View.VISIBLE);
				setTitle("我收藏的音乐("+musicList.size()+")");
			}
		}
		// Decided from the adapter, not the parse, so a parsed list of 0 songs shows the null page
		// and sets the title to the (0) form.
		if (mListAdapter.getCount() == 0) {
			showNullPage(true);
		} else {
			showNullPage(false);
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	private void showNullPage(boolean flag) {
		if (flag) {
			mRlNullPage.setVisibility(View.VISIBLE);
			setTitle("我收藏的音乐(0)");
		} else {
			mRlNullPage.setVisibility(View.GONE);
		}
	}

	@Override
	public void callbackDelete(Music music) {
		mLocalMusicList = mListAdapter.getDataList();
		if (mLocalMusicList == null || mLocalMusicList.size() == 0) {
			return;
		}
		// indexOf relies on Music.equals. Nothing is removed when the song is absent or its
		// getIsFav() is not 1, though the adapter is still notified.
		int existIdx = mLocalMusicList.indexOf(music);
		if (existIdx != -1) {
			if (music.getIsFav() == 1) {
				mLocalMusicList.remove(existIdx);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	/**
	 * Adapter for the favorites ListView. Rows come from mDataList, which stays null until
	 * setMusicList, addMusic or the four-argument constructor supplies one.
	 */
	public class FavMusicListAdapater extends BaseAdapter{
		private FragmentManager mFragmentManager;
		private LayoutInflater mInflater;
		private ArrayList<Music> mDataList;
		private BasePlayerActivity mContext;
		
		/**
		 * Registers row tap and long-press handlers only when a ListView is given; setListView can
		 * do it later.
		 */
		public FavMusicListAdapater(BasePlayerActivity context,ListView listView) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mFragmentManager = mContext.getSupportFragmentManager();
			if (listView != null) {
				setOnItemClickListener(listView);
			}
		}
		public FavMusicListAdapater(BasePlayerActivity context,BaseFragment frag,
				ListView listView,ArrayList<Music> musicList) {
			this(context,listView);
			mDataList = musicList;
		}
		
		public FavMusicListAdapater(BasePlayerActivity context) {
			this(context,null);
		}
		
		
		public void setListView(ListView listView) {
			if (listView != null) {
				setOnItemClickListener(listView);
			}
		}
		/**
		 * A tap plays that one song. A long press opens MusicMenuDialog and returns true, which
		 * consumes the event so the tap handler does not also fire.
		 */
		private void setOnItemClickListener(ListView listView) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Music music = getItem(position);
					if (music != null) {
						AudioPlayerProxy.addTempleMusicListThenPlay(music);
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					Music music = getItem(position);
					if (music != null) {
						MusicMenuDialog dialog = MusicMenuDialog.newInstance(music);
						dialog.show(mFragmentManager, "");
					}
					return true;
				}
			});
		}
		
		/**
		 * Replaces the contents by copying entries into mDataList, so the caller's list is not
		 * held; musicList must be non-null because its size is read first. This overload is chosen
		 * for ArrayList arguments and does the same as the List one.
		 */
		public void setMusicList(ArrayList<Music> musicList) {
			if (mDataList == null) {
				mDataList = new ArrayList<Music>(musicList.size());
			} else {
				mDataList.clear();
			}
			mDataList.addAll(musicList);
			notifyDataSetChanged();
		}
		public void setMusicList(List<Music> musicList) {
			if (mDataList == null) {
				mDataList = new ArrayList<Music>(musicList.size());
			} else {
				mDataList.clear();
			}
			mDataList.addAll(musicList);
			notifyDataSetChanged();
		}
		
		public ArrayList<Music> getDataList() {
			return mDataList;
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Music getItem(int position) {
			// Returns null only when no list is set; getCount then reports 0, so the ListView does
			// not ask for rows.
			return mDataList != null ? mDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder ;
			// A recycled row carries its ViewHolder in its tag; a fresh row is inflated and
			// tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.item_downloaded_music, null);
				holder.mTv_musicName = (TextView) convertView.findViewById(R.id.item_list_musiclist_musicname);
				holder.mTv_Songer = (TextView) convertView.findViewById(R.id.item_list_musiclist_songer);
				holder.mBtn_menu = (Button) convertView.findViewById(R.id.item_list_musiclist_menu);
				convertView.setTag(holder);
			}
			final Music music = getItem(position);
			holder.mTv_musicName.setText(music.getMusicName());
			holder.mTv_Songer.setText(music.getUserName());
			// The listener is set again on every bind because rows are recycled; the captured
			// music is this position's song, and the dialog also receives this fragment.
			holder.mBtn_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FavPageDialog dialog = FavPageDialog.newInstance(music, MyFavMusicFragment.this);
					dialog.show(mFragmentManager, "");
				}
			});
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			System.out.println("DownloadMusicListAdapater: notify()");
		}
		
		public void removeMusic(Music music) {
			mDataList.remove(music);
			notifyDataSetChanged();
		}
		/**
		 * Creates the list on first use, so adding works before any setMusicList.
		 */
		public void addMusic(Music music) {
			if (mDataList == null) {
				mDataList = new ArrayList<Music>();
			}
			mDataList.add(music);
			notifyDataSetChanged();
		}
		
		class ViewHolder {
			TextView mTv_musicName;
			TextView mTv_Songer;
			Button mBtn_menu;
		}
	}

	/**
	 * Online, it always refetches. Offline, StateSnap restores first so the emptiness test sees
	 * the fragment as restored; then it either reparses the cached response or shows the
	 * no-network page.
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
		Bundle b = new Bundle();
		b.putSerializable("param_request",  ApiRequestManager.getMyFavorteRequest());
		// restartLoader discards any existing loader 0 and its result, so each call sends a fresh
		// request instead of redelivering old data; both overlays are hidden until the result
		// decides again.
		getLoaderManager().restartLoader(0, b,this);
		mRlNoNetWorkPage.setVisibility(View.GONE);
		mRlNullPage.setVisibility(View.GONE);
	}
	
}
