/*
 * Lists downloaded music stored with download type 0. The user can play all of it, queue all of
 * it, open a delete page, or jump to a rank list from the empty page. Each onResume rereads the
 * rows from the greenDAO database, keeps only those DownloadControlProxy reports as downloaded,
 * hands them to the adapter, and shows or hides the empty page. callbackDelete removes a single
 * entry from the adapter's list without querying again.
 */
package com.dorbedor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbedor.music.R;
import com.dorbedor.music.activity.BasePlayerActivity;
import com.dorbedor.music.activity.DeleteDownloadActivity;
import com.dorbedor.music.activity.MainActivity;
import com.dorbedor.music.adapter.DownloadedMusicListAdapater;
import com.dorbedor.music.core.AudioPlayerProxy;
import com.dorbedor.music.core.DownloadControlProxy;
import com.dorbedor.music.database.DatabaseManager;
import com.dorbedor.music.database.MusicDao;
import com.dorbedor.music.entity.Music;
import com.dorbedor.music.util.ToastUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAndPlayingMusicFragment extends BaseFragment  {

	private ListView mLv_downloadedMusic;
	private TextView mTv_download_edit;
	private DownloadedMusicListAdapater mListAdapater;
	private RelativeLayout mRl_nullPage;
	private Button mBtnDiscover;
	private View mRootView;

	private LinearLayout mLl_playAll;
	private LinearLayout mLl_addAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rows are read on every resume, including when DownloadFragment calls onResume directly
		// on a tab switch, so the list picks up deletions and finished downloads.
		MusicDao musicDao = DatabaseManager.session.getMusicDao();
		QueryBuilder<Music> qb = musicDao.queryBuilder();
		qb.where(MusicDao.Properties.DownloadType.eq(0));
		List<Music> musicList = qb.list();


		// remove(Object) shifts later items left, so --i rechecks the same index. For example,
		// with [a, b, c] and b not downloaded, i goes from 1 back to 0, then up to 1 again, which
		// now holds c.
		for(int i=0;i<musicList.size();i++){
			Music music=musicList.get(i);
			if(!DownloadControlProxy.isDownloadedMusic(music)){
				musicList.remove(music);
				--i;
			}
		}




		// The adapter exists only after onCreateView, so a resume before the view is built runs
		// the query but shows nothing.
		if (mListAdapater != null) {
			// An empty result shows the null page and clears the adapter's previous rows.
			if (musicList == null || musicList.size() == 0) {
				showNullPage(true);
				mListAdapater.setMusicList(musicList);
			} else {
				showNullPage(false);
				mListAdapater.setMusicList(musicList);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initView(inflater, container);
		return mRootView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_downloaded_music, null);
		}

		mLv_downloadedMusic = (ListView) mRootView.findViewById(R.id.downloaded_listview);
		// A new adapter is built on every onCreateView even when the root view is reused, and it
		// is given this fragment and the ListView.
		mListAdapater = new DownloadedMusicListAdapater((BasePlayerActivity) mActivity,this,mLv_downloadedMusic);
		mListAdapater.setListView(mLv_downloadedMusic);
		mLv_downloadedMusic.setAdapter(mListAdapater);

		mTv_download_edit = (TextView) mRootView.findViewById(R.id.download_edit);
		mBtnDiscover=(Button) mRootView.findViewById(R.id.discover_follow);
		mRl_nullPage = (RelativeLayout) mRootView.findViewById(R.id.null_page);

		mLl_playAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_play_all);
		mLl_addAll = (LinearLayout) mRootView.findViewById(R.id.musiclist_controler_add_all);

		// The empty page starts hidden until the first resume decides whether to show it.
		mRl_nullPage.setVisibility(View.GONE);

		mTv_download_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				// The value 1 is passed to DeleteDownloadActivity under "delete_page_no".
				itent.putExtra("delete_page_no", 1);
				itent.setClass(mActivity, DeleteDownloadActivity.class);
				startActivity(itent);
			}
		});

		mLl_playAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons check the adapter's current list, so they act on what is on screen
				// and show a short toast when that list is empty.
				if (mListAdapater.getDataList() != null && mListAdapater.getCount() != 0) {
					AudioPlayerProxy.addCacheMusicListThenPlay(mListAdapater.getDataList());
				} else {
					ToastUtil.shortShowText("此列表为空");
				}
			}
		});

		mLl_addAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListAdapater.getDataList() != null && mListAdapater.getCount() != 0) {
					AudioPlayerProxy.addTempleMusicList(mListAdapater.getDataList());
					ToastUtil.shortShowText("已添加到播放列表");
				} else {
					ToastUtil.shortShowText("此列表为空");
				}
			}
		});
		mBtnDiscover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RankFragment fragment = new RankFragment();
				// Opens a RankFragment with list type 1 through MainActivity.addFragment.
				fragment.setMusicListType(1);
				MainActivity.addFragment(fragment);
			}
		});

	}

	private void showNullPage(boolean flag) {
		if (flag) {
			mRl_nullPage.setVisibility(View.VISIBLE);
		} else {
			mRl_nullPage.setVisibility(View.GONE);
		}
	}

	@Override
	public void callbackDelete(Music music) {
		ArrayList<Music> dataList = mListAdapater.getDataList();
		if (dataList != null && dataList.size() != 0) {
			// indexOf compares with Music.equals, so only the first matching entry is removed. A
			// music that is not in the list changes nothing, though the adapter is still told to
			// refresh.
			int existIdx = dataList.indexOf(music);
			if (existIdx != -1) {
				dataList.remove(existIdx);
			}
			mListAdapater.notifyDataSetChanged();
		}
	}
}
