/*
 * Shows a musician's profile page: header details, follow and share buttons, play-all,
 * download-all and add-all buttons, and a song list. The musician id from the arguments drives a
 * profile request; each request goes to HttpLoader inside the args bundle under "param_request".
 * onLoadFinished dispatches on the loader id: the profile result fills the header and the nested
 * adapter, while a follow result flips mMusician.mIsFan, relabels the button and may send a local
 * broadcast. mMusician stays null until the profile arrives, so the follow and list buttons check
 * it first.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.dialog.MusicMenuDialog;
import com.dorbedor.music.dialog.ShareBoard;
import com.dorbedor.music.entity.BaseCode;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.Musician;
import com.dorbedor.music.entity.User;
import com.dorbedor.music.network.ApiRequestManager;
import com.dorbedor.music.network.HttpLoader;
import com.dorbedor.music.util.ToastUtil;
import com.dorbedor.music.view.CircleImageView;
import com.dorbedor.music.volley.VolleyQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 * 
 */
public class MusicianHomeFragment extends BaseFragmentPage implements LoaderManager.LoaderCallbacks<String> {

	private int mMusicianId;
	private Musician mMusician;
	private Button mBtn_follow;
	private Button mBtn_share;
	private TextView mTv_musicianLocation;
	private TextView mTv_musicianGenre;
	private TextView mTv_musicianStatus;
	private CircleImageView mIv_musicianPic;
	private ListView mLv_musicList;
	private MusicListListAdapater mListAdapter;
	private LinearLayout mLayout_opertion;
	private LinearLayout mLl_playAll;// 控制按钮-播放全部
	private LinearLayout mLl_downloadAll;// 控制按钮-下载全部
	private LinearLayout mLl_addAll;// 控制按钮-加入列表
	/**
	 * onLoadFinished uses loader.getId() to tell a profile response from a follow response, so
	 * these ids must stay distinct.
	 */
	private final int LOADERID_GETMUSICIAN = 0;// 歌手信息
	private final int LOADERID_OPERTION = 1;// 是否关注
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The musician comes as the "musician_id" argument. -1 means there is no musician, so the
		// page is removed instead of loading one.
		mMusicianId = getArguments() != null ? getArguments().getInt("musician_id", -1) : -1;
		if (mMusicianId != -1) {
			Bundle args = new Bundle();
			args.putSerializable("param_request", ApiRequestManager.getMusicianRequest(mMusicianId));
			// restartLoader discards any earlier loader with this id, so each view creation issues
			// a fresh request instead of reusing a previous result.
			getLoaderManager().restartLoader(LOADERID_GETMUSICIAN, args, this);
		} else {
			// 移除该页面
			MainActivity.removeFragment(this);
		}

		// Obtained after the request starts; it is used only when a follow response arrives.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);

		return onCustomCreateView(inflater, container, savedInstanceState,
				R.layout.activity_musician_home);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onInitView(LayoutInflater inflater, ViewGroup container) {
		mLv_musicList = (ListView) mRootView.findViewById(R.id.musiclist_listview);
		// The adapter starts with no data, so the list shows nothing until the profile response
		// calls setMusicList.
		mListAdapter = new MusicListListAdapater(this, inflater, mLv_musicList);
		mLv_musicList.setAdapter(mListAdapter);
		mIv_musicianPic = (CircleImageView) mRootView.findViewById(R.id.musician_home_pic);
		mTv_musicianLocation = (TextView) mRootView.findViewById(R.id.musician_home_musician_location);
		mTv_musicianGenre = (TextView) mRootView.findViewById(R.id.musician_home_musician_genre);
		mTv_musicianStatus = (TextView) mRootView.findViewById(R.id.musician_home_musician_status);
		mLl_playAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_play_all);
		mLl_downloadAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_cache_all);
		mLl_addAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_add_all);
		mLayout_opertion = (LinearLayout) mRootView.findViewById(R.id.musician_home_operation_layout);
		mBtn_follow = (Button) mLayout_opertion.findViewById(R.id.musician_home_operation_follow);
		mBtn_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Following needs a logged-in user and a loaded musician; otherwise the click
				// shows a toast or is ignored.
				if (!User.isLogin()) {
					ToastUtil.shortShowText("未登录无法关注");
				} else {
					if (mMusician == null)
						return;
					Bundle args = new Bundle();
					// The request is chosen from the current mIsFan: 1 sends the do-follow
					// request, any other value sends the cancel request.
					if (mMusician.mIsFan == 1) {// 关注
						args.putSerializable("param_request", ApiRequestManager.getDoFollowRequest(mMusicianId));
					} else {// 取消关注
						args.putSerializable("param_request", ApiRequestManager.getCancelFollowRequest(mMusicianId));
					}
					// restartLoader makes every click send a new request; initLoader with the same
					// id would hand back the earlier result.
					getLoaderManager().restartLoader(LOADERID_OPERTION, args, MusicianHomeFragment.this);
				}
			}
		});
		mBtn_share = (Button) mRootView.findViewById(R.id.musician_home_operation_share);

		// 点击分享按钮
		mBtn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mMusician is passed as is, so it is null if the profile has not loaded yet.
				ShareBoard.shareMusician(mActivity, mMusician);
			}
		});

		mLl_playAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three list buttons act on mMusician.mMusicList, so each refuses with a toast
				// until a profile with songs has loaded.
				if (mMusician == null || mMusician.mMusicList == null
						|| mMusician.mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}

				AudioPlayerProxy.addTempleMusicListThenPlay(mMusician.mMusicList);
			}
		});
		mLl_downloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMusician == null || mMusician.mMusicList == null
						|| mMusician.mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}

				// 下载全部暂时不做处理
				ToastUtil.shortShowText("已添加到下载列表");
			}
		});
		mLl_addAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMusician == null || mMusician.mMusicList == null
						|| mMusician.mMusicList.size() == 0) {
					ToastUtil.shortShowText("此列表为空");
					return;
				}

				AudioPlayerProxy.addTempleMusicList(mMusician.mMusicList);
				ToastUtil.shortShowText("已添加到播放列表");
			}
		});


	}

	/**
	 * Nested adapter for this page's songs: a row tap plays that single song, and each row's menu
	 * button opens MusicMenuDialog for its song.
	 */
	public class MusicListListAdapater extends BaseAdapter {

		private Fragment mFragment;
		private LayoutInflater mInflater;
		private ArrayList<Music> mDataList;
		private FragmentManager mFragmentManager;

		public MusicListListAdapater(Fragment fragment, LayoutInflater inflater, ListView listView) {
			mFragment = fragment;
			mInflater = inflater;
			// The fragment manager is read once, at construction, and later used to show every
			// row's menu dialog.
			mFragmentManager = mFragment.getFragmentManager();
			if (listView != null) {
				setOnItemClickListener(listView);

			}

		}

		public MusicListListAdapater(Fragment fragment, LayoutInflater inflater, ListView listView, ArrayList<Music> musicList) {
			this(fragment, inflater, listView);
			mDataList = musicList;
		}

		public void setListView(ListView listView) {
			if (listView != null) {
				setOnItemClickListener(listView);

			}
		}

		private void setOnItemClickListener(ListView listView) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the tapped row's song is queued and played, not the whole list.
					Music music = getItem(position);
					if (music != null) {
						AudioPlayerProxy.addTempleMusicListThenPlay(music);
					}
				}
			});
		}

		/**
		 * 设置音乐列表
		 * 
		 * @param musicList
		 */
		public void setMusicList(ArrayList<Music> musicList) {
			// musicList must not be null, since its size is read; an existing list is cleared and
			// refilled rather than replaced, then the view is told to redraw.
			if (mDataList == null) {
				mDataList = new ArrayList<Music>(musicList.size());
			} else {
				mDataList.clear();
			}
			mDataList.addAll(musicList);
			this.notifyDataSetChanged();
		}

		/**
		 * Same refill for any List; Java picks the ArrayList overload when the argument's static
		 * type is ArrayList.
		 */
		public void setMusicList(List<Music> musicList) {
			if (mDataList == null) {
				mDataList = new ArrayList<Music>(musicList.size());
			} else {
				mDataList.clear();
			}
			mDataList.addAll(musicList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Music getItem(int position) {
			// Returns null only when no data is set, and then getCount is 0, so no row asks for an
			// item; an out-of-range position throws from the list.
			return mDataList != null ? mDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView mTv_musicName;
			Button mBtn_menu;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row without a ViewHolder tag is treated like a new one and inflated
			// again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_musician_home_music, null);
				holder.mTv_musicName = (TextView) convertView.findViewById(R.id.item_list_musiclist_musicname);
				holder.mBtn_menu = (Button) convertView.findViewById(R.id.item_list_musiclist_menu);
				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();
			final Music music = getItem(position);
			holder.mTv_musicName.setText(music.getMusicName());
			// The listener is reset on every bind, so a recycled row's menu opens the song now at
			// that position, not the one the row first showed.
			holder.mBtn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MusicMenuDialog dialog = MusicMenuDialog.newInstance(music);
					dialog.show(mFragmentManager, "");

				}
			});

			return convertView;
		}
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Both loader ids get the same HttpLoader; the request it runs comes from the args bundle
		// given to restartLoader.
		return new HttpLoader(mActivity, args);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// A null body is ignored for both loaders, leaving the page and mIsFan as they were.
		if (data != null) {
			if (loader.getId() == LOADERID_GETMUSICIAN) {
				mMusician = Musician.getMusicianFromJson(data);
				// The header, song list and operation layout are updated only when both the
				// musician and its song list parsed; otherwise nothing on the page changes.
				if (mMusician != null && mMusician.mMusicList != null) {
					mLayout_opertion.setVisibility(View.VISIBLE);
					mIv_musicianPic.setImageUrl(mMusician.mUserPic, VolleyQueue.getImageLoader());
					setTitle(mMusician.mUserName);
					mTv_musicianLocation.setText(mMusician.mUserLocation);
					mTv_musicianGenre.setText(mMusician.getGenreString());
					mTv_musicianStatus.setText(mMusician.mMusicianStatus);
					mListAdapter.setMusicList(mMusician.mMusicList);
					// Label rule: mIsFan 1 shows 添加关注 and any other value shows 取消关注; the
					// follow-response branch uses the same rule.
					mBtn_follow.setText(mMusician.mIsFan == 1 ? "添加关注" : "取消关注");

				}
			} else if (loader.getId() == LOADERID_OPERTION) {
				BaseCode code = BaseCode.getCommonCodeFromString(data);
				if (code.isOKCode()) {
					// Flips the flag: 0 becomes 1 and any other value becomes 0. For example, 1
					// becomes 0 and the button is relabelled 取消关注, and a stored 2 also becomes 0.
					mMusician.mIsFan = (mMusician.mIsFan == 0 ? 1 : 0);
					mBtn_follow.setText(mMusician.mIsFan == 1 ? "添加关注" : "取消关注");

					if (mMusician.mIsFan == 1) {// 发送取消关注消息
						Intent intent = new Intent("action_cancel_follow_musician");
						// The broadcast carries the musician's user id under musician_id for local
						// receivers of this action.
						intent.putExtra("musician_id", mMusician.mUserId);
						mLocalBroadcastManager.sendBroadcast(intent);
					}
				}
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

}
